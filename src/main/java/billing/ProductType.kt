package billing

import com.android.billingclient.api.BillingClient

/** The store's kinds of product, as the title manifest names them. */
enum class ProductType(val value: String) {
    /**
     * value is the billing library's own type string, passed straight into store queries.
     */
    INAPP(BillingClient.ProductType.INAPP),
    SUBS(BillingClient.ProductType.SUBS)
}
