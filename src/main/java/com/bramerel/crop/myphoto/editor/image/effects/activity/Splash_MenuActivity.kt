/*
 * Runs the main menu screen, which starts the photo-crop, video-crop and my-photos flows and also
 * hosts ads, sharing and exit. A tap goes through onClick, which drops repeated taps and asks
 * Dexter for permissions. The listener classes then call back into openCamera or one of the grant
 * handlers. The camera and the pickers are started for a result, and onActivityResult matches the
 * request code: an image uri goes to CropImageActivity through AppGlobals, and a video path goes
 * to NewVideoCropActivity. The picker grant handlers disable the four menus, and onActivityResult
 * enables them again.
 */
package com.bramerel.crop.myphoto.editor.image.effects.activity

import android.Manifest
import android.app.Activity
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.SystemClock
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import com.karumi.dexter.Dexter
import com.bramerel.crop.myphoto.editor.image.effects.R
import com.bramerel.crop.myphoto.editor.image.effects.myvideoprocess.activity.NewVideoCropActivity
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import unnamed.AdPreferences
import unnamed.AppGlobals
import unnamed.CaptureConfig
import unnamed.CropCache
import unnamed.ExitDialog
import unnamed.ExitDialogListener
import unnamed.FileUtils
import unnamed.InterstitialAdHelper
import unnamed.MediaPicker
import unnamed.MediaType
import unnamed.MoreAppsDialog
import unnamed.NativeAdLoader
import unnamed.NativeAdSize
import unnamed.NetworkUtils
import unnamed.PermissionDialog
import unnamed.PermissionDialogListener
import unnamed.PickerImageEngine
import unnamed.PrefUtils
import unnamed.AnalyticsLogger
import unnamed.ScreenSize
import unnamed.SelectionBuilder

/**
 * Acts as its own click listener, so every menu registered in initViews goes through the one
 * onClick dispatcher, keyed by view id.
 */
