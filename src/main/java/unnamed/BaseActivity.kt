package unnamed

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

/**
 * The app's template base screen. Subclasses set their content view in onCreate; the hooks run
 * afterwards, once the views exist: initView, initData, initAds, then the listeners.
 */
open class BaseActivity : AppCompatActivity(), View.OnClickListener, CoroutineScope {
    open val activity: Activity
        get() = this

    /**
     * With SupervisorJob, one failing child does not cancel the others. Coroutines run on the main
     * thread.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main

    fun getActivityContext(): Activity = activity

    open fun initView() {}

    open fun initData() {}

    open fun initAds() {}

    open fun initListener() {}

    open fun initListeners() {}

    override fun onClick(v: View) {}

    /**
     * The hooks run after the subclass's onCreate, so its content view is set before initView
     * runs.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        initView()
        initData()
        initAds()
        // Both initListener and initListeners are called, in that order.
        initListener()
        initListeners()
    }

    override fun onDestroy() {
        // This cancels every coroutine launched in this scope before the activity is destroyed.
        cancel()
        super.onDestroy()
    }
}
