/*
 * Runs the slideshow preview screen. A repeating Handler task shows the app's selected images one
 * at a time on the preview ImageView, moves a seek bar and two time labels forward, and plays
 * looping background music alongside. The user can change seconds per frame from a bottom-sheet
 * list, pick music or more images in other screens, and choose a GPU image filter from a strip of
 * filtered thumbnails built in the background. Saving asks for a file name, then either starts the
 * video service at once or first writes each selected image back to its own path with the chosen
 * filter, and hands over to the progress screen. Shared state lives in MyApplication (selected
 * images, music, seconds per frame, edit mode) and in static fields that the inner adapters and
 * tasks read.
 */
package com.talletor.slideshowmaker.MovieMaker;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.talletor.slideshowmaker.MovieMaker.Picker.ImagePickerActivity;
import com.talletor.slideshowmaker.MovieMaker.Services.CreateVideoService;
import com.talletor.slideshowmaker.MovieMaker.View.PreviewImageView;
import com.talletor.slideshowmaker.MovieMaker.View.ScaleCardLayout;
import com.talletor.slideshowmaker.MovieMaker.adapter.FrameAdapter;
import com.talletor.slideshowmaker.MovieMaker.eclass.AdManager;
import com.talletor.slideshowmaker.MovieMaker.media.AudioItem;
import com.talletor.slideshowmaker.MovieMaker.media.MediaItem;
import com.talletor.slideshowmaker.MovieMaker.storage.MediaDirs;
import com.talletor.videoEditor.shortenvideos.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * The activity is its own click and seek-bar listener; onCreate registers it on the toolbar
 * buttons, the play area and the seek bar, and onClick dispatches by view id.
 */
