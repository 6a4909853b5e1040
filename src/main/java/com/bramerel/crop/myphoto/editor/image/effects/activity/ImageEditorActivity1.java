/*
 * Hosts an editing screen that reads a cropped bitmap from a crop.png file, scales it to fit the
 * measured layout and places it in an EraserView with magic, eraser, repair and zoom tools picked
 * from tabs. onCreate calls initViews when Share reports ready. initViews registers a
 * global-layout listener that records the layout height, decodes the file and calls setupCanvas.
 * setupCanvas posts the canvas build and then calls initViewActions, which adds the tabs and seek
 * bar listeners. Per-tool brush sizes and the offset persist in PrefUtils. The finished bitmap
 * reaches BackGroundActivity through Share.cropBitmap.
 */
package com.bramerel.crop.myphoto.editor.image.effects.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.bramerel.crop.myphoto.editor.image.effects.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import unnamed.BaseActivity;
import unnamed.Share;
import unnamed.EditorListener;
import unnamed.EditorUtils;
import unnamed.EraserView;
import com.bramerel.crop.myphoto.editor.image.effects.MainApplication;
import unnamed.PrefUtils;
import unnamed.ScreenSize;

public class ImageEditorActivity1 extends BaseActivity implements EditorListener {

    private static final String LOG_TAG = ImageEditorActivity1.class.getSimpleName();
    /**
     * Static references to the most recently created editor, both set in onCreate. activeActivity
     * is later the context for the progress dialog and for the eraser seek bar's PrefUtils writes.
     */
    public static ImageEditorActivity1 instance;
    public static Activity activeActivity;
    /**
     * Holds the decoded crop.png, then the scaled copy from setupCanvas that is handed to
     * EraserView.
     */
    public static Bitmap cropBitmap;
    private EraserView canvasView;
    private double displayDensity;
    private TabLayout tabLayout;
    private LinearLayout bottomBar;
    private TextView eraserSizeText;
    private LinearLayout offsetLayout;
    private TextView magicSizeText;
    private TextView titleText;

    private TextView backgroundLabel, offsetText;
    private TextView redoButton;
    private TextView undoButton;
    private TextView seekBarText;
    private TextView bgToggleLabel;
    private SeekBar eraserSeekBar, offsetSeekBar;
    private SeekBar magicSeekBar;
    private RelativeLayout magicSeekBarLayout;
    /**
     * True while the dark background is shown. changeBackground flips it on each call.
     */
    private boolean darkBackground = true;
    private RelativeLayout mainLayout;
    /**
     * Copy of measuredHeight taken in setupCanvas. It caps the canvas height and is the height of
     * the canvas view's layout params.
     */
    private int viewHeight;
    private int screenWidth;
    private int canvasWidth = 0;
    private Toolbar toolbar;
    /**
     * Stays null until initViewActions builds the tabs. onResume reads null here as "tools not
     * wired yet".
     */
    private TabLayout.Tab magicTab;
    /**
     * Height of mainLayout recorded on the first layout pass, the space the image is fitted into.
     */
    private int measuredHeight = 0;
    private ProgressDialog progressDialog;
    /**
     * Set by onPause. It is cleared only in setupCanvas, when that method skips wiring the tools
     * because of it.
     */
    private boolean paused = false;

    @Override
    public void onBackPressed() {
        Log.e(LOG_TAG, "onBackPressed");

        // Back asks for confirmation instead of leaving at once. "yes" dismisses and finishes,
        // "No" only dismisses. closeActivity routes through here as well.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want leave this page?");
        builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_editor1);
        // Called for its side effect of creating the analytics instance. The returned object is
        // not kept.
        FirebaseAnalytics.getInstance(this);
        // Both statics must be set before initViews, since initViews passes activeActivity to
        // createProgressDialog.
        instance = this;
        activeActivity = this;

