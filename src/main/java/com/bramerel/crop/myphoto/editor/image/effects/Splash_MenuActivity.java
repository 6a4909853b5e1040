/*
 * Serves as the app's home menu. It binds the menu tiles, sends each tap to a picker, a camera
 * capture, the saved photos screen, a more-apps screen or a share chooser, and asks for storage or
 * camera permission first where a branch needs it. A clickEnabled flag lets one menu action start
 * at a time; onResume turns it back on, and cancel or failure paths turn it on earlier. A camera
 * capture writes to a file from createImageFile, whose path is kept in photoPath, read back in
 * onActivityResult, and handed to the crop screen through AppGlobals. A launch counter kept in
 * preferences decides whether back shows a one-time rating dialog or the exit dialog, and onResume
 * changes which tiles show based on AppGlobals.isAdAvailable.
 */
package com.bramerel.crop.myphoto.editor.image.effects;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.hsalf.smilerating.SmileRating;
import com.bramerel.crop.myphoto.editor.image.effects.activity.CropImageActivity;
import com.example.app.appcenter.MoreAppsActivity;
import com.bramerel.crop.myphoto.editor.image.effects.activity.MyPhotosActivity;
import com.bramerel.crop.myphoto.editor.image.effects.activity.PhotoPickupActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import androidx.core.app.ActivityCompat;
import unnamed.AppGlobals;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import unnamed.FeedbackHelper;
import unnamed.GallerySelection;
import unnamed.NetworkUtils;
import unnamed.PrefUtils;
import unnamed.ScreenSize;

