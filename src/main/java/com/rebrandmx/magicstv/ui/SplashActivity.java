package com.rebrandmx.magicstv.ui;

import android.app.Activity;

// The app's next screen, which Splash opens when the intro video ends or fails. Its own code is
// not part of this project.
public class SplashActivity extends Activity {
}