        // Views are only wired when Share reports ready. Otherwise the activity shows its
        // layout with no canvas.
        if (Share.isAppReady(this)) {
            initViews();
        }
    }

    @Override
    public void onPause() {
        // Read by setupCanvas when it decides whether to call initViewActions now or leave it to
        // onResume.
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tools that setupCanvas did not wire because the screen was paused are wired now.
        if (canvasView != null && magicTab == null) {
            initViewActions();
        }

        Log.e("Start onResume", "Called");
        // Starts loading on resume only if MainApplication reports that it is not loaded yet, so
        // repeated resumes do not reload.
        if (!MainApplication.getInstance().isAdLoaded()) {
            MainApplication.getInstance().loadInterstitialAd();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("onStop", "onStop");
        if (this.canvasView != null) {
            // Mode 0 is the eraser mode that tab 1 selects. The seek bar value is stored under the
            // key of the active tool, so eraser and repair keep separate sizes. In magic or zoom
            // mode no size is written.
            if (eraserSeekBar != null && canvasView.getMode() == 0) {
                PrefUtils.putInt(this, "eraser_size", eraserSeekBar.getProgress());
            } else if (eraserSeekBar != null && canvasView.getMode() == EraserView.MODE_REPAIR) {
                PrefUtils.putInt(this, "repair_size", eraserSeekBar.getProgress());
            }

            // The offset is a single value shared by the eraser and repair tools, saved whatever
            // the mode.
            if (offsetSeekBar != null) {
                PrefUtils.putInt(this, "eraser_offset", offsetSeekBar.getProgress());
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void tintSeekBar(SeekBar seekBar, int progressColor, int thumbColor, int backgroundColor) {
        LayerDrawable ld = (LayerDrawable) seekBar.getProgressDrawable();
        Drawable progressDrawable = ld.findDrawableByLayerId(android.R.id.progress);
        Drawable secondaryProgressDrawable = ld.findDrawableByLayerId(android.R.id.secondaryProgress);
        Drawable backgroundDrawable = ld.findDrawableByLayerId(android.R.id.background);
        Drawable thumbDrawable = seekBar.getThumb();

        progressDrawable.setColorFilter(progressColor, PorterDuff.Mode.SRC_ATOP);
        secondaryProgressDrawable.setColorFilter(thumbColor, PorterDuff.Mode.SRC_ATOP);
        backgroundDrawable.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
        thumbDrawable.setColorFilter(thumbColor, PorterDuff.Mode.SRC_ATOP);

        // The filtered drawables are written back into the same LayerDrawable under their original
        // ids.
        ld.setDrawableByLayerId(android.R.id.progress, progressDrawable);
        ld.setDrawableByLayerId(android.R.id.secondaryProgress, secondaryProgressDrawable);
        ld.setDrawableByLayerId(android.R.id.background, backgroundDrawable);
    }

    /**
     * Looks up every view the editor uses. Must run before setupCanvas and initViewActions, which
     * dereference these fields without null checks.
     */
    public void initViews() {
        backgroundLabel = findViewById(R.id.tv_bg_img);
        tabLayout = findViewById(R.id.simpleTabLayout);

        toolbar = findViewById(R.id.toolbar);
        seekBarText = findViewById(R.id.tv_btm_Seekbar);
        bottomBar = findViewById(R.id.ll_bottom_bar);
        offsetSeekBar = findViewById(R.id.sb_offset);
        magicSeekBarLayout = findViewById(R.id.rl_magic_seekbar);
        magicSeekBar = findViewById(R.id.magic_seekbar);
        offsetText = findViewById(R.id.tv_offset);

        bgToggleLabel = findViewById(R.id.tv_bg_img1);
        eraserSeekBar = findViewById(R.id.sb_eraser_size);
        eraserSizeText = findViewById(R.id.tv_eraser_size);
        redoButton = findViewById(R.id.tv_redo1);
        undoButton = findViewById(R.id.tv_undo1);

        mainLayout = findViewById(R.id.mainLayout);
        magicSizeText = findViewById(R.id.tv_magic_size);
        offsetLayout = findViewById(R.id.ll_offset);
        titleText = findViewById(R.id.tv_title);
        Log.e("ImageEditorActivity1", "initView");

        // The listener is only added if the observer is alive. If it is not, no canvas is ever
        // built.
        ViewTreeObserver viewTreeObserver = this.mainLayout.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            progressDialog = EditorUtils.createProgressDialog(activeActivity);
            progressDialog.setCancelable(false);

            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                public void onGlobalLayout() {
                    // Before Jelly Bean nothing is loaded and setupCanvas never runs. Only the
                    // first-run dialog check below still happens.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // Removing the listener first makes decoding and setupCanvas run only
                        // once. Later layout passes, such as the one caused by adding the canvas
                        // view, do not trigger them again.
                        mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // Measured after layout, so the value reflects the real space left by the
                        // toolbar and bars.
                        measuredHeight = mainLayout.getMeasuredHeight();
                        Log.e("TAG", "relative height view tree:==>" + measuredHeight);
                        Log.e("TAG", "isAlive baaar");
                        // The bitmap comes from a crop.png. If the intent has a "cropfile" extra,
                        // the file is read from that directory. Otherwise it is read from the
                        // app-private "imageDir". If the file is missing or is no image, the
                        // screen says so and closes, as the crop screen does.
                        if (getIntent().hasExtra("cropfile")) {
                            // The extra names a directory, and the file inside it is always called
                            // crop.png.
                            File file = new File(getIntent().getStringExtra("cropfile"), "crop.png");

                            try (FileInputStream in = new FileInputStream(file)) {
                                cropBitmap = BitmapFactory.decodeStream(in);
                                // decodeStream returns null for data that is not an image.
                                // Throwing here sends that case down the same toast-and-finish
                                // path as a missing file.
                                if (cropBitmap == null) throw new IOException("not an image");
                            } catch (IOException e) {
                                Toast.makeText(ImageEditorActivity1.this, "Could not open the image", Toast.LENGTH_SHORT).show();
                                finish();
                                // The return skips both setupCanvas and the first-run dialog
                                // check.
                                return;
                            }

                            Log.e("TAG", "bitmap height:===>" + cropBitmap.getHeight());
                            Log.e("TAG", "bitmap width:===>" + cropBitmap.getWidth());
                        } else {
                            Log.e("hasExtra cropfile", "--> else");
                            ContextWrapper cw = new ContextWrapper(getApplicationContext());
                            File path = cw.getDir("imageDir", MODE_PRIVATE);
                             File file= new File(path,"crop.png");
                            try (FileInputStream in = new FileInputStream(file)) {
                                cropBitmap = BitmapFactory.decodeStream(in);
                                if (cropBitmap == null) throw new IOException("not an image");
                            } catch (IOException e) {
                                Toast.makeText(ImageEditorActivity1.this, "Could not open the image", Toast.LENGTH_SHORT).show();
                                finish();
                                return;
                            }
                        }
                        // Reached only with a non-null cropBitmap, which setupCanvas depends on
                        // for its size math.
                        setupCanvas();
                    }

                    // First-run check: the "show_s2" key is missing only the first time, so
                    // ShowScreenDialogActivity opens once with extra s=s2 and request code 2.
                    // Writing the key before starting the dialog prevents repeats on later layout
                    // passes.
                    if (!PrefUtils.contains(ImageEditorActivity1.this, "show_s2")) {
                        PrefUtils.putString(ImageEditorActivity1.this, "show_s2", "true");
                        Intent intent = new Intent(ImageEditorActivity1.this, ShowScreenDialogActivity.class);
                        intent.putExtra("s", "s2");
                        startActivityForResult(intent, 2);
                    }
                }

            });
        }
    }

    /**
     * Builds the tabs in the order magic, eraser, repair, zoom, so positions 0 to 3 match the
     * switch cases below. Then it attaches the three seek bar listeners and restores saved values.
     * Any exception is printed and the remaining steps are skipped.
     */
    private void initViewActions() {
        try {

            //magic wand tab
            Log.e("ImageEditorActivity1", "initViewAction");
            // Assigning magicTab marks the tools as wired. onResume relies on this to avoid adding
            // a second set of tabs.
            magicTab = tabLayout.newTab();
            magicTab.setText(getResources().getString(R.string.magic));
            magicTab.setIcon(R.drawable.ic_magic);
            tabLayout.addTab(magicTab);
            // Selected before the listener is attached, so the switch does not run for it. The
            // magic mode it implies is set explicitly further down.
            magicTab.select();

            //eraser tab
            TabLayout.Tab eraserTab = tabLayout.newTab();
            eraserTab.setText(getResources().getString(R.string.Eraser));
            eraserTab.setIcon(R.drawable.ic_tab_eraser);
            tabLayout.addTab(eraserTab);

            //manual tab
            TabLayout.Tab repairTab = tabLayout.newTab();
            repairTab.setText(getResources().getString(R.string.Repair));
            repairTab.setIcon(R.drawable.ic_tab_manual);
            tabLayout.addTab(repairTab);

            //zoom tab
            TabLayout.Tab zoomTab = tabLayout.newTab();
            zoomTab.setText(getResources().getString(R.string.Zoom));
            zoomTab.setIcon(R.drawable.ic_tab_zoom);
            tabLayout.addTab(zoomTab);
            


            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                public void onTabUnselected(TabLayout.Tab tab) {

                }


                public void onTabReselected(TabLayout.Tab tab) {

                }

                @Override

                public void onTabSelected(TabLayout.Tab tab) {
                    int position = tab.getPosition();
                    // Each case sets the canvas mode and shows only the controls for that tool.
                    // Position 0 shows the magic bar, 1 and 2 show the size bar and offset row,
                    // and 3 hides both bars.
                    switch (position) {
                        case 0:

                            canvasView.setMode(EraserView.MODE_MAGIC);
                            // The threshold returns to 0 every time the magic tab is chosen, so
                            // auto erase starts from the lowest setting.
                            resetMagicThreshold();

                            seekBarText.setText(getResources().getString(R.string.Magic_Size));
                            bottomBar.setVisibility(View.GONE);
                            magicSeekBarLayout.setVisibility(View.VISIBLE);

                            offsetLayout.setVisibility(View.INVISIBLE);
                            titleText.setVisibility(View.VISIBLE);
                            titleText.setText("Auto Erase");

                            break;
                        case 1:

                            seekBarText.setText(getResources().getString(R.string.Eraser_Size));
                            bottomBar.setVisibility(View.VISIBLE);
                            magicSeekBarLayout.setVisibility(View.GONE);
                            canvasView.setMode(0);
                            offsetLayout.setVisibility(View.VISIBLE);
                            titleText.setVisibility(View.GONE);
                            Log.e("TabSelectedListener", "ERASER_SIZE --> " + PrefUtils.getIntOrDefault(getApplicationContext(), "eraser_size", 0));
                            // Loads the saved eraser size into the seek bar. setProgress does not
                            // call the listener when the value is unchanged, so the next line
                            // passes the saved value to the canvas directly.
                            resetEraserSize();
                            canvasView.setEraseOffset(PrefUtils.getInt(getApplicationContext(), "eraser_size"));
                            break;
                        case 2:
                            seekBarText.setText(getResources().getString(R.string.Eraser_Size));
                            bottomBar.setVisibility(View.VISIBLE);
                            magicSeekBarLayout.setVisibility(View.GONE);
                            canvasView.setMode(EraserView.MODE_REPAIR);
                            offsetLayout.setVisibility(View.VISIBLE);
                            titleText.setVisibility(View.GONE);
                            // Same as the eraser case, but resetEraserSize picks "repair_size"
                            // because the mode is now MODE_REPAIR.
                            resetEraserSize();
                            canvasView.setEraseOffset(PrefUtils.getInt(getApplicationContext(), "repair_size"));
                            break;

                        case 3:

                            seekBarText.setText(getResources().getString(R.string.Eraser_Size));
                            bottomBar.setVisibility(View.GONE);
                            magicSeekBarLayout.setVisibility(View.GONE);
                            // In zoom mode both seek bars are hidden, leaving only the title text.
                            canvasView.setMode(EraserView.MODE_ZOOM);
                            offsetLayout.setVisibility(View.INVISIBLE);
                            titleText.setVisibility(View.VISIBLE);
                            titleText.setText("Zoom");
                            break;
                    }
                }
            });

            offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // Shows half the progress padded to two digits. For example, progress 40 shows
                    // "20" and progress 7 shows "03".
                    offsetText.setText(String.format("%02d", progress / 2));

                    // The offset is applied only to the eraser and repair tools. In magic or zoom
                    // mode the label changes but the canvas does not.
                    if (canvasView.getMode() == 0 || EraserView.MODE_REPAIR == canvasView.getMode()) {
                        canvasView.setCircleSpace(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            eraserSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    eraserSizeText.setText(String.format("%02d", progress / 2));
                    // Every change of the size bar goes straight to the canvas, whatever the mode,
                    // with the full progress value rather than the halved label.
                    canvasView.setEraseOffset(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {


                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Saved when the drag ends, under the key of the active tool. Dragging in
                    // magic or zoom mode stores nothing.
                    if (canvasView.getMode() == 0) {
                        PrefUtils.putInt(activeActivity, "eraser_size", eraserSeekBar.getProgress());
                    } else if (canvasView.getMode() == EraserView.MODE_REPAIR) {
                        PrefUtils.putInt(activeActivity, "repair_size", eraserSeekBar.getProgress());
                    }
                }
            });

            magicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Unlike the other bars, this label is not halved: progress 7 shows "07".
                    magicSizeText.setText(String.format("%02d", magicSeekBar.getProgress()));
                    canvasView.setMagicThreshold(magicSeekBar.getProgress());
                    // Each step clears the previous magic result and applies it again with the new
                    // threshold, so dragging reruns the operation on every change.
                    canvasView.clearMagic();
                    canvasView.applyMagic();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });


            // Makes sure both size keys exist with a default of 50. That is why the 0 fallback on
            // the next line is not used after the first run.
            resetEraserSize();
            eraserSeekBar.setProgress(PrefUtils.getIntOrDefault(getApplicationContext(), "eraser_size", 0));

            // Matches the canvas to the magic tab selected above and starts its threshold at 0.
            canvasView.setMode(EraserView.MODE_MAGIC);
            resetMagicThreshold();
            // This first label is not padded (for example "25"). Later updates from the listener
            // use two digits.
            eraserSizeText.setText("" + (eraserSeekBar.getProgress() / 2));

            // The offset is restored only if it was saved before. Otherwise the seek bar keeps its
            // layout default.
            if (PrefUtils.contains(this, "eraser_offset")) {
                offsetSeekBar.setProgress(PrefUtils.getInt(this, "eraser_offset"));
            }
            Log.e("TAG", "sb_offset:==>" + (offsetSeekBar.getProgress() / 2));
            // Passed to the canvas directly, because setProgress does not call the listener when
            // the value is unchanged.
            canvasView.setCircleSpace(offsetSeekBar.getProgress());
            offsetText.setText("" + (offsetSeekBar.getProgress() / 2));
            tintSeekBar(offsetSeekBar, getResources().getColor(R.color.seekColor), Color.WHITE, Color.WHITE);
            tintSeekBar(eraserSeekBar, getResources().getColor(R.color.seekColor), Color.WHITE, Color.WHITE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a default of 50 for any missing size key, so the contains checks below hold once the
     * writes persist. It then moves the seek bar to the saved size of the current mode. For
     * example, in repair mode with "repair_size" 30 the bar goes to 30 and the listener shows
     * "15". In magic or zoom mode the bar is left as it is.
     */
    public void resetEraserSize() {
        if (!PrefUtils.contains(getApplicationContext(), "eraser_size")) {
            PrefUtils.putInt(getApplicationContext(), "eraser_size", 50);
        }

        if (!PrefUtils.contains(getApplicationContext(), "repair_size")) {
            PrefUtils.putInt(getApplicationContext(), "repair_size", 50);
        }

        if (PrefUtils.contains(ImageEditorActivity1.this, "eraser_size")
                && canvasView.getMode() == 0) {
            eraserSeekBar.setProgress(PrefUtils.getInt(ImageEditorActivity1.this, "eraser_size"));
        } else if (PrefUtils.contains(ImageEditorActivity1.this, "repair_size")
                && canvasView.getMode() == EraserView.MODE_REPAIR) {
            eraserSeekBar.setProgress(PrefUtils.getInt(ImageEditorActivity1.this, "repair_size"));
        }
        Log.e("resetCircleSize", "ERASER_SIZE --> " + PrefUtils.getIntOrDefault(getApplicationContext(), "eraser_size", 0));
        Log.e("resetCircleSize", "REPAIR_SIZE --> " + PrefUtils.getIntOrDefault(getApplicationContext(), "repair_size", 0));
    }

    public void resetMagicThreshold() {
        // Both the seek bar and the canvas are reset. setProgress(0) on a bar already at 0 does
        // not call the listener, so the canvas would otherwise keep its old threshold.
        magicSeekBar.setProgress(0);
        canvasView.setMagicThreshold(0);
    }

    private void setupCanvas() {
        this.displayDensity = getResources().getDisplayMetrics().density;
        Log.e("TAG", "bottom bar height:==>" + bottomBar.getLayoutParams().height);
        // Runs the build as a later message on the main thread, after the current global-layout
        // callback has returned.
        this.mainLayout.post(new Runnable() {
            @SuppressLint("LongLogTag")
            @Override
            public void run() {

                screenWidth = getResources().getDisplayMetrics().widthPixels;
                viewHeight = measuredHeight;

                // Height the image would have at full screen width. For example, with a 1080 px
                // screen and an 800x1200 bitmap it is 1080*1200/800 = 1620. If viewHeight is 1400,
                // the canvas height is capped at 1400.
                int fittedHeight = (ScreenSize.getScreenWidth() * cropBitmap.getHeight()) / cropBitmap.getWidth();
                if (fittedHeight <= viewHeight) {
                    EditorUtils.canvasHeight = fittedHeight;
                } else {
                    EditorUtils.canvasHeight = viewHeight;
                }

                if (cropBitmap.getWidth() > 0 || cropBitmap.getHeight() > 0) {
                    // Width that keeps the aspect ratio at the chosen height, rounded up.
                    // Continuing the example, ceil(1400*800/1200) = ceil(933.33) = 934.
                    canvasWidth = (int) Math.ceil(((float) EditorUtils.canvasHeight) * cropBitmap.getWidth() / cropBitmap.getHeight());
                } else {
                    canvasWidth = EditorUtils.canvasHeight;
                }
                // The scaled copy replaces cropBitmap. EraserView receives the image at canvas
                // size and the full view size separately.
                cropBitmap = Bitmap.createScaledBitmap(cropBitmap, canvasWidth, EditorUtils.canvasHeight, true);
                canvasView = new EraserView(ImageEditorActivity1.this, cropBitmap, canvasWidth, EditorUtils.canvasHeight, screenWidth, viewHeight);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, viewHeight);
                // The canvas view fills the layout, and its image is drawn at canvas size inside
                // it.
                params.addRule(RelativeLayout.CENTER_IN_PARENT);

                canvasView.setLayoutParams(params);
                mainLayout.addView(canvasView);
                // The canvas always starts in magic mode with the magic bar shown, matching the
                // tab that initViewActions selects first.
                canvasView.setMode(EraserView.MODE_MAGIC);
                seekBarText.setText(getResources().getString(R.string.Magic_Size));
                bottomBar.setVisibility(View.GONE);
                magicSeekBarLayout.setVisibility(View.VISIBLE);

                // Starting circle space. initViewActions, or the return branch below, replaces it
                // with the saved offset.
                canvasView.setCircleSpace(20);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // The first build wires the listeners through initViewActions. If the activity was
                // paused before layout finished, that call is skipped and the pause flag is
                // cleared instead; onResume wires them then. When returning to the editor, the
                // listeners already exist, so only the tab and offset are restored.
                if (!EditorUtils.returningToEditor) {
                    if (!paused) {
                        initViewActions();
                    } else {
                        paused = false;
                    }
                } else {
                    if (tabLayout != null && magicTab != null) {
                        magicTab.select();
                    }
                    canvasView.setCircleSpace(offsetSeekBar.getProgress());
                }
                // Both flags are cleared after every build, so the next build counts as a first
                // build again.
                EditorUtils.returningToEditor = false;
                EditorUtils.refreshPending = false;
            }
        });

    }

    public void updateRedoButton() {
        // Redo is enabled at full opacity when the canvas can redo. Otherwise it is disabled and
        // dimmed to 0.3 alpha.
        if (this.canvasView.canRedo()) {
            Log.e("TAG", "updateRedoButton if");
            this.redoButton.setEnabled(true);
            this.redoButton.setAlpha(1.0f);
            return;
        }
        Log.e("TAG", "updateRedoButton else");
        this.redoButton.setEnabled(false);
        this.redoButton.setAlpha(0.3f);
    }

    public void updateUndoButton() {
        // Same rule for undo: enabled at full opacity while the canvas has history, disabled and
        // dimmed to 0.3 otherwise.
        if (this.canvasView.canUndo()) {
            Log.e("TAG", "updateUndoButton if");
            this.undoButton.setEnabled(true);
            this.undoButton.setAlpha(1.0f);
            return;
        }
        Log.e("TAG", "updateUndoButton else");
        this.undoButton.setEnabled(false);
        this.undoButton.setAlpha(0.3f);
    }

    @Override
    public void onEditorUpdate() {
    }

    /**
     * Switches between the light and dark backdrop and gives both labels the matching icon. The
     * View argument is not read.
     */
    public void changeBackground(View view) {
        try {
            if (darkBackground) {
                Log.e("TAG", "changeBackground if:==>");
                darkBackground = false;
                mainLayout.setBackgroundResource(R.drawable.bg_light_photo);
                backgroundLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bg_light, 0, 0);
                bgToggleLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bg_light, 0, 0);
            } else {
                Log.e("TAG", "changeBackground else:==>");
                darkBackground = true;
                mainLayout.setBackgroundResource(R.drawable.bg_dark_photo);
                backgroundLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bg_dark, 0, 0);
                bgToggleLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bg_dark, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeActivity(View view) {
        Log.e("TAG", "Image Editor close:==");
        onBackPressed();
    }

    public void completeEdit(View view) {
        // The result is passed through a static field rather than the intent. BackGroundActivity
        // reads it as Share.cropBitmap.
        Share.cropBitmap = canvasView.getResult();
        // This activity is not finished, so leaving the next screen brings the editor back.
        startActivity(new Intent(ImageEditorActivity1.this, BackGroundActivity.class));
    }

    public void onClickUndo(View view) {
        Log.e("TAG", "onClickUndo");

        // After the undo, both buttons are refreshed, so redo becomes available once there is an
        // undone step.
        canvasView.undo();
        if (this.canvasView.canUndo()) {
            Log.e("TAG", "if");
            this.undoButton.setEnabled(true);
            this.undoButton.setAlpha(1.0f);
        } else {
            Log.e("TAG", "else");
            this.undoButton.setEnabled(false);
            this.undoButton.setAlpha(.3f);
        }
        updateUndoButton();
        updateRedoButton();
    }

    public void onClickRedo(View view) {
        Log.e("TAG", "onClickRedo");
        // After the redo, both buttons are refreshed, so undo is enabled again and redo is dimmed
        // when nothing is left to redo.
        canvasView.redo();
        updateUndoButton();
        updateRedoButton();
    }
}
