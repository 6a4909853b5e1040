package com.example.app.appcenter

/** The HOME page shows its sub-categories like a category page. */
typealias HomeFragment = SubCategoryFragment
