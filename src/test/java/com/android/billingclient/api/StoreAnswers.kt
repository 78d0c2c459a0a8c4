/*
 * Builds billing-library results, product details and purchases from inline JSON, so tests can
 * pass them to the app's billing callbacks as if the store had answered.
 */
package com.android.billingclient.api

/** The store's answers that a test feeds the billing client; Play's own builds them from JSON. */
object StoreAnswers {
    val ok: BillingResult = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()

    /**
     * Offer and purchase tokens embed productId, so answers for different products stay distinct.
     * The single yearly pricing phase carries formattedPrice unchanged as the price the screen
     * shows.
     */
    fun subscription(productId: String, formattedPrice: String) = ProductDetails(
        """{"productId":"$productId","type":"subs","title":"t","name":"n","description":"d","skuDetailsToken":"tok",
        "subscriptionOfferDetails":[{"basePlanId":"base","offerIdToken":"offer-$productId","offerTags":[],
        "pricingPhases":[{"priceAmountMicros":1,"priceCurrencyCode":"EUR","formattedPrice":"$formattedPrice",
        "billingPeriod":"P1Y","recurrenceMode":1,"billingCycleCount":0}]}]}"""
    )

    fun purchase(productId: String) = Purchase(
        """{"orderId":"GPA.$productId","packageName":"com.telbeza.Lonestar.fmemerg","productId":"$productId",
        "purchaseTime":1765500000000,"purchaseState":0,"purchaseToken":"token-$productId","acknowledged":false}""", "sig"
    )
}
