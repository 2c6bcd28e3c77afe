/*
 * The main editing screen: a canvas layout holds a background and a PhotoSortrView that draws a
 * growing list of stickers. The toolbar slides up one shared gallery. Depending on the button
 * pressed, the gallery either sets the canvas background or decodes a resource into a new sticker.
 * Text stickers arrive from TextActivity, which reaches this activity through the static instance
 * and calls addSticker. Camera and picker photos are written to a single temp file and passed by
 * path to ImageEditActivity. Saving renders the canvas into that same temp file, copies it to a
 * timestamped file and opens ShareActivity with the path, so initTempFile in onCreate must run
 * before any of these.
 */
package com.melneria.pic.blender.effects;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.melneria.pic.blender.effects.ads.AdHelper;
import com.melneria.pic.blender.effects.multitouch.sticker.BitmapSticker;
import com.melneria.pic.blender.effects.multitouch.sticker.Sticker;
import com.melneria.pic.blender.effects.multitouch.photosortr.PhotoSortrView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class MasterActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Assigned in onCreate and read by TextActivity through getInstance; it holds the most
     * recently created MasterActivity and is null before any onCreate has run.
     */
    static MasterActivity instance;
    Gallery commonGallery;
    private RelativeLayout canvasLayout;
    /**
     * Pixel offset that drawTextBitmap uses to place textRect: with 100, top is 100 and bottom is
     * 100 + 100 / 2 = 150.
     */
    private int drawOffset = 100;
    private RectF textRect = new RectF();

    private Animation slideAnimation;
    private boolean pending = false;
    private Uri imageUri = null;
    private Dialog pickerDialog;
    private File tempFile;
    private static String TEMP_IMAGE_NAME = "img_temp.jpg";
    private PhotoSortrView photoSorter;
    /**
     * Shared with photoSorter: addSticker appends to this list and then hands over the whole list,
     * so stickers keep their insertion order.
     */
    public ArrayList<Sticker> stickers = new ArrayList<Sticker>();
    private AdHelper helper;
    /**
     * Set to true by the save button just before saveImage, and nothing here resets it to false.
     */
    private boolean shareAfterSave = false;
    private AdView adView;
    /**
     * Static name prefix for saved images; saveImage assigns it before building each path.
     */
    public static String imageName;

    /**
     * Returns whichever MasterActivity last ran onCreate, or null if none has.
     */
    public static MasterActivity getInstance() {
        return instance;
    }

    /**
     * Reads until read returns -1 (end of stream) and writes only the bytes actually read on each
     * pass. An empty input writes nothing, and neither stream is closed here, so the caller closes
     * both.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream)
            throws IOException {
        byte[] buffer = new byte[1024];
        int index;
        while ((index = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, index);
        }
    }

    /**
     * The temp directory is created on external storage first. The path then points there when
     * storage is mounted, and to app-private files otherwise. The camera capture, the picker copy
     * and saveImage all reuse this one file, so each overwrites what the previous one left.
     */
    private void initTempFile() {
        String root = Environment.getExternalStorageDirectory().toString();
        File tempDir = new File(root + "/" + getString(R.string.app_name) + "/temp");
        // The mkdirs result is not checked, so a directory that cannot be created only shows up
        // later as an IOException when the file is written.
        tempDir.mkdirs();

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            tempFile = new File(root + "/" + getString(R.string.app_name) + "/temp/", TEMP_IMAGE_NAME);
        } else {
            tempFile = new File(getFilesDir(), TEMP_IMAGE_NAME);
        }
    }

    private void showStickers() {
        // A new adapter is installed on every call, so the same gallery strip switches between
        // background and sticker content.
        commonGallery.setAdapter(new StickerAdapter(this));
        // The activity itself becomes the item listener, so a tap reaches onItemClick below and
        // adds a sticker.
        commonGallery.setOnItemClickListener(this);
    }

    private void showBackgrounds() {
        commonGallery.setAdapter(new BackgroundAdapter(this));
        // Replaces the sticker listener on the shared gallery. The position indexes
        // ResourceIds.backgroundIds, so BackgroundAdapter must list its items in the same order
        // and count.
        commonGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                canvasLayout.setBackgroundResource(ResourceIds.backgroundIds[position]);
            }
        });
    }

    /**
     * Both dialog buttons route to onClick, which starts the chosen intent and then cancels
     * pickerDialog.
     */
    private void showImageSourceDialog() {
        pickerDialog = new Dialog(this, R.style.TemplateDialog);
        pickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pickerDialog.setContentView(R.layout.camera_gallery_dialog);
        pickerDialog.findViewById(R.id.cameraBtn).setOnClickListener(this);
        pickerDialog.findViewById(R.id.galleryBtn).setOnClickListener(this);
        pickerDialog.show();

    }

    private void openCamera() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Uri fileUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileUri = FileProvider.getUriForFile(this,
                        "com.melneria.pic.blender.effects.provider", tempFile);
            } else {
                fileUri = Uri.fromFile(tempFile);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            intent.putExtra("return-data", true);
            // Request code 7 selects the camera branch in onActivityResult; if no camera app
            // exists, the exception is only logged.
            startActivityForResult(intent, 7);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Draws bmpSource onto a new bitmap of the same size and config, using a dark paint with a
     * radius-50 blur mask filter, then adds the result as a sticker through addSticker.
     */
    public void drawTextBitmap(Bitmap bmpSource) {
        int w = bmpSource.getWidth();
        int h = bmpSource.getHeight();
        Bitmap resultBitmap = Bitmap.createBitmap(w, h, bmpSource.getConfig());

        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setColor(0xff333333);
        paint.setMaskFilter(new BlurMaskFilter(50, BlurMaskFilter.Blur.NORMAL));
        textRect.top = drawOffset;
        textRect.bottom = textRect.top + drawOffset / 2;

        textRect.left = 0;
        textRect.right = (int) paint.measureText("hello");

        canvas.drawBitmap(bmpSource, 0, 0, paint);
        addSticker(resultBitmap);

    }

    /**
     * Streams source into destination in 1 KB chunks until read returns 0 or -1; an existing
     * destination is overwritten, and an empty source yields an empty file.
     */
    public void copyFile(File source, File destination) throws IOException {
        InputStream in = new FileInputStream(source);
        OutputStream out = new FileOutputStream(destination);

        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();

    }

    /**
     * Renders canvasLayout to tempFile as JPEG at quality 90, then copies it to a timestamped file
     * in the app's DCIM folder. It asks the media scanner to index the file, optionally opens
     * ShareActivity, and finishes this activity. If either write fails it says so and stays open.
     */
    protected void saveImage() {

        // With the timestamp appended below, the external file becomes img_greeting followed by
        // the millisecond count and .JPEG.
        MasterActivity.imageName = "img_greeting";
        // getDrawingCache only returns the rendered layout while the cache is enabled, so every
        // exit path below disables it again.
        canvasLayout.setDrawingCacheEnabled(true);
        Bitmap croppedBitmap = canvasLayout.getDrawingCache(true);

        FileOutputStream out = null;

        try {
            out = new FileOutputStream(tempFile);
            // JPEG drops any transparency in the canvas; 90 is on the 0 to 100 quality scale.
            croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            canvasLayout.setDrawingCacheEnabled(false);
            Toast.makeText(this, "Save failed !", Toast.LENGTH_SHORT).show();
            return;
        }

        String root = Environment.getExternalStorageDirectory().toString();
        File dcimDir = new File(root + "/" + getString(R.string.app_name) + "/DCIM");
        dcimDir.mkdirs();

        File imageFile;

        // When external storage is not mounted, the file goes to app-private storage under the
        // bare prefix, with no timestamp or extension, so each such save replaces the previous
        // one.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            imageFile = new File(root + "/" + getString(R.string.app_name)
                    + "/DCIM/" + MasterActivity.imageName + System.currentTimeMillis() + ".JPEG");
        } else {

            imageFile = new File(getFilesDir(), MasterActivity.imageName);
        }

        try {
            copyFile(tempFile, imageFile);
        } catch (IOException ex) {

            ex.printStackTrace();
            canvasLayout.setDrawingCacheEnabled(false);
            Toast.makeText(this, "Save failed !", Toast.LENGTH_SHORT).show();
            return;
        }

        canvasLayout.setDrawingCacheEnabled(false);

        Toast.makeText(this, "Save to : " + getString(R.string.app_name), Toast.LENGTH_SHORT).show();
        try {

            // Before KitKat the whole DCIM folder is rescanned through a media-mounted broadcast;
            // from KitKat on, only the new file is passed to the scanner. Any exception here is
            // only logged and the save still counts as done.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                        + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM))));
            } else {
                MediaScannerConnection.scanFile(getApplicationContext(),
                        new String[]{imageFile.getPath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {

                            @Override
                            public void onScanCompleted(String path, Uri uri) {

                            }
                        });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (shareAfterSave) {
            Intent myIntent = new Intent(this,
                    ShareActivity.class);
            // The absolute path is passed as the extra; ShareActivity turns it into a FileProvider
            // content Uri.
            myIntent.putExtra("ImageUri", imageFile.getAbsolutePath());
            startActivity(myIntent);
        }
        // Only reached when the save succeeded, so a failed save keeps the editor open.
        finish();

    }

    /**
     * Each call appends one sticker, reloads the full list into photoSorter and calls invalidate
     * to force a redraw. It is reached from the sticker gallery, from drawTextBitmap and from
     * TextActivity.
     */
    public void addSticker(Bitmap stickerBmp) {
        stickers.add(new BitmapSticker(stickerBmp, getResources()));
        photoSorter.loadStickers(this, stickers);
        photoSorter.invalidate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Cancelled results do nothing, and tempFile keeps whatever it already held.
        if (resultCode == RESULT_OK) {
            // 7: camera capture into tempFile, 6: image picked from gallery
            switch (requestCode) {
                case 7:

                    // The camera wrote directly into tempFile through EXTRA_OUTPUT, so only the
                    // path needs passing on.
                    Intent myIntent = new Intent(this,
                            ImageEditActivity.class);
                    myIntent.putExtra("ImageUri", tempFile.getPath());
                    startActivity(myIntent);
                    helper.showAd();

                    break;

                case 6:
                    if (imageReturnedIntent != null) {
                        try {
                            // The picker returns a content Uri, so its bytes are copied into
                            // tempFile to give ImageEditActivity a plain path. If the stream is
                            // null, tempFile is left truncated to empty but the editor still
                            // starts.
                            InputStream inputStream = getContentResolver()
                                    .openInputStream(imageReturnedIntent.getData());
                            FileOutputStream fileOutputStream = new FileOutputStream(
                                    tempFile);
                            if (inputStream != null)
                                copyStream(inputStream, fileOutputStream);
                            fileOutputStream.close();
                            if (inputStream != null)
                                inputStream.close();

                            Intent mIntent = new Intent(this,
                                    ImageEditActivity.class);
                            mIntent.putExtra("ImageUri", tempFile.getPath());
                            startActivity(mIntent);
                            helper.showAd();

                        } catch (Exception e) {
                            // Any failure while opening or copying is logged, and the editor is
                            // not started.
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first hides the gallery if it is showing; only a second press leaves the activity.
        if (commonGallery.getVisibility() == View.VISIBLE) {
            commonGallery.setVisibility(View.GONE);
        } else {
            super.onBackPressed();

        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bgBtn:
                // The slide-up animation only plays when the gallery was hidden, but the adapter
                // is swapped either way.
                if (commonGallery.getVisibility() == View.GONE) {
                    slideAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up);
                    commonGallery.setVisibility(View.VISIBLE);
                    commonGallery.startAnimation(slideAnimation);
                }

                showBackgrounds();

                break;

            case R.id.stickerBtn:
                if (commonGallery.getVisibility() == View.GONE) {
                    slideAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up);
                    commonGallery.setVisibility(View.VISIBLE);
                    commonGallery.startAnimation(slideAnimation);
                }
                showStickers();
                break;

            case R.id.saveBtn:

                // saveImage calls finish only when the save succeeds, so the share screen opens on
                // success. The ad is shown in both cases.
                shareAfterSave = true;
                saveImage();
                helper.showAd();
                break;

            case R.id.addImgBtn:
                showImageSourceDialog();
                break;

            // These ids exist only inside pickerDialog, and only showImageSourceDialog wires them,
            // so pickerDialog is set whenever these cases run.
            case R.id.cameraBtn:
                openCamera();
                pickerDialog.cancel();

                break;

            case R.id.galleryBtn:
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 6 matches the picker branch in onActivityResult.
                startActivityForResult(intent, 6);
                pickerDialog.cancel();

                break;
            case R.id.textBtn:

                // TextActivity sends its bitmap back through getInstance().addSticker rather than
                // through an activity result.
                Intent myIntent = new Intent(this,
                        TextActivity.class);
                startActivity(myIntent);
                helper.showAd();


                break;

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master);

        initTempFile();
        helper = new AdHelper(this);

        adView = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Published here so that TextActivity, started later from this screen, can reach this
        // instance.
        instance = this;
        canvasLayout = findViewById(R.id.mlayout);


        commonGallery = findViewById(R.id.commonGallery);
        commonGallery.setVisibility(View.GONE);

        photoSorter = findViewById(R.id.photoSorter);
        photoSorter.setVisibility(View.VISIBLE);

        findViewById(R.id.bgBtn).setOnClickListener(this);
        findViewById(R.id.addImgBtn).setOnClickListener(this);
        findViewById(R.id.stickerBtn).setOnClickListener(this);
        findViewById(R.id.textBtn).setOnClickListener(this);
        findViewById(R.id.saveBtn).setOnClickListener(this);

    }

    /**
     * The ad banner is resumed, paused and destroyed in step with this activity's lifecycle.
     */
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

    /**
     * The position indexes ResourceIds.stickerIds, so StickerAdapter must match that array. Each
     * tap decodes a fresh bitmap, so repeated taps add separate stickers.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        Bitmap bitmap = BitmapFactory
                .decodeResource(getResources(), ResourceIds.stickerIds[position]);
        addSticker(bitmap);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // D-pad center is consumed and forwarded to photoSorter; all other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            photoSorter.handleCenterKey();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
