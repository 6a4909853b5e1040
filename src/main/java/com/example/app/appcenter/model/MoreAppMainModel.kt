package com.example.app.appcenter.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/** The app-center answer for one package: an optional home page and the categories. */
@Keep
data class MoreAppMainModel(
    @SerializedName("message") var message: String?,
    @SerializedName("is_home_enable") var isHomeEnable: Boolean,
    @SerializedName("home") var home: List<SubCategory>,
    @SerializedName("app_center") var appCenter: List<MoreAppsModel>
) {
    /** The categories, as the tabs. */
    val data: List<MoreAppsModel>
        get() = appCenter
}
