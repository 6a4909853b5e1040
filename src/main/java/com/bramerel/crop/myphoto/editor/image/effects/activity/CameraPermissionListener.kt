/*
 * Turns the result of the permission check started by Splash_MenuActivity.requestCameraPermission
 * into the activity's next step. When every permission is granted and the source is "Camera", the
 * camera opens. When any permission is permanently denied, the dialog leading to app settings
 * appears. A plain denial does nothing, so the user can just tap again.
 */
package com.bramerel.crop.myphoto.editor.image.effects.activity

import android.util.Log
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

internal class CameraPermissionListener(
    private val source: String,
    private val activity: Splash_MenuActivity
) : MultiplePermissionsListener {
    override fun onPermissionsChecked(multiplePermissionsReport: MultiplePermissionsReport) {
        if (multiplePermissionsReport.areAllPermissionsGranted()) {
            Log.e(Splash_MenuActivity.getLogTag(), "onPermissionsChecked: All granted")
            if (source == "Camera") {
                Log.e(
                    Splash_MenuActivity.getLogTag(),
                    "onPermissionsChecked: All granted In Camera"
                )
                activity.openCamera()
            }
        } else if (multiplePermissionsReport.isAnyPermissionPermanentlyDenied) {
            activity.showPermissionDeniedDialog("fonts/Nexa Regular.otf")
        }
    }

    override fun onPermissionRationaleShouldBeShown(
        list: List<PermissionRequest>,
        permissionToken: PermissionToken
    ) {
        // Lets the system prompt go ahead without showing an explanation first; the outcome still
        // arrives in onPermissionsChecked.
        permissionToken.continuePermissionRequest()
    }

}
