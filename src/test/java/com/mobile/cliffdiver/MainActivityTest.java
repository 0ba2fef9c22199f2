/*
 * Robolectric tests drive MainActivity through its lifecycle and through the JavaScript bridge it
 * registers on its WebView. Before each test, media info is registered for three raw sounds, the
 * activity is built and resumed, and the bridge is fetched from the WebView's shadow. The tests
 * advance the main looper by two seconds to let the players start. They then read the private
 * "basicPlayer" and "actionsPlayer" MediaPlayer fields by reflection. The soundtrack plays through
 * the first field and the effects through the second.
 */
package com.mobile.cliffdiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so a test can pause and resume the same activity instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MainActivity.JavaScriptInterface bridge;

    @Before
    public void launch() {
        // Stands in for the device's decoder of the raw sounds the tests play
        for (int resId : new int[] {R.raw.soundtrack, R.raw.jump, R.raw.coin}) {
            // Each source is keyed by the android.resource URI of its raw id and given a 60000 ms
            // duration and 0 ms preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.mobile.cliffdiver/" + resId),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // setup() runs the activity through create, start and resume, so it begins each test in
        // the resumed state.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Yields null if no interface was added under the name "Android", which the gameScreen
        // test checks.
        bridge = (MainActivity.JavaScriptInterface) shadowOf(webView()).getJavascriptInterface("Android");
    }

    private WebView webView() {
        return activity.findViewById(R.id.web_view);
    }

    private MediaPlayer player(String name) {
        // Reads a private field by name; it is null while no player has been created.
        return ReflectionHelpers.getField(activity, name);
    }

    private void waitForPlayers() {
        // Runs main-looper tasks posted with delays of up to two seconds, which is when the tests
        // first see players created.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void assertPlays(int resId, boolean looping, MediaPlayer player) {
        assertEquals(resId, shadowOf(player).getSourceResId());
        assertTrue(player.isPlaying());
        assertEquals(looping, player.isLooping());
    }

    @Test
    public void gameScreenLoadsThePageWithTheBridge() throws Exception {
        ShadowWebView shadowWebView = shadowOf(webView());
        WebSettings settings = webView().getSettings();

        assertEquals(5894, activity.getWindow().getDecorView().getSystemUiVisibility());
        assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled() && settings.getAllowFileAccess());
        assertNotNull(bridge);
        assertTrue(shadowWebView.getWebViewClient() instanceof MainActivity.CustomWebViewClient);
        assertEquals("file:///android_asset/index.html", shadowWebView.getLastLoadedUrl());
        // open throws if index.html is not among the assets, so the loaded file URL points at a
        // real asset.
        activity.getAssets().open("index.html").close();
    }

    @Test
    public void soundtrackLoopsTwoSecondsAfterResume() {
        // Resume alone creates no soundtrack player; it appears only after the delay.
        assertNull(player("basicPlayer"));

        waitForPlayers();

        assertPlays(R.raw.soundtrack, true, player("basicPlayer"));
    }

    @Test
    public void pagePlaysKnownEffectsOnlyOncePlayersAreEnabled() {
        // Before the delay, this call leaves no effect player behind.
        bridge.playSound("jump", false);
        assertNull(player("actionsPlayer"));

        waitForPlayers();
        bridge.playSound("jump", false);
        MediaPlayer jump = player("actionsPlayer");
        assertPlays(R.raw.jump, false, jump);

        // Starting a new effect releases the previous player, so jump reaches END and the field
        // now holds the coin player.
        bridge.playSound("coin", true);
        MediaPlayer coin = player("actionsPlayer");
        assertPlays(R.raw.coin, true, coin);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(jump).getState());

        // Neither the soundtrack name nor an unknown name replaces or stops the current effect.
        bridge.playSound("soundtrack", false);
        bridge.playSound("shark", false);
        assertSame(coin, player("actionsPlayer"));
        assertTrue(coin.isPlaying());
    }

    @Test
    public void pageMutesThePlayingPlayers() {
        // Muting before any player exists must still apply once the players start.
        bridge.toggleMute(true);
        waitForPlayers();
        bridge.playSound("jump", false);

        // Only the left volume is checked: 1 after unmuting, 0 after muting, on both held players.
        bridge.toggleMute(false);
        assertEquals(1f, shadowOf(player("basicPlayer")).getLeftVolume(), 0f);
        assertEquals(1f, shadowOf(player("actionsPlayer")).getLeftVolume(), 0f);

        bridge.toggleMute(true);
        assertEquals(0f, shadowOf(player("basicPlayer")).getLeftVolume(), 0f);
        assertEquals(0f, shadowOf(player("actionsPlayer")).getLeftVolume(), 0f);
    }

    @Test
    public void pauseReleasesThePlayersAndResumeRestartsTheSoundtrackWithoutReload() {
        // Pausing within the two seconds stops the delayed soundtrack from being created.
        controller.pause();
        waitForPlayers();
        assertNull(player("basicPlayer"));

        controller.resume();
        waitForPlayers();
        MediaPlayer soundtrack = player("basicPlayer");

        controller.pause();
        assertTrue(shadowOf(webView()).wasOnPauseCalled());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(soundtrack).getState());
        assertNull(player("basicPlayer"));

        // Loading another page before resume shows that resume keeps the WebView's page instead of
        // reloading index.html.
        webView().loadUrl("about:blank");
        controller.resume();
        assertTrue(shadowOf(webView()).wasOnResumeCalled());
        assertEquals("about:blank", shadowOf(webView()).getLastLoadedUrl());

        waitForPlayers();
        assertPlays(R.raw.soundtrack, true, player("basicPlayer"));
    }
}
