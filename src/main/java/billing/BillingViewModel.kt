package billing

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import api.LonestarApiClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.telbeza.Lonestar.fmemerg.R
import com.telbeza.lonestar.StandaloneApplication
import com.telbeza.lonestar.models.ReceiptApiResponse
import com.telbeza.lonestar.repository.models.PurchaseOption
import titles.TitleManager

/**
 * The purchase screen's logic: which purchase may start, and the server's verification of the
 * store's purchases. Its answers arrive as LiveData.
 */
class BillingViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The application's single client, so purchases and details loaded before this screen are
     * already here.
     */
    private val billingClientLifecycle = StandaloneApplication.getAppInstance().billingClientLifecycle

    val purchasesVerified = MutableLiveData<List<Purchase>>()
    val alertMessage = MutableLiveData<String>()
    /**
     * Shown while a receipt is verified and hidden on either outcome.
     */
    val progressVisible = ValueLiveData<Boolean>()
    val receiptApiResponse = MutableLiveData<ReceiptApiResponse>()
    val purchaseSuccess = MutableLiveData<Boolean>()
    val errorMessage = MutableLiveData<String>()
    val infoMessage = MutableLiveData<String>()
    val billingFlowEvent = MutableLiveData<BillingFlowParams>()
    val alreadySubscribed = MutableLiveData<Boolean>()
    val subscriptionExists = MutableLiveData<Boolean>()

    /** Buys sku unless the user already holds it, or holds another subscription. */
    fun startPurchase(sku: String, purchaseOptions: List<PurchaseOption>) {
        // Product IDs of every held purchase; empty until the store answers, so then any purchase
        // may start.
        val held = billingClientLifecycle.purchases.value.orEmpty().flatMap { it.products }
        // Only options typed SUBS count, so a held one-time product blocks nothing else.
        val subscriptions = purchaseOptions.filter { it.productType == ProductType.SUBS.value }.map { it.productId }
        when {
            // Checked first, so buying the held subscription again reports alreadySubscribed
            // rather than subscriptionExists.
            sku in held -> alreadySubscribed.postValue(true)
            held.any { it in subscriptions } -> subscriptionExists.postValue(true)
            else -> launchPurchase(sku, null)
        }
    }

    /** Starts the store's purchase flow for sku, with the offer given or the product's first one. */
    fun launchPurchase(sku: String, offerToken: String?) {
        // Null until the store answers, or when it does not know sku.
        val details = billingClientLifecycle.productDetailsMap.value?.get(sku)
        if (details == null) {
            alertMessage.postValue(getApplication<Application>().getString(R.string.billing_unavailable_message))
            return
        }
        val product = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details)
        (offerToken ?: details.subscriptionOfferDetails?.firstOrNull()?.offerToken)?.let { product.setOfferToken(it) }
        // Posted for the screen, which holds the Activity the flow needs.
        billingFlowEvent.postValue(BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(product.build())).build())
    }

    /** Sends the store's completed purchases to the receipt server. */
    fun verifyPurchases() {
        // Only PURCHASED ones are sent, pending ones are left out, and each carries just its first
        // product ID.
        val purchases = billingClientLifecycle.purchases.value.orEmpty()
            .filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
            .map { billing.Purchase(it.orderId, it.packageName, it.purchaseToken, it.products.first(), it.originalJson) }
        progressVisible.postValue(true)
        LonestarApiClient.getInstance().verifyReceipt(purchases, { response ->
            progressVisible.postValue(false)
            receiptApiResponse.postValue(response)
        }, { message ->
            progressVisible.postValue(false)
            errorMessage.postValue(message)
        })
    }

    /** A receipt the server verified: its edition is kept and the purchase is done. */
    fun onReceiptResponse(response: ReceiptApiResponse, titleManager: TitleManager, purchases: List<Purchase>) {
        // Saved before success is posted, so purchaseSuccess observers find the edition stored.
        titleManager.saveEdition(response.edition)
        purchasesVerified.postValue(purchases)
        purchaseSuccess.postValue(true)
    }
}

/** LiveData whose observer takes the value itself. */
class ValueLiveData<T : Any> : MutableLiveData<T>() {
    /**
     * The observer is removed with the owner's lifecycle.
     */
    fun observeValue(owner: LifecycleOwner, onValue: (T) -> Unit) = observe(owner) { onValue(it) }
}
