/*
 * Hosts the account welcome, registration and login pages in a WebView and finishes the app's
 * sign-up flow from callbacks that those pages make through a JavaScript bridge. onCreate reads
 * the entry flags from the intent, binds the views and configures the WebView. It then loads the
 * welcome page with a device query string and, when online, starts a manifest download in the
 * background. The page reports taps and logins to NativeBridge; a login is accepted only while the
 * WebView shows the account host. finishRegistration then saves preferences and either opens
 * HomeActivity once the manifest download succeeds or hands the extras back to the caller.
 */
package com.telbeza.lonestar.activities

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.telbeza.Lonestar.fmemerg.R
import com.telbeza.lonestar.StandaloneApplication
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import utils.AppPreferences
import utils.BrowserUtils
import utils.DialogHelper
import utils.NetworkUtils
import analytics.AnalyticsManager

class RegistrationWebActivity : BaseActivity() {
    /**
     * Read from the launching intent and forwarded by addRegistrationExtras; when true,
     * BaseActivity.voucherCode is added as well.
     */
    private var isVoucherRedeemAttempted: Boolean = false

    private lateinit var context: Context
    internal lateinit var analyticsManager: AnalyticsManager

    private lateinit var registrationWebView: WebView
    private lateinit var skipButton: TextView

    private var isFromSplash: Boolean = false
    private var isLaunchedFromCytabex: Boolean = false
    private var source: String = ""