public class PreviewActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Static so the frame-drawing Runnable inside advance can reach it; onCreate assigns it from
     * the layout.
     */
    public static ImageView previewImage;
    /**
     * Filled by LoadFiltersTask in FilterType order; entry i is the preview drawable rendered with
     * the filter named at filterNames index i, and PreviewAdapter reads both lists by the same
     * position.
     */
    public static ArrayList<Bitmap> previewBitmaps;
    /**
     * Kept index-for-index with previewBitmaps, so a tapped thumbnail's position gives its filter
     * name.
     */
    public static ArrayList<String> filterNames;
    public PreviewImageView frameImage;
    Map<String, List<Integer>> filterIndexes;
    /**
     * Null until a thumbnail is tapped; advance and SaveVideoTask read it only when useFilter is
     * true.
     */
    public static FilterUtils.FilterType currentFilter = null;
    ArrayList<FilterUtils.FilterType> filterTypes;
    /**
     * Holds the last MediaItem built from the image picker result; each picked URI gets a fresh
     * item.
     */
    MediaItem currentItem;
    /**
     * Replaced on every showProgress call; each task dismisses it from onPostExecute, so it must
     * be the dialog that the same task opened.
     */
    ProgressDialog progressDialog;
    RecyclerView filterRecycler;
    Button saveButton;
    EditText fileNameEdit;
    Button cancelButton;
    Dialog saveDialog;
    /**
     * Reassigned to each image path in turn by SaveVideoTask.
     */
    File outputFile;
    /**
     * Created by loadMusic and replaced there; it stays null when no music is chosen or the track
     * can't be opened, which is why every use checks for null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Visible while the default track is being copied; play does not start music while it shows,
     * and advance hides it and starts the music once past frame 0.
     */
    private View loaderView;
    private BottomSheetBehavior<View> bottomSheet;
    private Toolbar toolbar;
    public MyApplication app;
    int tick = 0;
    /**
     * True only while the user drags the seek bar; onProgressChanged acts only then, and advance
     * leaves the bar alone during a drag.
     */
    boolean tracking = false;
    /**
     * Delay between frames in seconds; it sets the playback tick delay and the time labels, and
     * DurationAdapter writes it here and to the app.
     */
    float secondsPerFrame = 2f;
    private RecyclerView frameRecycler;
    private SeekBar seekBar;
    private TextView endTimeText;
    private TextView timeText;
    /**
     * Index of the next image to show; advance draws this index, then increments it, and
     * onProgressChanged overwrites it with every progress change.
     */
    public int currentFrame;
    ScaleCardLayout scaleCard;
    ArrayList<MediaItem> extraItems = new ArrayList<>();
    /**
     * Static and reset to false in onCreate; a tap in the filter strip sets it, and it selects
     * both the preview drawing path and the save path.
     */
    public static Boolean useFilter = false;
    private LinearLayout editLayout;
    RelativeLayout rootLayout;
    public int extraValue;
    private FrameAdapter frameAdapter;
    LayoutInflater inflater;
    /**
     * Request code for SongEditActivity, matched in onActivityResult.
     */
    private final int songRequestCode = 101;
    protected int lastClicked;
    private final int requestCode103 = 103;
    private final int requestCode102 = 102;
    private InterstitialAd interstitialAd;
    /**
     * Play/pause icon that fades out when playback starts and fades in when it pauses.
     */
    private View playPauseView;
    /**
     * Seven choices from 1.0 to 4.0 seconds in steps of 0.5, one row each in the duration list.
     */
    private Float durationOptions[] = {1.0f, 1.5f, 2.0f, 2.5f, 3.0f, 3.5f, 4.0f};
    public static ArrayList<String> selectedPaths;
    /**
     * Points at the same list object as MyApplication.selectedImages; it sizes the seek bar and
     * the total-time label.
     */
    private ArrayList<MediaItem> mediaItems;
    public static ArrayList<Object> pending;
    private RecyclerView durationRecycler;
    /**
     * Created with the activity, so it posts to the main thread and every playback tick runs on
     * the UI thread.
     */
    Handler handler = new Handler();
    /**
     * The one runner whose reference is passed to postDelayed and removeCallbacks, so removing it
     * drops any queued tick.
     */
    public PlaybackRunner playback = new PlaybackRunner();
    /**
     * Set from the picker result under request code 13.
     */
    public static ArrayList<Uri> selectedUris;

    /**
     * Only allocates two collections; all view and app wiring happens in onCreate.
     */
    public PreviewActivity() {
        this.filterIndexes = new HashMap<String, List<Integer>>();
        this.filterTypes = new ArrayList<FilterUtils.FilterType>();
    }

    /**
     * Builds a new non-cancellable dialog on every call, so it can only close through
     * progressDialog.dismiss(); both AsyncTasks open it in onPreExecute and close it in
     * onPostExecute.
     */
    public final void showProgress() {
        this.progressDialog = new ProgressDialog((Context) this);
        this.progressDialog.setMessage((CharSequence) "Please Wait ...");
        this.progressDialog.setIndeterminate(false);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.show();
    }

    /**
     * Each branch returns after its action, so no case runs into the next, apart from the sticker
     * case when the filter strip is already showing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            // The scale card shares the music branch, so tapping the preview card also opens the
            // song editor.
            case R.id.scaleCard:
            case R.id.ibAddMusic:
                this.loaderView.setVisibility(View.GONE);
                this.lastClicked = R.id.ibAddMusic;
                // When a loaded interstitial is shown, the song editor is not opened by this tap.
                if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
                    this.interstitialAd.show();
                    return;
                } else {
                    // The result comes back to onActivityResult under songRequestCode.
                    this.startActivityForResult(new Intent(this, SongEditActivity.class), songRequestCode);
                    return;
                }
            case R.id.video_clicker:
                // Toggles on the runner's stopped flag, which starts true, so the first tap plays.
                if (this.playback.stopped) {
                    this.playback.play();
                    return;
                } else {
                    this.playback.pause();
                    return;
                }
            case R.id.ibAddImages:
                // The "from" extra tells the picker it was opened from this screen; the result
                // comes back under request code 13.
                final Intent intent = new Intent(this, ImagePickerActivity.class);
                intent.putExtra("from", "preview");
                startActivityForResult(intent, 13);
                return;
            case R.id.ibAddDuration:
                // Expanding the sheet fires the callback set in onCreate, which hides the edit
                // bar.
                this.bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                return;
            case R.id.ibAddSticker:
                // Filters are rendered again only when the strip is hidden; a tap while it shows
                // falls to the default and does nothing.
                if (this.filterRecycler.getVisibility() != View.VISIBLE) {
                    new LoadFiltersTask().execute();
                    return;
                }
            default:
        }

    }

    /**
     * Inflates the shared selection menu and drops its clear entry; the done entry is handled in
     * onOptionsItemSelected.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_selection, menu);
        menu.removeItem(R.id.menu_clear);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Checks run in order and each consumes the back press: an expanded sheet is hidden, a hidden
     * edit bar is shown again, and a filter strip outside filter mode gives way to the frame
     * strip; otherwise leaving needs confirmation.
     */
    public void onBackPressed() {
        if (this.bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            this.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            return;
        }
        if (this.editLayout.getVisibility() != View.VISIBLE) {
            this.editLayout.setVisibility(View.VISIBLE);
            this.app.editMode = false;
            return;
        }
        if (this.filterRecycler.getVisibility() == View.VISIBLE) {
            // In filter mode the frame strip is hidden for good, so back goes to the confirmation
            // instead of swapping strips.
            if (!MyApplication.isFilterMode()) {
                this.filterRecycler.setVisibility(View.GONE);
                this.frameRecycler.setVisibility(View.VISIBLE);
                return;
            } else {
                new AlertDialog.Builder(this).setMessage("Are you sure ? \nYour video is not prepared yet!")
                        .setPositiveButton("Go Back", new DialogInterface.OnClickListener() {
                            public final void onClick(final DialogInterface dialogInterface, final int n) {
                                // Confirming drops the picked image URIs, flags creation as
                                // cancelled for other screens and removes notification 1001.
                                MyApplication.imageUris.clear();
                                MyApplication.creationCancelled = true;
                                ((NotificationManager) PreviewActivity.this.getSystemService("notification")).cancel(1001);
                                // Calls the superclass method directly, which skips this override
                                // and closes the screen without asking again.
                                PreviewActivity.super.onBackPressed();

                            }
                        }).setNegativeButton("Stay here", null).create().show();
            }
        } else {
            // Same confirmation as in filter mode, used when neither the sheet, the edit bar nor
            // the filter strip intercepted the press.
            new AlertDialog.Builder(this).setMessage("Are you sure ? \nYour video is not prepared yet!")
                    .setPositiveButton("Go Back", new DialogInterface.OnClickListener() {
                        public final void onClick(final DialogInterface dialogInterface, final int n) {
                            MyApplication.imageUris.clear();
                            MyApplication.creationCancelled = true;
                            ((NotificationManager) PreviewActivity.this.getSystemService("notification")).cancel(1001);
                            PreviewActivity.super.onBackPressed();

                        }
                    }).setNegativeButton("Stay here", null).create().show();
            return;
        }

    }

    /**
     * The home button goes through onBackPressed, so it gets the same checks and confirmation.
     */
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
            case R.id.menu_done:
                // The save listener is set again on each tap of done, replacing the previous one,
                // and then the reused save dialog is shown.
                this.saveButton.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
                    public void onClick(final View view) {
                        // An empty name shows an error on the field and keeps the dialog open.
                        if (PreviewActivity.this.fileNameEdit.getText().toString().equals("")) {
                            PreviewActivity.this.fileNameEdit.setError((CharSequence) "File name can't be empty");
                            return;
                        }
                        // Stops the frame loop and music before any handover.
                        PreviewActivity.this.playback.pause();
                        // Without a filter the images are used as they are: the service gets the
                        // file name, ProgressActivity opens with CLEAR_TOP, and this screen
                        // finishes.
                        if (!PreviewActivity.useFilter) {
                            final Intent intent = new Intent(PreviewActivity.this.app, CreateVideoService.class);
                            PreviewActivity.this.saveDialog.dismiss();
                            intent.putExtra("name", PreviewActivity.this.fileNameEdit.getText().toString());
                            PreviewActivity.this.startService(intent);
                            final Intent intent2 = new Intent(PreviewActivity.this.app, ProgressActivity.class);
                            intent2.putExtra("service", "CreateVideoService.class");
                            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            PreviewActivity.this.startActivity(intent2);
                            PreviewActivity.this.finish();
                            return;
                        } else {
                            // With a filter the images are rewritten first; the task's
                            // onPostExecute then does the same handover.
                            new SaveVideoTask().execute(new Void[0]);
                        }
                    }
                });
                this.saveDialog.show();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Edit mode is cleared for every result, but only RESULT_OK results are acted on, and unknown
     * request codes return.
     */
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        this.app.editMode = false;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                default:
                    return;
                case songRequestCode:
                    // Marks music as chosen, starts the frames from 0 and swaps in a player for
                    // the new track.
                    this.app.musicSelected = true;
                    this.currentFrame = 0;
                    this.loadMusic();
                    // The new player starts only if playback was already running; a paused preview
                    // stays silent.
                    if (!this.playback.stopped && this.mediaPlayer != null) {
                        this.mediaPlayer.start();
                    }
                    return;
                case 13:
                    // Reads the picked URIs from the result intent, which a RESULT_OK from the
                    // picker must carry.
                    PreviewActivity.selectedUris = intent.getParcelableArrayListExtra("image_uris");
                    // pickedImages is cleared before the new picks are added; each URI becomes a
                    // MediaItem given to MyApplication.addImage, and its string is appended to
                    // imageUris.
                    MyApplication.pickedImages.clear();
                    for (int i = 0; i < PreviewActivity.selectedUris.size(); ++i) {
                        (this.currentItem = new MediaItem()).path = PreviewActivity.selectedUris.get(i).toString();
                        MyApplication.addImage(this.currentItem);
                        MyApplication.imageUris.add(PreviewActivity.selectedUris.get(i).toString());
                    }
                    // Opens PhotoSelection to handle the newly picked images.
                    this.startActivity(new Intent(this, PhotoSelection.class));
                    break;
            }
        }
    }

    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_priew_photo);
        // The flag is static and would otherwise keep an earlier instance's choice.
        PreviewActivity.useFilter = false;
        this.rootLayout = new RelativeLayout((Context) this);
        PreviewActivity.pending = new ArrayList<Object>();
        // Keeps the screen on during the preview.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.app = MyApplication.getInstance();
        (this.saveDialog = new Dialog((Context) this)).setContentView(R.layout.savevideo);
        this.saveDialog.setCancelable(false);
        this.fileNameEdit = (EditText) this.saveDialog.findViewById(R.id.savefile);
        this.saveButton = (Button) this.saveDialog.findViewById(R.id.save);
        this.cancelButton = (Button) this.saveDialog.findViewById(R.id.cancel);
        this.cancelButton.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            public final void onClick(final View view) {
                PreviewActivity.this.saveDialog.dismiss();
            }
        });
        this.loaderView = this.findViewById(R.id.flLoader);
        (this.filterRecycler = (RecyclerView) this.findViewById(R.id.colors)).setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        PreviewActivity.previewImage = (ImageView) this.findViewById(R.id.previewImageView1);
        this.frameImage = (PreviewImageView) this.findViewById(R.id.ivFrame);
        this.seekBar = (SeekBar) this.findViewById(R.id.sbPlayTime);
        this.endTimeText = (TextView) this.findViewById(R.id.tvEndTime);
        this.timeText = (TextView) this.findViewById(R.id.tvTime);
        this.editLayout = (LinearLayout) this.findViewById(R.id.llEdit);
        this.playPauseView = this.findViewById(R.id.ivPlayPause);
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.durationRecycler = (RecyclerView) this.findViewById(R.id.rvDuration);
        this.frameRecycler = (RecyclerView) this.findViewById(R.id.rvFrame1);
        this.setSupportActionBar(this.toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        PreviewActivity.selectedPaths = new ArrayList<String>();
        this.scaleCard = (ScaleCardLayout) this.findViewById(R.id.scaleCard);
        this.scaleCard.setOnClickListener((View.OnClickListener) this);
        // Takes the duration from the app, so a choice made earlier survives a new instance.
        this.secondsPerFrame = this.app.secondsPerFrame;
        this.inflater = LayoutInflater.from((Context) this);
        this.app = MyApplication.getInstance();
        this.mediaItems = MyApplication.selectedImages;
        // One seek step per image; advance treats reaching this maximum as the end of the show.
        this.seekBar.setMax(this.mediaItems.size());
        this.bottomSheet = BottomSheetBehavior.from(this.findViewById(R.id.bottom_sheet));
        // An expanded sheet hides the edit bar; a hidden sheet shows it again only outside filter
        // mode, where the bar stays as it is.
        this.bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            public final void onStateChanged(final View sheet, final int newState) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    PreviewActivity.this.editLayout.setVisibility(View.GONE);
                    PreviewActivity.this.app.editMode = false;
                } else if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    if (!MyApplication.isFilterMode()) {
                        PreviewActivity.this.editLayout.setVisibility(View.VISIBLE);
                        PreviewActivity.this.app.editMode = false;
                    }
                }
            }

            public final void onSlide(final View view, final float n) {
            }
        });
        // A one-row horizontal grid for the frame strip.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        this.frameAdapter = new FrameAdapter(this);
        this.frameRecycler.setLayoutManager(gridLayoutManager);
        this.frameRecycler.setItemAnimator(new DefaultItemAnimator());
        this.frameRecycler.setAdapter(this.frameAdapter);
        this.durationRecycler.setHasFixedSize(true);
        this.durationRecycler.setLayoutManager(new LinearLayoutManager((Context) this));
        // The byte argument only reaches the private no-arg constructor.
        this.durationRecycler.setAdapter(new DurationAdapter((byte) 0));
        // With music already chosen playback starts at once; otherwise a worker thread prepares
        // the bundled track first and starts playback when done.
        if (this.app.musicSelected) {
            this.playback.play();
        } else {
            // Copies the bundled sound to a temp file and uses it as the default music
            new Thread() {
                @Override
                public final void run() {
                    try {
                        MediaDirs.tempDir.mkdirs();
                        final File file = new File(MediaDirs.tempDir, "temp.mp3");
                        if (file.exists()) {
                            MediaDirs.deleteFile(file);
                        }
                        final InputStream openRawResource = PreviewActivity.this.getResources().openRawResource(R.raw.mysound);
                        final FileOutputStream fileOutputStream = new FileOutputStream(file);
                        final byte[] array = new byte[1024];
                        // Copies in 1024-byte blocks until read returns no more data.
                        while (true) {
                            final int read = openRawResource.read(array);
                            if (read <= 0) {
                                break;
                            }
                            fileOutputStream.write(array, 0, read);
                        }
                        openRawResource.close();
                        fileOutputStream.close();
                        // This local player only prepares the file; if prepare throws, the catch
                        // skips setMusic, so no default music is set.
                        final MediaPlayer mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(file.getAbsolutePath());
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.prepare();
                        final AudioItem music = new AudioItem();
                        music.path = file.getAbsolutePath();
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            public final void onPrepared(final MediaPlayer player) {
                            }
                        });
                        music.name = "temp";
                        // Hands the copied track to the app; loadMusic later opens the app's
                        // selectedMusic.
                        PreviewActivity.this.app.setMusic(music);
                    } catch (Exception ex) {
                    }
                    // Runs whether or not the copy worked: on the UI thread it hides the loader
                    // and starts playback if it isn't running.
                    PreviewActivity.this.runOnUiThread(new Runnable() {
                        public final void run() {
                            PreviewActivity.this.loaderView.setVisibility(View.GONE);
                            if (PreviewActivity.this.playback.stopped) {
                                PreviewActivity.this.playback.play();
                            }
                        }
                    });
                }
            }.start();
        }
        this.findViewById(R.id.ibAddImages).setOnClickListener((View.OnClickListener) this);
        this.findViewById(R.id.video_clicker).setOnClickListener((View.OnClickListener) this);
        this.seekBar.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener) this);
        this.findViewById(R.id.ibAddMusic).setOnClickListener((View.OnClickListener) this);
        this.findViewById(R.id.ibAddDuration).setOnClickListener((View.OnClickListener) this);
        this.findViewById(R.id.ibAddSticker).setOnClickListener((View.OnClickListener) this);
        // Starts with the sheet hidden, which through the callback also shows the edit bar outside
        // filter mode.
        this.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        // In filter mode the frame strip is hidden and the sticker button is clicked in code,
        // which starts LoadFiltersTask; it is then made unclickable so the filters are not loaded
        // again.
        if (MyApplication.isFilterMode()) {
            this.frameRecycler.setVisibility(View.GONE);
            this.findViewById(R.id.ibAddSticker).performClick();
            this.findViewById(R.id.ibAddSticker).setClickable(false);
        }
        // nextInt(2) returns 0 or 1, so a loaded ad is shown on about half of the screen openings.
        if (new Random().nextInt(2) == 1 && AdManager.interstitialAd != null && AdManager.interstitialAd.isLoaded()) {
            AdManager.interstitialAd.show();
        }
    }

    /**
     * Does nothing when no music is selected, leaving any current player as it is; otherwise the
     * old player is released before the new one is made, so only one holds the audio.
     */
    final void loadMusic() {
        final AudioItem music = this.app.selectedMusic;
        if (music != null) {
            if (this.mediaPlayer != null) {
                this.mediaPlayer.release();
            }
            this.mediaPlayer = MediaPlayer.create((Context) this, Uri.parse(music.path));
            // Looping keeps music going for the whole preview, whatever the track length. A track
            // that can't be opened gives no player.
            if (this.mediaPlayer != null) {
                this.mediaPlayer.setLooping(true);
            }
        }
    }

    /**
     * Pauses only a player that is actually playing.
     */
    private void pauseMusic() {
        if (this.mediaPlayer != null) {
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.pause();
            }
        }
    }

    /**
     * Only the music is paused here; the runner's stopped flag is left as it is.
     */
    protected void onStop() {
        super.onStop();
        this.pauseMusic();
    }

    protected void onDestroy() {
        super.onDestroy();
        // The playback loop would otherwise repost itself after the screen is gone.
        this.handler.removeCallbacks(this.playback);
    }

    /**
     * Every progress change, including those advance sets in code, is copied into currentFrame;
     * only during a drag does it also draw the frame and move the music.
     */
    public void onProgressChanged(final SeekBar seekBar, final int currentFrame, final boolean fromUser) {
        this.currentFrame = currentFrame;
        if (this.tracking) {
            // Caps the thumb at the secondary progress, which advance sets to the image count,
            // e.g. a drag to 7 with 5 images becomes 5.
            seekBar.setProgress(Math.min(currentFrame, seekBar.getSecondaryProgress()));
            this.advance();
            if (this.mediaPlayer != null) {
                try {
                    // Maps the frame to a music position in milliseconds and wraps it to the track
                    // length. For example, frame 3 at 2 seconds per frame gives 3 * 2 * 1000 =
                    // 6000 ms, which a 2500 ms track turns into 1000 ms.
                    this.mediaPlayer.seekTo(((int) (this.currentFrame * this.secondsPerFrame * 1000.0f)) % this.mediaPlayer.getDuration());
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Synchronized because the playback loop and the seek bar callback both call it. Any exception
     * is printed and skipped, so a failed decode skips the frame and does not stop the loop.
     */
    private synchronized void advance() {
        try {
            // Reaching the last step ends the show: playback pauses, the index goes back to 0 and
            // the music is stopped.
            if (this.currentFrame >= this.seekBar.getMax()) {
                this.currentFrame = 0;
                this.playback.pause();
                this.currentFrame = 0;
                if (this.mediaPlayer != null) {
                    this.mediaPlayer.stop();
                }
                // A stopped MediaPlayer cannot start again without preparing, so loadMusic
                // releases it and makes a fresh one for the next play.
                this.loadMusic();
                this.seekBar.setProgress(this.currentFrame);
            } else {
                // Once past frame 0, a loader still showing is hidden and the music started, so
                // playback that began before the default track was ready catches up.
                if (this.currentFrame > 0) {
                    if (this.loaderView.getVisibility() == View.VISIBLE) {
                        this.loaderView.setVisibility(View.GONE);
                        if (this.mediaPlayer != null && !this.mediaPlayer.isPlaying()) {
                            this.mediaPlayer.start();
                        }
                    }
                }
                // Reset on every tick to the current image count, so images added elsewhere are
                // counted.
                this.seekBar.setSecondaryProgress(MyApplication.selectedImages.size());
                // Nothing is drawn once progress has reached the image count.
                if (this.seekBar.getProgress() < this.seekBar.getSecondaryProgress()) {
                    // Wraps the index into the list, e.g. 7 with 5 images becomes 2, so a shrunken
                    // list can't be indexed past its end.
                    this.currentFrame %= MyApplication.selectedImages.size();
                    // advance runs on the UI thread, where runOnUiThread runs the Runnable at
                    // once, so the image drawn is the index before the increment below.
                    this.runOnUiThread((Runnable) new Runnable() {
                        public final void run() {
                            if (PreviewActivity.useFilter) {
                                // A new GPUImage per frame applies the current filter to the
                                // decoded file before display.
                                final GPUImage gpuImage = new GPUImage((Context) PreviewActivity.this);
                                gpuImage.setFilter(FilterUtils.createFilter((Context) PreviewActivity.this, PreviewActivity.currentFilter));
                                gpuImage.setImage(BitmapFactory.decodeFile(MyApplication.selectedImages.get(PreviewActivity.this.currentFrame).path));
                                PreviewActivity.previewImage.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
                                return;
                            }
                            PreviewActivity.previewImage.setImageBitmap(BitmapFactory.decodeFile(MyApplication.selectedImages.get(PreviewActivity.this.currentFrame).path));
                        }
                    });
                    // After image index k is shown the index and progress become k + 1, e.g. 1
                    // after the first image.
                    ++this.currentFrame;
                    // During a drag the user's thumb position is kept.
                    if (!this.tracking) {
                        this.seekBar.setProgress(this.currentFrame);
                    }
                    // Elapsed time shown as mm:ss. For example, frame 3 at 2 seconds per frame
                    // gives 3 * 2 = 6 seconds, shown as "00:06".
                    final int elapsed = (int) (this.currentFrame * this.secondsPerFrame);
                    final int minutes = elapsed / 60;
                    final int seconds = elapsed % 60;
                    this.timeText.setText(String.format("%02d:%02d", minutes, seconds));
                    // Total time is images times seconds, e.g. 5 images at 2.5 seconds gives 12.5,
                    // cut to 12, shown as "00:12".
                    final int total = (int) (this.mediaItems.size() * this.secondsPerFrame);
                    this.endTimeText.setText(String.format("%02d:%02d", total / 60, total % 60));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Marks the start of a drag, so onProgressChanged begins to seek.
     */
    public void onStartTrackingTouch(final SeekBar seekBar) {
        this.tracking = true;
    }

    /**
     * Ends the drag; advance takes over the seek bar again.
     */
    public void onStopTrackingTouch(final SeekBar seekBar) {
        this.tracking = false;
    }

    /**
     * One tick shows one frame, then reposts itself after the frame time, e.g. 1500 ms at 1.5
     * seconds, until stopped is set. pause only sets the flag, so a tick already queued still runs
     * advance once and then does not repost.
     */
    final class PlaybackRunner implements Runnable {
        /**
         * True while paused; starts true and is read by onClick and onActivityResult.
         */
        boolean stopped;

        PlaybackRunner() {
            // Nothing runs until play().
            this.stopped = true;
        }

        /**
         * advance runs before the stopped check, so when it pauses at the end of the show this
         * same tick does not repost.
         */
        public final void run() {
            PreviewActivity.this.advance();
            if (!this.stopped) {
                PreviewActivity.this.handler.postDelayed((Runnable) PreviewActivity.this.playback, (long) Math.round(1000.0f * PreviewActivity.this.secondsPerFrame));
            }
        }

        /**
         * Loads music if no player exists yet; the music starts only when the loader is hidden, so
         * a default track still being copied is not started here.
         */
        public final void play() {
            this.stopped = false;
            if (PreviewActivity.this.mediaPlayer == null) {
                PreviewActivity.this.loadMusic();
            }
            if (PreviewActivity.this.loaderView.getVisibility() != View.VISIBLE && PreviewActivity.this.mediaPlayer != null && !PreviewActivity.this.mediaPlayer.isPlaying()) {
                PreviewActivity.this.mediaPlayer.start();
            }
            // The first tick comes after a short delay of 50 ms per second of frame time, for
            // example 100 ms at 2.0. A tick still queued from before is removed first, so one loop
            // runs.
            PreviewActivity.this.handler.removeCallbacks(PreviewActivity.this.playback);
            PreviewActivity.this.handler.postDelayed((Runnable) PreviewActivity.this.playback, (long) Math.round(50.0f * PreviewActivity.this.secondsPerFrame));
            // Fades the play/pause icon out over 500 ms; fill-after keeps it transparent, and the
            // listener makes it invisible at the end.
            final AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(500L);
            animation.setFillAfter(true);
            animation.setAnimationListener((Animation.AnimationListener) new Animation.AnimationListener() {

                                           public void onAnimationRepeat(Animation animation) {
                                           }

                                           public void onAnimationStart(final Animation animation) {
                                               PreviewActivity.this.playPauseView.setVisibility(View.VISIBLE);
                                           }

                                           public void onAnimationEnd(Animation animation) {
                                               PreviewActivity.this.playPauseView.setVisibility(View.INVISIBLE);
                                           }
                                       });
                PreviewActivity.this.playPauseView.startAnimation((Animation) animation);
                // play is also called from the duration list, so choosing a duration brings back
                // the edit bar and closes the sheet.
                if (PreviewActivity.this.editLayout.getVisibility() != View.VISIBLE) {
                    PreviewActivity.this.editLayout.setVisibility(View.VISIBLE);
                    PreviewActivity.this.app.editMode = false;
                }
                if (PreviewActivity.this.bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    PreviewActivity.this.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                }

        }

        /**
         * Stops reposting and pauses the music, then fades the icon back in over 500 ms.
         */
        public final void pause() {
            this.stopped = true;
            PreviewActivity.this.pauseMusic();
            final AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(500L);
            animation.setFillAfter(true);
            PreviewActivity.this.playPauseView.startAnimation((Animation) animation);
            animation.setAnimationListener((Animation.AnimationListener) new Animation.AnimationListener() {

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(final Animation animation) {
                    PreviewActivity.this.playPauseView.setVisibility(View.VISIBLE);
                }

                public void onAnimationEnd(Animation animation) {
                }
            });
        }
    }

    /**
     * Lists the filter thumbnails from the static previewBitmaps; a tap maps the row's position
     * into filterNames to pick the filter.
     */
    public final class PreviewAdapter extends RecyclerView.Adapter {
        Context context;
        LayoutInflater inflater;
        PreviewActivity activity;

        public PreviewAdapter(final Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.activity = new PreviewActivity();
        }

        /**
         * LoadFiltersTask sets this adapter only after filling the list, so the count is final
         * when it binds.
         */
        public final int getItemCount() {
            return previewBitmaps.size();
        }

        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
            return new PreviewViewHolder(this.inflater.inflate(R.layout.itemcolor, viewGroup, false));
        }

        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final PreviewViewHolder previewViewHolder = (PreviewViewHolder) holder;
            // Holders are reused, so the selected state is cleared on every bind.
            previewViewHolder.setChosen(false);
            previewViewHolder.gpuImage.setImage(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.preview));
            // The bitmap at this position matches the name at the same index of filterNames.
            previewViewHolder.gpuImage.setImage(previewBitmaps.get(position));
            previewViewHolder.gpuImage.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
                public final void onClick(final View view) {
                    // findViewHolderForAdapterPosition returns null for rows off screen, so only
                    // visible rows are cleared before this one is marked.
                    for (int i = 0; i < previewBitmaps.size(); ++i) {
                        final PreviewViewHolder otherHolder = (PreviewViewHolder) PreviewActivity.this.filterRecycler.findViewHolderForAdapterPosition(i);
                        if (otherHolder != null) {
                            otherHolder.setChosen(false);
                        }
                    }
                    previewViewHolder.setChosen(true);
                    // Turns filtering on; the next frame advance draws, and a later save, use this
                    // filter.
                    PreviewActivity.useFilter = true;
                    // Looks up the filter type by the name stored at the same position.
                    PreviewActivity.currentFilter = FilterUtils.FilterType.valueOf(PreviewActivity.filterNames.get(position));
                }
            });
        }

        /**
         * Wraps one row, whose GPUImageView shows the filtered thumbnail.
         */
        final class PreviewViewHolder extends RecyclerView.ViewHolder {
            GPUImageView gpuImage;

            public PreviewViewHolder(final View view) {
                super(view);
                this.gpuImage = (GPUImageView) view.findViewById(R.id.ivThumb1);
            }

            /** Marks the filter item selected or not; the item's background shows it. */
            final void setChosen(final boolean selected) {
                this.itemView.setSelected(selected);
            }
        }
    }

    /**
     * For each selected image, decodes it, applies currentFilter and writes the result as PNG over
     * the same file path. A file that can't be written is logged and the loop goes on to the next
     * image.
     */
    final class SaveVideoTask extends AsyncTask<Void, Void, Void> {
        protected final Void doInBackground(final Void... array) {
            for (int i = 0; i < MyApplication.selectedImages.size(); ++i) {
                try {
                    final GPUImage gpuImage = new GPUImage((Context) PreviewActivity.this);
                    gpuImage.setImage(BitmapFactory.decodeFile(MyApplication.selectedImages.get(i).path));
                    gpuImage.setFilter(FilterUtils.createFilter((Context) PreviewActivity.this, PreviewActivity.currentFilter));
                    final Bitmap bitmap = gpuImage.getBitmapWithFilterApplied();
                    // The output path is the image's own path, so the filtered PNG replaces the
                    // file the video service reads.
                    PreviewActivity.this.outputFile = new File(MyApplication.selectedImages.get(i).path);
                    if (!PreviewActivity.this.outputFile.exists()) {
                        PreviewActivity.this.outputFile.createNewFile();
                    }
                    final FileOutputStream fileOutputStream = new FileOutputStream(PreviewActivity.this.outputFile.getAbsolutePath());
                    // PNG is lossless, so the quality argument has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.close();
                } catch (FileNotFoundException ex) {
                    ex.printStackTrace();
                } catch (IOException ex2) {
                    ex2.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Back on the UI thread: closes the progress dialog, drops any queued playback tick, and
         * does the same service and ProgressActivity handover as the unfiltered save.
         */
        protected final void onPostExecute(final Void void1) {
            super.onPostExecute(void1);
            PreviewActivity.this.progressDialog.dismiss();
            PreviewActivity.this.handler.removeCallbacks(PreviewActivity.this.playback);
            final Intent intent = new Intent(PreviewActivity.this, CreateVideoService.class);
            PreviewActivity.this.saveDialog.dismiss();
            intent.putExtra("name", PreviewActivity.this.fileNameEdit.getText().toString());
            PreviewActivity.this.startService(intent);
            final Intent intent2 = new Intent(PreviewActivity.this.app, ProgressActivity.class);
            intent2.putExtra("service", "CreateVideoService.class");
            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PreviewActivity.this.startActivity(intent2);
            PreviewActivity.this.finish();
        }

        /**
         * Shows the progress dialog before the images are rewritten.
         */
        protected final void onPreExecute() {
            super.onPreExecute();
            PreviewActivity.this.showProgress();
        }
    }

    /**
     * One row per duration option; the row equal to the current secondsPerFrame is checked. The
     * values come from the same array, so exact float equality holds.
     */
    final class DurationAdapter extends RecyclerView.Adapter {
        private DurationAdapter() {
        }

        /**
         * The byte argument is ignored; it only reaches the private constructor.
         */
        DurationAdapter(final byte b) {
            this();
        }

        public final int getItemCount() {
            return PreviewActivity.this.durationOptions.length;
        }

        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
            return new DurationViewHolder(PreviewActivity.this.inflater.inflate(R.layout.duration_list_item, viewGroup, false));
        }

        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final DurationViewHolder durationViewHolder = (DurationViewHolder) holder;
            final float floatValue = PreviewActivity.this.durationOptions[position];
            // Label such as "2.5 Second", one decimal, formatted in the default locale.
            durationViewHolder.durationText.setText((CharSequence) String.format("%.1f Second", floatValue));
            final boolean checked = floatValue == PreviewActivity.this.secondsPerFrame;
            durationViewHolder.checkBox.setChecked(checked);
            durationViewHolder.layout.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
                public final void onClick(final View view) {
                    // Picking a new value stores it on the activity and the app and restarts
                    // playback, which removes the queued tick so the new delay applies at once.
                    if (floatValue != PreviewActivity.this.secondsPerFrame) {
                        PreviewActivity.this.secondsPerFrame = floatValue;
                        PreviewActivity.this.app.secondsPerFrame = PreviewActivity.this.secondsPerFrame;
                        PreviewActivity.this.playback.play();
                    }
                    // Rebinds all rows so the check moves to the chosen value.
                    DurationAdapter.this.notifyDataSetChanged();
                }
            });
        }

        /**
         * Holds one duration row: its check box, its label and the clickable layout.
         */
        public final class DurationViewHolder extends RecyclerView.ViewHolder {
            CheckedTextView checkedText;
            CheckBox checkBox;
            TextView durationText;
            LinearLayout layout;

            public DurationViewHolder(final View view) {
                super(view);
                this.checkBox = (CheckBox) view.findViewById(R.id.checktextview);
                this.durationText = (TextView) view.findViewById(R.id.text);
                this.layout = (LinearLayout) view.findViewById(R.id.layout);
            }
        }
    }

    /**
     * onPreExecute shows progress and starts both static lists anew, so repeat loads don't append
     * twice. The background pass renders the bundled preview drawable once per FilterType, adding
     * bitmap and name at the same index. onPostExecute swaps the frame strip for the filter strip,
     * sets the adapter and closes the dialog.
     */
    public final class LoadFiltersTask extends AsyncTask<Void, Void, Void> {
        protected final Void doInBackground(final Void... array) {
            // Thumbnails follow the enum's declared order, which is the order PreviewAdapter shows
            // them in.
            for (final FilterUtils.FilterType filterType : FilterUtils.FilterType.values()) {
                final GPUImage gpuImage = new GPUImage((Context) PreviewActivity.this);
                gpuImage.setImage(BitmapFactory.decodeResource(PreviewActivity.this.getResources(), R.drawable.preview));
                gpuImage.setFilter(FilterUtils.createFilter((Context) PreviewActivity.this, filterType));
                PreviewActivity.previewBitmaps.add(gpuImage.getBitmapWithFilterApplied());
                PreviewActivity.filterNames.add(String.valueOf(filterType));
            }
            return null;
        }

        protected final void onPostExecute(final Void void1) {
            super.onPostExecute(void1);
            // View changes happen here on the UI thread, after both lists are complete.
            PreviewActivity.this.frameRecycler.setVisibility(View.GONE);
            PreviewActivity.this.filterRecycler.setVisibility(View.VISIBLE);
            PreviewActivity.this.filterRecycler.setAdapter(new PreviewAdapter((Context) PreviewActivity.this));
            PreviewActivity.this.progressDialog.dismiss();
        }

        /**
         * The lists are created here, before the background pass adds to them.
         */
        protected final void onPreExecute() {
            super.onPreExecute();
            PreviewActivity.this.showProgress();
            PreviewActivity.previewBitmaps = new ArrayList<Bitmap>();
            PreviewActivity.filterNames = new ArrayList<String>();
        }
    }
}
