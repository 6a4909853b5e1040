package com.example.app.appcenter

import android.content.Context
import com.example.app.appcenter.model.MoreAppsModel

/** The screen's tabs (its categories) with its share and back actions. */
class TabAdapter(
    val mContext: Context,
    val tabs: List<MoreAppsModel>,
    val shareApp: () -> Unit,
    val goBack: () -> Unit
)
