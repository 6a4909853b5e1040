/*
 * Lets the user place a cut-out bitmap (Share.cropBitmap, shown in eraseImage) over a background
 * and save the combined picture. A background can come from a bitmap left in Share.BG_BITMAP and
 * applied in onResume, from a camera photo loaded through Glide in loadCapturedImage, or from a
 * solid colour picked in the gradient popup. Bitmap backgrounds resize bgImage, mainLayout and
 * eraseImage so the cut-out area matches the background, while a colour resets them to fill their
 * parent. Touches on eraseImage drive one shared matrix for drag, pinch zoom and rotation. Saving
 * renders mainLayout through SaveImageTask on a worker pool and reports back through a main-thread
 * Handler, optionally after an interstitial ad.
 */
package com.bramerel.crop.myphoto.editor.image.effects.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.bramerel.crop.myphoto.editor.image.effects.R;
import com.bramerel.crop.myphoto.editor.image.effects.util.GradientView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import androidx.core.app.ActivityCompat;
import com.bramerel.crop.myphoto.editor.image.effects.MainApplication;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.bumptech.glide.BitmapTypeRequest;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.ScreenSize;
import unnamed.GallerySelection;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import unnamed.SaveImageTask;
import unnamed.Share;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Acts as both the click listener for the toolbar buttons and the touch listener for the cut-out,
 * so onClick and onTouch below are the single dispatch points for those views.
 */
