/*
 * Drives the main screen AppFirst under Robolectric. The tests cover its tiles and hidden ads when
 * the catalog cannot be fetched, the privacy page opened from the menu, the ads catalog served
 * from stubs/products.json by a local HTTP server, and the back key both online and offline. Every
 * test starts from Host.setUp, which resets storage, clears AppFirst's static ad lists and points
 * the catalog URL at a local address. open() builds the activity and then idles the main looper
 * before any assertion runs.
 */
package com.talletor.slideshowmaker.MovieMaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talletor.slideshowmaker.MovieMaker.eclass.AdManager;
import com.talletor.slideshowmaker.MovieMaker.eclass.AdScreen;
import com.talletor.videoEditor.shortenvideos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppFirstTest {
    @Before
    public void setUp() {
        Host.setUp();
    }

    private static AppFirst open() {
        AppFirst main = Robolectric.buildActivity(AppFirst.class).setup().get();
        // Host runs background tasks at once but delivers their results on the main looper.
        // Without this idle, the catalog's results and other posted work would not have reached
        // the screen yet.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void mainScreenShowsItsTilesAndAsksForAnAdThatNeverShows() {
        AppFirst main = open();
        // The three arrays are parallel: index i pairs a tile id with its expected label and icon.
        int[] tiles = {R.id.editor, R.id.videoaudio, R.id.videoeditor, R.id.reversevideo, R.id.videomerger, R.id.savedfiles};
        String[] labels = {"Music Video Maker", "Video to MP3", "Video Editor", "Reverse Video", "Video Merger", "Saved Files"};
        int[] icons = {R.drawable.ic_video, R.drawable.ic_videoaudio, R.drawable.ic_edit, R.drawable.ic_fast_rewind, R.drawable.ic_videomerger, R.drawable.ic_save};
        for (int i = 0; i < tiles.length; i++) {
            View tile = main.findViewById(tiles[i]);
            assertEquals(labels[i], ((TextView) tile.findViewById(R.id.txteditor)).getText().toString());
            assertEquals(icons[i], shadowOf(((ImageView) tile.findViewById(R.id.imgeditor)).getDrawable()).getCreatedFromResId());
        }
        // The save dialog is built during creation but is not shown.
        assertTrue(main.saveDialog.findViewById(R.id.savefile) != null && !main.saveDialog.isShowing());
        assertTrue(ImageLoader.getInstance().isInited());
        // An interstitial is requested, but under the test runner it never loads.
        assertFalse(AdManager.interstitialAd.isLoaded());
        // The catalog could not be had: the ads stay hidden.
        assertEquals(View.GONE, main.findViewById(R.id.card_view_adsgrid).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.lineartopAdcard).getVisibility());
    }

    @Test
    public void privacyMenuShowsThePolicy() {
        AppFirst main = open();
        // The PopupMenu only supplies a real Menu for onCreateOptionsMenu to fill, so the privacy
        // item can be fired without an action bar.
        PopupMenu popup = new PopupMenu(main, main.findViewById(R.id.editor));
        main.onCreateOptionsMenu(popup.getMenu());
        popup.getMenu().performIdentifierAction(R.id.privacy, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DisplayPData.class.getName(), next.getComponent().getClassName());
        DisplayPData page = Robolectric.buildActivity(DisplayPData.class, next).setup().get();
        // The policy page's content view is a ScrollView whose first child is the TextView holding
        // the policy text.
        TextView text = (TextView) ((ScrollView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(page.getString(R.string.privacy_text), text.getText().toString());
    }

    @Test
    public void adsCatalogLeavesOutThisAndInstalledAppsAndPutsFeaturedFirst() throws IOException {
        final byte[] catalog = Files.readAllBytes(Paths.get("stubs/products.json"));
        // Port 0 lets the system pick a free port, which is read back through getAddress to build
        // the catalog URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/products", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, catalog.length);
                exchange.getResponseBody().write(catalog);
                exchange.close();
            }
        });
        server.start();
        try {
            // This overrides the unreachable URL set by Host.setUp, so it must happen before
            // open() triggers the fetch.
            AppFirst.productsUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/products";
            PackageInfo installed = new PackageInfo();
            installed.packageName = "com.example.installed";
            // The package is registered as installed so its catalog entry is dropped. Together
            // with the app's own entry being left out, that leaves the three names checked below.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
            AppFirst main = open();
            // Featured entries come first in adAppNames.
            assertEquals("Featured App", AppFirst.adAppNames.get(0));
            assertEquals(3, AppFirst.adAppNames.size());
            assertTrue(AppFirst.adAppNames.containsAll(Arrays.asList("Photo App", "Music App")));
            assertEquals(View.VISIBLE, main.findViewById(R.id.card_view_adsgrid).getVisibility());
            assertEquals(3, ((RecyclerView) main.findViewById(R.id.recyler_grid_ads)).getAdapter().getItemCount());
            // The top card shows mainAds entry 1, and tapping it must open that entry's url.
            assertEquals(AppFirst.mainAds.get(1).get("appname"), ((TextView) main.findViewById(R.id.topadname)).getText().toString());
            main.findViewById(R.id.lineartopAd).performClick();
            Intent link = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals(AppFirst.mainAds.get(1).get("url"), link.getDataString());
        } finally {
            // The server is stopped in finally so its port is released even when an assertion
            // fails.
            server.stop(0);
        }
    }

    @Test
    public void backOnlineOpensTheAdScreenWhoseExitFinishesTheMainScreen() {
        // Robolectric reports a connected network by default. One seeded name gives the ad screen
        // something to list, and back then opens it instead of the exit dialog.
        AppFirst.adAppNames.add("Photo App");
        AppFirst main = open();
        main.onBackPressed();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AdScreen.class.getName(), next.getComponent().getClassName());
        AdScreen ads = Robolectric.buildActivity(AdScreen.class, next).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) ads.findViewById(android.R.id.content)).getChildAt(0);
        // Child 1 of the ad screen's layout is the Exit button, placed after the list.
        layout.getChildAt(1).performClick();
        // Idling delivers message 111 to AppFirst.handler, which is what finishes the main screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ads.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void backOfflineAsksAndNoKeepsTheScreen() {
        AppFirst main = open();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen counts as offline, so back asks before exiting.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Do you wan to Exit?", shadowOf(dialog).getMessage().toString());
        // The negative button answers no: the dialog closes, and the screen neither finishes nor
        // starts anything.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
