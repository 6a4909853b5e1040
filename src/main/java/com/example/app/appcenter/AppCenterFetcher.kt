/*
 * Builds the AppCenter request URL from the api_base_url string and the URL-encoded package,
 * downloads the body on the IO dispatcher, and parses it with Gson. Any exception while reading or
 * parsing goes to logError; otherwise onSuccess gets the model. Both callbacks run on an IO
 * thread, not the main thread, inside a coroutine that is a child of job.
 */
package com.example.app.appcenter

import android.content.Context
import com.example.app.appcenter.model.MoreAppMainModel
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.net.URL
import java.net.URLEncoder

/** Fetches the app center of AppPackage (by default this app) from the server's AppCenter endpoint, off the main thread. */
object AppCenterFetcher {
    fun fetch(context: Context, job: Job, listener: FetchListener<MoreAppMainModel>) {
        val url = context.getString(R.string.api_base_url) + "AppCenter?package_name=" +
                URLEncoder.encode(AppPackage.get() ?: context.packageName, "UTF-8")
        CoroutineScope(Dispatchers.IO + job).launch {
            val model = try {
                Gson().fromJson(URL(url).readText(), MoreAppMainModel::class.java)
            } catch (e: Exception) {
                return@launch listener.logError(e.toString())
            }
            listener.onSuccess(model)
        }
    }
}
