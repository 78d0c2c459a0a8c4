/*
 * Hosts a WebView that loads the URL passed in the fragment's arguments and counts queries that
 * the page reports through a JavaScript bridge. The URL goes in through create or newInstance
 * under "cytabex_url", is read back in onCreate, and is loaded in onViewCreated after the WebView
 * is set up and JsBridge is registered as "CytabexJSInterface". When the page reports a query,
 * onQuerySent either adds one to the customer's attempt counter or, once the limit is reached,
 * shows a dialog that closes the fragment or opens the purchase screen. For purchased users, each
 * finished page load reads tlist.json from local storage and passes it to the page's
 * inject_title_list function.
 */
package app.cytabex;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;

import com.telbeza.Lonestar.fmemerg.R;
import com.telbeza.lonestar.activities.BaseActivity;
import com.telbeza.lonestar.activities.PurchaseOptionsActivity;

import storage.FileUtils;
import storage.StorageUtils;

import java.io.File;

import utils.AppPreferences;
import utils.BrowserUtils;
import utils.DialogHelper;
import utils.NetworkUtils;

import app.billing.PurchaseStore;

import org.json.JSONObject;

import ui.binding.CytabexFragmentBinding;
import ui.binding.CytabexToolbarBinding;

public final class CytabexFragment extends Fragment implements QueryCallback {

    /**
     * Shared Companion instance; its constructor is private, so this is the only one.
     */
    public static final Companion companion = new Companion();
    private CytabexFragmentBinding binding;

    private final String tag = "CytabexFragment";
    /**
     * Stays null when the fragment has no arguments, and then onViewCreated loads nothing.
     */
    private String url;

    /**
     * Object exposed to page JavaScript; each onQuerySent call from the page is forwarded to the
     * callback, which is this fragment.
     */
    public static final class JsBridge {
        private final QueryCallback callback;

        public JsBridge(QueryCallback callback) {
            this.callback = callback;
        }

