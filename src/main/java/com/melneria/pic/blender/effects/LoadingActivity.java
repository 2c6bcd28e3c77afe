/*
 * Splash screen: starts the Mobile Ads SDK with the app ID string and slides in two text views and
 * an image. After four seconds it opens WelcomeActivity, releases its AdHelper and finishes
 * itself. The delayed step runs through a Handler that onDestroy clears.
 */
package com.melneria.pic.blender.effects;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.melneria.pic.blender.effects.ads.AdHelper;
import com.google.android.gms.ads.MobileAds;

public class LoadingActivity extends Activity {
    private AdHelper splashHelper;
    /**
     * Created along with the activity on the main thread, so the posted Runnable runs on that
     * thread too.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        MobileAds.initialize(LoadingActivity.this, getString(R.string.ADMOB_APP_ID));

        Animation left = AnimationUtils.loadAnimation(LoadingActivity.this, R.anim.slide_left);
        Animation right = AnimationUtils.loadAnimation(LoadingActivity.this, R.anim.slide_right);
        Animation up = AnimationUtils.loadAnimation(LoadingActivity.this, R.anim.slide_up);

        splashHelper = new AdHelper(LoadingActivity.this);

        TextView t1 = findViewById(R.id.t1);
        TextView t2 = findViewById(R.id.t2);

        ImageView picImg = findViewById(R.id.playimg);

        t1.startAnimation(left);
        t2.startAnimation(right);
        picImg.startAnimation(up);

        // The 4000 ms delay fixes the splash length, however long the animations take.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mainIntent = new Intent(LoadingActivity.this, WelcomeActivity.class);
                startActivity(mainIntent);

                splashHelper.release();

                LoadingActivity.this.finish();
            }
        }, 4000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate always runs before onResume, so splashHelper is already set here.
        splashHelper.resumeAd();
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash early, e.g. with back, cancels the pending move to the welcome screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