public class BackGroundActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
    
    public AssetManager assets;
    /**
     * Buttons and image layers looked up in initViews; eraseImage holds the cut-out and is also
     * reassigned from the touched view in onTouch.
     */
    public ImageView bgImage, eraseImage, saveImage, backAlbumImage, colorPickerImage;
    public ImageView backgroundImage;
    /**
     * Snapshot of eraseImage, rebuilt at the end of every onTouch call.
     */
    public Bitmap drawnBitmap;
    /**
     * Final pixel size of the background area, set inside the pre-draw listeners and used for both
     * the mainLayout and eraseImage layout params.
     */
    public int imageHeight = 0;
    public int imageWidth = 0;
    /**
     * Absolute path of the camera output file: set by createImageFile, kept across recreation by
     * onSaveInstanceState and onCreate, and read by loadCapturedImage.
     */
    public String imagePath;
    public PopupWindow colorPickerPopup;
    public View popupView;
    public RelativeLayout mainLayout;
    public RelativeLayout imagesLayout;
    /**
     * Height bgImage needs to show its drawable at the full screen width with its aspect kept;
     * computed before layout and read again inside the pre-draw listener.
     */
    public int scaledHeight = 0;
    public ViewTreeObserver preDrawObserver;
    public GradientView topGradient;
    public GradientView bottomGradient;
    /**
     * matrix is the live transform of the cut-out; savedMatrix snapshots it when a gesture starts,
     * so each move rebuilds from that snapshot instead of compounding small deltas.
     */
    public Matrix matrix = new Matrix(), savedMatrix = new Matrix();
    public int touchMode = 0;
    public PointF startPoint = new PointF(), midPoint = new PointF();
    /**
     * oldDistance is the finger spacing at the last pointer-down, used as the pinch divisor; the
     * angles are in degrees as returned by getAngle.
     */
    public float oldDistance = 1f, startRotation = 0f, rotation = 0f;
    /**
     * Holds x0, x1, y0, y1 of the two pointers at the last pointer-down; it is non-null only until
     * the next down, up or pointer-up, and its presence arms rotation in the move case.
     */
    public float[] pointerCoords = null;
    /**
     * Request code for the camera activity, matched in onActivityResult; it is a separate channel
     * from the permission request codes 1 and 2, even though it shares the value 1.
     */
    public int cameraRequestCode = 1;

    /**
     * Returns true when the permissions for requestCode are already held; otherwise it starts the
     * system request and returns false, so the caller's action is dropped and the user has to tap
     * again after granting. Code 1 means storage, code 2 means camera, and any other code returns
     * false without asking.
     */
    public final boolean checkPermissions(int requestCode) {
        Share.isActionPending = false;
        if (requestCode == 1) {
            Share.isActionPending = false;
            // The storage request is made only when neither write nor read is granted; if either
            // one is granted this returns true.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
                return false;
            }
            return true;
        }
        if (requestCode == 2) {
            Share.isActionPending = false;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, requestCode);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Creates an empty .jpg in the app's external Pictures directory and records its path in
     * imagePath for the camera to fill. The name is JPEG_ plus the current date and time, an
     * underscore, and the random part that createTempFile adds, so two captures in the same second
     * still get distinct files. An IOException here is turned into a toast by the camera click
     * handler.
     */
    @SuppressLint("SimpleDateFormat")
    public final File createImageFile() throws IOException {

        File image = File.createTempFile("JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_", ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));

        imagePath = image.getAbsolutePath();
        return image;
    }

    /**
     * Stores the display size in pixels in Share.screenWidth and Share.screenHeight; the width is
     * the base of every scaledHeight computation, so this runs in onCreate before any background
     * can be applied.
     */
    public final void readScreenSize() {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        Share.screenWidth = size.x;
        Share.screenHeight = size.y;
    }

    /**
     * Looks up every view, registers this activity as click and touch listener, shows the cut-out
     * on the default backdrop, then installs two layout listeners on eraseImage. It runs only when
     * Share.isAppReady succeeds in onCreate, and the other methods rely on these fields being set.
     */
    public final void initViews() {
        assets = getAssets();
        bgImage = findViewById(R.id.iv_bg);
        eraseImage = findViewById(R.id.iv_erase_img);
        backAlbumImage = findViewById(R.id.iv_back_album_image);
        colorPickerImage = findViewById(R.id.iv_color_picker);
        backgroundImage = findViewById(R.id.iv_background);
        saveImage = findViewById(R.id.iv_save);
        mainLayout = findViewById(R.id.ll_main);
        imagesLayout = findViewById(R.id.fl_images);
        backAlbumImage.setOnClickListener(this);
        eraseImage.setOnTouchListener(this);
        colorPickerImage.setOnClickListener(this);
        backgroundImage.setOnClickListener(this);
        saveImage.setOnClickListener(this);
        // Setting the cut-out bitmap here gives the global layout listener below a drawable whose
        // bounds it can read.
        applyDefaultBackground();
        // This listener waits for the first layout so measured sizes are known, removes itself at
        // once, and so centres the cut-out exactly one time.
        eraseImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // removeGlobalOnLayoutListener is the pre-Jelly Bean name for the same removal.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    eraseImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    eraseImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // centre the drawable inside the view
                Rect imageBounds = eraseImage.getDrawable().getBounds();
                // Example: a view 1080 pixels wide holding a drawable 600 wide gives xTranslation
                // (1080 - 600) / 2 = 240; the same rule applies vertically.
                float xTranslation = (eraseImage.getMeasuredWidth() - imageBounds.width()) / 2.0f;
                float yTranslation = (eraseImage.getMeasuredHeight() - imageBounds.height()) / 2.0f;
                // Starting from the view's current image matrix keeps whatever transform the scale
                // type applied, and copying it into the shared matrix lets later touch gestures
                // build on this centred position.
                matrix.set(eraseImage.getImageMatrix());
                matrix.postTranslate(xTranslation, yTranslation);
                eraseImage.setImageMatrix(matrix);
                eraseImage.invalidate();
            }

        });
        // When a background gives the area a new size, the cut-out moves by half the change, so a
        // centred cut-out stays centred in the new area.
        eraseImage.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // oldRight > oldLeft skips the very first layout, where the old bounds are empty;
                // that case is handled by the global layout listener above.
                if (oldRight > oldLeft && (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)) {
                    // Example: the view grows from 1080 x 1080 to 1080 x 1440, so the matrix
                    // shifts by (0, 180) and the cut-out keeps its place relative to the centre.
                    matrix.postTranslate((right - left - oldRight + oldLeft) / 2.0f, (bottom - top - oldBottom + oldTop) / 2.0f);
                    eraseImage.setImageMatrix(matrix);
                }
            }
        });
    }

    /**
     * Puts the bg_light_photo drawable behind the images layout and shows Share.cropBitmap as the
     * cut-out; onClickNone restores the same backdrop.
     */
    public final void applyDefaultBackground() {
        imagesLayout.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.drawable.bg_light_photo));
        eraseImage.setImageBitmap(Share.cropBitmap);
    }

    /**
     * Writes the midpoint of the first two pointers into point, which is reused in place; the
     * event must hold at least two pointers, so it is only called on pointer-down. Example:
     * pointers at (100, 200) and (300, 400) give (200, 300).
     */
    public final void computeMidPoint(PointF point, MotionEvent event) {
        point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }

    /**
     * Reached only after a successful save, either directly or once the interstitial closes; it
     * sets Share.isImageSaved and Share.fragmentName before opening FullScreenImageActivity with a
     * slide transition.
     */
    public final void openSavedImage() {
        Share.isImageSaved = true;
        Toast.makeText(this, "Image save successfully", Toast.LENGTH_SHORT).show();
        Share.fragmentName = "MyPhotosFragment";
        Intent i = new Intent(this, FullScreenImageActivity.class);
        i.putExtra("avairy", "");
        startActivity(i);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Loads the camera photo at imagePath into bgImage and sizes the background area to it; the
     * file on disk is the only input, and if it does not exist nothing changes.
     */
    public final void loadCapturedImage(int requestCode, int resultCode, Intent data) {
        Uri takenPhotoUri = null;
        File imgFile = new File(imagePath);
        if (imgFile.exists()) {
            takenPhotoUri = Uri.fromFile(imgFile);
        }
        if (takenPhotoUri != null) {
            // Glide decodes the file as a bitmap with disk and memory caching both turned off, so
            // every call reads the file afresh, and asks for a 300 x 300 target size.
            BitmapTypeRequest<Uri> requestBuilder = Glide.with(this).load(takenPhotoUri).asBitmap();
            requestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE);
            requestBuilder.skipMemoryCache(true);
            requestBuilder.override(300, 300);
            requestBuilder.into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap loadedImage, GlideAnimation<? super Bitmap> transition) {
                    bgImage.invalidate();
                    bgImage.setImageBitmap(null);
                    bgImage.setImageBitmap(loadedImage);
                    // Landscape or square photos take this branch and keep their aspect; portrait
                    // photos fall through to FIT_XY below.
                    if (loadedImage.getHeight() <= loadedImage.getWidth()) {
                        // scaledHeight keeps the drawable's aspect at full screen width. Example:
                        // screen width 1080 and a 300 x 200 drawable give ceil(1080 * 200 / 300) =
                        // 720.
                        scaledHeight = (int) Math.ceil((((float) Share.screenWidth) * ((float) bgImage.getDrawable().getIntrinsicHeight())) / ((float) bgImage.getDrawable().getIntrinsicWidth()));
                        bgImage.getLayoutParams().height = scaledHeight;
                        Log.e("finalHeight else", scaledHeight + "");
                        preDrawObserver = bgImage.getViewTreeObserver();
                        // The pre-draw listener runs once the new height has been measured and
                        // removes itself first, so it fires once per background change.
                        preDrawObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            public boolean onPreDraw() {
                                bgImage.getViewTreeObserver().removeOnPreDrawListener(this);
                                imageHeight = bgImage.getMeasuredHeight();
                                imageWidth = bgImage.getMeasuredWidth();
                                // If the height exceeds the measured width, the width is
                                // recomputed from the measured height to keep the aspect. Example:
                                // measured height 1500 and a 200 x 300 drawable give ceil(1500 *
                                // 200 / 300) = 1000.
                                if (scaledHeight > imageWidth) {
                                    Log.e("Image", "Taller");
                                    imageWidth = (int) Math.ceil(((float) imageHeight) * ((float) bgImage.getDrawable().getIntrinsicWidth()) / ((float) bgImage.getDrawable().getIntrinsicHeight()));
                                }
                                bgImage.getLayoutParams().width = imageWidth;
                                Log.e("finalHeight", imageHeight + "");
                                Log.e("imgFinalWidth", imageWidth + "");
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
                                // mainLayout and eraseImage are both given the background's
                                // final size.
                                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                mainLayout.setLayoutParams(layoutParams);
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
                                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                                eraseImage.setLayoutParams(params);
                                // Returning true lets the current frame draw; the new layout
                                // params take effect on the following layout pass.
                                return true;
                            }
                        });
                        return;
                    }
                    // Portrait photos are stretched to the view bounds with FIT_XY, and the area
                    // height is scaledHeight itself. Example: width 1080 and a 200 x 300 drawable
                    // give ceil(1080 * 300 / 200) = 1620.
                    bgImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    scaledHeight = (int) Math.ceil((((float) Share.screenWidth) * ((float) bgImage.getDrawable().getIntrinsicHeight())) / ((float) bgImage.getDrawable().getIntrinsicWidth()));
                    bgImage.getLayoutParams().height = scaledHeight;
                    Log.e("finalHeight if", scaledHeight + "");
                    preDrawObserver = bgImage.getViewTreeObserver();
                    preDrawObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        public boolean onPreDraw() {
                            bgImage.getViewTreeObserver().removeOnPreDrawListener(this);
                            imageHeight = scaledHeight;
                            imageWidth = bgImage.getMeasuredWidth();
                            Log.e("finalHeight", imageHeight + "");
                            Log.e("imgFinalWidth", imageWidth + "");
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            mainLayout.setLayoutParams(layoutParams);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
                            params.addRule(RelativeLayout.CENTER_IN_PARENT);
                            eraseImage.setLayoutParams(params);
                            return true;
                        }
                    });
                }

            });
        }
    }

    /**
     * Angle in degrees, from -180 to 180, of the line from the second pointer to the first.
     * Example: first at (200, 100) and second at (100, 100) give atan2(0, 100) = 0; first at (100,
     * 200) and second at (100, 100) give 90.
     */
    public final float getAngle(MotionEvent event) {
        double delta_x = event.getX(0) - event.getX(1);
        double delta_y = event.getY(0) - event.getY(1);
        return (float) Math.toDegrees(Math.atan2(delta_y, delta_x));
    }

    /**
     * Saves mainLayout through SaveImageTask on a new pool sized to twice the core count, shut down
     * once the task is handed to it, and shows a non-cancellable progress dialog until the handler
     * replies. Nothing happens if storage permission is not yet granted.
     */
    public final void saveBackground() {
        // When permission is missing the request starts and this returns at once; saveImage,
        // disabled by onClick, stays disabled until onResume re-enables it.
        if (checkPermissions(1)) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
            ThreadPoolExecutor pool = new ThreadPoolExecutor(NUMBER_OF_CORES * 2, NUMBER_OF_CORES * 2, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue());
            // The Handler is bound to the calling thread's looper, the main thread here, so
            // handleMessage can touch views and dialogs; SaveImageTask receives this activity,
            // mainLayout to render and the value 0.
            pool.execute(new SaveImageTask(BackGroundActivity.this, mainLayout, 0, new Handler(Looper.myLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Only what 0 with obj "Success" moves on. Any other reply dismisses the dialog
                    // and lets save be tapped again. If the interstitial is shown, opening the
                    // saved image waits until the ad is closed.
                    if (msg.what == 0 && msg.obj.equals("Success")) {
                        // showInterstitialAd returning false means no ad is shown, so the saved
                        // image opens at once.
                        if (!MainApplication.getInstance().showInterstitialAd()) {
                            BackGroundActivity.this.openSavedImage();
                        } else {
                            Share.isActionPending = false;
                            // continue to the saved image once the ad is closed
                            MainApplication.getInstance().interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();
                                    // After the ad closes, the shared ad object and request are
                                    // cleared and a fresh ad is requested before openSavedImage
                                    // leaves this screen, so a later save has a new ad loading.
                                    Share.isAdLoaded = false;
                                    MainApplication.getInstance().interstitialAd.setAdListener(null);
                                    MainApplication.getInstance().interstitialAd = null;
                                    MainApplication.getInstance().adRequest = null;
                                    MainApplication.getInstance().loadInterstitialAd();
                                    BackGroundActivity.this.openSavedImage();
                                }

                                @Override
                                public void onAdFailedToLoad(int errorCode) {
                                    super.onAdFailedToLoad(errorCode);
                                }

                                @Override
                                public void onAdLoaded() {
                                    super.onAdLoaded();
                                    // Records in shared state that the ad is ready.
                                    Share.isAdLoaded = true;
                                }
                            });
                        }
                    } else {
                        // A failed save keeps the user on this screen with the save button usable
                        // again.
                        saveImage.setEnabled(true);
                    }
                    // The progress dialog closes on every reply, success or not.
                    progressDialog.dismiss();
                    return true;
                }
            })));
            // The pool ends its threads once the save has run.
            pool.shutdown();
        }
    }

    /**
     * Shows a camera-or-gallery chooser. The camera choice creates a file and starts the capture
     * activity, whose result returns through onActivityResult; the gallery choice opens
     * PhotoPickupActivity with Share.isPickingBackground set, a flag onResume clears.
     */
    public final void showImageSourceDialog() {
        Share.isActionPending = false;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dlg_camera_gallery);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // The dialog is 90% of the screen width and wraps its content height.
        double d = ScreenSize.getScreenWidth();
        // Example: a 1080-pixel-wide screen gives a dialog 972 pixels wide.
        window.setLayout((int) (d * 0.9d), WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.findViewById(R.id.tv_camera).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Share.isActionPending = false;
                // The camera choice closes the dialog before the permission check, so after a
                // denial the user must reopen it; the gallery choice below closes it only once
                // storage is granted.
                dialog.dismiss();
                if (checkPermissions(2)) {
                    Share.isActionPending = false;
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                    } catch (IOException e) {
                        Toast.makeText(BackGroundActivity.this, "Could not create the image file", Toast.LENGTH_SHORT).show();
                    }
                    if (photoFile != null) {
                        // FileProvider turns the file into a content URI under this authority so
                        // the camera app can write the photo; the authority has to match a
                        // provider declared for the app.
                        Uri photoURI = FileProvider.getUriForFile(BackGroundActivity.this, "com.bramerel.crop.myphoto.editor.image.effects.provider", photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        startActivityForResult(takePictureIntent, cameraRequestCode);
                        Log.e("mTag", "onClick: Camera Open");
                    }
                }
            }
        });
        dialog.findViewById(R.id.tv_gallery).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Share.isActionPending = false;
                if (checkPermissions(1)) {
                    Share.isActionPending = false;
                    dialog.dismiss();
                    Share.isPickingBackground = true;
                    Intent intent = new Intent(BackGroundActivity.this, PhotoPickupActivity.class);
                    intent.putExtra("GallerySelectionKey", GallerySelection.Image);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Builds a new popup with two linked gradient views on every call, shows it above the colour
     * button, and wires both gradients so a picked colour replaces the background. Any exception
     * is caught and printed, so a failure here never reaches onClick.
     */
    public final void showColorPicker() {
        int x_offset;
        int y_offset;
        try {
            Share.isActionPending = false;
            colorPickerPopup = new PopupWindow(this);
            LayoutInflater inflater = getLayoutInflater();
            popupView = inflater.inflate(R.layout.popup_color_picker, null, false);
            colorPickerPopup.setContentView(popupView);
            colorPickerPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            colorPickerPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            colorPickerPopup.setFocusable(true);
            colorPickerPopup.setAnimationStyle(R.style.PopupWindowAnimation);
            colorPickerPopup.setBackgroundDrawable(new BitmapDrawable());
            if (!colorPickerPopup.isShowing()) {
                Log.e("TAG", "getDPI : " + ScreenSize.getDPI());
                // Before the popup is shown its view has no layout, so getWidth and getHeight
                // return 0 and the offsets depend on colorPickerImage alone. Example: a 120 x 120
                // button on an XXHDPI screen gives x_offset -60 and y_offset (int)(120 / 1.6) =
                // 75, so showAsDropDown gets a vertical offset of -750.
                x_offset = (popupView.getWidth() - colorPickerImage.getWidth()) / 2;
                // vertical offset depends on the screen density bucket
                y_offset = popupView.getHeight() + ((int) (((double) colorPickerImage.getHeight()) / 1.7d));
                if (ScreenSize.getDPI().equals("XXHDPI")) {
                    y_offset = popupView.getHeight() + ((int) (((double) colorPickerImage.getHeight()) / 1.6d));
                } else if (ScreenSize.getDPI().equals("XHDPI")) {
                    y_offset = popupView.getHeight() + ((int) (((double) colorPickerImage.getHeight()) / 1.8d));
                } else if (ScreenSize.getDPI().equals("HDPI")) {
                    y_offset = popupView.getHeight() + ((int) (((double) colorPickerImage.getHeight()) / 1.9d));
                } else if (ScreenSize.getDPI().equals("MDPI")) {
                    y_offset = popupView.getHeight() + ((int) (((double) colorPickerImage.getHeight()) / 1.87d));
                }

                colorPickerPopup.showAsDropDown(colorPickerImage, x_offset, -(y_offset * 10));
            } else {
                Share.isActionPending = false;
                colorPickerPopup.dismiss();
            }
            topGradient = popupView.findViewById(R.id.top);
            bottomGradient = popupView.findViewById(R.id.bottom);
            // Links the top gradient to the bottom one; both then report colours through identical
            // handlers below.
            topGradient.setBrightnessGradientView(bottomGradient);
            topGradient.setOnColorChangedListener(new GradientView.OnColorChangedListener() {
                @Override
                public void onColorChanged(GradientView topGradient, int color) {
                    // A colour drops any stored background bitmap and the backdrop drawable,
                    // paints bgImage with the colour, and resets mainLayout, bgImage and
                    // eraseImage to fill their parent, undoing the fixed size a bitmap background
                    // set.
                    Share.isActionPending = false;
                    Share.BG_BITMAP = null;
                    bgImage.invalidate();
                    bgImage.setImageBitmap(null);
                    bgImage.setBackgroundColor(color);
                    imagesLayout.setBackgroundDrawable(null);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    mainLayout.setLayoutParams(params);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    bgImage.setLayoutParams(layoutParams);
                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    params1.addRule(RelativeLayout.CENTER_IN_PARENT);
                    eraseImage.setLayoutParams(params1);
                }

            });
            // The bottom gradient applies exactly the same reset as the top one, so a change in
            // either view recolours the background.
            bottomGradient.setOnColorChangedListener(new GradientView.OnColorChangedListener() {
                @Override
                public void onColorChanged(GradientView bottomGradient, int color) {
                    Share.isActionPending = false;
                    Share.BG_BITMAP = null;
                    bgImage.invalidate();
                    bgImage.setImageBitmap(null);
                    bgImage.setBackgroundColor(color);
                    imagesLayout.setBackgroundDrawable(null);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    mainLayout.setLayoutParams(params);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    bgImage.setLayoutParams(layoutParams);
                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    params1.addRule(RelativeLayout.CENTER_IN_PARENT);
                    eraseImage.setLayoutParams(params1);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Euclidean distance between the first two pointers. Example: (0, 0) and (30, 40) give 50.
     * onTouch treats 10 pixels or less as too close to start or update a pinch.
     */
    public final float getSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((x * x) + (y * y));
    }

    /**
     * Takes a View so it can serve as a click handler; it opens MyPhotosActivity with the forward
     * slide transition.
     */
    public void myphotoActivity(View view) {
        startActivity(new Intent(this, MyPhotosActivity.class));
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Only a successful camera result with a known file path loads a new background; any other
     * result just clears the pending flag.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("TAG", "onActivityResult");
        Share.isActionPending = false;
        // imagePath outlives a recreation through the saved instance state; the null check guards
        // against a result with no camera file behind it.
        if (requestCode == cameraRequestCode && resultCode == RESULT_OK && imagePath != null) {
            Share.isActionPending = false;
            loadCapturedImage(requestCode, resultCode, data);
        }
    }

    /**
     * Clears the shared background bitmap so onResume will not reapply it, then closes with the
     * reverse slide; the back button in onClick takes the same path. finish does the closing
     * instead of super.
     */
    public void onBackPressed() {
        Share.BG_BITMAP = null;
        bgImage.setBackgroundColor(Color.TRANSPARENT);
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
        finish();
    }

    /**
     * Dispatches by comparing v with the stored views, and ignores any view not listed. Save
     * disables its button before starting so repeated taps cannot start a second save.
     */
    public void onClick(View v) {
        if (v == backAlbumImage) {
            onBackPressed();
        } else if (v == saveImage) {
            saveImage.setEnabled(false);
            saveBackground();
        } else if (v == backgroundImage) {
            System.gc();
            Runtime.getRuntime().gc();
            Share.isActionPending = false;
            startActivity(new Intent(this, BgSelectActivity.class));
        } else if (v == colorPickerImage) {
            Share.isActionPending = false;
            showColorPicker();
        }
    }

    /**
     * Takes a View so it can serve as a click handler; it opens the camera-or-gallery chooser.
     */
    public void onClickBGCamera(View view) {
        Share.isActionPending = false;
        showImageSourceDialog();
    }

    /**
     * Removes any bitmap and colour from bgImage and restores the default backdrop; unlike a
     * colour pick it leaves the layout sizes and Share.BG_BITMAP untouched.
     */
    public void onClickNone(View view) {
        bgImage.setImageBitmap(null);
        bgImage.setBackgroundColor(Color.TRANSPARENT);
        imagesLayout.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.drawable.bg_light_photo));
    }

    /**
     * imagePath is restored first so a camera result delivered after recreation finds its file,
     * and readScreenSize runs before initViews because all later sizing depends on
     * Share.screenWidth. If Share.isAppReady fails the views stay unbound.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            imagePath = savedInstanceState.getString("imagePath");
        }
        setContentView(R.layout.activity_back_ground);
        FirebaseAnalytics.getInstance(this);
        readScreenSize();
        if (Share.isAppReady(this)) {
            initViews();
        }
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Clearing Share.BG_BITMAP on pause means onResume only applies a bitmap that was stored while
     * this screen was paused.
     */
    public void onPause() {
        super.onPause();
        Share.BG_BITMAP = null;
    }

    /**
     * Keeps the camera's file path, so a photo taken while the system recreated this screen still
     * reaches onActivityResult.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imagePath", imagePath);
    }

    /**
     * Handles replies for code 1 (storage) and code 2 (camera). When every permission is granted
     * nothing more happens and the user repeats the action. A denied permission that can still
     * show a rationale is requested again; one denied for good leads to a dialog offering the
     * app's settings page.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Share.isActionPending = false;
        // An empty permissions array means the request was interrupted, so no decision is made.
        if (permissions.length == 0) {
            return;
        }
        // an empty result array counts as granted
        boolean all_granted = grantResults.length == 0;
        // all_granted becomes true only when the loop reaches the end without a denial. Example:
        // [GRANTED, DENIED] breaks at index 1 and leaves all_granted false.
        if (grantResults.length > 0) {
            Share.isActionPending = false;
            int length = grantResults.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    all_granted = true;
                    break;
                } else if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    break;
                } else {
                    i++;
                }
            }
        }
        if (!all_granted) {
            Share.isActionPending = false;
            boolean is_denied = false;
            // The whole request is repeated once for each permission that may show a rationale; a
            // permission that is neither rationale-eligible nor granted counts as denied for good.
            for (String arg : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, arg)) {
                    Log.e("denied", arg);
                    Share.isActionPending = false;
                    if (requestCode == 1) {
                        Share.isActionPending = false;
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    } else if (requestCode == 2) {
                        Share.isActionPending = false;
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
                    }
                } else {
                    Share.isActionPending = false;
                    if (ContextCompat.checkSelfPermission(this, arg) == PackageManager.PERMISSION_GRANTED) {
                        Log.e("allowed", arg);
                    } else {
                        Log.e("set to never ask again", arg);
                        is_denied = true;
                    }
                }
            }
            // The dialog cannot be cancelled; Ok opens this app's details page in the system
            // settings as a new task.
            if (is_denied) {
                Share.isActionPending = false;
                if (requestCode == 1) {
                    Share.isActionPending = false;
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle("Permissions Required");
                    alertDialogBuilder.setMessage("Please allow permission for storage ");
                    alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Share.isActionPending = false;
                        }
                    });
                    alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Share.isActionPending = false;
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", BackGroundActivity.this.getPackageName(), null));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            BackGroundActivity.this.startActivity(intent);
                        }
                    });
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.create().show();
                } else if (requestCode != 2) {
                } else {
                    Share.isActionPending = false;
                    AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(this);
                    alertDialogBuilder2.setTitle("Permissions Required");
                    alertDialogBuilder2.setMessage("Please allow permission for camera ");
                    alertDialogBuilder2.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Share.isActionPending = false;
                        }
                    });
                    alertDialogBuilder2.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Share.isActionPending = false;
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", BackGroundActivity.this.getPackageName(), null));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            BackGroundActivity.this.startActivity(intent);
                        }
                    });
                    alertDialogBuilder2.setCancelable(false);
                    alertDialogBuilder2.create().show();
                }
            }
        }
    }

    public void onResume() {
        super.onResume();
        // The save button is disabled on click (onClick). Re-enabling it here lets a second save
        // happen after the activity comes back to the foreground; a failed save re-enables it at
        // once.
        saveImage.setEnabled(true);
        // Requests an interstitial whenever none is loaded, so saveBackground has one to show.
        if (!MainApplication.getInstance().isAdLoaded()) {
            MainApplication.getInstance().loadInterstitialAd();
        }
        // Coming back here ends any gallery pick, so the flag is cleared on every resume.
        Share.isPickingBackground = false;
        // A stored bitmap becomes the background; sizing mirrors loadCapturedImage, with landscape
        // or square bitmaps in the first branch and portrait ones stretched with FIT_XY.
        if (Share.BG_BITMAP != null) {
            Log.e("onResume", "onResume: bitmap not null ");
            bgImage.invalidate();
            bgImage.setImageBitmap(null);
            bgImage.setBackgroundColor(Color.TRANSPARENT);
            bgImage.setImageBitmap(Share.BG_BITMAP);
            // The default backdrop is removed so only the bitmap shows behind the cut-out.
            imagesLayout.setBackgroundDrawable(null);
            if (Share.BG_BITMAP.getHeight() <= Share.BG_BITMAP.getWidth()) {
                scaledHeight = (int) Math.ceil((((float) Share.screenWidth) * ((float) bgImage.getDrawable().getIntrinsicHeight())) / ((float) bgImage.getDrawable().getIntrinsicWidth()));
                bgImage.getLayoutParams().height = scaledHeight;
                Log.e("finalHeight else", scaledHeight + "");
                preDrawObserver = bgImage.getViewTreeObserver();
                preDrawObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    public boolean onPreDraw() {
                        bgImage.getViewTreeObserver().removeOnPreDrawListener(this);
                        imageHeight = bgImage.getMeasuredHeight();
                        imageWidth = bgImage.getMeasuredWidth();
                        if (scaledHeight > imageWidth) {
                            Log.e("Image", "Taller");
                            imageWidth = (int) Math.ceil(((float) imageHeight) * ((float) bgImage.getDrawable().getIntrinsicWidth()) / ((float) bgImage.getDrawable().getIntrinsicHeight()));
                        }
                        bgImage.getLayoutParams().width = imageWidth;
                        Log.e("finalHeight", imageHeight + "");
                        Log.e("imgFinalWidth", imageWidth + "");
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        mainLayout.setLayoutParams(layoutParams);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        eraseImage.setLayoutParams(params);
                        return true;
                    }
                });
                return;
            }
            Log.e("Share.BG_BITMAP", "onResume: height,width" + Share.BG_BITMAP.getHeight() + ":" + Share.BG_BITMAP.getWidth());
            bgImage.setScaleType(ImageView.ScaleType.FIT_XY);
            Log.e("onResume value", "onResume: height" + Share.screenWidth);
            // Example: width 1080 and a 720 x 1280 bitmap give scaledHeight ceil(1080 * 1280 /
            // 720) = 1920, which becomes the area height.
            scaledHeight = (int) Math.ceil((((float) Share.screenWidth) * ((float) bgImage.getDrawable().getIntrinsicHeight())) / ((float) bgImage.getDrawable().getIntrinsicWidth()));
            bgImage.getLayoutParams().height = scaledHeight;
            Log.e("finalHeight if", scaledHeight + "");
            preDrawObserver = bgImage.getViewTreeObserver();
            preDrawObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                public boolean onPreDraw() {
                    bgImage.getViewTreeObserver().removeOnPreDrawListener(this);
                    imageHeight = scaledHeight;
                    imageWidth = bgImage.getMeasuredWidth();
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    mainLayout.setLayoutParams(layoutParams);
                    RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
                    layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
                    eraseImage.setLayoutParams(layoutParams1);
                    return true;
                }
            });
            return;
        }
        Log.e("elllllsssss", "");
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Applies the gesture to the shared matrix, pushes it to eraseImage, then redraws eraseImage
     * into a new drawnBitmap on every event, even one that changes nothing. Returning true claims
     * the whole gesture so move and pointer events keep arriving.
     */
    public boolean onTouch(View v, MotionEvent event) {
        float distance;
        // This rebinds the field to whichever view delivered the touch. Only eraseImage registers
        // this listener (initViews).
        eraseImage = (ImageView) v;
        // Mode 1 is drag, mode 2 is pinch, and 0 is idle.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Each move resets to this snapshot and adds the full offset from startPoint, so a
                // drag does not build up error from many small steps.
                savedMatrix.set(matrix);
                startPoint.set(event.getX(), event.getY());

                touchMode = 1;
                pointerCoords = null;
                break;
            case MotionEvent.ACTION_UP:

                touchMode = 0;
                pointerCoords = null;
                break;
            case MotionEvent.ACTION_MOVE:

                if (touchMode == 1) {
                    matrix.set(savedMatrix);
                    // Example: down at (100, 100) and a move to (130, 80) translate by (30, -20)
                    // from the snapshot.
                    matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                } else if (touchMode == 2) {
                    float newDistance = getSpacing(event);

                    // The scale is the current spacing over the spacing at pointer-down, about the
                    // midpoint fixed then. Example: 200 at pointer-down and 300 now give 1.5.
                    if (newDistance > 10.0f) {
                        matrix.set(savedMatrix);

                        matrix.postScale(newDistance / oldDistance, newDistance / oldDistance, midPoint.x, midPoint.y);
                    }
                    // Since && binds tighter than ||, rotation runs with two pointers after a
                    // pointer-down, or with any three pointers even when pointerCoords is null.
                    if (pointerCoords != null && event.getPointerCount() == 2 || event.getPointerCount() == 3) {
                        rotation = getAngle(event);

                        // r is the angle change since the second finger went down, applied after
                        // the scale around the transformed view centre; getWidth() / 2 and
                        // getHeight() / 2 are integer divisions, so odd sizes drop half a pixel.
                        float r = rotation - startRotation;
                        float[] values = new float[9];
                        matrix.getValues(values);
                        float tx = values[2];
                        float ty = values[5];
                        // pivot is the view centre carried through the current zoom and rotation
                        float xc = values[0] * (eraseImage.getWidth() / 2) + values[1] * (eraseImage.getHeight() / 2);
                        float yc = values[3] * (eraseImage.getWidth() / 2) + values[4] * (eraseImage.getHeight() / 2);

                        matrix.postRotate(r, tx + xc, ty + yc);
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            // Cancel and outside events keep the current mode; only up and pointer-up reset it.
            default:
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                distance = getSpacing(event);

                // oldDistance is set even when pinch mode is not entered, which keeps the move case's
                // ratio based on the latest pointer-down.
                oldDistance = distance;
                // A second finger 10 pixels or less from the first does not start a pinch, so drag
                // mode stays.
                if (distance > 10.0f) {
                    savedMatrix.set(matrix);

                    computeMidPoint(midPoint, event);

                    touchMode = 2;
                }
                // Recording the two pointers arms rotation, and startRotation is the baseline
                // angle that move events subtract.
                pointerCoords = new float[4];

                pointerCoords[0] = event.getX(0);
                pointerCoords[1] = event.getX(1);
                pointerCoords[2] = event.getY(0);
                pointerCoords[3] = event.getY(1);

                startRotation = getAngle(event);

                break;
            case MotionEvent.ACTION_POINTER_UP:

                // Lifting any finger of a multi-touch ends the gesture entirely; the remaining
                // finger moves nothing until a new down.
                touchMode = 0;
                pointerCoords = null;
                break;
        }
        eraseImage.setImageMatrix(matrix);

        // RGB_565 stores no alpha, so transparent parts of the cut-out come out black in
        // drawnBitmap.
        drawnBitmap = Bitmap.createBitmap(eraseImage.getWidth(), eraseImage.getHeight(), Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(drawnBitmap);
        eraseImage.draw(canvas);
        return true;
    }
}
