/*
 * Robolectric tests that check the launcher entry opens Splash as a full-screen intro: a video
 * that fills the screen and crops, a centred spinner and a loading label. They also check that the
 * video's end or its error moves on to SplashActivity exactly once, that destroying the screen
 * stops playback, and that regaining focus re-hides the system bars. Every test shares the
 * activity and views that the setup method captures, reaching them by their child index in the
 * content root.
 */
package I.vip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.rebrandmx.magicstv.ui.SplashActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * This is the exact set of system UI flags the decor view must carry once focus returns; the
     * test compares with equals, so any extra or missing flag fails.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    private ActivityInfo launcher;
    private ActivityController<Splash> controller;
    private Splash splash;
    private ViewGroup root;
    private Splash.FullScreenVideoView video;
    private ShadowVideoView player;

    /** Starts the app as the launcher does: the MAIN/LAUNCHER intent, resolved through the manifest. */
    @Before
    public void startFromLauncher() {
        // The intent is resolved through the package manager, so the test covers the manifest's
        // launcher declaration and not only the class.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.rebrandmx.magicstv");
        launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launch, 0).activityInfo;
        // setup() drives the activity through create, start and resume, so the views are laid out
        // and playback has already been asked to start.
        controller = Robolectric.buildActivity(Splash.class,
                launch.setClassName(launcher.packageName, launcher.name)).setup();
        splash = controller.get();
        // The child indices 0, 1 and 2 assume the order video, spinner, text; reordering the
        // layout breaks every test here.
        root = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        video = (Splash.FullScreenVideoView) root.getChildAt(0);
        player = shadowOf(video);
    }

    @Test
    public void launcherOpensFullScreenVideoWithSpinnerAndLoadingText() {
        assertEquals("I.vip.Splash", launcher.name);
        assertTrue((splash.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(root.getWidth(), video.getWidth());
        assertEquals(root.getHeight(), video.getHeight());
        assertTrue(player.getVideoURIString().startsWith("https://splash.example/nebula2/gm/"));
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        ProgressBar spinner = (ProgressBar) root.getChildAt(1);
        FrameLayout.LayoutParams spin = (FrameLayout.LayoutParams) spinner.getLayoutParams();
        assertEquals(Gravity.CENTER, spin.gravity);
        assertEquals(144, spin.topMargin);

        TextView text = (TextView) root.getChildAt(2);
        assertEquals("CARGANDO...", text.getText().toString());
        assertEquals(0xFFFFFFFF, text.getCurrentTextColor());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                ((FrameLayout.LayoutParams) text.getLayoutParams()).gravity);
    }

    @Test
    public void videoIsSizedToFillTheViewAndCrop() {
        // Before a video is prepared, the view reports its exact measure spec of 1080 by 2400
        // unchanged.
        int w = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        int h = View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY);
        video.measure(w, h);
        assertEquals(1080, video.getMeasuredWidth());
        assertEquals(2400, video.getMeasuredHeight());

        // For a 1920x1080 video, filling 2400 of height scales it by 2400/1080, giving a width of
        // 1920*2400/1080 = 4266.67, which is truncated to 4266.
        player.getOnPreparedListener().onPrepared(playerOfSize(1920, 1080));
        video.measure(w, h);
        assertEquals(2400, video.getMeasuredHeight());
        assertEquals(4266, video.getMeasuredWidth());

        // For a 540x2400 video, width is the binding side, with a scale of 1080/540 = 2, so the
        // height becomes 2400*2 = 4800.
        player.getOnPreparedListener().onPrepared(playerOfSize(540, 2400));
        video.measure(w, h);
        assertEquals(1080, video.getMeasuredWidth());
        assertEquals(4800, video.getMeasuredHeight());
    }

    @Test
    public void videoEndOpensSplashActivity() {
        player.getOnCompletionListener().onCompletion(null);
        assertOpenedSplashActivity();
    }

    @Test
    public void videoErrorOpensSplashActivityOnce() {
        // onError must return true, meaning the error is handled and the player raises no further
        // failure of its own.
        assertTrue(player.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        assertOpenedSplashActivity();
        // A completion that arrives after an error must not start a second activity;
        // getNextStartedActivity already consumed the first intent, so null proves nothing new was
        // queued.
        player.getOnCompletionListener().onCompletion(null);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void destroyStopsPlayback() {
        // Pausing and stopping before destroying matches the real lifecycle order.
        controller.pause().stop().destroy();
        assertEquals(ShadowVideoView.STOP, player.getCurrentVideoState());
    }

    @Test
    public void regainingFocusHidesTheBars() {
        View decor = splash.getWindow().getDecorView();
        decor.setSystemUiVisibility(0);
        // The flags are cleared first, so only onWindowFocusChanged can have set them back.
        splash.onWindowFocusChanged(true);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility());
    }

    private void assertOpenedSplashActivity() {
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Resolving through the package manager accepts both an explicit and an implicit intent,
        // as long as it lands on SplashActivity.
        assertEquals(SplashActivity.class.getName(), splash.getPackageManager()
                .resolveActivity(next, 0).activityInfo.name);
        assertTrue(splash.isFinishing());
        // The test launches the target activity to confirm that the intent really starts it.
        Robolectric.buildActivity(SplashActivity.class, next).setup();
    }

    private static MediaPlayer playerOfSize(int width, int height) {
        // The subclass overrides only the video size, which is all the prepared listener reads to
        // compute the crop.
        return new MediaPlayer() {
            @Override public int getVideoWidth() { return width; }
            @Override public int getVideoHeight() { return height; }
        };
    }
}
