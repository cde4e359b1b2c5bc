/*
 * Home screen that turns tile taps into media jobs. Each tile starts a picker or screen with its
 * own request code, and onActivityResult routes the returned pick by that code. For the merge,
 * reverse and video-to-audio jobs, the shared save dialog collects an output name and checks that
 * the matching MediaDirs folder has no file of that name. It then stores the path and duration on
 * the MyApplication singleton, starts the service and opens ProgressActivity. Separately, when a
 * network is up, ProductLoader fetches a JSON product catalog in the background, keeps entries for
 * packages not installed, fills static lists and shows them as a three-column grid plus a top
 * banner.
 */
package com.talletor.slideshowmaker.MovieMaker;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.talletor.slideshowmaker.MovieMaker.Picker.ImagePickerActivity;
import com.talletor.slideshowmaker.MovieMaker.Services.ReverseVideoSer;
import com.talletor.slideshowmaker.MovieMaker.Services.VideoMerger;
import com.talletor.slideshowmaker.MovieMaker.Services.VideoToMpr;
import com.talletor.slideshowmaker.MovieMaker.eclass.AdManager;
import com.talletor.slideshowmaker.MovieMaker.eclass.AdScreen;
import com.talletor.slideshowmaker.MovieMaker.eclass.JsonHttpClient;
import com.talletor.slideshowmaker.MovieMaker.media.MediaItem;
import com.talletor.slideshowmaker.MovieMaker.multiple_media_picker.Gallery;
import com.talletor.slideshowmaker.MovieMaker.storage.MediaDirs;
import com.talletor.videoEditor.shortenvideos.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Much of the state is static so other screens and the adapter can read it: picked image URIs, the
 * finish handler, image display options and the ad lists.
 */
public class AppFirst extends android.support.v7.app.AppCompatActivity {

    /**
     * Filled from the picker result under request code 13 and kept after PhotoSelection starts, so
     * later screens can read the same URIs.
     */
    public static ArrayList<Uri> selectedUris;
    /**
     * Created in onCreate; any component holding it can end this activity by sending a message
     * whose what is 111.
     */
    public static Handler handler;
    ImageLoader imageLoader;
    /**
     * Built once in onCreate and shared by the grid adapter and the top banner, so both show the
     * app icon while loading, on an empty URI or on failure, and cache in memory and on disk.
     */
    public static DisplayImageOptions options;

    /**
     * Resolves a content URI from the system video picker to a file path by reading the "_data"
     * column of the first row of a one-column query; the cursor is closed before returning.
     */
    public final String getPathFromUri(Uri uri) {
        String str = "_data";
        String[] strArr = new String[1];
        strArr[0] = str;

        Cursor query = getContentResolver().query(uri, strArr, null, null, null);
        String res = null;
        // An empty result leaves res as null, so callers get a null path.
        if (query.moveToFirst()) {
            res = query.getString(query.getColumnIndexOrThrow(str));
        }
        query.close();
        return res;
    }

    MyApplication application;
    MediaItem mediaItem;
    /**
     * Request code for the startup permission request; onRequestPermissionsResult reacts only to
     * this value (1).
     */
    int WRITE = 1;
    /**
     * Requested together as one batch; hasPermissions reports false as soon as any single one of
     * these is not granted.
     */
    String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_SMS", "android.permission.CAMERA"};
    EditText fileNameInput;
    Button saveButton, cancelButton;
    /**
     * First holds the picker result, then is reused inside the save handlers to hold the service
     * intent that is started.
     */
    Intent intent;
    /**
     * One dialog serves the merge, reverse and audio flows; each flow installs its own Save
     * listener on show, so Save runs whatever the most recent flow attached.
     */
    Dialog saveDialog;
    View optionView;
    ImageView editorIcon, audioIcon, videoEditIcon, reverseIcon, mergerIcon, savedIcon;
    TextView editorLabel, audioLabel, videoEditLabel, reverseLabel, mergerLabel, savedLabel;

