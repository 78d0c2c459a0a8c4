package com.telbeza.lonestar.repository.models

// The title manifest's parts, read by TitleManager with Gson.

/** One card on the purchase options screen; price is replaced by the store's price when known. */
class PurchaseOption(
    val productId: String,
    val name: String?,
    var price: String?,
    val priceLabel: String?,
    val specialOffer: String?,
    val productType: String?
)

/** The title's in-app purchase content. */
class Title(
    val inAppHeader: String?,
    val inAppSubHeader: String?,
    val termsAndConditions: String?,
    val featureList: List<String>,
    val inAppSubscriptions: ArrayList<PurchaseOption>
)

/** The product as shipped: sample names the edition shown to users without a purchase. */
class ProductInfo(val sample: String?)
