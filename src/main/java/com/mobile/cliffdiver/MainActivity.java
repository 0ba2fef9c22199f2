/*
 * Shows a game page from the app's assets in a full-screen WebView and plays its sounds natively.
 * The first onResume builds the WebView, with its settings, a JavaScript bridge named Android and
 * a client. Later resumes only restart the WebView. After a two-second delay, onResume enables the
 * media players and starts the looping soundtrack on basicPlayer. Page script triggers sound
 * effects through the bridge, and they play one at a time on actionsPlayer. onPause cancels the
 * pending start and stops whatever is playing.
 */
package com.mobile.cliffdiver;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity {

    private static final String GAME_URL = "file:///android_asset/index.html";

    private WebView webView;

    private MediaPlayer actionsPlayer, basicPlayer;
    private AudioManager audioManager;

    private Map<String, Integer> soundMap = new HashMap<>();
    /**
     * Gates the JavaScript bridge: sounds and mute requests are ignored until the delayed task in
     * onResume sets this.
     */
    private boolean mediaPlayersEnabled = false;

    private Handler playerHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_main);

        // Immersive sticky fullscreen (hide status and navigation bars)
        getWindow().getDecorView().setSystemUiVisibility(5894);
    }

    @Override
    protected void onPause() {
        // webView is never null here, because onResume always runs before onPause and creates the
        // WebView on its first call.
        webView.onPause();
        webView.pauseTimers();

        super.onPause();
        // Cancels a soundtrack start still waiting on its delay, so music cannot begin after the
        // activity has paused.
        playerHandler.removeCallbacksAndMessages(null);
        stopGamePlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Repeated calls put the same keys with the same values, so calling this on every resume
        // leaves the map unchanged.
        loadSoundMap();

        if (webView == null) {
            startLoadingGame();
        } else {
            webView.resumeTimers();
            webView.onResume();
        }

        setupAudioManager();
        // Runs 2000 ms later on the main thread. Until then mediaPlayersEnabled stays as it was,
        // so on the first launch, sounds the page requests while loading are dropped.
        playerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (audioManager != null) {
                    mediaPlayersEnabled = true;
                    startSoundtrack();
                }
            }
        }, 2000);
    }

    private void startLoadingGame() {
        webView = findViewById(R.id.web_view);

        setupWebSettings();

        // Page script reaches the inner class's methods as Android.playSound(name, looping) and
        // Android.toggleMute(muted).
        webView.addJavascriptInterface(new JavaScriptInterface(), "Android");
        webView.setWebViewClient(new CustomWebViewClient());

        loadSoundMap();
        webView.loadUrl(GAME_URL);
    }

    private void setupWebSettings() {
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLightTouchEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setAllowContentAccess(true);
    }

    private void loadSoundMap() {
        soundMap.put("soundtrack", R.raw.soundtrack);
        soundMap.put("click", R.raw.click);
        soundMap.put("collision", R.raw.collision);
        soundMap.put("bonus", R.raw.bonus);
        soundMap.put("coin", R.raw.coin);
        soundMap.put("water", R.raw.water);
        soundMap.put("game_over", R.raw.game_over);
        soundMap.put("game_win", R.raw.game_win);
        soundMap.put("jump", R.raw.jump);
    }

    /* MEDIA */

    private void setupAudioManager() {
        try {
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Writes back the current music volume. Flag 0 means no volume panel or sound is
            // shown.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startSoundtrack() {
        try {
            // soundMap.get returns an Integer that is unboxed to int, so a missing key would throw
            // here and only be logged.
            startGamePlayer(soundMap.get("soundtrack"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startGamePlayer(int resId) {
        if (basicPlayer != null) {
            // Releasing the previous player first keeps a single looping music player alive.
            basicPlayer.release();
            basicPlayer = null;
        }

        try {
            // MediaPlayer.create returns null when the resource cannot be prepared; the
            // NullPointerException on the next line is then caught and logged.
            basicPlayer = MediaPlayer.create(this, resId);
            basicPlayer.setLooping(true);
            basicPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopGamePlayer() {
        try {
            // Only a player that is currently playing is stopped and released. Any other player is
            // released by the next startGamePlayer or startPlayer call.
            if (basicPlayer != null && basicPlayer.isPlaying()) {
                basicPlayer.stop();
                basicPlayer.release();
                basicPlayer = null;
            }

            if (actionsPlayer != null && actionsPlayer.isPlaying()) {
                actionsPlayer.stop();
                actionsPlayer.release();
                actionsPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void toggleMute(boolean muted) {
        // MediaPlayer volumes are scalars from 0 to 1, so this switches between silence and full
        // level. Players created later start at full level regardless.
        int volume = muted ? 0 : 1;

        if (actionsPlayer != null && actionsPlayer.isPlaying()) {
            actionsPlayer.setVolume(volume, volume);
        }

        if (basicPlayer != null && basicPlayer.isPlaying()) {
            basicPlayer.setVolume(volume, volume);
        }
    }

    private void startPlayer(Context context, int resId, boolean loop) {
        Log.d("MainActivity", "player triggered");

        // There is only one effects slot, so a new effect cuts off the one still playing.
        if (actionsPlayer != null) {
            actionsPlayer.release();
            actionsPlayer = null;
        }

        try {
            actionsPlayer = MediaPlayer.create(context, resId);
            actionsPlayer.setLooping(loop);
            actionsPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* LISTENERS */

    class JavaScriptInterface {

        /**
         * Runs on the WebView's JavaScript thread, not the main thread. For example,
         * playSound("coin", false) plays R.raw.coin once. An unknown name makes soundMap.get
         * return null, and the unboxing throws, which the catch below logs.
         */
        @JavascriptInterface
        public void playSound(String soundName, boolean looping) {
            Log.d("MainActivity", "SOUND: " + soundName);

            // The soundtrack is refused in any letter case because basicPlayer owns it, but the
            // lookup below is case-sensitive.
            if (mediaPlayersEnabled && !soundName.equalsIgnoreCase("soundtrack")) {
                try {
                    int resId = soundMap.get(soundName);
                    startPlayer(MainActivity.this, resId, looping);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("MainActivity", "..aborted");
            }
        }

        @JavascriptInterface
        public void toggleMute(boolean muted) {
            if (!mediaPlayersEnabled) return;

            MainActivity.this.toggleMute(muted);
        }
    }

    class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The default returns false, so every link stays inside this WebView instead of
            // opening another app.
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d("MainActivity", "onPageStarted");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d("MainActivity", "onPageFinished " + url);
        }
    }
}
