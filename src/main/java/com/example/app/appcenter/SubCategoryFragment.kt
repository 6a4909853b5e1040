/*
 * Builds the page by hand inside a LinearLayout. For each sub-category passed through newInstance,
 * it adds a title row, coloured from ThemeColors when set, then one row per app with its name and
 * a Glide-loaded icon. Views are rebuilt from the arguments every time onCreateView runs. Tapping
 * an app opens its store listing, falling back to a web page.
 */
package com.example.app.appcenter

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.example.app.appcenter.model.SubCategory

/** One page: each sub-category's title and its apps; tapping an app opens its store page. */
class SubCategoryFragment : Fragment() {

    companion object {
        fun newInstance(subCategories: List<SubCategory>) = SubCategoryFragment().apply {
            // The list is copied into an ArrayList because the Bundle call takes that type. Since
            // SubCategory is Parcelable, the list survives the fragment being recreated.
            arguments = Bundle().apply { putParcelableArrayList("sub_category", ArrayList(subCategories)) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_sub_category, container, false)
        val list = view.findViewById<LinearLayout>(R.id.ll_sub_category)
        // Throws unless the fragment was created by newInstance, since it needs both the arguments
        // and this key.
        requireArguments().getParcelableArrayList<SubCategory>("sub_category")!!.forEach { subCategory ->
            val title = inflater.inflate(R.layout.item_sub_category, list, false) as TextView
            title.text = subCategory.name
            // Theme and text colours apply only when set; otherwise the item layout's own colours
            // stay.
            ThemeColors.getThemeColor()?.let { title.setBackgroundColor(it) }
            ThemeColors.getTextColor()?.let { title.setTextColor(it) }
            list.addView(title)
            subCategory.apps.forEach { app ->
                val item = inflater.inflate(R.layout.item_more_app, list, false)
                item.findViewById<TextView>(R.id.tv_app_name).text = app.name
                // The placeholder shows while the icon loads.
                Glide.with(requireContext()).load(app.icon).placeholder(R.drawable.mah_app_placeholder)
                    .into(item.findViewById<ImageView>(R.id.iv_app_icon))
                item.setOnClickListener { openStorePage(app.packageName) }
                list.addView(item)
            }
        }
        return view
    }

    private fun openStorePage(packageName: String) {
        try {
            // The market scheme opens the store app. When no app handles it,
            // ActivityNotFoundException sends the user to the web listing instead.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }
}