public class Splash_MenuActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = Splash_MenuActivity.class.getSimpleName();
    public static String[] developerLinks = {"https://play.google.com/store/apps/developer?id=Example+Developer"};
    /**
     * Absolute path of the latest file made by createImageFile, and null until the camera option
     * has made one; onActivityResult reads it after a capture.
     */
    public String photoPath;
    /**
     * Set to this in onCreate and used as the Context for preferences, toasts and the feedback
     * helper, so it is null before onCreate runs.
     */
    public Splash_MenuActivity activity;
    ArrayList<String> list = new ArrayList<>();
    public ConstraintLayout photosMenu, cameraMenu;
    public RelativeLayout myPhotosMenu, favouriteMenu, shareMenu;
    public LinearLayout adsView;
    public FrameLayout adPlaceholder, nativeAdContainer;
    public ImageView logo;
    public ImageView moreAppsImage, photoImage, galleryImage, cameraImage;
    /**
     * Launch count read and incremented in onCreate and held at no more than 5 in memory;
     * onBackPressed compares it with 5.
     */
    public int launchCount = 0;
    /**
     * Request code sent with the camera intent and matched again in onActivityResult.
     */
    public int captureRequestCode = 1;
    /**
     * clickEnabled gates onClick so one menu action runs until something sets it true again;
     * rateDialogEnabled lets the rating dialog show at most once per instance of this activity.
     */
    public boolean clickEnabled = true, rateDialogEnabled = true;


    /**
     * Returns true when the permissions for the given code are already held. Otherwise it starts a
     * request that uses the same code as its requestCode and returns false, so the caller does
     * nothing now and the answer arrives in onRequestPermissionsResult. Code 1 means storage, code
     * 2 means camera, and any other code returns false without a request. For code 1, storage
     * counts as held when either the write or the read permission is granted.
     */
    public final boolean checkPermission(int check) {
        AppGlobals.isBusy = false;
        if (check == 1) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, check);
                return false;
            }
            return true;
        } else if (check == 2) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, check);
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Passes the image to CropImageActivity through the shared AppGlobals.selectedImageUri field
     * rather than an intent extra, so the crop screen has to read that field; a null uri starts
     * nothing.
     */
    public final void startCropActivity(Uri uri) {
        if (uri != null) {
            AppGlobals.selectedImageUri = null;
            AppGlobals.selectedImageUri = uri;
            Intent intent = new Intent(Splash_MenuActivity.this, CropImageActivity.class);
            startActivity(intent);
        }
    }


    /**
     * Makes a new empty JPEG file in the app's external Pictures directory and stores its path in
     * photoPath as a side effect. The prefix has the form JPEG_<yyyyMMdd>_<HHmmss>_, and
     * createTempFile adds a unique part before .jpg, so two captures in the same second still get
     * separate files.
     */
    @SuppressLint("SimpleDateFormat")
    public final File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // If getExternalFilesDir returns null, createTempFile falls back to the default temporary
        // directory. An IOException reaches the caller, and the camera handler below reports it.
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        // Remember the path so the captured photo can be opened in onActivityResult
        photoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Shows the custom exit dialog centered at 90% of the screen width. No only closes it. Yes
     * clears AppGlobals.exitFlag and closes the app only when listener is the empty string; any
     * other value just closes the dialog. listener must not be null, since equals is called on it.
     */
    public static void showExitDialog(final Activity activity, final String listener) {
        AppGlobals.isBusy = false;
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.choose_category_alert1);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button btn_no = dialog.findViewById(R.id.btn_no);
        Button btn_yes = dialog.findViewById(R.id.btn_yes);
        FrameLayout fl_add = dialog.findViewById(R.id.fl_add);

        AppGlobals.isAdAvailable(activity);

        fl_add.setVisibility(View.GONE);


        btn_no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppGlobals.isBusy = false;
                dialog.dismiss();
            }
        });
        btn_yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppGlobals.isBusy = false;
                AppGlobals.exitFlag = false;
                dialog.dismiss();

                if (listener.equals("")) {
                    // finish closes this screen, finishAffinity also finishes the activities below
                    // it in the same task, and from Lollipop on finishAndRemoveTask also removes
                    // the task from the recents list.
                    activity.finish();
                    activity.finishAffinity();
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        activity.finishAndRemoveTask();
                    }
                }
            }
        });
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        double screenWidth = ScreenSize.getScreenWidth();
        // The width is cast down to whole pixels, so a 1080-pixel-wide screen gives a 972-pixel
        // dialog, and its height follows the content.
        window.setLayout((int) (screenWidth * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
        if (!dialog.isShowing())
            dialog.show();
    }


    /**
     * Called from onDestroy. It removes every child view from the four menu containers and drops
     * the logo drawable, then asks the runtime to collect garbage. It needs initViews to have run,
     * since it uses those fields directly, and it leaves shareMenu as it is.
     */
    public void releaseMemory() {
        photosMenu.invalidate();
        photosMenu.removeAllViews();

        cameraMenu.invalidate();
        cameraMenu.removeAllViews();

        myPhotosMenu.invalidate();
        myPhotosMenu.removeAllViews();

        favouriteMenu.invalidate();
        favouriteMenu.removeAllViews();

        logo.invalidate();
        logo.setImageDrawable(null);
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Binds every view field from activity_menu_splash and makes this activity the click listener
     * of the five menu tiles. It must run after setContentView, and onResume and releaseMemory
     * depend on these fields being set.
     */
    public final void initViews() {
        adPlaceholder = findViewById(R.id.fl_adplaceholder);
        nativeAdContainer = findViewById(R.id.fl_native);
        photosMenu = findViewById(R.id.menu_photos);
        cameraMenu = findViewById(R.id.menu_camera);
        myPhotosMenu = findViewById(R.id.menu_my_photos);
        favouriteMenu = findViewById(R.id.menu_favourite);
        shareMenu = findViewById(R.id.menu_share);
        adsView = findViewById(R.id.ll_ads_view);
        logo = findViewById(R.id.iv_logo);
        moreAppsImage = findViewById(R.id.img_more_apps);
        cameraImage = findViewById(R.id.img_camera);
        galleryImage = findViewById(R.id.img_gallery);
        photoImage = findViewById(R.id.img_photo);

        photosMenu.setOnClickListener(this);
        cameraMenu.setOnClickListener(this);
        myPhotosMenu.setOnClickListener(this);
        favouriteMenu.setOnClickListener(this);
        shareMenu.setOnClickListener(this);
    }

    /**
     * Closes the rating dialog and records in preferences that a rating was given, so
     * onBackPressed does not offer the dialog again. It then opens this package's store listing
     * through the market scheme, and falls back to the web listing when no app handles that
     * scheme.
     */
    public final void rateApp(Dialog d) {
        d.dismiss();
        AppGlobals.isBusy = false;
        PrefUtils.putBoolean(activity, "com.be.closer.family.location.tracker.gps.IsGiveRate", true);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Shows a rating dialog that back and outside touches cannot close. The only ways out are the
     * exit button, which sets AppGlobals.exitFlag, or choosing a face, and each of faces 0 to 4
     * stores the rated flag before leaving.
     */
    public void showRatingDialog() {
        AppGlobals.isBusy = false;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.rating_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        final SmileRating smileRating = dialog.findViewById(R.id.smile_rating);
        Button btnyes = dialog.findViewById(R.id.btn_yes_exit);
        btnyes.setVisibility(View.VISIBLE);

        btnyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppGlobals.isBusy = false;
                dialog.dismiss();
                AppGlobals.exitFlag = true;
            }
        });


        smileRating.setOnSmileySelectionListener(new SmileRating.OnSmileySelectionListener() {
            @Override
            public void onSmileySelected(int smiley, boolean reselected) {

                AppGlobals.isBusy = false;

                // 0-2 open feedback, 3-4 send the user to the store page
                switch (smiley) {
                    // Any smiley value outside 0 to 4 matches no case and leaves the dialog open.
                    case 0:
                    case 1:
                    case 2:
                        // The rated flag is written even for a low rating, so a user who left
                        // feedback is not prompted on later back presses either.
                        PrefUtils.putBoolean(activity, "com.be.closer.family.location.tracker.gps.IsGiveRate", true);
                        FeedbackHelper.showFeedback(activity, null);
                        dialog.dismiss();
                        break;
                    case 3:
                    case 4:
                        PrefUtils.putBoolean(activity, "com.be.closer.family.location.tracker.gps.IsGiveRate", true);
                        // This branch has no dismiss call because rateApp closes the dialog
                        // itself.
                        rateApp(dialog);
                        break;
                }
            }
        });

        dialog.show();
    }

    /**
     * Handles only a successful camera capture. The camera app wrote the photo to the FileProvider
     * URI made for photoPath, and if that file exists it goes to the crop screen as a file Uri;
     * other request codes and cancelled captures do nothing here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.gc();
        Runtime.getRuntime().gc();
        if (requestCode == captureRequestCode && resultCode == Activity.RESULT_OK) {
            AppGlobals.isBusy = false;
            if (photoPath != null) {
                File f = new File(photoPath);
                AppGlobals.isBusy = false;
                if (f.exists()) {
                    System.gc();
                    Runtime.getRuntime().gc();
                    AppGlobals.isBusy = false;
                    Uri uri = Uri.fromFile(f);
                    startCropActivity(uri);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    /**
     * From the fifth launch on, the first back press shows the rating dialog unless a rating was
     * already recorded, and rateDialogEnabled then blocks it for the rest of this instance. For
     * example, a stored COUNT of 7 gives launchCount 5, so the first back press shows the rating
     * dialog and the second shows the exit dialog.
     */
    @Override
    public void onBackPressed() {
        Log.e(TAG, "onBackPressed: launchCount -> " + launchCount);
        if (launchCount == 5 && !PrefUtils.getBoolean(activity, "com.be.closer.family.location.tracker.gps.IsGiveRate") && rateDialogEnabled) {
            rateDialogEnabled = false;
            showRatingDialog();
        } else {
            showExitDialog(this, "");
        }

    }

    /**
     * releaseMemory runs before the framework's own destroy handling, while the menu views are
     * still attached to this activity.
     */
    @Override
    public void onDestroy() {
        finish();
        releaseMemory();
        super.onDestroy();
    }

    /**
     * Handles the five tiles registered in initViews. Each branch runs only while clickEnabled is
     * true and sets it false first, so a double tap starts one screen. When checkPermission
     * returns false the flag stays false until onResume runs again.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onClick(View view) {
        switch (view.getId()) {
            // The camera tile opens PhotoPickupActivity in GallerySelection.Video mode once
            // storage permission is held; the actual camera capture is under the photos tile.
            case R.id.menu_camera:
                if (clickEnabled) {
                    clickEnabled = false;
                    AppGlobals.isBusy = false;
                    System.gc();
                    Runtime.getRuntime().gc();
                    if (checkPermission(1)) {
                        AppGlobals.isBusy = false;
                        clickEnabled = false;
                        Intent intent = new Intent(this, PhotoPickupActivity.class);
                        intent.putExtra("GallerySelectionKey", GallerySelection.Video);
                        startActivity(intent);
                    }
                }
                break;
            // Needs a network connection. Without one it turns clicks back on and shows a toast
            // instead of starting anything.
            case R.id.menu_favourite:
                if (clickEnabled) {
                    clickEnabled = false;
                    Log.e(TAG, "onClick: onClick Favourite ");
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        Intent intent = new Intent(this, MoreAppsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        // This screen finishes after starting MoreAppsActivity with CLEAR_TOP, so
                        // back from there does not return here.
                        finish();
                    } else {
                        clickEnabled = true;
                        Toast.makeText(activity, "No internet connected!!", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // AppGlobals.currentFragment is set to MyPhotosFragment even when permission is still
            // pending and no screen starts.
            case R.id.menu_my_photos:

                if (clickEnabled) {
                    clickEnabled = false;
                    AppGlobals.isBusy = false;
                    System.gc();
                    Runtime.getRuntime().gc();
                    if (checkPermission(1)) {
                        AppGlobals.isBusy = false;
                        Intent intent_myphotos = new Intent(this, MyPhotosActivity.class);
                        startActivity(intent_myphotos);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                    System.gc();
                    Runtime.getRuntime().gc();
                    AppGlobals.currentFragment = "MyPhotosFragment";
                }
                break;
            // Shows a Gallery or Camera chooser. The chosen label text is matched as a string in
            // the switch below, so renaming an entry in items needs the same change in its case
            // label.
            case R.id.menu_photos:
                if (clickEnabled) {
                    clickEnabled = false;
                    AppGlobals.isBusy = false;
                    final CharSequence[] items = {"Gallery", "Camera"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(Splash_MenuActivity.this);
                    builder.setTitle("Select Image From");
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            AppGlobals.isBusy = false;
                            Log.e(TAG, "onClick: " + items[item]);
                            switch (items[item].toString()) {
                                case "Gallery":
                                    System.gc();
                                    Runtime.getRuntime().gc();
                                    // Gallery needs storage permission, code 1, and opens the
                                    // picker in GallerySelection.Image mode.
                                    if (checkPermission(1)) {
                                        AppGlobals.isBusy = false;
                                        Intent intent_gallery = new Intent(Splash_MenuActivity.this, PhotoPickupActivity.class);
                                        intent_gallery.putExtra("GallerySelectionKey", GallerySelection.Image);
                                        startActivity(intent_gallery);
                                    }
                                    break;
                                case "Camera": {
                                    System.gc();
                                    Runtime.getRuntime().gc();
                                    // Camera checks only the camera permission, code 2, because
                                    // the photo goes into the app's own external files directory.
                                    if (checkPermission(2)) {
                                        AppGlobals.isBusy = false;
                                        Intent intent_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        File photoFile = null;
                                        try {
                                            photoFile = createImageFile();
                                        } catch (IOException e) {
                                            // No screen starts, so clicks are turned back on here.
                                            clickEnabled = true;
                                            Toast.makeText(activity, "Could not create the picture file", Toast.LENGTH_SHORT).show();
                                        }
                                        if (photoFile != null) {
                                            // getUriForFile gives a content URI that the camera
                                            // app can write to, and its authority must match a
                                            // FileProvider declared for the app. As EXTRA_OUTPUT
                                            // it makes the camera save the full image into
                                            // photoFile.
                                            Uri photoURI = FileProvider.getUriForFile(Splash_MenuActivity.this, "com.bramerel.crop.myphoto.editor.image.effects.provider", photoFile);
                                            intent_camera.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                            // The result returns to onActivityResult under
                                            // captureRequestCode, where photoPath points at this
                                            // same file.
                                            startActivityForResult(intent_camera, captureRequestCode);
                                            Log.e("mTag", "onClick: Camera Open");
                                        }
                                    }
                                    break;
                                }
                            }
                            // Picking an item does not turn clicks back on. That happens in
                            // onResume, after the started screen returns.
                            dialog.dismiss();
                        }
                    });
                    // Closing the chooser with back or an outside touch starts no screen, so
                    // clicks are turned back on here rather than in onResume.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            clickEnabled = true;
                        }
                    });
                    builder.show();
                }
                break;
            // Sends a text with the app name and a store link for this package through a system
            // chooser; any exception is only logged, and clicks stay off until onResume.
            case R.id.menu_share:
                if (clickEnabled) {
                    clickEnabled = false;
                    AppGlobals.isBusy = false;
                    Log.e(TAG, "onClick: onClick share ");
                    try {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                        String strShareMessage = "Download and give review for " + getString(R.string.app_name) + " app from play store\n\n\n ";
                        strShareMessage = strShareMessage + "https://play.google.com/store/apps/details?id=" + this.getPackageName() + "\n\n";
                        shareIntent.putExtra(Intent.EXTRA_TEXT, strShareMessage);
                        startActivity(Intent.createChooser(shareIntent, "choose one"));
                    } catch (Exception e) {
                        Log.e("Exception", "Exception in Share App" + e.getMessage());
                        e.toString();
                    }
                }
                break;
        }
    }

    /**
     * Sets up a fullscreen window with no title, stores the display size in ScreenSize, keeps this
     * in activity, binds the views, then raises the launch counter kept in preferences.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the framework throws when the
        // feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_menu_splash);
        System.gc();
        Runtime.getRuntime().gc();
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        ScreenSize.height = display.getHeight();
        ScreenSize.width = display.getWidth();
        activity = this;
        initViews();

        // A missing "COUNT" is read with PrefUtils' default, so the first launch stores that
        // default plus one.
        launchCount = PrefUtils.getInt(getApplicationContext(), "COUNT");
        // For example, a stored COUNT of 4 becomes 5 and is written back, which makes this the
        // first launch that can show the rating dialog.
        launchCount = launchCount + 1;
        PrefUtils.putInt(getApplicationContext(), "COUNT", launchCount);
        // The stored "COUNT" keeps growing on every launch, but the in-memory copy is capped at 5.
        // This keeps the "launchCount == 5" test in onBackPressed true on the fifth launch and on
        // every launch after it.
        if (launchCount > 5) {
            launchCount = 5;
        }

    }


    /**
     * Handles answers to checkPermission's requests. An empty permissions array means the request
     * was interrupted, so it is ignored. A granted result does nothing here, so the user taps the
     * tile again to continue.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppGlobals.isBusy = false;
        if (permissions.length == 0) {
            return;
        }
        boolean allPermissionsGranted = true;
        // With an empty grantResults array, allPermissionsGranted stays true and the method ends.
        if (grantResults.length > 0) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    break;
                }
            }
        }
        if (!allPermissionsGranted) {
            AppGlobals.isBusy = false;
            boolean somePermissionsForeverDenied = false;
            for (String permission : permissions) {
                // shouldShowRequestPermissionRationale is false both for a permission under "don't
                // ask again" and for a granted one. The checkSelfPermission test in the else
                // branch tells these two apart, and a denial that can still show a rationale sends
                // the same request again at once.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    Log.e("denied", permission);

                    if (requestCode == 1) {
                        AppGlobals.isBusy = false;
                        ActivityCompat.requestPermissions(Splash_MenuActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    } else if (requestCode == 2) {
                        AppGlobals.isBusy = false;
                        ActivityCompat.requestPermissions(Splash_MenuActivity.this, new String[]{Manifest.permission.CAMERA}, 2);
                    }

                } else {
                    if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                        Log.e("allowed", permission);
                    } else {
                        Log.e("set to never ask again", permission);
                        somePermissionsForeverDenied = true;
                    }
                }
            }
            if (somePermissionsForeverDenied) {
                AppGlobals.isBusy = false;
                // Both cases build the same dialog except for its message. Ok opens this app's
                // details page in system settings, Cancel only closes the dialog, and back cannot
                // close it.
                switch (requestCode) {
                    case 1:
                        AlertDialog.Builder builder = new AlertDialog.Builder(Splash_MenuActivity.this);
                        builder.setTitle("Permissions Required").setMessage("Please allow permission for storage ").setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppGlobals.isBusy = false;
                            }
                        }).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppGlobals.isBusy = false;
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }).setCancelable(false);
                        builder.create().show();
                        break;
                    case 2:
                        AppGlobals.isBusy = false;
                        builder = new AlertDialog.Builder(Splash_MenuActivity.this);
                        builder.setTitle("Permissions Required").setMessage("Please allow permission for camera ").setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppGlobals.isBusy = false;
                            }
                        }).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppGlobals.isBusy = false;
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }).setCancelable(false);
                        builder.create().show();
                        break;
                }
            }
        }
    }

    /**
     * Runs on each return to this screen: it turns clicks back on and clears
     * AppGlobals.currentScreen. When isAdAvailable is true it shows the favourite tile, hides
     * share, swaps the tile images, and asks MainApplication to load an interstitial if none is
     * loaded. Otherwise it hides the ad areas and the favourite tile and shows share.
     */
    @Override
    public void onResume() {
        super.onResume();
        System.gc();
        Runtime.getRuntime().gc();

        AppGlobals.currentScreen = "";
        clickEnabled = true;
        if (AppGlobals.isAdAvailable(this)) {
            favouriteMenu.setVisibility(View.VISIBLE);
            shareMenu.setVisibility(View.GONE);
            nativeAdContainer.setVisibility(View.GONE);
            moreAppsImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_more_center));
            photoImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_my_creation_splash));
            galleryImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_gallery_splash));
            cameraImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_camera_splash));
            if (!MainApplication.getInstance().isAdLoaded()) {
                MainApplication.getInstance().loadInterstitialAd();
            }
        } else {
            adPlaceholder.setVisibility(View.GONE);
            nativeAdContainer.setVisibility(View.GONE);
            favouriteMenu.setVisibility(View.GONE);
            shareMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Swaps a null intent for an empty Intent before calling the superclass, so the superclass
     * call never receives null.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (intent == null) {
            intent = new Intent();
        }
        super.startActivityForResult(intent, requestCode);
    }
}
