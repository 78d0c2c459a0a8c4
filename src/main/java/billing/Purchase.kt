package billing

/** A store purchase as the receipt server verifies it; receiptData is the store's signed JSON. */
class Purchase(
    val orderId: String?,
    val packageName: String,
    val purchaseToken: String,
    val productId: String,
    val receiptData: String
)