    private lateinit var loadingProgressBar: ProgressBar
    /**
     * Stays null until initWelcomeUrl runs while connected; startActivityAsync waits on it only
     * when it is set.
     */
    private var manifestFileDeferred: Deferred<Boolean>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration_voucher_webview)

        // Each flag defaults to false when the extra is absent, so a bare launch hides the skip
        // button and returns a result instead of opening HomeActivity.
        isVoucherRedeemAttempted = intent.getBooleanExtra("isVoucherRedeemAttempted",false)
        isFromSplash = intent.getBooleanExtra("isFromSplash",false)
        isLaunchedFromCytabex = intent.getBooleanExtra("isLaunchedFromCytabex",false)

        context = this
        source = "Register"
        analyticsManager = AnalyticsManager.getInstance()

        // The views must be bound before setupSkipButton, because reading a lateinit view earlier
        // throws UninitializedPropertyAccessException.
        bindViews()
        setupSkipButton()

        val props = HashMap<String, String>()
        AnalyticsManager.getInstance().logEvent("Opened_Register_Screen", props)
        // The client and bridge are attached before the first load so the welcome page can already
        // call nativeBridge and have its URLs filtered.
        setupWebView()
        initWelcomeUrl()
    }

    private fun bindViews() {
        skipButton = findViewById(R.id.btn_skip)
        registrationWebView = findViewById(R.id.registration_webview)
        loadingProgressBar = findViewById(R.id.loading_indicator)

        updateSkipButtonVisibility()
    }

    private fun initWelcomeUrl() {
        // When offline, nothing loads and no download starts, so manifestFileDeferred stays null;
        // the spinner is hidden here because onPageFinished will never run.
        if(NetworkUtils.isConnected(this)){
            val welcomeUrl = "https://myaccount.example/welcome?" + getRegistrationQuery()
            setupWelcomeWebPage(welcomeUrl)
            downloadTitleManifestFile()
        }else{
            loadingProgressBar.visibility = View.GONE
            showAlert("Please Connect to Internet and Try Again!")
        }
    }

    private fun setupSkipButton() {
        skipButton.setOnClickListener { view -> onSkipClicked(view) }
    }

    private fun setupWebView(){
        registrationWebView.settings.javaScriptEnabled = true
        registrationWebView.settings.domStorageEnabled=true
        registrationWebView.webViewClient = WebClient()
        // Page scripts reach NativeBridge as window.nativeBridge, and only its
        // @JavascriptInterface methods are callable; these calls arrive on a WebView background
        // thread, not the main thread.
        registrationWebView.addJavascriptInterface(NativeBridge(), "nativeBridge")
        registrationWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }

    private fun updateSkipButtonVisibility() {
        // The skip button is offered only on the splash and Cytabex entry paths.
        if (isFromSplash || isLaunchedFromCytabex) {
            skipButton.visibility = View.VISIBLE
        } else {
            skipButton.visibility = View.GONE
        }
    }

    private fun setupWelcomeWebPage(weburl: String?) {
        registrationWebView.loadUrl(weburl)
    }

    private fun downloadTitleManifestFile(){
        // The download runs in lifecycleScope and is cancelled when the activity is destroyed; its
        // Boolean result decides whether startActivityAsync continues.
        manifestFileDeferred = lifecycleScope.async {
            manifestRepository.downloadTitleManifest()
        }
    }

    /**
     * Asks the user to confirm skipping the registration or to go to the registration page.
     **/
    private fun onSkipClicked(view: View?) {
        DialogHelper.createConfirmationDialog(context,"Are you sure", getString(R.string.welcome_skip_message)
            , "Register", { v -> onSkipConfirmed(v) }, { v -> onRegisterChosen(v) })
            .show()
    }

    override fun onBackPressed(){
        // Back first walks the WebView history and leaves the activity only when no earlier page
        // remains.
        if(registrationWebView.canGoBack()){
            goBackInWebView()
        }else {
            super.onBackPressed()
        }
    }

    private fun goBackInWebView() {
        registrationWebView.goBack()
        // Visibility is recomputed from the entry flags, so stepping back re-shows a skip button
        // that onRegisterChosen or the tracking methods hid.
        updateSkipButtonVisibility()
    }

    private fun onSkipConfirmed(view: View?) {
        trackSkipClicked()
        val skipIntent: Intent = Intent(context, HomeActivity::class.java)
        // When launched from Cytabex, finishing returns to that caller instead of opening
        // HomeActivity.
        if (!isLaunchedFromCytabex) {
            startActivity(skipIntent)
        }
        finish()
    }

    private fun onRegisterChosen(view: View) {
        // Chosen from the skip dialog; the user stays in the web flow, so the skip offer is
        // removed.
        registrationWebView.loadUrl("https://myaccount.example/registration")
        skipButton.visibility = View.GONE
    }

    private fun trackSkipClicked() {
        val props = HashMap<String, String>()
        analyticsManager.logEvent("Skipped_Registration", props)
    }

    private fun showSslErrorToast() {
        Toast.makeText(context, "SSL Certificate Error. Unable to open this page. ", Toast.LENGTH_SHORT).show()
    }

    private fun getRegistrationQuery(): String {
        var appVersion = ""
        try {
            // Concatenating onto "" turns a null versionName into the text "null"; a
            // NameNotFoundException for the app's own package is rethrown unchecked and ends
            // onCreate.
            appVersion = "" + this.packageManager.getPackageInfo(this.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            throw RuntimeException(e)
        }
        val deviceId = BrowserUtils.getDeviceId(this)
        val productKey = resources.getString(R.string.product_key_name)
        // For example, version 2.1 and device id abc give
        // "appcode=ls&appversion=2.1&data=&deviceid=abc&devicetype=android&email=&os=and&productkey=<key>&source=",
        // where data, email and source are always empty.
        return "appcode=ls&appversion=" + appVersion + "&data=&deviceid=" + deviceId + "&devicetype=android&email=&os=and&productkey=" + productKey + "&source=" + ""
    }

    private fun trackLoginScreenOpened() {
        skipButton.visibility = View.GONE
        val props = HashMap<String, String>()
        analyticsManager.logEvent("Opened_Login_Screen", props)
    }

    private fun trackRegisterScreenOpened() {
        skipButton.visibility = View.GONE
        val props = HashMap<String, String>()
        analyticsManager.logEvent("Opened_Register_Screen", props)
    }

    private fun trackRegisteredNewUser(email: String?) {
        val props = HashMap<String, String>()
        analyticsManager.logEvent("Registered_as_New_User", props)
    }

    private fun handleRegistration(customerId: String, customerEmail: String) {
        finishRegistration(customerId, customerEmail)
    }

    private fun finishRegistration(customerId: String, customerEmail: String) {
        // Both values must be non-blank after trimming; a login reporting an id of "  " is ignored
        // with no message.
        if (customerId.trim().isNotEmpty() && customerEmail.trim().isNotEmpty()) {
            AppPreferences.setUserLoggedIn(true);
            saveRegistrationState(customerId,customerEmail)
            val resultIntent = Intent()

            // The splash path opens HomeActivity after the manifest wait; any other entry returns
            // the extras as result code 7 and closes.
            if (isFromSplash) {
                resultIntent.setClass(
                    StandaloneApplication.getAppContext(),
                    HomeActivity::class.java
                )
                resultIntent.putExtra("isFromSplash", true)

                addRegistrationExtras(resultIntent)
                startActivityAsync(resultIntent)
            } else {

                addRegistrationExtras(resultIntent)
                setResult(7, resultIntent)
                finish()
            }
        }
    }

    private fun addRegistrationExtras(resultIntent: Intent): Intent {
        resultIntent.putExtra("account_link_action", "link")
        resultIntent.putExtra("isVoucherRedeemAttempted", isVoucherRedeemAttempted)
        if (isVoucherRedeemAttempted) {
            // BaseActivity.voucherCode is a shared static, read at the moment the extras are
            // built.
            resultIntent.putExtra("voucherCode", BaseActivity.voucherCode)
        }
        return resultIntent
    }

    private fun saveRegistrationState(customerId: String, customerEmail: String) {
        AppPreferences.setUserRegistered(true)
        AppPreferences.setCustomerId(customerId)
        AppPreferences.setCustomerEmail(customerEmail)
    }

    private fun openContactSupport() {
        val supportIntent = Intent()
        supportIntent.setClass(StandaloneApplication.getAppContext(), ContactSupportActivity::class.java)
        startActivity(supportIntent)
    }

    // Waits for the manifest download, if one was started, before opening the activity.
    private fun startActivityAsync(intent: Intent){
        // With a pending download, a coroutine suspends until it completes; if it reports false,
        // nothing is started and the activity stays on the page.
        manifestFileDeferred?.let {
            lifecycleScope.launch{
                val result = it.await()
                if(result){
                    startActivity(intent)
                    finish()
                }
            }
        }?: run{
            startActivity(intent)
        }
    }

    private fun showAlert(errorMessage: String) {
        val errorTitle = resources.getString(R.string.shortName)
        DialogHelper.showAlert(this@RegistrationWebActivity, errorTitle, errorMessage)
    }

    private fun onRegisterButtonTapped() {
        trackRegisterScreenOpened()
    }

    private fun onLoginButtonTapped() {
        trackLoginScreenOpened()
    }

    private fun onLoggedIn(customerId: String, customerEmail: String) {
        handleRegistration(customerId, customerEmail)
    }

    private fun onAccountCreated(email: String) {
        trackRegisteredNewUser(email)
    }

    private fun isMailtoLink(url: String): Boolean {
        // Any URL that contains "mailto" anywhere, even inside a query value, opens
        // ContactSupportActivity and returns true, so the WebView does not load it.
        if (url.contains("mailto")) {
            openContactSupport()
            return true
        }
        return false
    }

    private fun shouldOverrideUrl(url: String): Boolean {
        return isMailtoLink(url)
    }

    private fun isAccountPage(url: String?): Boolean {
        // A null URL is rejected; otherwise only an exact https scheme and exact host match, so a
        // subdomain or plain http fails.
        val uri = url?.let { Uri.parse(it) } ?: return false
        return uri.scheme == "https" && uri.host == "myaccount.example"
    }

    inner class NativeBridge {

        /**
         * The tap and account callbacks only log analytics events, and the two tap callbacks also
         * hide the skip button.
         */
        @JavascriptInterface
        fun registerButtonTapped() {
            onRegisterButtonTapped()
        }

        @JavascriptInterface
        fun loginButtonTapped() {
            onLoginButtonTapped()
        }

        @JavascriptInterface
        fun loggedIn(customerId: String, customerEmail: String) {
            // Posting moves the check onto the UI thread, where WebView.url may be read; it uses
            // the page shown when the post runs, so a loggedIn call from another origin is
            // dropped.
            registrationWebView.post {
                if (isAccountPage(registrationWebView.url)) {
                    onLoggedIn(customerId, customerEmail)
                }
            }
        }

        @JavascriptInterface
        fun accountCreated(email: String) {
            onAccountCreated(email)
        }
    }

    inner class WebClient : WebViewClient() {

        override fun onPageFinished(view: WebView, url: String?) {
            super.onPageFinished(view, url)
            // Runs after every page, not only the first, but only the first hides a visible
            // spinner.
            loadingProgressBar.visibility = View.GONE;
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            // Cancelling aborts the load for any certificate error; there is no path that
            // proceeds.
            handler?.cancel()
            showSslErrorToast()
        }

        /**
         * Both overloads route through shouldOverrideUrl, so the older and newer platform
         * callbacks filter URLs the same way.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            return shouldOverrideUrl(request.url.toString())
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return shouldOverrideUrl(url)
        }

        /**
         * Only delegates to the base class, leaving history recording unchanged.
         */
        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            super.doUpdateVisitedHistory(view, url, isReload)
        }

    }
}
