/*
 * Plays a full-screen splash video streamed from a URL built at runtime, with a tinted spinner and
 * a loading label drawn over it, then opens the next activity. onCreate builds the whole view tree
 * in code and starts playback. The completion and error listeners both call goToHome, so the app
 * moves on whether or not the video plays. The nested video view records the clip's size once the
 * player is prepared, then measures itself larger than its parent so the clip covers the screen
 * and the overflow is cropped.
 */
package I.vip;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

public class Splash extends Activity {

    private static Context context;
    private static final String DOMAIN_URL = "https://splash.example/nebula2/gm";

    /**
     * Base64 text of the path appended to DOMAIN_URL, turned back into text only by getDecodedUrl.
     */
    private static final String ENCODED_PATH = "L2FwaS9pbnRyb19yLnBocA==";

    private static String getDecodedUrl() {

        // Uses the default Base64 flags and the platform default charset; malformed Base64 would
        // make decode throw IllegalArgumentException here, inside onCreate.
        return DOMAIN_URL + new String(android.util.Base64.decode(ENCODED_PATH, android.util.Base64.DEFAULT));
    }

    static {
        // A missing native library is only logged, so the activity still starts, but a later call
        // to nativeDecrypt or nativeDecryptName would then throw UnsatisfiedLinkError.
        try {
            System.loadLibrary("MasterRebrand");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    private FullScreenVideoView videoView;
    private ProgressBar spinner;
    private TextView loadingText;

    public static String statusText = "";
    public static String extraText;

    public static native String nativeDecrypt(String encoded);
    public static native String nativeDecryptName(String encoded);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();

        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // ROOT LAYOUT
        FrameLayout root = new FrameLayout(this);
        root.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));

        // The same flag set is applied again to the decor view in onWindowFocusChanged each time
        // the window regains focus.
        root.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );

        // ===== VIDEO VIEW =====
        videoView = new FullScreenVideoView(this);
        videoView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));

        Uri videoUri = Uri.parse(getDecodedUrl());
        videoView.setVideoURI(videoUri);

        // Cuando termine, ir a SplashActivity
        videoView.setOnCompletionListener(mp -> goToHome());

        // Si hay error, también ir a SplashActivity
        videoView.setOnErrorListener((mp, what, extra) -> {
            // Returning true marks the error as handled, so VideoView shows no error dialog and
            // does not also call the completion listener.
            goToHome();
            return true;
        });

        root.addView(videoView);

        // ===== SPINNER =====
        spinner = new ProgressBar(this);
        spinner.getIndeterminateDrawable().setTint(0xFF5878FE);

        FrameLayout.LayoutParams spinParams =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                );
        spinParams.gravity = android.view.Gravity.CENTER;

        // This is in pixels, not dp. With CENTER gravity, FrameLayout adds it to the centred top,
        // so the spinner sits 144 pixels below the middle.
        spinParams.topMargin = 144; // spinner hacia abajo
        spinner.setLayoutParams(spinParams);
        root.addView(spinner);

        // ===== TEXTO =====
        loadingText = new TextView(this);
        loadingText.setText("CARGANDO...");
        loadingText.setTextColor(0xFFFFFFFF);
        // The size is in scaled pixels (sp).
        loadingText.setTextSize(16);

        FrameLayout.LayoutParams txtParams =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                );
        txtParams.gravity = android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL;

        loadingText.setLayoutParams(txtParams);
        root.addView(loadingText);

        setContentView(root);

        // VideoView defers start until the player is prepared, so calling it right after
        // setVideoURI is allowed.
        videoView.start();
    }

    public static class FullScreenVideoView extends VideoView {

        /**
         * Both stay zero until the prepared listener fills them; onMeasure reads zero as meaning
         * no video yet.
         */
        private int videoW = 0;
        private int videoH = 0;

        public FullScreenVideoView(Context context) {
            super(context);
            init();
        }

        public FullScreenVideoView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public FullScreenVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        private void init() {


            // Only one prepared listener is kept, so setting another on this view later would
            // replace this one and stop the size capture.
            setOnPreparedListener(mp -> {

                videoW = mp.getVideoWidth();
                videoH = mp.getVideoHeight();


                try {
                    mp.setVideoScalingMode(
                            android.media.MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
                    );
                } catch (Exception ignored) { }

                // Forzar recalcular tamaño con las dimensiones del video
                requestLayout();
            });
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            // Si no hay video, usar tamaño normal
            if (videoW == 0 || videoH == 0) {
                setMeasuredDimension(width, height);
                return;
            }

            // Example: a 1920x1080 clip in a 1080x1920 view gives 1.777 against 0.5625, so height
            // stays 1920 and width becomes (int)(1920*1.777)=3413. A 720x1280 clip in a 1920x1080
            // view instead keeps width 1920 and gets height 3413. Either way the measured size can
            // exceed the parent, which crops the clip to fill the screen.
            float videoRatio = (float) videoW / (float) videoH;
            float viewRatio  = (float) width / (float) height;

            int finalW, finalH;

            if (videoRatio > viewRatio) {
                // Video más ancho que el área → ajusto por altura
                finalH = height;
                finalW = (int) (finalH * videoRatio);
            } else {
                // Video más alto que el área → ajusto por ancho
                finalW = width;
                finalH = (int) (finalW / videoRatio);
            }

            setMeasuredDimension(finalW, finalH);
        }
    }


    private void goToHome() {
        // If completion and error both fire, this check stops the next screen from being launched
        // twice.
        if (!isFinishing()) {

            startActivity(new android.content.Intent(this, com.rebrandmx.magicstv.ui.SplashActivity.class));
            // Finishing removes the splash from the back stack, so Back does not return to it.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            // Stops and releases the player so streaming does not continue after the activity is
            // destroyed.
            videoView.stopPlayback();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
        }
    }
}
