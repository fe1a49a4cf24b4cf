/*
 * Robolectric tests that drive MainActivity through its views against local HTTPS parse services:
 * startup playback, the boom menu, audio focus, the four parse buttons and downloading. Each test
 * gets new services hosting 50,000 seeded random bytes behind SHARE_LINK, and a resumed activity.
 * Parsing finishes off the main thread, so parse clicks a service button and spins the main looper
 * until the app clears the field, which it does on success and failure alike.
 */
package com.zallazo.niuniuparse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.zallazo.niuniuparse.standin.ParseServices;
import com.zallazo.niuniuparse.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String SHARE_LINK = "https://v.example.com/Ab3xY/";

    private final ParseServices services = new ParseServices();
    /**
     * Filled from Random(7) in start, so each run hosts the same bytes and the download test can
     * compare them byte for byte.
     */
    private final byte[] video = new byte[50_000];
    private String videoAddress;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Player player;
    private ShadowAudioManager audio;

    @BeforeClass
    public static void trustServices() throws Exception {
        // Must precede the first MainActivity: BaseActivity's static OkHttpClient is built when
        // that class loads and takes the JVM trust store as it is then.
        ParseServices.trustCertificate();
    }

    @Before
    public void start() throws Exception {
        services.start();
        new Random(7).nextBytes(video);
        // Each test has its own ParseServices, so this is always the /video/0 address, which
        // assertParsed expects the player to end on.
        videoAddress = services.host(SHARE_LINK, video);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        player = ((PlayerView) activity.findViewById(R.id.video_show)).getPlayer();
        audio = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
    }

    @After
    public void finish() throws Exception {
        controller.pause().stop().destroy();
        services.stop();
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
        // The dialog's content root wraps what setContentView gave it, so its first child is the
        // grid of buttons.
        ViewGroup buttons = (ViewGroup) menu.findViewById(android.R.id.content);
        buttons = (ViewGroup) buttons.getChildAt(0);
        // Nine buttons, one per DOT_9_1 piece; index 4 is the middle one.
        assertEquals(9, buttons.getChildCount());
        buttons.getChildAt(4).performClick();
        assertFalse(menu.isShowing());
        assertEquals("未完待续，敬请期待", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheScreenPausesAndAbandonsFocusAndComingBackShowsTheController() {
        PlayerView videoShow = activity.findViewById(R.id.video_show);
        // Hidden first, so the final check proves that resume showed the controller again.
        videoShow.hideController();
        controller.pause();
        assertFalse(player.getPlayWhenReady());
        assertNotNull(audio.getLastAbandonedAudioFocusListener());
        controller.resume();
        assertTrue(videoShow.isControllerVisible());
    }

    @Test
    public void focusLossPausesPlayback() {
        audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(player.getPlayWhenReady());
    }

    @Test
    public void firstServiceFollowsTheRedirectToTheVideo() {
        // The first service links to /redirect/0, whose 302 leads to /video/0; assertParsed passes
        // only if the player ends on the latter.
        assertParsed(R.id.first);
    }

    @Test
    public void secondServiceAnswersWithItsToken() {
        assertParsed(R.id.second);
    }

    @Test
    public void thirdServiceFindsTheVideo() {
        assertParsed(R.id.third);
    }

    @Test
    public void fourthServiceFindsTheVideo() {
        assertParsed(R.id.fourth);
    }

    @Test
    public void aLinkNoServiceHostsFails() {
        // No video is hosted for this link, so the service answers with its unknown-link code.
        parse(R.id.third, "复制打开 https://v.example.com/unknown/ 看看");
        assertEquals("解析失败，检查连接是否正确然后重新解析", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.video_down).getVisibility());
        assertEquals("", text());
    }

    @Test
    public void anEmptyFieldSendsNothing() {
        activity.findViewById(R.id.first).performClick();
        assertEquals("视频连接不能为空", ShadowToast.getTextOfLatestToast());
        // The server counts every request, tunnel CONNECTs included, so zero means nothing left
        // the app.
        assertEquals(0, services.requestCount());
    }

    @Test
    public void servicesReceiveTheShareLinkCutFromTheText() {
        // The link is separated by spaces, then joined straight to Chinese text, then alone; each
        // time the service must receive exactly SHARE_LINK.
        parse(R.id.fourth, "长按复制此条消息 " + SHARE_LINK + " 打开抖音");
        assertEquals(SHARE_LINK, services.lastUrlParameter);
        parse(R.id.fourth, "长按复制此条消息" + SHARE_LINK + "打开抖音");
        assertEquals(SHARE_LINK, services.lastUrlParameter);
        parse(R.id.fourth, SHARE_LINK);
        assertEquals(SHARE_LINK, services.lastUrlParameter);
        // Query parameters must survive the cut, with ? = and & included.
        String withParameters = "https://v.example.com/share/?id=7&lang=en";
        services.host(withParameters, video);
        // The first service posts the link in a form body, which lastUrlParameter does not record,
        // so only the other three are checked.
        for (int service : new int[]{R.id.second, R.id.third, R.id.fourth}) {
            parse(service, "复制打开 " + withParameters + " 看看");
            assertEquals(withParameters, services.lastUrlParameter);
        }
    }

    @Test
    public void downloadSavesTheServedBytes() throws Exception {
        assertParsed(R.id.second);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.video_down).performClick();
        // The download runs off the main thread, so this waits for its toast.
        waitForToast("下载成功");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The app hands the saved file to the media scanner, whose recorded path shows where it
        // landed.
        String saved = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        assertEquals(Environment.getExternalStorageDirectory(), new File(saved).getParentFile());
        assertArrayEquals(video, Files.readAllBytes(new File(saved).toPath()));
    }

    @Test
    public void downloadWithoutPermissionOnlyAsksForIt() {
        assertParsed(R.id.third);
        // Without the grant, the click must only request WRITE_EXTERNAL_STORAGE and leave no
        // dialog showing.
        activity.findViewById(R.id.video_down).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anEmptyVideoFailsToDownload() {
        // A zero-length video, served with an empty body.
        services.host("https://v.example.com/empty/", new byte[0]);
        parse(R.id.third, "https://v.example.com/empty/");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.video_down).performClick();
        waitForToast("下载失败,更换接口重新解析试试看");
    }

    private void assertParsed(int service) {
        parse(service, "8.92 复制打开抖音，看看【小猫的作品】" + SHARE_LINK + " 长按复制此条消息");
        assertEquals("解析成功", ShadowToast.getTextOfLatestToast());
        assertEquals(videoAddress, player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_down).getVisibility());
        assertEquals("", text());
    }

    private void parse(int service, String shareText) {
        ((EditText) activity.findViewById(R.id.video_url)).setText(shareText);
        activity.findViewById(service).performClick();
        // Succeeds at once when shareText is empty; otherwise waits until the app clears the
        // field.
        waitFor(() -> text().isEmpty());
    }

    private void waitForToast(String toast) {
        // Looks only at the latest toast, so a toast shown earlier with the same text satisfies it
        // at once.
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void waitFor(BooleanSupplier done) {
        // At most 1000 rounds of 10 ms, about 10 seconds, before the final assertTrue reports a
        // timeout.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            // Runs what background threads posted to the main looper, which Robolectric runs only
            // when told.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    private String text() {
        return ((EditText) activity.findViewById(R.id.video_url)).getText().toString();
    }
}