        /**
         * Without this annotation the method is not reachable from page JavaScript.
         */
        @JavascriptInterface
        public final void onQuerySent() {
            this.callback.onQuerySent();
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Stores the URL under "cytabex_url", the key onCreate reads back. Arguments are kept when
         * the system recreates the fragment.
         */
        public final CytabexFragment create(String url) {
            CytabexFragment fragment = new CytabexFragment();
            Bundle args = new Bundle();
            args.putString("cytabex_url", url);
            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * Builds root/<product>.<suffix>/meta/tlist.json, where the suffix is the stored edition for
     * purchased users and the sample name otherwise. For example, product key "abc" with edition
     * "2" gives the folder "abc.2". Returns null when the file does not exist or any step throws,
     * and onPageFinished then injects nothing.
     */
    private final String readTopicListJson() {
        String filePath;
        try {
            // The root folder depends on both the customer id and the purchase state, so purchased
            // and sample content resolve to different trees.
            String rootPath = StorageUtils.getLocalFullPath(
                    getContext(),
                    AppPreferences.getCustomerId(),
                    isPurchased()
            );

            String productFolder;
            if (isPurchased()) {
                productFolder = getResources().getString(R.string.product_key_name) + '.' + AppPreferences.getEdition();
            } else {
                productFolder = getResources().getString(R.string.product_key_name) + '.' + BaseActivity.productInfo.getSample();
            }

            filePath = rootPath + File.separator + productFolder + File.separator + "meta" + File.separator + "tlist.json";

            Log.d(this.tag, "getTopicListJson filePath:" + filePath);

            File file = new File(filePath);
            if (file.exists()) {
                return FileUtils.readFile(getContext(), file.getAbsolutePath());
            }
        } catch (Exception e) {
            Log.e(this.tag, "Error : " + e.getLocalizedMessage());
        }
        return null;
    }

    private final boolean isPurchased() {
        PurchaseStore purchaseStore = PurchaseStore.getInstance(getContext());
        Boolean isPurchasedUser = purchaseStore.isPurchasedUser();
        return isPurchasedUser.booleanValue();
    }


    /**
     * Starts PurchaseOptionsActivity from the host activity with request code 2 and the carousel
     * turned off, so the result goes to the activity and not to this fragment. Failures are only
     * logged.
     */
    private final void launchPurchaseScreen() {
        try {
            Intent intent = new Intent(getActivity(), PurchaseOptionsActivity.class);
            intent.putExtra("show_carousel", false);

            ComponentActivity activity = getActivity();
            if (activity != null) {
                activity.startActivityForResult(intent, 2);
            }
        } catch (Exception e) {
            Log.e(this.tag, "launchPurchaseScreen: " + e.getLocalizedMessage());
        }
    }

    public static final CytabexFragment newInstance(String url) {
        return companion.create(url);
    }

    /**
     * "OK" action of the limit dialog: removes the top entry from the parent fragment manager's
     * back stack.
     */
    private static final void dismissAndReturn(CytabexFragment fragment) {
        fragment.getParentFragmentManager().popBackStack();
    }

    /**
     * popBackStack runs asynchronously, so the fragment is still attached when
     * launchPurchaseScreen calls getActivity right after it.
     */
    private static final void dismissAndPurchase(CytabexFragment fragment) {
        fragment.getParentFragmentManager().popBackStack();
        fragment.launchPurchaseScreen();
    }

    /**
     * Counts only users who have not purchased. The limit is checked before the counter is
     * increased, so a query that arrives once the limit is reached shows the dialog and adds
     * nothing. Below the limit, a stored count of 2 becomes 3.
     */
    @Override
    public void onQuerySent() {
        if (!isPurchased()) {
            if (BrowserUtils.isQueryLimitReached(getContext())) {
                // The message stays null when there is no context or no resources.
                Context con = getContext();
                String str = null;
                Context context2 = getContext();
                Resources res = null;
                if (context2 != null) {
                    res = context2.getResources();
                }
                if (res != null) {
                    str = res.getString(R.string.cytabex_attempt_exceeded);
                }

                // Empty title; "OK" closes this fragment and "Purchase" closes it and opens the
                // purchase screen. The last argument is false.
                DialogHelper.showDialog(
                        con,
                        "",
                        str,
                        "OK",
                        "Purchase",
                        () -> dismissAndReturn(CytabexFragment.this),
                        () -> dismissAndPurchase(CytabexFragment.this),
                        false
                );
            } else {
                // Attempts are stored per customer id, so each customer has a separate count.
                String customerId = AppPreferences.getCustomerId();
                int attempt = AppPreferences.getQueryAttempts(customerId) + 1;
                AppPreferences.setQueryAttempts(attempt, customerId);
            }
        }
    }

    public final String getLogTag() {
        return this.tag;
    }

    /**
     * Parsing into a JSONObject checks that the text is a JSON object, and its string form is
     * passed as an object literal to inject_title_list. Invalid JSON raises a checked
     * JSONException, which sneakyThrow rethrows to the caller unchanged. Nothing runs when the
     * binding or WebView is null.
     */
    public final void injectTopicList(String topicListJsonString) {
        try {
            String script = "javascript: inject_title_list(" + new JSONObject(topicListJsonString) + ");";
            CytabexFragmentBinding cytabexFragmentBinding = this.binding;
            if (cytabexFragmentBinding != null && cytabexFragmentBinding.webView != null) {
                cytabexFragmentBinding.webView.evaluateJavascript(script, null);
            }

        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.url = arguments.getString("cytabex_url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // The view is not attached here; the fragment manager adds the returned root to the
        // container.
        this.binding = CytabexFragmentBinding.inflate(inflater, viewGroup, false);
        return this.binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Hides the toolbar's back and close buttons.
        CytabexToolbarBinding toolbar = this.binding == null ? null : this.binding.toolbar;
        if (toolbar != null) {
            toolbar.backButton.setVisibility(View.GONE);
            toolbar.closeButton.setVisibility(View.GONE);
        }
        WebView webView = this.binding == null ? null : this.binding.webView;
        if (webView != null) {
            WebSettings settings = webView.getSettings();
            // JavaScript is needed for the bridge and for the topic-list injection; DOM storage
            // lets the page use its local storage.
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Runs after every page that finishes loading, including about:blank after an
                    // error, so the file is read and injected again each time.
                    String topicListJSONStr = CytabexFragment.this.readTopicListJson();
                    if (topicListJSONStr != null && CytabexFragment.this.isPurchased() == true) {
                        CytabexFragment.this.injectTopicList(topicListJSONStr);
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // A null request is handled as a main-frame failure.
                    if (request != null && !request.isForMainFrame()) {
                        // A failed sub-resource, such as an image, leaves the loaded page as it is.
                        return;
                    }
                    CytabexFragmentBinding binding = CytabexFragment.this.binding;
                    WebView webView;
                    if (binding != null && (webView = binding.webView) != null) {
                        // Loading a blank page removes the WebView's own error page.
                        webView.loadUrl("about:blank");
                    }

                    // Chooses the message: a load-failed text when the device is connected,
                    // otherwise a prompt to connect to the internet.
                    boolean isNetwork = NetworkUtils.isConnected(CytabexFragment.this.getContext());
                    Context context = CytabexFragment.this.getContext();
                    String message = context == null ? null : (isNetwork ?
                            context.getString(R.string.cytabex_webview_url_failed_message) :
                            context.getString(R.string.message_connect_internet));


                    // String.valueOf turns a null message into the text "null".
                    Toast.makeText(CytabexFragment.this.getContext(), String.valueOf(message), Toast.LENGTH_LONG).show();
                    Log.e(CytabexFragment.this.getLogTag(),
                            " Error occurred while loading Url: " +
                                    (view == null ? null : view.getUrl()) +
                                    ", error:" +
                                    (error == null ? null : error.getDescription())
                    );
                    super.onReceivedError(view, request, error);
                }
            });
        }

        if (this.url != null && webView != null) {
            // The bridge is registered before loadUrl so that the first loaded page can already
            // call it.
            webView.addJavascriptInterface(new JsBridge(this), "CytabexJSInterface");
            webView.loadUrl(this.url);
        }


    }
}
