/*
 * Shows a saved image, received as a file path extra, and sends it to other apps. onCreate turns
 * the path into a FileProvider content Uri, decodes a reduced preview sized from the screen, and
 * wires the buttons. Three share buttons each restrict the send intent to one app package and show
 * a toast if starting it throws. The fourth offers every app that accepts image sends.
 * readScreenSize must run before decodeScaled, because the preview size is derived from the
 * screen.
 */
package com.melneria.pic.blender.effects;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.melneria.pic.blender.effects.ads.AdHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class ShareActivity extends Activity implements View.OnClickListener {

    private static String TEMP_IMAGE_NAME = "image_hello.png";
    Intent shareIntent;
    File tempFile;
    private int screenWidth;
    private String imagePath;
    private Uri imageUri;
    private int screenHeight;
    private AdHelper helper;
    private AdView adView;

    Bitmap bitmap;

    /**
     * Decodes in two passes. The first reads only the dimensions; the second decodes with a sample
     * size found by halving both sides until neither exceeds 1000 px. For example, 4000x3000
     * becomes 2000x1500, then 1000x750, giving inSampleSize 4. The result is then stretched to the
     * screen width minus 100 dp by the height minus 250 dp, without keeping its aspect ratio.
     */
    private Bitmap decodeScaled(String imagePath) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        while (height > 1000 || width > 1000) {
            height /= 2;
            width /= 2;
            inSampleSize *= 2;
        }

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, opt);

        // applyDimension converts dp to pixels using the display density: on a 1080x1920 screen at
        // density 3, the target is 1080 - 300 = 780 by 1920 - 750 = 1170.
        return Bitmap.createScaledBitmap(bitmap, (int) (screenWidth - TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                        getResources().getDisplayMetrics())),
                (int) (screenHeight - TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250,
                                getResources().getDisplayMetrics())), false);
    }

    /**
     * Same layout as MasterActivity's temp path, but with its own file name.
     */
    private void initTempFile() {
        String root = Environment.getExternalStorageDirectory().toString();
        File tempDir = new File(root + "/" + getString(R.string.app_name) + "/temp");
        tempDir.mkdirs();

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            tempFile = new File(root + "/" + getString(R.string.app_name) + "/temp/", TEMP_IMAGE_NAME);
        } else {
            tempFile = new File(getFilesDir(), TEMP_IMAGE_NAME);
        }
    }


    /**
     * Fills screenWidth and screenHeight in pixels from the default display; decodeScaled relies
     * on them.
     */
    private void readScreenSize() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        try {
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Shows an ad and closes this screen, returning to whatever activity lies beneath it.
            case R.id.btn_shareBack:
                helper.showAd();
                finish();
                break;

            case R.id.share_whatup:
                try {

                    // setPackage limits the send to a single app; any exception while starting it
                    // is reported with the not-installed toast.
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Your text here");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    shareIntent.setPackage("com.whatsapp");
                    startActivity(Intent.createChooser(shareIntent, "Your Awesome Text and Pic..."));
                } catch (Exception e) {

                    Toast.makeText(this,
                            "whatsapp is not installed in your device !",
                            Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.share_facebook:
                try {

                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    shareIntent.setPackage("com.facebook.katana");
                    startActivity(Intent.createChooser(shareIntent, "Your Awesome Text and Pic..."));
                } catch (Exception e) {

                    Toast.makeText(this,
                            "facebook is not installed in your device !",
                            Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.share_instagram:
                try {

                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(Intent.createChooser(shareIntent, "Your Awesome Text and Pic..."));
                } catch (Exception e) {

                    Toast.makeText(this,
                            "instagram is not installed in your device !",
                            Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.share_other:
                // No package restriction and no try block: the system chooser lists every app that
                // accepts image sends.
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                startActivity(Intent.createChooser(shareIntent, "Share image using"));

                break;

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        readScreenSize();
        initTempFile();
        helper = new AdHelper(this);

        adView = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // MasterActivity puts an absolute file path under this key, despite the key's name.
        imagePath = getIntent().getStringExtra("ImageUri");
        // The extra holds a bare path; the provider's content Uri lets the chosen app read it.
        imageUri = FileProvider.getUriForFile(this, "com.melneria.pic.blender.effects.provider", new File(imagePath));

        findViewById(R.id.share_facebook).setOnClickListener(this);
        findViewById(R.id.share_whatup).setOnClickListener(this);
        findViewById(R.id.share_instagram).setOnClickListener(this);
        findViewById(R.id.share_other).setOnClickListener(this);
        findViewById(R.id.btn_shareBack).setOnClickListener(this);

        ImageView shareImageView = findViewById(R.id.shareImage);

        // Needs screenWidth and screenHeight, which readScreenSize filled in above.
        bitmap = decodeScaled(imagePath);
        shareImageView.setImageBitmap(bitmap);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (helper != null)
            helper.resumeAd();
        if (adView != null) adView.resume();

    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }
}
