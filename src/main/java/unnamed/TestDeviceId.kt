package unnamed

import android.content.Context
import android.provider.Settings
import java.security.MessageDigest

/** The id AdMob logs for this device as a test device: the upper-case MD5 of ANDROID_ID ("emulator" when it has none). */
fun Context.getTestDeviceId(): String {
    val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: "emulator"
    // Each digest byte becomes two upper-case hex digits, so the 16 bytes give a 32-character id.
    return MessageDigest.getInstance("MD5").digest(androidId.toByteArray()).joinToString("") { "%02X".format(it) }
}
