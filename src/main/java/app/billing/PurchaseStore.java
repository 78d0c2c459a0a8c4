package app.billing;

import android.content.Context;

import utils.AppPreferences;

/**
 * Whether this user bought the title.
 */
public final class PurchaseStore {
    private static final PurchaseStore INSTANCE = new PurchaseStore();

    private PurchaseStore() {
    }

    /**
     * Every caller gets the same instance.
     */
    public static PurchaseStore getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * True only once the server verified a purchase and the purchase screen stored it as completed.
     */
    public Boolean isPurchasedUser() {
        // Read afresh on each call, so a purchase stored later shows up without a new instance.
        return AppPreferences.isPurchaseCompleted();
    }
}
