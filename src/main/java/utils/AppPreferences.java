/*
 * Reads and writes the customer id and e-mail, edition, per-customer query counts, splash choice
 * and purchase and login flags in one private preferences file, reached through the application
 * context so callers need no Context of their own. Each call fetches the preferences again;
 * setters write with apply, which changes the in-memory values at once and saves to disk in the
 * background. Values never set read as an empty string, 0 or false.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.telbeza.lonestar.StandaloneApplication;

/**
 * The user's state and choices, kept in the app's shared preferences.
 */
public final class AppPreferences {
    private static final String CUSTOMER_ID = "customer_id";
    private static final String CUSTOMER_EMAIL = "customer_email";
    private static final String EDITION = "edition";
    /**
     * A prefix, not a whole key: the customer id is appended, so each customer keeps a separate
     * count, for example id 42 gives query_attempts_42.
     */
    private static final String QUERY_ATTEMPTS = "query_attempts_";
    private static final String SPLASH_DO_NOT_SHOW = "splash_do_not_show";
    private static final String PURCHASE_INITIATED = "purchase_initiated";
    private static final String PURCHASE_COMPLETED = "purchase_completed";
    private static final String USER_LOGGED_IN = "user_logged_in";
    private static final String USER_REGISTERED = "user_registered";

    private AppPreferences() {
    }

    private static SharedPreferences preferences() {
        // Private mode keeps the file to this app; the fixed file name means every key below lives
        // in that one file.
        return StandaloneApplication.getAppContext().getSharedPreferences("lonestar", Context.MODE_PRIVATE);
    }

    private static void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    private static void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static String getCustomerId() {
        return preferences().getString(CUSTOMER_ID, "");
    }

    public static void setCustomerId(String customerId) {
        putString(CUSTOMER_ID, customerId);
    }

    public static void setCustomerEmail(String customerEmail) {
        putString(CUSTOMER_EMAIL, customerEmail);
    }

    public static String getEdition() {
        return preferences().getString(EDITION, "");
    }

    public static void setEdition(String edition) {
        putString(EDITION, edition);
    }

    /**
     * A customer with no stored count reads 0.
     */
    public static int getQueryAttempts(String customerId) {
        return preferences().getInt(QUERY_ATTEMPTS + customerId, 0);
    }

    /**
     * Stores the given value as is; the counting and any cap are left to callers.
     */
    public static void setQueryAttempts(int attempts, String customerId) {
        preferences().edit().putInt(QUERY_ATTEMPTS + customerId, attempts).apply();
    }

    public static boolean isSplashDoNotShow() {
        return preferences().getBoolean(SPLASH_DO_NOT_SHOW, false);
    }

    public static void setSplashDoNotShow(boolean doNotShow) {
        putBoolean(SPLASH_DO_NOT_SHOW, doNotShow);
    }

    public static void setPurchaseInitiated(boolean initiated) {
        putBoolean(PURCHASE_INITIATED, initiated);
    }

    public static boolean isPurchaseCompleted() {
        return preferences().getBoolean(PURCHASE_COMPLETED, false);
    }

    public static void setPurchaseCompleted(boolean completed) {
        putBoolean(PURCHASE_COMPLETED, completed);
    }

    public static void setUserLoggedIn(boolean loggedIn) {
        putBoolean(USER_LOGGED_IN, loggedIn);
    }

    public static boolean isUserRegistered() {
        return preferences().getBoolean(USER_REGISTERED, false);
    }

    public static void setUserRegistered(boolean registered) {
        putBoolean(USER_REGISTERED, registered);
    }
}
