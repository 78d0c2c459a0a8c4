/*
 * Holds the parameter keys under which an event records a purchase's product id, transaction date
 * and transaction id. The private constructor prevents instances.
 */
package analytics;

/**
 * Parameter names of analytics events.
 */
public final class AnalyticsKeys {
    public static final String PURCHASED_PRODUCT_ID = "purchased_product_id";
    public static final String PURCHASED_PRODUCT_TRANSACTION_DATE = "purchased_product_transaction_date";
    public static final String PURCHASED_PRODUCT_TRANSACTION_ID = "purchased_product_transaction_id";

    private AnalyticsKeys() {
    }
}