    ProgressDialog progressDialog;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            this.intent = intent;
            switch (requestCode) {
                // Merger flow: result from Gallery, handled only when the user presses Save in the
                // name dialog.
                case 5: {
                    saveDialog.show();
                    saveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The list is read on each Save tap, so the count check runs again
                            // every time.
                            final ArrayList<String> data = intent.getStringArrayListExtra("result");

                            // With fewer than two clips the dialog stays open, so the user can
                            // still cancel.
                            if (data.size() < 2) {
                                Toast.makeText(AppFirst.this, "Please Select Minimume Two Video", Toast.LENGTH_LONG).show();
                            } else {
                                // Total length in milliseconds, summed as a float; for example
                                // clips of 12000 and 8500 ms give 20500, cast to int when stored.
                                float duration = 0;
                                for (int i = 0; i < data.size(); i++) {
                                    // A throwaway player is created only to read each clip's
                                    // duration and is released at once, so no decoder stays held.
                                    MediaPlayer player = MediaPlayer.create(AppFirst.this, Uri.parse(data.get(i)));
                                    duration += player.getDuration();
                                    player.release();
                                }

                                // The name is not trimmed, so "clip " and "clip" map to different
                                // files.
                                File checkOutput = new File(MediaDirs.mergeDir, fileNameInput.getText().toString() + ".mp4");

                                if (!fileNameInput.getText().toString().equals("")) {

                                    // An existing file of the same name is reported and left
                                    // untouched; nothing is overwritten.
                                    if (!checkOutput.exists()) {
                                        // Duration and clip list go on the application object
                                        // before the service starts, because the service intent
                                        // carries only the output name.
                                        AppFirst.this.application.setDuration((int) duration);
                                        AppFirst.this.application.setVideoList(data);
                                        AppFirst.this.intent = new Intent(AppFirst.this, VideoMerger.class);
                                        saveDialog.dismiss();
                                        AppFirst.this.intent.putExtra("name", fileNameInput.getText().toString());
                                        startService(AppFirst.this.intent);
                                        // ProgressActivity learns which service is running from
                                        // this string extra; all three flows also pass
                                        // "reversevideo" as "from".
                                        Intent intent = new Intent(AppFirst.this, ProgressActivity.class);
                                        intent.putExtra("service", "VideoMerger.class");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("from", "reversevideo");
                                        startActivity(intent);
                                    } else {
                                        Toast.makeText(AppFirst.this, "File All Ready Exist", Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    Toast.makeText(AppFirst.this, "Please Enter Name", Toast.LENGTH_SHORT).show();
                                }

                            }

                        }
                    });
                }
                break;
                // Video editor flow: no name dialog; the resolved path is stored and the editor
                // opened directly.
                case 3: {
                    Uri selectedVideo = intent.getData();
                    // A pick counts as a video only if its URI text lacks "image" and contains
                    // "video"; any other URI is ignored with no message.
                    if (!selectedVideo.toString().contains("image")) {
                        if (selectedVideo.toString().contains("video")) {
                            application.setVideoPath(getPathFromUri(selectedVideo));
                            startActivity(new Intent(AppFirst.this, VideoEditorActivity.class));
                        }
                    }
                    break;
                }
                // Reverse flow: the dialog is shown first, and a new Save listener is attached
                // only when the URI passes the video test.
                case 7: {
                    final Uri selectedVideo = intent.getData();
                    saveDialog.show();

                    if (!selectedVideo.toString().contains("image")) {
                        if (selectedVideo.toString().contains("video")) {
                            saveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Output goes to the reverse folder with an .mp4 suffix; the
                                    // existence check is against that exact file.
                                    File checkOutput = new File(MediaDirs.reverseDir, fileNameInput.getText().toString() + ".mp4");
                                    if (!fileNameInput.getText().toString().equals("")) {
                                        if (!checkOutput.exists()) {
                                            getPathFromUri(selectedVideo);
                                            application.setVideoPath(getPathFromUri(selectedVideo));
                                            // Duration is read from the stored file path, parsed
                                            // back into a Uri for MediaPlayer.
                                            MediaPlayer player = MediaPlayer.create(AppFirst.this, Uri.parse(application.getVideoPath()));
                                            int duration = player.getDuration();
                                            player.release();
                                            application.setDuration(duration);
                                            // Reverse job runs in ReverseVideoSer; it reads the
                                            // path and duration stored on the application just
                                            // above.
                                            AppFirst.this.intent = new Intent(AppFirst.this, ReverseVideoSer.class);
                                            saveDialog.dismiss();
                                            AppFirst.this.intent.putExtra("name", fileNameInput.getText().toString());
                                            startService(AppFirst.this.intent);
                                            Intent i = new Intent(AppFirst.this, ProgressActivity.class);
                                            i.putExtra("service", "ReverseVideoSer.class");
                                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            i.putExtra("from", "reversevideo");
                                            startActivity(i);

                                        } else {
                                            Toast.makeText(AppFirst.this, "File All Ready Exist", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(AppFirst.this, "Please Enter Name", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }
                    break;
                }
                // Audio extraction flow: same checks as reverse, but the target is an .mp3 in the
                // audio folder.
                case 2: {

                    saveDialog.show();
                    final Uri selectedVideo = intent.getData();

                    if (!selectedVideo.toString().contains("image")) {
                        if (selectedVideo.toString().contains("video")) {
                            saveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if (!fileNameInput.getText().toString().equals("")) {

                                        // Unlike the merge and reverse flows, the file object is
                                        // built only after the name is known to be non-empty.
                                        File checkOutput = new File(MediaDirs.audioDir, fileNameInput.getText().toString() + ".mp3");
                                        if (!checkOutput.exists()) {

                                            application.setVideoPath(getPathFromUri(selectedVideo));
                                            MediaPlayer player = MediaPlayer.create(AppFirst.this, Uri.parse(application.getVideoPath()));
                                            int duration = player.getDuration();
                                            player.release();
                                            application.setDuration(duration);
                                            AppFirst.this.intent = new Intent(AppFirst.this, VideoToMpr.class);
                                            saveDialog.dismiss();
                                            AppFirst.this.intent.putExtra("name", fileNameInput.getText().toString());
                                            startService(AppFirst.this.intent);
                                            Intent i = new Intent(AppFirst.this, ProgressActivity.class);
                                            i.putExtra("service", "VideoToMpr.class");
                                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            i.putExtra("from", "reversevideo");
                                            startActivity(i);
                                            // Only this flow finishes the home screen after
                                            // opening the progress screen.
                                            finish();

                                        } else {
                                            Toast.makeText(AppFirst.this, "File All Ready Exist", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(AppFirst.this, "Please Enter Name", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }
                }
                break;
                // Image picker result: rebuilds the slideshow media list from the returned URIs.
                case 13:
                    selectedUris = intent.getParcelableArrayListExtra("image_uris");
                    application.mediaItems.clear();
                    // A slideshow started here holds only its own photos.
                    MyApplication.selectedImages.clear();
                    // Each URI string becomes one MediaItem path and is also appended to
                    // imagePaths, keeping both in pick order.
                    for (int i = 0; i < selectedUris.size(); i++) {

                        mediaItem = new MediaItem();

                        mediaItem.path = selectedUris.get(i).toString();

                        application.addMediaItem(mediaItem);
                        application.imagePaths.add(selectedUris.get(i).toString());

                    }
                    // PhotoSelection works from the application state filled in the loop above.
                    startActivity(new Intent(this, PhotoSelection.class));
                    break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_app_first);
        // Returning false lets the Handler's own handleMessage run as well after the callback.
        handler = new Handler(new android.os.Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 111) {
                    finish();
                }
                return false;
            }
        });

        // ImageLoader must be initialised before any displayImage call in the adapter or the top
        // banner.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        DisplayImageOptions.Builder cb = new DisplayImageOptions.Builder();
        cb.showImageForEmptyUri(R.drawable.appiconmain);
        cb.showImageOnFail(R.drawable.appiconmain);
        cb.showImageOnLoading(R.drawable.appiconmain);
        cb.cacheInMemory(true);
        cb.cacheOnDisk(true);
        options = cb.build();

        // Screen width is stored on AdManager because every ad view size is a fraction of it; for
        // a 1080 px wide screen the top icon is 216 px square and the install label 270 by 135 px.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        AdManager.screenWidth = displaymetrics.widthPixels;
        AdManager.screenHeight = displaymetrics.heightPixels;
        AdManager.loadInterstitial(getResources().getString(R.string.inter_ad), this);

        application = MyApplication.getInstance();
        // Asked once at start; the picture tile asks again if access is still missing.
        if (!hasPermissions(AppFirst.this, permissions)) {
            android.support.v4.app.ActivityCompat.requestPermissions(AppFirst.this, permissions, WRITE);
        }
        saveDialog = new Dialog(AppFirst.this);
        saveDialog.setContentView(R.layout.savevideo);
        // Not cancelable, so back or an outside tap does not close it; only Cancel or a successful
        // Save does.
        saveDialog.setCancelable(false);
        fileNameInput = (EditText) saveDialog.findViewById(R.id.savefile);
        saveButton = (Button) saveDialog.findViewById(R.id.save);
        cancelButton = (Button) saveDialog.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDialog.dismiss();
            }
        });


        progressDialog = new ProgressDialog(AppFirst.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");

        // Every tile reuses the same child ids, imgeditor and txteditor, inside its own container,
        // so optionView is reassigned for each tile.
        optionView = findViewById(R.id.editor);
        editorIcon = (ImageView) optionView.findViewById(R.id.imgeditor);
        editorLabel = (TextView) optionView.findViewById(R.id.txteditor);

        editorLabel.setText(getResources().getString(R.string.musicvideomaker));
        editorIcon.setImageResource(R.drawable.ic_video);

        optionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before API 23 storage access is granted at install, so the picker opens at once.
                // On newer systems it opens only if READ_EXTERNAL_STORAGE is granted; otherwise
                // the permission batch is requested and the user must tap again.
                if (Build.VERSION.SDK_INT < 23) {
                    startActivityForResult(new Intent(AppFirst.this, ImagePickerActivity.class), 13);
                } else {
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        startActivityForResult(new Intent(AppFirst.this, ImagePickerActivity.class), 13);
                    } else {
                        if (!hasPermissions(AppFirst.this, permissions)) {
                            android.support.v4.app.ActivityCompat.requestPermissions(AppFirst.this, permissions, WRITE);
                        }
                    }
                }

            }
        });

