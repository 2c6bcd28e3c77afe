/*
 * Lets the user type text and style it with a color grid, a font list and the soft keyboard, then
 * turns the preview into a bitmap sticker on the main editor. The one color grid serves both text
 * and background color; colorForBackground, set by whichever color button was pressed last,
 * decides which one a tap changes. On done, a non-blank text's preview layout is captured and
 * passed to MasterActivity.getInstance().addSticker before the activity finishes. A global layout
 * listener measures the height the keyboard covers and gives contentPanel that height, so the
 * color and font panels fill the area the keyboard used.
 */
package com.melneria.pic.blender.effects;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.melneria.pic.blender.effects.ads.AdHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class TextActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private GridView colorGrid;
    private RelativeLayout contentPanel;
    private String[] fontNames;
    private RelativeLayout previewLayout;
    private EditText textInput;
    private FontAdapter fontAdapter;
    private ListView fontList;
    private InputMethodManager inputManager;
    /**
     * True after the background color button and false after the text color button; onItemClick
     * reads it to decide what a color tap changes.
     */
    private boolean colorForBackground = false;
    private AdView adView;
    private AdHelper helper;
    /**
     * Indexed by grid position in onItemClick, so ColorAdapter, built from this same array, keeps
     * the positions aligned.
     */
    private String[] colorHexes = {"#ffffff", "#1f1a17", "#5f2f5b", "#8e0855", "#894719", "#464c1c",
            "#4f5baa", "#005f57", "#7658c2", "#f6b118", "#669342", "#00888d", "#f46bb6", "#e1583a",
            "#00607e", "#6f6d6e", "#c31f3f", "#ef7f0b", "#aab80b", "#00607e", "#004777", "#260e03",
            "#ff5f15", "#7e553a", "#b9b299", "#363a74", "#762123", "#ff2b57", "#00264c", "#0e6cb7",
            "#80a3b7", "#00483a", "#008d99", "#72afb6", "#619081", "#00af9f", "#5c8726", "#916d00",
            "#ffc423", "#9a5107", "#f78528", "#e9a712", "#5a2048", "#ce4553", "#e60a0a"
    };

    /**
     * Renders the view at its current laid-out size into an ARGB_8888 bitmap. When the view has a
     * background drawable, only that drawable is drawn onto the canvas; otherwise the whole view
     * draws itself. A view with zero width or height makes createBitmap throw.
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap
                .createBitmap(view.getWidth(), view.getHeight(),
                        Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            view.draw(canvas);
        }
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_done: {
                // The cursor is hidden first so it does not end up in the captured bitmap.
                textInput.setCursorVisible(false);
                // Whitespace-only text adds no sticker, but the ad and finish still run.
                if (textInput.getText().toString().trim().length() != 0) {
                    Bitmap bitmap = captureView(previewLayout);
                    // Relies on a MasterActivity having run onCreate, since getInstance returns
                    // its static instance.
                    MasterActivity.getInstance().addSticker(bitmap);
                }
                helper.showAd();

                finish();
                break;
            }
            case R.id.btn_text_color:
                // Both color buttons open the same grid; only this flag differs between them.
                colorForBackground = false;
                fontList.setVisibility(View.GONE);
                inputManager.hideSoftInputFromWindow(
                        textInput.getWindowToken(),
                        0);
                colorGrid.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_bg_color:
                colorForBackground = true;
                fontList.setVisibility(View.GONE);
                inputManager.hideSoftInputFromWindow(
                        textInput.getWindowToken(),
                        0);
                colorGrid.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_font:
                fontList.setVisibility(View.VISIBLE);
                inputManager.hideSoftInputFromWindow(
                        textInput.getWindowToken(),
                        0);
                colorGrid.setVisibility(View.GONE);
                break;
            case R.id.btn_keyboard:
                // Focus is requested before showSoftInput, because the keyboard attaches to the
                // focused view.
                textInput.setCursorVisible(true);
                fontList.setVisibility(View.GONE);
                textInput.requestFocus();
                textInput.setFocusableInTouchMode(true);
                inputManager.showSoftInput(textInput,
                        InputMethodManager.SHOW_FORCED);
                colorGrid.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        helper = new AdHelper(this);

        adView = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        previewLayout = findViewById(R.id.textPreviewLyt);
        textInput = findViewById(R.id.tm);
        textInput.requestFocus();
        // Opens the keyboard together with the window, so typing can start right away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        findViewById(R.id.btn_keyboard).setOnClickListener(this);
        findViewById(R.id.btn_text_color).setOnClickListener(this);
        findViewById(R.id.btn_bg_color).setOnClickListener(this);
        findViewById(R.id.btn_font).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);

        contentPanel = findViewById(R.id.contentPanel);

        ColorAdapter colorAdapter = new ColorAdapter(this, colorHexes);
        colorGrid = findViewById(R.id.colorGridView);
        colorGrid.setAdapter(colorAdapter);
        colorGrid.setOnItemClickListener(this);


        // Each entry is an asset path passed to Typeface.createFromAsset in onItemClick, so
        // positions must match FontAdapter.
        fontNames = this.getResources().getStringArray(R.array.FontFamily);
        fontList = findViewById(R.id.fontListView);

        fontAdapter = new FontAdapter(this, fontNames);
        fontList.setAdapter(fontAdapter);
        fontList.setOnItemClickListener(this);



        final View parentLayout = findViewById(R.id.parentLayout);
        // Runs on every layout pass of contentPanel, including the ones its own setLayoutParams
        // triggers.
        contentPanel.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        //r will be populated with the coordinates of your view that area still visible.
                        parentLayout.
                                getWindowVisibleDisplayFrame(r);
                        // Root view height minus the visible frame height: with a root of 1920 and
                        // a visible frame of 1080, heightDiff is 840, and contentPanel becomes 840
                        // px tall.
                        int heightDiff = parentLayout.getRootView().getHeight() - (r.bottom - r.top);

                        Log.i("the", heightDiff + "");
                        if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightDiff);
                            // When the keyboard closes, the difference drops to 100 or below and
                            // contentPanel keeps its last height.
                            contentPanel.setLayoutParams(lp);
                        }
                    }
                });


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

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // One listener serves both the grid and the list; the parent's id tells them apart.
        switch (parent.getId()) {
            case R.id.colorGridView:

                if (colorForBackground) {
                    textInput.setBackgroundColor(Color.parseColor(colorHexes[position]));
                } else {
                    textInput.setTextColor(Color.parseColor(colorHexes[position]));
                }

                break;
            case R.id.fontListView:
                // createFromAsset throws if the named asset is absent; nothing here catches it.
                Typeface face = Typeface.createFromAsset(getAssets(),
                        fontNames[position]);
                textInput.setTypeface(face);
                break;
        }
    }

}
