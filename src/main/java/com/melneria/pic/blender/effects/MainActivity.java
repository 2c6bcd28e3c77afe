/*
 * Cut-and-paste screen reached from ImageEditActivity. onCreate reads the image path from the
 * "mImageUri" extra and loads it shrunk and fitted to the screen. It then sizes cropLayout to the
 * bitmap, adds a CropView over it and shows a help dialog. A static instance, cleared in onDestroy
 * only while it still points here, lets other code reach the live activity through getInstance.
 */
package com.melneria.pic.blender.effects;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melneria.pic.blender.effects.ads.AdHelper;
import com.melneria.pic.blender.effects.util.ImageUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

@SuppressLint("NewApi")
public class MainActivity extends Activity {

    DisplayMetrics displayMetrics;
    static MainActivity instance;

    RelativeLayout cropLayout;
    private AdView adView;
    private AdHelper helper;
    private int screenWidth, screenHeight;

    Bitmap imageBitmap = null;

    /**
     * Same two-pass decode as in ImageEditActivity: bounds first, then a power-of-two inSampleSize
     * that brings both sides to 1000 px or less (4000 x 3000 decodes at size 4 to 1000 x 750),
     * then a fit to the screen less 80 px.
     */
    private Bitmap loadImage(String uri) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri, bounds);

        final int required = 1000;
        int sampleSize = 1;

        // double the sample size until both sides fit within the limit
        while (bounds.outWidth > required || bounds.outHeight > required) {

            bounds.outHeight /= 2;
            bounds.outWidth /= 2;
            sampleSize *= 2;

        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = sampleSize;
        Bitmap preLoadBitmap = BitmapFactory.decodeFile(uri, o2);
        if (preLoadBitmap == null)
            return null;

        return ImageUtils.resize(preLoadBitmap, screenWidth - 80, screenHeight - 80, ImageUtils.ScaleType.FIT);

    }

    /**
     * On a failed decode it shows a toast and returns before touching cropLayout, so no CropView
     * is added.
     */
    private void setupImage(String uri) {
        imageBitmap = loadImage(uri);
        if (imageBitmap == null) {
            Toast.makeText(MainActivity.this, "please select correct image!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The container is sized exactly to the bitmap and centred, so CropView's coordinates map
        // straight onto the image.
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(imageBitmap.getWidth(), imageBitmap
                .getHeight());
        imageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        cropLayout.setLayoutParams(imageParams);
        cropLayout.addView(new CropView(MainActivity.this, imageBitmap));
    }

    public static MainActivity getInstance() {
        return instance;
    }

    protected void resetHelper() {
        helper.release();
    }

    public void showHelpDialog() {

        // Not cancelable, so back presses and outside touches are ignored and only the close
        // button dismisses it.
        final Dialog dialog = new Dialog(this, R.style.TemplateDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.help1_dialog);
        dialog.setCancelable(false);

        ImageButton btnClose = dialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        helper = new AdHelper(MainActivity.this);

        cropLayout = findViewById(R.id.cropLyt);

        // The screen size must be known before setupImage runs, because loadImage fits the bitmap
        // to it.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        try {
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        } catch (Exception e)
        {
        }

        displayMetrics = new DisplayMetrics();
        try {
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        } catch (Exception e)
        {
        }

        String imageUri = getIntent().getStringExtra("mImageUri");

        setupImage(imageUri);
        // The help dialog appears on every creation, including after a failed load.
        showHelpDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer MainActivity may already have replaced instance; clearing it only while it
        // refers to this keeps that newer reference.
        if (instance == this)
            instance = null;
        if (adView != null)
            adView.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }

        if (helper != null) {
            helper.resumeAd();
        }
    }
}