        optionView = findViewById(R.id.videoaudio);
        audioIcon = (ImageView) optionView.findViewById(R.id.imgeditor);
        audioLabel = (TextView) optionView.findViewById(R.id.txteditor);

        audioLabel.setText(getResources().getString(R.string.videotomp3));
        audioIcon.setImageResource(R.drawable.ic_videoaudio);

        optionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // System video picker over external storage; the result comes back under code 2.
                Intent videoPicker = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(videoPicker, 2);
            }
        });

        optionView = findViewById(R.id.videoeditor);
        videoEditIcon = (ImageView) optionView.findViewById(R.id.imgeditor);
        videoEditLabel = (TextView) optionView.findViewById(R.id.txteditor);

        videoEditLabel.setText(getResources().getString(R.string.videoeditor));
        videoEditIcon.setImageResource(R.drawable.ic_edit);
        optionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same picker as the audio tile; code 3 routes the result to the editor.
                Intent gIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(gIntent, 3);
            }
        });

        optionView = findViewById(R.id.reversevideo);
        reverseIcon = (ImageView) optionView.findViewById(R.id.imgeditor);
        reverseLabel = (TextView) optionView.findViewById(R.id.txteditor);

        reverseLabel.setText(getResources().getString(R.string.reversevideo));
        reverseIcon.setImageResource(R.drawable.ic_fast_rewind);
        optionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 7 routes the pick to the reverse flow.
                Intent gIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(gIntent, 7);
            }
        });

        optionView = findViewById(R.id.videomerger);
        mergerIcon = (ImageView) optionView.findViewById(R.id.imgeditor);
        mergerLabel = (TextView) optionView.findViewById(R.id.txteditor);

        mergerLabel.setText(getResources().getString(R.string.videomerger));
        mergerIcon.setImageResource(R.drawable.ic_videomerger);
        optionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The custom gallery is used here because merging needs several clips; its
                // "result" extra is read under code 5.
                Intent intent = new Intent(AppFirst.this, Gallery.class);
                intent.putExtra("title", "Select media");
                startActivityForResult(intent, 5);
            }
        });

        optionView = findViewById(R.id.savedfiles);
        savedIcon = (ImageView) optionView.findViewById(R.id.imgeditor);
        savedLabel = (TextView) optionView.findViewById(R.id.txteditor);

        savedLabel.setText(getResources().getString(R.string.savefile));
        savedIcon.setImageResource(R.drawable.ic_save);
        optionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AppFirst.this, SaveItems.class));
            }
        });

        // The catalog is fetched only when a network is connected; offline the ad grid keeps its
        // layout visibility.
        if (isNetworkAvailable()) {
            new ProductLoader().execute();
        }

        // A preloaded interstitial from AdManager is shown at once; otherwise a new one is loaded
        // here and shown from onAdLoaded.
        if (AdManager.interstitialAd != null && AdManager.interstitialAd.isLoaded()) {
            AdManager.interstitialAd.show();
        } else {
            final InterstitialAd interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.inter_ad));
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            // Begin loading your interstitial.
            interstitialAd.loadAd(adRequest);

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);

                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    interstitialAd.show();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        if (isNetworkAvailable()) {
            startActivity(new Intent(this, AdScreen.class));
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(AppFirst.this);
            builder.setCancelable(true);
            builder.setMessage("Do you wan to Exit?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    AppFirst.this.finish();
                    // Ending the process also stops anything else running in it, not only this
                    // activity.
                    Process.killProcess(Process.myPid());
                }
            });

            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }


    /**
     * Ad catalog state: ProductLoader fills these in the background and the UI code reads them
     * afterwards.
     */
    JsonHttpClient jsonClient = new JsonHttpClient();
    /**
     * After a load this holds the featured entries first, followed by the other icon-type-1
     * entries in shuffled order.
     */
    public static ArrayList<HashMap<String, String>> mainAds = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> featuredAds = new ArrayList<HashMap<String, String>>();
    public static String imageBaseUrl = "http://ads.example/catalog/image/";
    public static String productsUrl = "http://ads.example/catalog/get_all_products.php";
    JSONArray products = null;
    int featuredCount = 0;
    /**
     * Entries whose icon type is not 1; they are shuffled but not shown by this activity.
     */
    public static ArrayList<HashMap<String, String>> otherAds = new ArrayList<HashMap<String, String>>();
    /**
     * adImageNames, adAppNames and adUrls are parallel lists built from mainAds, so index i in
     * each refers to the same entry and matches the grid position.
     */
    public static ArrayList<String> adImageNames = new ArrayList<String>();
    public static ArrayList<String> adAppNames = new ArrayList<String>();
    public static ArrayList<String> adUrls = new ArrayList<String>();

    /**
     * Fetches the catalog off the main thread, then builds the ad views in onPostExecute.
     */
    final class ProductLoader extends AsyncTask<Object, Object, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {
            return loadProducts();
        }

        /**
         * Returns null; its results are left in the static lists. Those lists are cleared only
         * after a response with success equal to 1, so any other response leaves the previous
         * contents.
         */
        private String loadProducts() {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

            // A GET request with no parameters.
            JSONObject json = jsonClient.makeHttpRequest(productsUrl, "GET", params);
            System.out.println("All Products: " + json.toString());

            try {
                int success = json.getInt("success");
                if (success == 1) {
                    products = json.getJSONArray("products");
                    featuredAds.clear();
                    mainAds.clear();
                    otherAds.clear();
                    for (int i = 0; i < products.length(); i++) {
                        JSONObject c = products.getJSONObject(i);
                        // Entries whose link mentions this app's own package name are skipped, so
                        // the app never advertises itself.
                        if (!c.getString("url").contains(getPackageName())) {
                            String newurl = c.getString("url");
                            // The package id is the text between the first "=" and the next "&":
                            // for "details?id=com.x.y&hl=en", split gives "com.x.y&hl" at index 1,
                            // and splitting that on "&" leaves "com.x.y".
                            String[] appid = newurl.split("=");

                            // package id taken from the store link's query
                            String pkg;
                            pkg = appid[1].split("&")[0];

                            // Apps already on the device are left out of every list.
                            if (!isPackageInstalled(pkg)) {

                                String uid = c.getString("uid");
                                String name = c.getString("name");
                                String url = c.getString("url");
                                String appname = c.getString("appname");
                                String icontype = c.getString("icon");

                                HashMap<String, String> map = new HashMap<String, String>();

                                map.put("uid", uid);
                                map.put("name", name);
                                map.put("url", url);
                                map.put("appname", appname);
                                map.put("icontype", icontype);

                                // Icon type 1 goes to the grid; within it, uid 1, 2 or 3 marks a
                                // featured entry.
                                if (Integer.parseInt(icontype) == 1) {
                                    if (Integer.parseInt(uid) == 1 || Integer.parseInt(uid) == 2 || Integer.parseInt(uid) == 3) {
                                        featuredCount++;
                                        featuredAds.add(map);
                                    } else {
                                        mainAds.add(map);
                                    }
                                } else {
                                    otherAds.add(map);
                                }
                            }
                        }
                    }
                    // Shuffling before the featured entries are inserted keeps them at the front.
                    Collections.shuffle(mainAds);
                    Collections.shuffle(otherAds);

                    // featured ads go to the front of the list
                    for (int i = 0; i < featuredAds.size(); i++) {

                        // Inserting each one at index 0 reverses their order: featured A, B, C end
                        // up as C, B, A at the head of mainAds.
                        mainAds.add(0, featuredAds.get(i));
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Object result) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A failed request leaves the ads hidden.
                    if (mainAds.isEmpty()) {
                        return;
                    }
                    // Any failure while building the views is printed and the remaining setup is
                    // skipped.
                    try {
                        adAppNames.clear();
                        adImageNames.clear();
                        adUrls.clear();
                        // Rebuilt from scratch each time so the parallel lists stay aligned with
                        // mainAds.
                        for (int i = 0; i < mainAds.size(); i++) {
                            adAppNames.add(mainAds.get(i).get("appname"));
                            adImageNames.add(mainAds.get(i).get("name"));
                            adUrls.add(mainAds.get(i).get("url"));
                        }
                        CardView cardView = (CardView) findViewById(R.id.card_view_adsgrid);
                        cardView.setVisibility(View.VISIBLE);

                        // Three columns; each cell's size is set in AdViewHolder from the screen
                        // width.
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(AppFirst.this, 3);
                        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyler_grid_ads);
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setLayoutManager(gridLayoutManager);
                        // The adapter takes adImageNames only for its item count; binding reads
                        // the static lists directly.
                        AdGridAdapter recyclerViewAdapter = new AdGridAdapter(AppFirst.this, adImageNames);
                        recyclerView.setAdapter(recyclerViewAdapter);
                        // The banner has its own try, so a failure here still leaves the grid
                        // showing; with fewer than two entries, the get(1) below throws and the
                        // banner setup stops at that point.
                        try {
                            final ImageView topAdIcon = (ImageView) findViewById(R.id.topadicon);

                            final LinearLayout topAdLayout = (LinearLayout) findViewById(R.id.lineartopAd);
                            topAdLayout.setVisibility(View.VISIBLE);

                            CardView topAdCard = (CardView) findViewById(R.id.lineartopAdcard);

                            topAdCard.setVisibility(View.VISIBLE);

                            TextView topAdName = (TextView) findViewById(R.id.topadname);
                            topAdName.setVisibility(View.VISIBLE);
                            topAdName.setSelected(true);

                            TextView topAdInstall = (TextView) findViewById(R.id.topadsinstall);
                            topAdInstall.setVisibility(View.VISIBLE);

                            // Makes the install label pulse to draw attention.
                            setAlphaAnimation(topAdInstall);

                            LinearLayout.LayoutParams params0 = (LinearLayout.LayoutParams) topAdIcon.getLayoutParams();

                            // For a 1080 px screen: icon 216 px square, install label 270 by 135
                            // px, name 540 px wide.
                            params0.width =  (AdManager.screenWidth/5);
                            params0.height = (AdManager.screenWidth/5);

                            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) topAdInstall.getLayoutParams();

                            params1.width =  (AdManager.screenWidth/4);
                            params1.height = (AdManager.screenWidth/8);

                            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) topAdName.getLayoutParams();

                            params2.width =  (AdManager.screenWidth/2);

                            // The banner uses the second entry, which after reordering may be a
                            // featured app.
                            String iconTopAd = mainAds.get(1).get("name");

                            try {
                                ImageLoader.getInstance().displayImage(imageBaseUrl + iconTopAd, topAdIcon, options, new SimpleImageLoadingListener() {
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            topAdName.setText(mainAds.get(1).get("appname"));

                            // Opens the store link in its own task without history; if nothing
                            // handles that intent, a plain ACTION_VIEW intent without the flags is
                            // tried.
                            topAdLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // mainAds is read at tap time, so the link follows the list as
                                    // it is then.
                                    String adUrl = mainAds.get(1).get("url");

                                    Uri uri = Uri.parse(adUrl);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                    try {
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adUrl));
                                        startActivity(intent);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * True only when there is an active network that reports itself connected; no active network
     * gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Looks up the package; a NameNotFoundException means it is absent and gives false.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Fades between 60% and full opacity over 300 ms each way, repeating without end; one full
     * pulse takes 600 ms.
     */
    public void setAlphaAnimation(View v) {
        Animation alphaAnimation = new AlphaAnimation(0.6f, 1.0f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);

        v.startAnimation(alphaAnimation);
    }

    /**
     * One grid cell; it sizes itself from the screen width and opens the entry's store link on
     * tap.
     */
    public final class AdViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView icon;
        TextView appNameView;
        CardView cardView;

        public AdViewHolder(View view) {
            super(view);
            // The whole cell is clickable, not only the icon.
            view.setOnClickListener(this);
            icon = (ImageView) view.findViewById(R.id.android_gridview_image_ads);
            appNameView = (TextView) view.findViewById(R.id.appname_gridview_ads);
            cardView = (CardView) view.findViewById(R.id.card_view_ads_item);

            // The cast requires the card's parent in gridview_item_ads to be a FrameLayout.
            FrameLayout.LayoutParams params0 = (FrameLayout.LayoutParams) cardView.getLayoutParams();

            // For a 1080 px screen the card is 308 by 322 px (1080/3.5 = 308.57 and 1080/3.35 =
            // 322.39, truncated); the icon is 180 px square.
            params0.width =  (int) (AdManager.screenWidth/3.5);
            params0.height = (int) (AdManager.screenWidth/3.35);


            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) icon.getLayoutParams();

            params1.width =  (AdManager.screenWidth/6);
            params1.height = (AdManager.screenWidth/6);

        }

        @Override
        public void onClick(View v) {
            // The adapter position indexes adUrls, the list built in the same order as the grid.
            int position = getAdapterPosition();
            String url = adUrls.get(position);
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        }
    }

    /**
     * Grid adapter: its item count comes from the list passed in, and each cell's text and icon
     * come from the static parallel lists.
     */
    public final class AdGridAdapter extends RecyclerView.Adapter {
        private Context context;
        ArrayList<String> items = new ArrayList<String>();


        public AdGridAdapter(Context context, ArrayList<String> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater mLayoutInflater = LayoutInflater.from(parent.getContext());
            // The row is inflated without a parent.
            View row = mLayoutInflater.inflate(R.layout.gridview_item_ads, null);
            RecyclerView.ViewHolder holder = new AdViewHolder(row);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AdViewHolder adHolder = (AdViewHolder) holder;
            // Relies on adAppNames having the same length as items, which holds because both are
            // filled in the same loop.
            adHolder.appNameView.setText(adAppNames.get(position));

            try {
                // Icon address is the catalog image base joined with the entry's image name; the
                // shared options supply the placeholder and caching.
                ImageLoader.getInstance().displayImage(imageBaseUrl + adImageNames.get(position), adHolder.icon, options, new SimpleImageLoadingListener() {
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Reports true below API 23, or when context or permissions is null. Otherwise it returns
     * false at the first permission that is not granted, without checking the rest.
     */
    public  static boolean hasPermissions(Context context, String... permissions) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the privacy item gets a listener; returning false leaves normal menu handling in
        // place.
        getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.privacy).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
                startActivity(new Intent(AppFirst.this, DisplayPData.class));
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);

    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
                    }
                }
            }
        }
    }

}
