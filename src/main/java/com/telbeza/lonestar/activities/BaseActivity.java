package com.telbeza.lonestar.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import repository.ManifestRepository;
import com.telbeza.lonestar.repository.models.ProductInfo;
import com.telbeza.lonestar.repository.models.Title;

/**
 * The app's screens: they share the loaded title and can show a page inside the app.
 */
public class BaseActivity extends AppCompatActivity {
    /** Filled by TitleManager from the title manifest. */
    public static ProductInfo productInfo;
    /**
     * Static: null until the manifest loads, and it outlives any one screen.
     */
    public static Title title;
    /** The voucher the user tried to redeem, handed on after registration. */
    public static String voucherCode;

    protected ManifestRepository manifestRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context keeps the repository from holding this screen.
        manifestRepository = new ManifestRepository(getApplicationContext());
    }

    /**
     * Shows the page in a dialog over this screen; a local file needs the WebView's file access,
     * which is off by default.
     */
    public void openUrl(String url, boolean isLocal, boolean isFullScreen) {
        WebView webView = new WebView(this);
        // Enabled only for local pages.
        webView.getSettings().setAllowFileAccess(isLocal);
        webView.loadUrl(url);
        // Full screen or a dialog-sized window; the WebView lives only as long as the dialog.
        Dialog dialog = new Dialog(this, isFullScreen ? android.R.style.Theme_Material_Light_NoActionBar_Fullscreen : android.R.style.Theme_Material_Light_Dialog);
        dialog.setContentView(webView);
        dialog.show();
    }
}
