/*
 * Hosts a single motion-detection switch fragment inside android.R.id.tabcontent. When the screen
 * is left, it sets the home live-camera flag and hands the pause time to the application.
 */
package com.cybezo.rtsp;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.cybezo.rtsp.api.LMTSession;
import com.cybezo.rtsp.fragment.LMTMotionDetectingSwitchFragment;

public class LMTSimpleActivity extends FragmentActivity {

    private LMTSession mLMTSession = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lmtsimple);
        mLMTSession = LMTSession.sharedSession(this);
        // The fragment is added only on a fresh start; after a restore the fragment manager
        // re-adds it, so replacing here too would create a second instance.
        if (savedInstanceState == null) {
            getSharedPreferences("tmp", 0);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.tabcontent,
                             new LMTMotionDetectingSwitchFragment()
                            )
                    .commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("HsuHome", "reset time check");
        LMTHomeActivity.Home.liveCamSwitch = true;

        LMTApplication mApp = (LMTApplication) getApplication();
        // Passes the wall-clock time in milliseconds at the moment of pausing.
        mApp.examTime(System.currentTimeMillis());
    }

    public void onButtonBackPressed(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
