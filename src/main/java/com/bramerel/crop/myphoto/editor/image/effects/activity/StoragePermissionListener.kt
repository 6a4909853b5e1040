/*
 * Turns the result of the storage check started by Splash_MenuActivity.requestStoragePermission
 * into the matching handler on that activity. A full grant goes to the gallery, video or my-photos
 * handler according to source, and any other source gets no action. A permanent denial of any
 * permission shows the settings dialog. A plain denial does nothing, so the menu can be tapped
 * again.
 */
package com.bramerel.crop.myphoto.editor.image.effects.activity

import android.util.Log
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

internal class StoragePermissionListener(
    private val source: String,
    private val activity: Splash_MenuActivity
) : MultiplePermissionsListener {
    override fun onPermissionsChecked(multiplePermissionsReport: MultiplePermissionsReport) {
        if (multiplePermissionsReport.areAllPermissionsGranted()) {
            Log.e(Splash_MenuActivity.getLogTag(), "onPermissionsChecked: All granted")
            if (source == "Gallery") {
                Log.e(
                    Splash_MenuActivity.getLogTag(),
                    "onPermissionsChecked: All granted In Gallery"
                )
                activity.onGalleryPermissionGranted()
            } else if (source == "Video") {
                Log.e(
                    Splash_MenuActivity.getLogTag(),
                    "onPermissionsChecked: All granted In video"
                )
                activity.onVideoPermissionGranted()
            } else if (source == "MyCreation") {
                Log.e(
                    Splash_MenuActivity.getLogTag(),
                    "onPermissionsChecked: All granted In My Creation"
                )
                activity.onMyPhotosPermissionGranted()
            }
        } else if (multiplePermissionsReport.isAnyPermissionPermanentlyDenied) {
            activity.showPermissionDeniedDialog("fonts/Nexa Regular.otf")
        }
    }

    override fun onPermissionRationaleShouldBeShown(
        list: List<PermissionRequest>,
        permissionToken: PermissionToken
    ) {
        // Lets the system prompt go ahead at once instead of showing a rationale; the result still
        // reaches onPermissionsChecked.
        permissionToken.continuePermissionRequest()
    }
}
