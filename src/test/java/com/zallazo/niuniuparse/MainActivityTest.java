package com.zallazo.niuniuparse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.ViewGroup;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.zallazo.niuniuparse.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Player player;
    private ShadowAudioManager audio;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        player = ((PlayerView) activity.findViewById(R.id.video_show)).getPlayer();
        audio = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
    }

    @After
    public void finish() {
        controller.pause().stop().destroy();
    }

    @Test
    public void startShowsBothScreensAndPlaysTheBundledClip() {
        assertNotNull(activity.findViewById(R.id.video_url));
        assertNotNull(activity.findViewById(R.id.bmb));
        assertEquals("file:///android_asset/111.webm", player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(player.getPlayWhenReady());
        assertNotNull(audio.getLastAudioFocusRequest());
    }

    @Test
    public void boomMenuButtonSaysTheFeatureIsComing() {
        activity.findViewById(R.id.bmb).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        ViewGroup buttons = (ViewGroup) menu.findViewById(android.R.id.content);
        buttons = (ViewGroup) buttons.getChildAt(0);
        assertEquals(9, buttons.getChildCount());
        buttons.getChildAt(4).performClick();
        assertFalse(menu.isShowing());
        assertEquals("未完待续，敬请期待", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheScreenPausesAndAbandonsFocus() {
        controller.pause();
        assertFalse(player.getPlayWhenReady());
        assertNotNull(audio.getLastAbandonedAudioFocusListener());
        controller.resume();
    }

    @Test
    public void focusLossPausesPlayback() {
        audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(player.getPlayWhenReady());
    }
}
