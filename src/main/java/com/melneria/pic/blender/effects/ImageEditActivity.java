/*
 * Crops a photo to a chosen shape. onCreate reads an image path from the "ImageUri" extra, shrinks
 * and fits it to the screen, and shows it in mainImageView; tapping a gallery item lays a shape
 * bitmap over it in shapeView. TouchHandler drags, pinches and rotates that shape by rewriting the
 * shared savedMatrix and currentMatrix fields. The crop button captures shapeLayout as a bitmap
 * and merges it with the original through ShapeMerger.merge into resultBitmap, and done hands
 * resultBitmap to MasterActivity before finishing. The cut-paste button instead forwards the same
 * path to MainActivity under "mImageUri".
 */
package com.melneria.pic.blender.effects;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melneria.pic.blender.effects.ads.AdHelper;
import com.melneria.pic.blender.effects.util.ImageUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageEditActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * Set in onCreate and never cleared in this class, so getInstance returns the most recently
     * created activity, or null before any onCreate has run.
     */
    public static ImageEditActivity instance;

    RelativeLayout mainLayout;
    RelativeLayout topButtonBar;
    RelativeLayout secondTopButtonBar;
    RelativeLayout shapeLayout;

    private Bitmap originalBitmap = null;
    private Bitmap shapeBitmap = null;
    /**
     * Starts as a mutable copy of originalBitmap, so pressing done without cropping still passes
     * back the uncropped image.
     */
    private Bitmap resultBitmap = null;

    private ImageView mainImageView;
    private ImageView shapeView;

    private int screenWidth, screenHeight;
    private File tempFile;
    private Gallery shapeGallery;
    /**
     * Snapshot of currentMatrix taken when a gesture starts; each move event rebuilds
     * currentMatrix from it.
     */
    private Matrix savedMatrix = new Matrix();
    private Matrix currentMatrix = new Matrix();
    private AdView adView;
    private AdHelper helper;

    String imageUri;

    /**
     * Decodes in two passes: bounds only, then pixels at a power-of-two sample size, then a fit to
     * the screen less 80 px in each dimension. It depends on screenWidth and screenHeight being
     * set first, which onCreate does, and returns null when the file cannot be decoded.
     */
    private Bitmap loadImage(String uri)
    {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri, bounds);

        final int required = 1000;
        int sampleSize = 1;

        // double the sample size until both sides fit within the limit
        while(bounds.outWidth > required || bounds.outHeight > required){

            // Example: a 3000 x 2000 image halves to 1500 x 1000 at size 2, then to 750 x 500 at
            // size 4, where the loop stops, so the decoder keeps one pixel in four along each
            // axis.
            bounds.outHeight/=2; bounds.outWidth/=2; sampleSize*=2;

        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = sampleSize;
        // Decoding at the reduced size keeps a large photo from allocating its full pixel count
        // before it is resized.
        Bitmap preLoadBitmap = BitmapFactory.decodeFile(uri,o2);
        if(preLoadBitmap == null)
            return null;

        return ImageUtils.resize(preLoadBitmap, screenWidth-80, screenHeight-80, ImageUtils.ScaleType.FIT);

    }

    public static ImageEditActivity getInstance()
    {
        return instance;
    }

    /**
     * Builds the app-named temp folder under external storage and targets img_temp.jpg there when
     * the media is mounted, or in the app's internal files directory otherwise; the folder is
     * created before the mount check.
     */
    private void initTempFile()
    {
        String filePath = Environment.getExternalStorageDirectory().toString();

        File tempDir = new File(filePath + "/" + getString(R.string.app_name) + "/temp");
        tempDir.mkdirs();

        String state = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(state)) {

            tempFile = new File(filePath + "/" + getString(R.string.app_name) + "/temp/", "img_temp.jpg");
        }
        else {
            tempFile = new File(getFilesDir(), "img_temp.jpg");
        }
    }

    /**
     * Renders shapeLayout at its measured size into its drawing cache and also writes that bitmap
     * as PNG to tempFile; a write failure is only printed, and the bitmap is still returned for
     * merging.
     */
    protected Bitmap captureLayout()
    {
        shapeLayout.setDrawingCacheEnabled(true);

        // Laying out at the origin with the measured size makes the cache cover exactly the area
        // that onCreate sized to the image.
        shapeLayout.layout(0, 0, shapeLayout.getMeasuredWidth(), shapeLayout.getMeasuredHeight());

        Bitmap bitmap = shapeLayout.getDrawingCache(true);
        FileOutputStream outStream;

        try {

            outStream = new FileOutputStream(tempFile);
            // PNG is lossless, so the quality value 90 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, outStream);
            outStream.close();
        }
        catch (IOException e) { e.printStackTrace();}

        return bitmap;
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {

            case R.id.cutpaste:
                Intent intent = new Intent(ImageEditActivity.this,MainActivity.class);
                intent.putExtra("mImageUri",imageUri);
                startActivity(intent);
                break;

            case R.id.shape:

                findViewById(R.id.shapeGallery).setVisibility(View.VISIBLE);
                break;

            case R.id.btn_done:

                // With no image loaded resultBitmap stays null and nothing is passed back; the
                // activity finishes either way.
                if(resultBitmap != null)
                    MasterActivity.getInstance().drawTextBitmap(resultBitmap);
                finish();
                // finish only schedules teardown, so the helper release and the bitmap recycle
                // below still run in this call.
                helper.release();
                if(originalBitmap != null)
                    originalBitmap.recycle();
                break;

            case R.id.btn_cancel:
                finish();
                break;

            case R.id.btn_crop:
                if(originalBitmap == null)
                    break;
                // Turning the cache off first discards any earlier capture, so captureLayout draws
                // the shape at its current matrix instead of reusing an old image.
                shapeLayout.setDrawingCacheEnabled(false);
                Bitmap image = captureLayout();

                // The captured bitmap matches originalBitmap in size because onCreate gave
                // shapeLayout and mainImageView the same bitmap-sized layout params.
                resultBitmap = ShapeMerger.merge(originalBitmap, image);
                // Clearing the overlay leaves only the merged result on screen.
                shapeView.setImageBitmap(null);
                mainImageView.setImageBitmap(resultBitmap);

                topButtonBar.setVisibility(View.VISIBLE);
                secondTopButtonBar.setVisibility(View.GONE);
                break;

            // Keeps the selected shape and its matrix as they are; only the toolbars switch back.
            case R.id.btn_cancel1:
                secondTopButtonBar.setVisibility(View.GONE);
                topButtonBar.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        helper = new AdHelper(ImageEditActivity.this);

        instance = this;
        shapeLayout = findViewById(R.id.shapelyt);
        mainLayout = findViewById(R.id.mlayout);
        secondTopButtonBar = findViewById(R.id.topbutton1);
        topButtonBar = findViewById(R.id.topbutton);
        DisplayMetrics dm = new DisplayMetrics();
        ImageEditActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        try
        {
            // The screen size is read before loadImage is called further down, which fits the
            // image to it.
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }
        catch (Exception e) {
        }

        initTempFile();

        mainImageView = findViewById(R.id.mainImageView);
        shapeView = findViewById(R.id.shapeView);

        // Only the shape overlay takes gestures; the photo underneath stays fixed.
        shapeView.setOnTouchListener(new TouchHandler());

        // The launching intent must carry extras, because getExtras returns null otherwise and
        // this line throws a NullPointerException.
        imageUri = getIntent().getExtras().getString("ImageUri");

        if(imageUri != null)
            originalBitmap = loadImage(imageUri);
        if(originalBitmap != null) {

            resultBitmap = originalBitmap.copy(originalBitmap.getConfig(),true);

            // Both layers get the bitmap's exact size, centred, so shape positions line up with
            // image pixels.
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(originalBitmap.getWidth(), originalBitmap.getHeight());
            imageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            shapeLayout.setLayoutParams(imageParams);
            mainImageView.setLayoutParams(imageParams);

            mainImageView.setImageBitmap(originalBitmap);
        }
        else {
            Toast.makeText(ImageEditActivity.this, "please select correct image!", Toast.LENGTH_SHORT).show();
        }

        findViewById(R.id.shape).setOnClickListener(this);
        findViewById(R.id.cutpaste).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_cancel1).setOnClickListener(this);
        findViewById(R.id.btn_crop).setOnClickListener(this);

        shapeGallery = findViewById(R.id.shapeGallery);
        shapeGallery.setAdapter(new ShapeAdapter(ImageEditActivity.this));
        shapeGallery.setOnItemClickListener(this);
    }


    @Override
    public void onDestroy()
    {
        if (adView != null)
            adView.destroy();

        super.onDestroy();
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id)
    {
        // The gallery position is used directly as an index into ResourceIds.toolIds.
        shapeBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.toolIds[position]);

        shapeView.setImageBitmap(shapeBitmap);
        // Restores the original photo, so an earlier crop result disappears from view, while
        // resultBitmap keeps it until the next crop.
        mainImageView.setImageBitmap(originalBitmap);

        secondTopButtonBar.setVisibility(View.VISIBLE);
        topButtonBar.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (helper != null) {
            helper.resumeAd();
        }

        if (adView != null) {
            adView.resume();
        }
    }
    /**
     * Gesture handler for the shape overlay: one finger drags, two fingers scale and rotate, and
     * every event ends by applying currentMatrix to the touched view. Each transform is
     * savedMatrix, the state at gesture start, plus the total change since then, not a sum of
     * per-event steps.
     */
    class TouchHandler implements View.OnTouchListener
    {
        // 0 = idle, 1 = drag, 2 = pinch zoom and rotate
        int mode = 0;
        PointF startPoint = new PointF();
        PointF midPoint = new PointF();
        /**
         * Finger distance when the second finger went down; the zoom factor is the current
         * distance divided by this.
         */
        float startSpacing = 1f;
        float startRotation;
        float downX, downY, moveX, moveY;
        ImageView touchedView;


        /**
         * Distance between pointers 0 and 1, so it needs two fingers down, which holds on the
         * pointer-down and mode 2 paths that call it.
         */
        private float calcSpacing(MotionEvent event)
        {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        }

        private void calcMidPoint(PointF point, MotionEvent event)
        {
            point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
        }

        /**
         * Angle of the line between the two pointers in degrees, from atan2, so between -180 and
         * 180.
         */
        private float calcRotation(MotionEvent event)
        {
            double delta_x = (event.getX(0) - event.getX(1));
            double delta_y = (event.getY(0) - event.getY(1));
            double radians = Math.atan2(delta_y, delta_x);

            return (float) Math.toDegrees(radians);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            // The cast requires the listener to sit on an ImageView, as shapeView is.
            touchedView = (ImageView) view;
            // Masking strips the pointer index bits, so pointer-down and pointer-up match
            // whichever finger caused them.
            switch (event.getAction() & MotionEvent.ACTION_MASK)
            {

                case MotionEvent.ACTION_DOWN:
                    savedMatrix.set(currentMatrix);
                    startPoint.set(event.getX(), event.getY());
                    downX = event.getX();
                    downY = event.getY();
                    mode = 1;
                    break;

                case MotionEvent.ACTION_UP:
                // Lifting any finger ends the gesture; a finger left on the screen then moves
                // nothing until a new touch-down, because mode 0 ignores moves.
                case MotionEvent.ACTION_POINTER_UP:
                    mode = 0;
                    break;

                case MotionEvent.ACTION_MOVE:

                    moveX = event.getX();
                    moveY = event.getY();

                    if (mode == 1)
                    {
                        // Resetting to the snapshot first makes the offset total from touch-down:
                        // a finger going from (100,100) to (130,90) shifts the shape by (30,-10).
                        currentMatrix.set(savedMatrix);
                        currentMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);

                    }
                    else if (mode == 2)
                    {
                        float currDistance = calcSpacing(event);
                        currentMatrix.set(savedMatrix);
                        // Below 10 px the fingers are too close for a steady ratio, so only
                        // rotation applies; otherwise a start spacing of 200 and a current one of
                        // 300 scale by 1.5 about the midpoint.
                        if (currDistance > 10f)
                        {
                            float scale = (currDistance / startSpacing);
                            currentMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        }

                        float newRot = calcRotation(event);
                        float r = newRot - startRotation;
                        // Rotation pivots on the view's centre, not the finger midpoint; a finger
                        // line turning from 30 to 75 degrees rotates the shape by 45.
                        currentMatrix.postRotate(r, touchedView.getMeasuredWidth() / 2,touchedView.getMeasuredHeight() / 2);

                    }

                    break;

                case MotionEvent.ACTION_POINTER_DOWN:

                    // Re-snapshots currentMatrix so the two-finger transform starts from wherever
                    // a drag left the shape.
                    startRotation = calcRotation(event);
                    startSpacing = calcSpacing(event);
                    savedMatrix.set(currentMatrix);
                    calcMidPoint(midPoint, event);
                    mode = 2;

                    break;
            }

            touchedView.setImageMatrix(currentMatrix);
            // Returning true consumes ACTION_DOWN, which the view needs in order to keep receiving
            // the move and up events that follow.
            return true;
        }
    }
}
