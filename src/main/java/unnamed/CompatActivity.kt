package unnamed

/** The menus' base screen is AppCompat's activity under another name. */
typealias CompatActivity = androidx.appcompat.app.AppCompatActivity
