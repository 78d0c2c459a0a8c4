package storage;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its files.
 */
public final class StorageUtils {
    private StorageUtils() {
    }

    public static String getStoragePath(Context context) {
        // App-private internal storage, removed on uninstall.
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * The folder of a customer's purchased content, or of the sample content shared by users
     * without a purchase.
     */
    public static String getLocalFullPath(Context context, String customerId, boolean isPurchased) {
        // Customer c1 gives <files>/c1 when purchased, <files>/sample otherwise.
        return getStoragePath(context) + File.separator + (isPurchased ? customerId : "sample");
    }
}
