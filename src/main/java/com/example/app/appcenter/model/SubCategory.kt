/*
 * Makes SubCategory Parcelable by hand so lists of them can travel in a Bundle. writeToParcel
 * writes id, name and the app count, then each app's name, icon and packageName in turn. CREATOR
 * reads them back in exactly that order.
 */
package com.example.app.appcenter.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/** A group of apps within a category. */
@Keep
data class SubCategory(
    @SerializedName("id") var id: Int,
    @SerializedName("name") var name: String,
    @SerializedName("apps") var apps: List<AppItem>
) : Parcelable {

    /**
     * 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(name)
        // The count tells the reader how many app triples follow: two apps give an int, a string,
        // the int 2 and six strings.
        out.writeInt(apps.size)
        for (app in apps) {
            out.writeString(app.name)
            out.writeString(app.icon)
            out.writeString(app.packageName)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SubCategory> = object : Parcelable.Creator<SubCategory> {
            override fun createFromParcel(parcel: Parcel) = SubCategory(
                parcel.readInt(),
                parcel.readString()!!,
                List(parcel.readInt()) { AppItem(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!) }
            )

            override fun newArray(size: Int): Array<SubCategory?> = arrayOfNulls(size)
        }
    }
}

/** One app: its name, icon URL and package name (its store page). */
@Keep
data class AppItem(
    @SerializedName("name") var name: String,
    @SerializedName("icon") var icon: String,
    @SerializedName("package_name") var packageName: String
)
