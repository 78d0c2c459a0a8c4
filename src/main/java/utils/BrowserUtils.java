package utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Device identity, the query page's free-query limit, and opening links in another app.
 */
public final class BrowserUtils {
    /** Queries a user without a purchase may send from the query page. */
    public static final int QUERY_LIMIT = 3;

    private BrowserUtils() {
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isQueryLimitReached(Context context) {
        // Reached at 3 stored attempts for the current customer: 2 is still under, 3 or more is
        // reached.
        return AppPreferences.getQueryAttempts(AppPreferences.getCustomerId()) >= QUERY_LIMIT;
    }

    public static void openUrl(String url, Context context) {
        // With no app to handle the link, startActivity throws ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
