/*
 * Gives app-center screens a fixed start-up order and shared helpers. Subclasses supply the
 * activity through asPresenter and the view binding through inflateBinding. onCreate stores the
 * activity in mActivity before onInitWindow runs, and inflates the binding only after
 * onInitWindow, so window settings made there come before setContentView. Clicks on views passed
 * to setClickListeners arrive at onClick, which subclasses override.
 */
package com.example.app.appcenter

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

/**
 * The app center's base screen: onCreate runs onInitWindow, sets the inflated binding's root as
 * content, then initView, initViewAction and initClickListeners. Its coroutines run in
 * lifecycleContext(), on the main thread under activityJob().
 */
abstract class BaseActivity<VB : ViewBinding> : AppCompatActivity(), View.OnClickListener {

    /**
     * Set in onCreate, so reading it before then throws.
     */
    lateinit var mBinding: VB
    lateinit var mActivity: AppCompatActivity
    /**
     * Parent of coroutines launched in lifecycleContext, so cancelling activityJob() cancels them
     * all.
     */
    private val job = Job()

    abstract fun asPresenter(): AppCompatActivity

    abstract fun inflateBinding(): VB

    open fun onInitWindow() {}

    open fun initView() {}

    open fun initViewAction() {}

    open fun initClickListeners() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = asPresenter()
        onInitWindow()
        mBinding = inflateBinding()
        // The views must exist before initView and the later hooks touch them.
        setContentView(mBinding.root)
        initView()
        initViewAction()
        initClickListeners()
    }

    override fun onClick(v: View) {}

    fun setClickListeners(vararg views: View) {
        views.forEach { it.setOnClickListener(this) }
    }

    fun tag(): String = javaClass.simpleName

    fun getStringRes(@StringRes id: Int): String = getString(id)

    fun activityJob(): Job = job

    fun lifecycleContext(): CoroutineContext = Dispatchers.Main + job

    fun share(text: String) {
        // Opens the system chooser with a plain-text send intent; the null title leaves the
        // chooser's default.
        startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), null))
    }
}

fun Context.getDrawableRes(@DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(this, id)
