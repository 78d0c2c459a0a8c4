/*
 * Wraps the store's billing client for the purchase screens and publishes its state as LiveData.
 * An observing owner's onCreate starts the connection. Once setup succeeds, the title's product
 * details and the user's owned purchases are queried and posted. Results of launchBillingFlow come
 * back through onPurchasesUpdated, which merges them into purchases before reporting them in
 * purchaseUpdates. BaseActivity.title must already be loaded when setup finishes, or no product
 * details are requested.
 */
package com.telbeza.lonestar.inapp

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import billing.ProductType
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.telbeza.lonestar.activities.BaseActivity

/**
 * The store's billing client for the purchase screens: it connects while a screen observing it
 * is created, and reports the store's answers as LiveData.
 */
class BillingClientLifecycle(context: Context) : DefaultLifecycleObserver, BillingClientStateListener,
    ProductDetailsResponseListener, PurchasesUpdatedListener {

    val billingConnected = MutableLiveData<Boolean>()
    val billingUnavailable = MutableLiveData<Boolean>()
    val productDetailsMap = MutableLiveData<Map<String, ProductDetails>>()
    /** Every purchase the store holds for this user. */
    val purchases = MutableLiveData<List<Purchase>>()
    /** The purchases each completed purchase flow reports. */
    val purchaseUpdates = MutableLiveData<List<Purchase>>()

    /**
     * Accumulates details across the per-type queries, keyed by product id and guarded by its own
     * lock.
     */
    private val productDetails = HashMap<String, ProductDetails>()

    private val billingClient = BillingClient.newBuilder(context)
        .setListener(this)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()

    override fun onCreate(owner: LifecycleOwner) {
        // Skips a second connection when the client is already connected, for instance when
        // another observer was created first.
        if (!billingClient.isReady) {
            billingClient.startConnection(this)
        }
    }

    override fun onBillingSetupFinished(result: BillingResult) {
        when (result.responseCode) {
            // Both queries start only after a successful setup. Any other code except
            // BILLING_UNAVAILABLE is only logged and leaves both flags unset.
            BillingResponseCode.OK -> {
                billingConnected.postValue(true)
                queryProductDetails()
                queryPurchases()
            }
            BillingResponseCode.BILLING_UNAVAILABLE -> billingUnavailable.postValue(true)
            else -> Log.w(TAG, "Billing setup failed: ${result.debugMessage}")
        }
    }

    override fun onBillingServiceDisconnected() {
        // Only logged. A later onCreate of an observer starts a new connection, because isReady is
        // then false.
        Log.w(TAG, "Billing service disconnected")
    }

    /** Asks the store for the title's products, one query per product type. */
    private fun queryProductDetails() {
        val options = BaseActivity.title?.inAppSubscriptions ?: return
        // One query covers one product type, so options are grouped by type, with a missing type
        // counting as a subscription. For example, two subscription options and one in-app option
        // make two queries.
        options.groupBy { it.productType ?: ProductType.SUBS.value }.forEach { (type, group) ->
            val products = group.map {
                QueryProductDetailsParams.Product.newBuilder().setProductId(it.productId).setProductType(type).build()
            }
            billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), this)
        }
    }

    override fun onProductDetailsResponse(result: BillingResult, detailsList: List<ProductDetails>) {
        if (result.responseCode == BillingResponseCode.OK) {
            // Each type's answer is merged into the same map, so details from an earlier answer
            // remain. A copy is posted, so observers hold a map that later answers do not change.
            synchronized(productDetails) {
                detailsList.forEach { productDetails[it.productId] = it }
                productDetailsMap.postValue(HashMap(productDetails))
            }
        }
    }

    private fun queryPurchases() {
        // In-app purchases are queried only after the subscriptions arrive, so purchases receives
        // one combined list with subscriptions first.
        billingClient.queryPurchasesAsync(purchasesParams(ProductType.SUBS)) { _, subscriptions ->
            billingClient.queryPurchasesAsync(purchasesParams(ProductType.INAPP)) { _, products ->
                purchases.postValue(subscriptions + products)
            }
        }
    }

    private fun purchasesParams(type: ProductType) = QueryPurchasesParams.newBuilder().setProductType(type.value).build()

    override fun onPurchasesUpdated(result: BillingResult, updated: MutableList<Purchase>?) {
        if (result.responseCode == BillingResponseCode.OK && updated != null) {
            // New purchases come first, so distinctBy keeps the updated copy of a token already
            // known: with known A and updated A', the result holds A' alone. Values are set rather
            // than posted, so purchases already holds the merge when purchaseUpdates observers
            // run.
            purchases.value = (updated + purchases.value.orEmpty()).distinctBy { it.purchaseToken }
            purchaseUpdates.value = updated
        } else {
            // A cancelled or failed flow, or an OK result without purchases, changes neither
            // LiveData.
            Log.d(TAG, "Purchase not completed: ${result.responseCode}")
        }
    }

    fun acknowledgePurchase(purchaseToken: String) {
        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build()
        // The outcome is only logged and is published through none of the LiveData.
        billingClient.acknowledgePurchase(params) { result -> Log.d(TAG, "Acknowledged: ${result.responseCode}") }
    }

    /**
     * The result says only whether the flow could start; the purchase itself arrives later in
     * onPurchasesUpdated.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult =
        billingClient.launchBillingFlow(activity, params)

    companion object {
        private const val TAG = "BillingClientLifecycle"
    }
}
