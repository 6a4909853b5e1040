/*
 * One shared object, reached through getInstance, wraps a Play BillingClient and turns its
 * callbacks into calls on a single BillingListener. setup stores the listener, builds a client on
 * the application context that sends purchase updates back to this object, and starts the
 * connection, whose result arrives later. Purchase updates end in onPurchasesUpdated: a user
 * cancel is reported once, and any other response code passes each purchase's state on.
 */
package unnamed

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

/**
 * Play Billing for the notification's splash: setup connects to the store and reports back
 * onBillingReady when it answers OK, onBillingError otherwise (no store: unpaid).
 */
class BillingManager private constructor() : PurchasesUpdatedListener {
    interface BillingListener {
        fun onPurchaseCanceled()
        fun onBillingReady(result: BillingResponse)
        fun onPurchaseStateChanged(state: PurchaseState)
        fun onBillingError()
    }

    private var listener: BillingListener? = null

    fun setup(activity: Activity, listener: BillingListener) {
        this.listener = listener
        val client = BillingClient.newBuilder(activity.applicationContext).setListener(this).enablePendingPurchases().build()
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    listener.onBillingReady(BillingResponse(result.responseCode, result.debugMessage))
                } else {
                    listener.onBillingError()
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        if (result.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            listener?.onPurchaseCanceled()
        } else {
            // Each purchase is mapped by position in PurchaseState, so a purchaseState of 1 gives
            // values()[1], PURCHASED. A null or empty list reports nothing.
            purchases?.forEach { listener?.onPurchaseStateChanged(PurchaseState.values()[it.purchaseState]) }
        }
    }

    companion object {
        private var instance: BillingManager? = null

        /**
         * The first call creates the instance and keeps it; later calls get the same one.
         */
        fun getInstance(): BillingManager = instance ?: BillingManager().also { instance = it }
    }
}

/** The store's answer to the setup. */
data class BillingResponse(val responseCode: Int, val debugMessage: String)

/** A purchase's state, in the order of Purchase.PurchaseState's values. */
enum class PurchaseState { UNSPECIFIED_STATE, PURCHASED, PENDING }