class Splash_MenuActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Elapsed-realtime millis of the last accepted tap; onClick measures the one-second gap from
     * it.
     */
    var lastClickTime: Long = 0
    var accentColor = Color.parseColor("#1A919D")
    var whiteColorId: Int = R.color.white
    lateinit var photoImage: ImageView
    lateinit var galleryImage: ImageView
    lateinit var cameraImage: ImageView
    lateinit var shareMenu: RelativeLayout
    lateinit var myPhotosMenu: RelativeLayout
    lateinit var logoImage: ImageView
    lateinit var photosMenu: ConstraintLayout
    lateinit var cameraMenu: ConstraintLayout
    lateinit var favouriteMenu: RelativeLayout
    lateinit var moreAppsImage: ImageView
    lateinit var nativeAdLayout: FrameLayout

    /**
     * Set in onCreate; the stored COUNT keeps growing while this field is capped at 5.
     */
    var launchCount = 0

    /**
     * Together with the two codes below it, this lets onActivityResult tell the camera, image
     * picker and video picker apart; the values 1, 110 and 111 differ, so at most one branch
     * handles any result.
     */
    var REQUEST_IMAGE_CAPTURE = 1

    var REQUEST_CODE_CHOOSE = 110
    var REQUEST_CODE_CHOOSE_VIDEO = 111
    /**
     * Used by both the share intent and the more-apps dialog, so editing it changes both.
     */
    val SHARE_TEXT = "Download this amazing \"Photo Crop Video Crop\" app from play store\n\n\nClick on the link given below to download:\n\n App Download Link:-\n" + "https://play.google.com/store/apps/details?id=com.bramerel.crop.myphoto.editor.image.effects" + "\n\n"

    /**
     * A null uri is ignored and no crop screen opens. The crop screen reads the image from
     * AppGlobals rather than from the intent, so the uri must be stored before startActivity.
     */
    fun openCropActivity(uri: Uri?) {
        if(uri != null) {
            AppGlobals.selectedImageUri = null
            AppGlobals.selectedImageUri = uri
            val intent: Intent = Intent(this, CropImageActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Set by createImageFile before the camera starts; onActivityResult reads it to find the
     * camera's output, because the result intent does not carry the path.
     */
    var currentPhotoPath: String? = null
    @SuppressLint("SimpleDateFormat")
    @Throws(IOException::class)
    fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        // The name is JPEG_ plus a yyyyMMdd_HHmmss stamp plus _, and createTempFile adds a unique
        // part before ".jpg", so two shots taken in the same second still get separate files.
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // Throws IOException if the file can't be created; openCamera catches this and then
        // launches nothing.
        val image = File.createTempFile(imageFileName,  /* prefix */".jpg",  /* suffix */storageDir /* directory */)

        currentPhotoPath = image.absolutePath
        return image
    }

    /**
     * Must run after setContentView, because it binds every lateinit view; reading any of those
     * fields earlier throws UninitializedPropertyAccessException.
     */
    fun initViews() {
        nativeAdLayout = findViewById(R.id.fl_native)
        photosMenu = findViewById(R.id.menu_photos)
        cameraMenu = findViewById(R.id.menu_camera)
        myPhotosMenu = findViewById(R.id.menu_my_photos)
        favouriteMenu = findViewById(R.id.menu_favourite)
        shareMenu = findViewById(R.id.menu_share)
        logoImage = findViewById(R.id.iv_logo)
        moreAppsImage = findViewById(R.id.img_more_apps)
        cameraImage = findViewById(R.id.img_camera)
        galleryImage = findViewById(R.id.img_gallery)
        photoImage = findViewById(R.id.img_photo)

        // Ads load only when the ad preference allows them and a network is present; otherwise the
        // native slot is hidden so it takes no space.
        if (AdPreferences(this).shouldShowAds() && NetworkUtils.isNetworkAvailable(this)) {
            InterstitialAdHelper.loadInterstitial(this, true, {})

            val nativeAdLoader: NativeAdLoader = NativeAdLoader(this)
            val adSize: NativeAdSize = NativeAdSize.Big

            nativeAdLoader.loadNativeAd(
                adSize,
                nativeAdLayout,
                null,
                true,
                false,
                {}
            ) {}
        } else {
            nativeAdLayout.visibility = View.GONE
        }

        // Only these five views get the listener, which matches the ids handled in onClick.
        photosMenu.setOnClickListener(this)
        cameraMenu.setOnClickListener(this)

        myPhotosMenu.setOnClickListener(this)
        favouriteMenu.setOnClickListener(this)
        shareMenu.setOnClickListener(this)

    }

    /**
     * The no-title feature and the fullscreen flag must be requested before setContentView.
     */
    protected override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_menu_splash)
        Log.i(TAG, "onCreate: ")
        AnalyticsLogger.logFirebase(this, TAG)
        val display = getWindow().getWindowManager().getDefaultDisplay()
        ScreenSize.height = display.height
        ScreenSize.width = display.width
        initViews()

        // Example: a stored COUNT of 7 gives 8, which is written back; the field is then capped to
        // 5, while the stored value keeps rising.
        this.launchCount = PrefUtils.getInt(getApplicationContext(), "COUNT") + 1
        PrefUtils.putInt(getApplicationContext(), "COUNT", this.launchCount)

        if (this.launchCount > 5) {
            this.launchCount = 5
        }

        // A no-argument Handler binds to the calling thread's looper, which here is the main
        // thread, so CropCache is cleared there three seconds after creation.
        Handler().postDelayed({
            CropCache.clear()
        }, 3000)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    /**
     * Runs after storage permission is granted. It locks the menus so repeated taps cannot open
     * two pickers, then opens the picker, after an interstitial when ads apply. The menus are
     * unlocked in onActivityResult.
     */
    fun onGalleryPermissionGranted() {
        photosMenu.setEnabled(false)
        myPhotosMenu.setEnabled(false)
        cameraMenu.setEnabled(false)
        favouriteMenu.setEnabled(false)
        // Either condition failing skips the ad; on the ad path, the picker opens only inside the
        // interstitial's callback.
        if (!AdPreferences(this).shouldShowAds() || !NetworkUtils.isNetworkAvailable(this)) {
            openPhotoPicker()
        } else {
            InterstitialAdHelper.showInterstitial(this, false, {
                openPhotoPicker()
            })

        }

    }

    /**
     * MyPhotosActivity is started with a plain startActivity, which never reaches
     * onActivityResult, so both branches enable the menus again here, right after the launch.
     */
    fun onMyPhotosPermissionGranted() {
        photosMenu.setEnabled(false)
        myPhotosMenu.setEnabled(false)
        cameraMenu.setEnabled(false)
        favouriteMenu.setEnabled(false)
        if (!AdPreferences(this).shouldShowAds() || !NetworkUtils.isNetworkAvailable(this)) {
            val intent: Intent = Intent(this, MyPhotosActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.right_in, R.anim.left_out)
            photosMenu.setEnabled(true)
            myPhotosMenu.setEnabled(true)
            cameraMenu.setEnabled(true)
            favouriteMenu.setEnabled(true)
        } else {
            InterstitialAdHelper.showInterstitial(this, false, {
                val intent: Intent = Intent(this, MyPhotosActivity::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.right_in, R.anim.left_out)
                photosMenu.setEnabled(true)
                myPhotosMenu.setEnabled(true)
                cameraMenu.setEnabled(true)
                favouriteMenu.setEnabled(true)
            })

        }

    }

    /**
     * Asks for the camera and both storage permissions in one request; CameraPermissionListener
     * acts only for the source "Camera".
     */
    fun requestCameraPermission(source: String) {
        Dexter.withContext(this)
            .withPermissions(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).withListener(CameraPermissionListener(source, this)).check()
    }

    /**
     * Storage-only request; StoragePermissionListener uses source to pick the gallery, video or
     * my-photos handler.
     */
    fun requestStoragePermission(source: String) {
        Dexter.withContext(this)
            .withPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).withListener(StoragePermissionListener(source, this)).check()
    }

    fun openCamera() {
        val takePictureIntent: Intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val photoFile: File? = try {
            createImageFile()
        } catch (ex: IOException) {
            null
        }
        if (photoFile != null) {
            // The authority must match a FileProvider declared for the app, or getUriForFile
            // throws IllegalArgumentException.
            val photoURI: Uri = FileProvider.getUriForFile(
                this,
                "com.bramerel.crop.myphoto.editor.image.effects.provider", photoFile
            )
            // With EXTRA_OUTPUT set, the camera writes the full image to this file, which is why
            // onActivityResult looks at currentPhotoPath rather than data.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE)

            Log.e("mTag", "onClick: Camera Open")
        }
    }

    /**
     * Opens this app's page in system settings, built from a package: uri of packageName, where a
     * permanently denied permission can be granted.
     */
    fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    /**
     * Sets up a single-image picker; because maxSelectable is 1, onActivityResult reads only index
     * 0, and forResult sends the reply under REQUEST_CODE_CHOOSE.
     */
    fun openPhotoPicker() {
        val matisse: SelectionBuilder = MediaPicker.from(this).choose(MediaType.ofImage())
        matisse.countable(true)
        matisse.autoHideToolbar(true)
        matisse.capture(false)
        matisse.showAds(AdPreferences(this).shouldShowAds())
        matisse.captureStrategy(CaptureConfig(false, "\$packageName.fileprovider", "temp"))
        matisse.maxSelectable(1)
        matisse.maxOriginalSize(0)
        matisse.restrictOrientation(1)
        matisse.showSingleMediaType(true)
        matisse.thumbnailScale(0.85f)
        matisse.imageEngine(PickerImageEngine())
        matisse.forResult(REQUEST_CODE_CHOOSE)
    }

    /**
     * Both listeners call this on a permanent denial; cancel only closes the dialog, and the other
     * button opens app settings.
     */
    fun showPermissionDeniedDialog(fontPath: String?) {
        val title: String = getString(R.string.permission_required)
        val message: String = getString(R.string.permission_msg)
        val positiveClick: String = getString(R.string.permission_goto)
        val negativeClick: String = getString(android.R.string.cancel)
        PermissionDialog.show(this, title, message, positiveClick, negativeClick, fontPath, object : PermissionDialogListener {
            override fun onNegativeClick() {}

            override fun onPositiveClick() {
                openAppSettings()
            }
        })
    }

    /**
     * Same setup as openPhotoPicker, but for videos only and replying under
     * REQUEST_CODE_CHOOSE_VIDEO, so the result takes the video branch.
     */
    fun openVideoPicker() {
        val matisse: SelectionBuilder = MediaPicker.from(this).choose(MediaType.ofVideo())
        matisse.countable(true)
        matisse.autoHideToolbar(true)
        matisse.capture(false)
        matisse.showAds(AdPreferences(this).shouldShowAds())
        matisse.captureStrategy(CaptureConfig(false, "\$packageName.fileprovider", "temp"))
        matisse.maxSelectable(1)
        matisse.maxOriginalSize(0)
        matisse.restrictOrientation(1)
        matisse.showSingleMediaType(true)
        matisse.thumbnailScale(0.85f)
        matisse.imageEngine(PickerImageEngine())
        matisse.forResult(REQUEST_CODE_CHOOSE_VIDEO)
    }

    /**
     * Video counterpart of onGalleryPermissionGranted: the same lock and ad choice, then the video
     * picker.
     */
    fun onVideoPermissionGranted() {
        photosMenu.setEnabled(false)
        myPhotosMenu.setEnabled(false)
        cameraMenu.setEnabled(false)
        favouriteMenu.setEnabled(false)
        if (!AdPreferences(this).shouldShowAds() || !NetworkUtils.isNetworkAvailable(this)) {
            openVideoPicker()
        } else {
            InterstitialAdHelper.showInterstitial(this, false, {
                openVideoPicker()
            })

        }

    }

    /**
     * The menus are re-enabled before any check, so a cancelled or failed pick still unlocks them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        photosMenu.setEnabled(true)
        myPhotosMenu.setEnabled(true)
        cameraMenu.setEnabled(true)
        favouriteMenu.setEnabled(true)
        Log.i(TAG, "onActivityResult: requestCode: $requestCode")
        // The camera result is judged by the saved path, not by data; the crop screen opens only
        // if that file exists.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            Log.i(TAG, "onActivityResult: REQUEST_IMAGE_CAPTURE")
            if (currentPhotoPath != null) {
                val photoFile: File? = File(currentPhotoPath!!)
                AppGlobals.isBusy = false
                if (photoFile != null && photoFile.exists()) {
                    System.gc()
                    Runtime.getRuntime().gc()
                    AppGlobals.isBusy = false
                    openCropActivity(Uri.fromFile(photoFile))
                }
            }
        }
        // Example: the picker returns a list with one uri; that uri is stored in AppGlobals and
        // CropImageActivity opens, the same way openCropActivity handles camera shots. An empty
        // list or a non-OK result opens nothing.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            Log.i(TAG, "onActivityResult: REQUEST_CODE_CHOOSE")
            val mSelected: List<Uri> = MediaPicker.obtainResult(data)
            if (mSelected != null && mSelected.isNotEmpty() && mSelected.size >= 0) {
                val fileUri: Uri = mSelected[0]

                Log.e(TAG, "onActivityResult: selectedUri: $fileUri")
                AppGlobals.selectedImageUri = null
                AppGlobals.selectedImageUri = fileUri
                val intent: Intent = Intent(this, CropImageActivity::class.java)
                startActivity(intent)
            }
        }
        // FileUtils.getPath turns the chosen uri into a path, and NewVideoCropActivity receives
        // that path, not the uri.
        if (requestCode == REQUEST_CODE_CHOOSE_VIDEO && resultCode == Activity.RESULT_OK) {
            Log.e(TAG, "onActivityResult: REQUEST_CODE_CHOOSE_VIDEO")

            val mSelected: List<Uri> = MediaPicker.obtainResult(data)
            if (mSelected != null && mSelected.isNotEmpty() && mSelected.size >= 0) {
                val uri: Uri = mSelected[0]
                Log.e(TAG, "onActivityResult: selectedUri: $uri")
                Log.e(TAG, "onActivityResult: mSelected.get(0): " + mSelected[0].path)
                val file = FileUtils.getPath(this@Splash_MenuActivity, uri)
                Log.e(TAG, "onActivityResult: file: $file")

                startActivity(Intent(NewVideoCropActivity.getStartIntent(this@Splash_MenuActivity, file)))
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    override fun onClick(view: View) {
        // Ignore clicks that arrive within a second of the previous one
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return
        }
        // Example: with taps at 5000 and 5600 ms, the second is dropped because 600 < 1000, and a
        // tap at 6100 passes because 1100 ≥ 1000. Dropped taps don't update this field, so they
        // never extend the window.
        lastClickTime = SystemClock.elapsedRealtime()
        when (view.id) {
            // Despite its id, this menu starts the video flow through the storage request.
            R.id.menu_camera -> {
                Log.e(TAG, "onClick: Crop Video")
                System.gc()
                Runtime.getRuntime().gc()
                lastSource = "Video"
                requestStoragePermission("Video")
            }
            R.id.menu_favourite -> {
                Log.e(TAG, "onClick: More Apps")
                Log.e(TAG, "onClick: onClick Favourite ")
                val moreAppsDialog = MoreAppsDialog.create(this)
                moreAppsDialog.setPackageName("com.bramerel.crop.myphoto.editor.image.effects")
                moreAppsDialog.setShareText(SHARE_TEXT)
                moreAppsDialog.setTextColorRes(whiteColorId)
                moreAppsDialog.setAccentColor(accentColor)
                moreAppsDialog.show()
            }
            R.id.menu_my_photos -> {
                Log.e(TAG, "onClick: My Creation")
                lastSource = "MyCreation"
                requestStoragePermission("MyCreation")
                System.gc()
                Runtime.getRuntime().gc()
                System.gc()
                Runtime.getRuntime().gc()
                AppGlobals.currentFragment = "MyPhotosFragment"
            }
            R.id.menu_photos -> {
                Log.e(TAG, "onClick: Crop Photo")
                // The chosen item is matched by its text, so renaming a label here means changing
                // the comparisons below as well.
                val sourceList: Array<CharSequence> = arrayOf<CharSequence>("Gallery", "Camera")
                val builder = AlertDialog.Builder(this)
                builder.setTitle("Select Image From")
                builder.setItems(sourceList) { dialogInterface, i ->
                    AppGlobals.isBusy = false
                    Log.e(TAG, "onClick: " + sourceList[i])
                    if (sourceList[i].toString() == "Gallery") {
                        System.gc()
                        Runtime.getRuntime().gc()
                        lastSource = "Gallery"
                        requestStoragePermission("Gallery")
                    } else if (sourceList[i].toString() == "Camera") {
                        System.gc()
                        Runtime.getRuntime().gc()
                        lastSource = "Camera"
                        requestCameraPermission("Camera")
                    }
                    dialogInterface.dismiss()
                }
                builder.setOnCancelListener { dialog ->
                }
                builder.show()
            }
            // Sends SHARE_TEXT through a system chooser; any exception is caught and logged, so a
            // failed share doesn't crash the menu.
            R.id.menu_share -> run {
                AppGlobals.isBusy = false
                Log.e(TAG, "onClick: onClick share ")
                try {
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "text/plain"
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name))
                    shareIntent.putExtra(Intent.EXTRA_TEXT, SHARE_TEXT)
                    startActivity(Intent.createChooser(shareIntent, "choose one"))
                } catch (e: Exception) {
                    Log.e("Exception", "Exception in Share App" + e.message)
                    e.toString()
                }
            }
        }
    }

    /**
     * Runs every time the screen comes back, so the layout follows the current ad preference and
     * network. With ads, favourite shows and share hides; without ads, share shows and favourite
     * and the more-apps image hide.
     */
    override fun onResume() {
        super.onResume()
        Log.i(TAG, "onResume: ")
        if (AdPreferences(this).shouldShowAds()) {
            favouriteMenu.setVisibility(View.VISIBLE)
            shareMenu.setVisibility(View.GONE)
            moreAppsImage.setImageDrawable(resources.getDrawable(R.drawable.ic_more_center))
            photoImage.setImageDrawable(resources.getDrawable(R.drawable.ic_my_creation_splash))
            galleryImage.setImageDrawable(resources.getDrawable(R.drawable.ic_gallery_splash))
            cameraImage.setImageDrawable(resources.getDrawable(R.drawable.ic_camera_splash))

            // The native slot shows only if a network is present at resume; offline it stays
            // hidden even when ads apply.
            if (NetworkUtils.isNetworkAvailable(this)) {
                nativeAdLayout.setVisibility(View.VISIBLE)
            } else {
                shareMenu.setVisibility(View.GONE)
                moreAppsImage.setVisibility(View.VISIBLE)
                nativeAdLayout.setVisibility(View.GONE)
            }
        } else {
            nativeAdLayout.setVisibility(View.GONE)
            shareMenu.setVisibility(View.VISIBLE)
            moreAppsImage.setVisibility(View.GONE)
            favouriteMenu.setVisibility(View.GONE)
            favouriteMenu.setVisibility(View.GONE)
        }
    }

    /**
     * Back never closes the screen by itself; only the dialog's yes does, and finishAndRemoveTask
     * also removes the task from recents.
     */
    override fun onBackPressed() {
        Log.i(TAG, "onBackPressed: ")
        ExitDialog.show(this, object : ExitDialogListener {
            override fun onYesClick() {
                Log.e(TAG, "onYesClick: ")
                finishAndRemoveTask()
            }
        })
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        super.startActivityForResult(intent, requestCode)
    }

    companion object {
        private val TAG = Splash_MenuActivity::class.java.simpleName
        /**
         * Exposes the private TAG so the permission listeners in this package can log under it.
         */
        fun getLogTag(): String {
            return TAG
        }

        /**
         * Holds the last source chosen: Gallery, Camera, Video or MyCreation. Because it lives in
         * the companion object, one value is shared by every instance.
         */
        var lastSource: String? = null
	}
}
