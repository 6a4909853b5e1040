/*
 * Holds one app-center category with its sub-categories, mapped from JSON by Gson and passable
 * through an Android Parcel. writeToParcel writes the fields in a fixed order, then the
 * sub-category count, then each sub-category. CREATOR reads them back in that same order, so both
 * sides must change together.
 */
package com.example.app.appcenter.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Keep preserves the class and SerializedName mappings under shrinking.
 */
@Keep
data class MoreAppsModel(
    @Expose @SerializedName("id") var id: Int,
    @Expose @SerializedName("position") var position:Int,
    @Expose @SerializedName("name") var name:String,
    @Expose @SerializedName("is_active") var isActive:Int,
    @Expose @SerializedName("catgeory") var catgeory:String,
    @Expose @SerializedName("sub_category") var subCategory:List<SubCategory>
): Parcelable  {

    /**
     * Returning 0 declares that the parcel contents include no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeInt(position)
        out.writeString(name)
        out.writeInt(isActive)
        out.writeString(catgeory)
        // The count goes first so the reader knows how many sub-category records follow. Two
        // sub-categories write 2, then two records.
        out.writeInt(subCategory.size)
        for (category in subCategory) {
            category.writeToParcel(out, flags)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<MoreAppsModel> = object : Parcelable.Creator<MoreAppsModel> {
            override fun createFromParcel(parcel: Parcel): MoreAppsModel {
                // Each argument is read in the order it was written. The !! calls throw if the
                // parcel holds a null string at that position.
                return MoreAppsModel(
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString()!!,
                    List(parcel.readInt()) { SubCategory.CREATOR.createFromParcel(parcel) }
                )
            }

            // The framework fills this null-initialised array itself.
            override fun newArray(size: Int): Array<MoreAppsModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
