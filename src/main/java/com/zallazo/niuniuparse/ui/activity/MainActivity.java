/*
 * Sets up the main screen from activity_main, makes an InterstitialAd kept in a public field, and
 * offers playVideo for loading one URL into any given player.
 */
package com.zallazo.niuniuparse.ui.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.gms.ads.InterstitialAd;
import com.zallazo.niuniuparse.BaseActivity;
import com.zallazo.niuniuparse.R;

/**
 * The start: the parse screen above the media screen, both declared in the layout.
 */
public class MainActivity extends BaseActivity {

    public InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mInterstitialAd = new InterstitialAd(this);
    }

    /**
     * Plays the link on the player from its start, replacing what it played before.
     */
    public void playVideo(Context context, SimpleExoPlayer exoPlayer, String url) {
        // DefaultDataSource reads http(s), file and asset URIs alike, so the bundled asset clip
        // and parsed links load the same way.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context);
        exoPlayer.setMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(url))));
        // setMediaSource replaces the whole playlist, and prepare then loads the new item;
        // playWhenReady starts it once it has buffered.
        exoPlayer.prepare();
        exoPlayer.setPlayWhenReady(true);
    }
}
