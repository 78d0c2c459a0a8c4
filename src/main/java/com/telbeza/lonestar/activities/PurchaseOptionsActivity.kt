/*
 * Shows the purchase options for the current title, lets the user pick one, and runs the Play
 * Billing purchase flow for it. onCreate fills the views from BaseActivity.title and binds the
 * click handlers. Billing observers are registered only after TitleManager reports success. From
 * then on, LiveData emitted by BillingClientLifecycle and BillingViewModel drive the price
 * updates, purchase verification, receipt handling, dialogs and the final result. The isResumed
 * flag is shared by most handlers so that dialogs and messages appear only while the screen is in
 * the foreground. The license agreement is cached as a local HTML file and is downloaded first if
 * it is missing.
 */
package com.telbeza.lonestar.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.BillingFlowParams
import com.telbeza.Lonestar.fmemerg.R
import com.telbeza.lonestar.StandaloneApplication
import com.telbeza.lonestar.inapp.BillingClientLifecycle
import com.telbeza.lonestar.models.ReceiptApiResponse
import com.telbeza.lonestar.repository.models.PurchaseOption

import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale

import utils.AppPreferences
import utils.BrowserUtils
import utils.DialogHelper
import utils.NetworkUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import adapters.CardAdapter
import adapters.FeaturesAdapter

import ui.binding.ActivityPurchaseOptionsBinding

import billing.BillingViewModel
import billing.MessageUtils
import billing.ProductType

import titles.TitleManager
import titles.TitleListener

import storage.FileUtils
import storage.StorageUtils

import analytics.AnalyticsKeys
import analytics.AnalyticsManager

class PurchaseOptionsActivity : BaseActivity() {
    private lateinit var binding: ActivityPurchaseOptionsBinding
    private lateinit var featuresAdapter: FeaturesAdapter
    private lateinit var cardAdapter: CardAdapter

    /**
     * Index into purchaseOptions of the card the user has chosen. It starts at the first card and
     * is changed only by the CardAdapter callback. The upgrade button and the subscription hint
     * both read it.
     */
    private var selectedPurchaseOptionPosition = 0
    private lateinit var mSkyscapeTitleManager: TitleManager

    private lateinit var billingClientLifecycle: BillingClientLifecycle
    private lateinit var billingViewModel: BillingViewModel

    /**
     * Set in onResume and cleared in onPause. Every dialog or message handler checks it, so an
     * emission that arrives while the screen is paused shows nothing.
     */
    private var isResumed: Boolean = false
    /**
     * Assigned either by the upgrade button or by the notification extra before startUpgrade runs.
     * The purchase button in the subscription-exists dialog reuses it, which relies on one of
     * those paths having set it first.
     */
    private lateinit var selectedSku: String
    private var purchaseOptions: ArrayList<PurchaseOption> = ArrayList()
    private var fromInAppNotification: Boolean = false

    private fun observeInAppNotification() {

        // Runs again on every billingConnected emission and re-reads the launching intent each
        // time. When the screen was opened from an in-app notification that carries a selectedSku
        // extra, the purchase starts straight away without a tap on the upgrade button.
        billingClientLifecycle.billingConnected.observe(this) { showInApp ->
            fromInAppNotification = intent.getBooleanExtra("inapp_notification", false)
            if (fromInAppNotification) {
                intent.getStringExtra("selectedSku")?.let {
                    selectedSku = it
                    startUpgrade(selectedSku)
                }
            }
        }
    }

    private fun setupViewModels() {
        // The billing lifecycle object comes from the application, not from this screen. Adding it
        // as a lifecycle observer ties its connect and disconnect steps to this activity's
        // lifecycle.
        billingClientLifecycle = StandaloneApplication.getAppInstance().billingClientLifecycle
        lifecycle.addObserver(billingClientLifecycle)
        billingViewModel = ViewModelProvider(this).get(BillingViewModel::class.java)

        // Every observer below is bound to this activity, so all of them stop delivering once it
        // is destroyed. If TitleManager fails, none of them is registered, and prices, purchases
        // and dialogs never update.
        billingClientLifecycle.productDetailsMap.observe(this) { skuDetailsMap -> updateSkuPrices(skuDetailsMap) }

        // A purchase update sends the purchases to the view model for verification. The verified
        // result then comes back through purchasesVerified and receiptApiResponse.
        billingClientLifecycle.purchaseUpdates.observe(this) { purchases -> queryPurchases(purchases) }

        billingClientLifecycle.billingUnavailable.observe(this) { isAvailable -> handleBillingAvailability(isAvailable) }

        billingViewModel.purchasesVerified.observe(this) { purchases -> reportPurchasedProducts(purchases) }

        billingViewModel.alertMessage.observe(this) { shortName -> showShortNameMessage(shortName) }

        billingViewModel.progressVisible.observeValue(this) { isVisible -> setProgressVisible(isVisible) }

        billingViewModel.receiptApiResponse.observe(this) { response -> handleReceiptResponse(response) }

        billingViewModel.purchaseSuccess.observe(this) { isSuccess -> onPurchaseSuccess(isSuccess) }

        billingViewModel.errorMessage.observe(this) { message -> showErrorMessage(message) }

        billingViewModel.infoMessage.observe(this) { message -> showInfoMessage(message) }

        billingViewModel.billingFlowEvent.observe(this) { result -> handleBillingResult(result) }

        billingViewModel.alreadySubscribed.observe(this) { alreadySubscribe -> showAlreadySubscribedDialog(alreadySubscribe) }

        billingViewModel.subscriptionExists.observe(this) { alreadyPurchased -> showSubscriptionExistsDialog(alreadyPurchased) }
    }

    // Acknowledges purchased but unacknowledged purchases and logs them to analytics
    private fun reportPurchasedProducts(purchases: List<Purchase>?) {
        // The argument is not read. The method walks the full purchase list held by
        // billingClientLifecycle and only handles purchases that are PURCHASED and not yet
        // acknowledged, so a purchase that is already acknowledged is neither acknowledged again
        // nor logged a second time.
        billingClientLifecycle.purchases.value?.let { allPurchases ->
            for (purchase in allPurchases) {
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
                    billingClientLifecycle.acknowledgePurchase(purchase.purchaseToken)
                    val analyticsManager = AnalyticsManager.getInstance()
                    val params = HashMap<String, String>()
                    val productId = purchase.packageName
                    // The time is formatted in the device's default locale using month
                    // abbreviation, day, year and 24-hour time.
                    val datePurchased = SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.getDefault())
                        .format(Date(purchase.purchaseTime))
                    // When the purchase has no order id, the activity's own toString text is
                    // logged as the transaction id instead.
                    val transactionId = purchase.orderId ?: toString()
                    params[AnalyticsKeys.PURCHASED_PRODUCT_ID] = productId
                    params[AnalyticsKeys.PURCHASED_PRODUCT_TRANSACTION_DATE] = datePurchased
                    params[AnalyticsKeys.PURCHASED_PRODUCT_TRANSACTION_ID] = transactionId
                    analyticsManager.logEvent("Purchased_Successfully", params)
                }
            }
        }
    }

    private fun handleBillingResult(result: BillingFlowParams?) {
        // Only non-null flow parameters launch the Play purchase sheet, and the sheet is shown on
        // this activity.
        result?.let { billingClientLifecycle.launchBillingFlow(this, it) }
    }


    private fun showShortNameMessage(shortName: String) {
        // This and the similar handlers below drop the message when the screen is not resumed. The
        // message is not queued for later.
        if (this@PurchaseOptionsActivity.isResumed) {
            val title = resources.getString(R.string.shortName)
            DialogHelper.showAlert(this, title, shortName)
        }
    }

    private fun setProgressVisible(visible: Boolean) {
        if (this@PurchaseOptionsActivity.isResumed) {
            if (visible) {
                DialogHelper.showProgress(
                    this@PurchaseOptionsActivity, resources.getString(R.string.msg_receipt_verify_wait), true
                )
            } else {
                // Passing false with an empty message hides any progress dialog that is already
                // showing.
                DialogHelper.showProgress(this@PurchaseOptionsActivity, "", false)
            }
        }
    }

    private fun handleReceiptResponse(response: ReceiptApiResponse) {
        // Hands the receipt, the title manager and the current purchase list to the view model,
        // which decides on success, errors or alerts and reports back through its other LiveData
        // fields.
        billingViewModel.onReceiptResponse(
            response, mSkyscapeTitleManager, billingClientLifecycle.purchases.value!!
        )
    }

    private fun onPurchaseSuccess(success: Boolean) {
        if (success) {
            Toast.makeText(
                this@PurchaseOptionsActivity, resources.getString(R.string.msg_purchase_success), Toast.LENGTH_LONG
            ).show()
            // Purchase success shows a toast and then closes the screen with a result code.
            finishWithPurchaseResult()
        }
    }

    private fun showErrorMessage(message: String) {
        if (this@PurchaseOptionsActivity.isResumed) {
            MessageUtils.showErrorMessage(this@PurchaseOptionsActivity, message)
        }
    }

    private fun showInfoMessage(message: String) {
        if (this@PurchaseOptionsActivity.isResumed) {
            MessageUtils.showInfoMessage(this@PurchaseOptionsActivity, message)
        }
    }

    private fun showAlreadySubscribedDialog(subscribed: Boolean) {
        if (this@PurchaseOptionsActivity.isResumed) {
            // The Manage button opens the store's subscription page for this app's package. Cancel
            // only dismisses the dialog.
            DialogHelper.createTwoButtonDialog(
                this@PurchaseOptionsActivity,
                "",
                StandaloneApplication.getAppContext().resources.getString(R.string.msg_already_subscribed),
                StandaloneApplication.getAppContext().resources.getString(R.string.label_manage),
                { d, _ ->
                    BrowserUtils.openUrl(resources.getString(R.string.manage_subscriptions_url) + "?package=" + applicationContext.packageName, this)
                },
                StandaloneApplication.getAppContext().resources.getString(R.string.label_cancel),
                { d, dId -> d.dismiss() }).show()
        }
    }

    private fun showSubscriptionExistsDialog(alreadyPurchased: Boolean) {
        if (this@PurchaseOptionsActivity.isResumed) {
            // The first button sends the user to the subscription page to cancel the existing
            // plan. The second dismisses the dialog and buys the selected product anyway.
            DialogHelper.createTwoButtonDialog(
                this@PurchaseOptionsActivity,
                "",
                StandaloneApplication.getAppContext().resources.getString(R.string.msg_subscription_exists),
                StandaloneApplication.getAppContext().resources.getString(R.string.lable_cancel_subscription),
                { d, _ ->
                    BrowserUtils.openUrl(resources.getString(R.string.manage_subscriptions_url) + "?package=" + applicationContext.packageName, this)
                },
                StandaloneApplication.getAppContext().resources.getString(R.string.label_purchase_btn),
                { d, _ ->
                    d.dismiss()
                    billingViewModel.launchPurchase(selectedSku, null)
                }

            ).show()
        }
    }

    private fun updateSkuPrices(skuDetailsMap: Map<String, ProductDetails>) {
        // An empty map changes nothing. Otherwise each option whose productId has details gets its
        // price from the last pricing phase of its first subscription offer. For example, an offer
        // made of a free trial phase followed by a monthly phase shows the monthly price. Options
        // with no matching details keep their current price.
        if (!skuDetailsMap.isEmpty()) {
            purchaseOptions.forEachIndexed { i, purchaseOption ->
                skuDetailsMap[purchaseOption.productId]?.let { skuDetails ->
                    skuDetails.subscriptionOfferDetails?.let { offer ->
                        offer[0].pricingPhases.pricingPhaseList.toList().last().let { price ->
                            purchaseOption.price = price.formattedPrice
                            cardAdapter.notifyItemChanged(i)
                        }
                    }
                }
            }
            cardAdapter.notifyDataSetChanged()
        }
    }

    private fun queryPurchases(purchases: List<Purchase?>?) {
        // A null list is ignored. Any non-null list, including an empty one, starts a verification
        // run.
        purchases?.let { billingViewModel.verifyPurchases() }
    }

    private fun handleBillingAvailability(isAvailable: Boolean) {
        // Whenever this observer fires while the screen is resumed, the blocking
        // billing-unavailable dialog is shown.
        if (this@PurchaseOptionsActivity.isResumed) {
            showBillingUnavailableDialog()
        }
    }

    private fun startUpgrade(selectedSku: String) {
        // With no network, the user sees the internet alert and no purchase is attempted.
        // Otherwise the purchase-initiated preference is set before the view model picks the flow
        // for the product from the full option list.
        if (NetworkUtils.isNetworkAvailable()) {
            AppPreferences.setPurchaseInitiated(true)
            Log.e("PurchaseDebug", "btnUpgradeNow.click() :: selectedSku : $selectedSku")
            billingViewModel.startPurchase(selectedSku, purchaseOptions)
        } else {
            showInternetError()
        }
    }

    private fun populateTitleContent() {
        // When no title is set, the header, the features and both adapters are left untouched.
        BaseActivity.title?.let {
            binding.tvInAppHeader.text = it.inAppHeader
            binding.tvInAppSubHeader.text = it.inAppSubHeader
            binding.tvTermsAndConditions.text = it.termsAndConditions

            featuresAdapter = FeaturesAdapter(it.featureList)
            binding.rvFeatures.adapter = featuresAdapter

            // The activity and the CardAdapter hold the same list object, so the price changes
            // written in updateSkuPrices are the values the adapter renders.
            purchaseOptions = it.inAppSubscriptions
            cardAdapter = object : CardAdapter(this, purchaseOptions, selectedPurchaseOptionPosition) {
                override fun onOptionSelected(selectedPosition: Int) {
                    selectedPurchaseOptionPosition = selectedPosition
                    updateSubscriptionHint(selectedPurchaseOptionPosition)
                }
            }
            binding.rvPurchaseOptions.adapter = cardAdapter
        }
    }

    private fun openLicenseAgreement() {
        // The license is kept under the app's storage path with a fixed file name. Once it has
        // been downloaded, later taps open it without going to the network.
        val rootPath = StorageUtils.getStoragePath(this.applicationContext) + File.separator + "lonestar_licenseagreement.htm"
        if (FileUtils.fileExists(rootPath)) {
            openLocalFile(rootPath)
        } else {
            downloadLicenseAsyncAndOpen(rootPath)
        }
    }

    private suspend fun doInBackgroundDownloadLicense(filePath: String): String? {
        // Runs on the IO dispatcher. It returns filePath when the copy finishes and null if any
        // exception is thrown.
        return withContext(Dispatchers.IO) {
            try {
                val url = URL("https://cdn.example/license_agreement/lonestar_licenseagreement.htm")
                val conn = url.openConnection()
                conn.connect()
                val inputStream = conn.getInputStream()

                val lengthOfFile: Int = conn.getContentLength()

                val newFile = File(filePath)
                // Any old copy is deleted and an empty file is created. Because of that, the
                // append-mode stream below writes from the start of the file.
                if (newFile.exists()) {
                    newFile.delete()
                }
                newFile.createNewFile()

                inputStream.run {
                    val outputStream = FileOutputStream(filePath, true)
                    var total = 0
                    val data = ByteArray(1024)

                    var bufferLength = 0
                    var progress = 0
                    // Reads 1024-byte chunks until the bytes written reach the reported content
                    // length or the stream ends. For a 2500-byte file the reads give totals of
                    // 1024, 2048 and 2500, which is 40, 81 and 100 percent.
                    while (total < lengthOfFile && bufferLength != -1) {
                        bufferLength = read(data)
                        if (bufferLength > -1) {
                            outputStream.write(data, 0, bufferLength)
                            total += bufferLength
                            // download progress in percent
                            val percent = total * 100 / lengthOfFile
                            if (percent > progress) {
                                progress = percent
                            }
                        }
                    }

                    outputStream.run {
                        flush()
                        close()
                    }
                    close()
                }

            } catch (e: Exception) {
                e.printStackTrace()
                return@withContext null
            }
            return@withContext filePath
        }
    }

    private fun downloadLicenseAsyncAndOpen(rootPath: String) {
        // The outer coroutine runs on the main thread so it can change views. The download waits
        // for the suspend function, which moves to IO itself.
        GlobalScope.launch(Dispatchers.Main) {
            binding.progressBar.visibility = View.VISIBLE
            val licensePath = GlobalScope.async {
                doInBackgroundDownloadLicense(rootPath)
            }.await()

            // A null path means the download failed, so the internet alert is shown instead of
            // opening the file.
            if (licensePath != null) {
                binding.progressBar.visibility = View.GONE
                openLocalFile(rootPath)
            } else showInternetError()
        }
    }

    private fun openLocalFile(rootPath: String) {
        openUrl("file://$rootPath", true, false)
    }

    private fun finishWithPurchaseResult() {
        // Records that a purchase completed and returns result code 2 with an empty intent to the
        // activity that started this one.
        AppPreferences.setPurchaseCompleted(true)
        val returnIntent = Intent()
        setResult(2, returnIntent)
        finish()
    }

    private fun bindClickListeners() {
        binding.tvLicenseAgreement.setOnClickListener {
            openLicenseAgreement()
        }

        binding.tvViewLicense.setOnClickListener {
            openLicenseAgreement()
        }

        binding.btnUpgradeNow.setOnClickListener {
            // Uses the currently selected card's product id. selectedSku is set here so that later
            // dialogs can reuse it.
            selectedSku = purchaseOptions[selectedPurchaseOptionPosition].productId
            startUpgrade(selectedSku)
        }

        binding.btnClose.setOnClickListener {
            finish()
        }
    }

    private fun showBillingUnavailableDialog() {
        val dialog = DialogHelper.createOneButtonDialog(
            this,
            getString(R.string.billing_unavailable_message),
            "Please make sure you have updated Google Play store, google services and you are logged in with google account in them.",
            "Ok",
            { d, _ ->
                finish()
            }
        )
        // The dialog cannot be cancelled, so the only way out is OK, which closes the screen
        // rather than leaving it open without billing.
        dialog.setCancelable(false)
        dialog.show()
    }

    private fun showInternetError() {
        DialogHelper.showAlert(this, "Alert", getString(R.string.message_check_internet))
    }

    private fun updateSubscriptionHint(selectedPosition: Int) {
        // One-time in-app products hide the subscription note. Every other product type shows it.
        // INVISIBLE keeps the note's layout space, so the cards do not shift when the user
        // switches between options.
        binding.tvSubscriptionNote.visibility = if (purchaseOptions[selectedPosition].productType == ProductType.INAPP.value) View.INVISIBLE else View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPurchaseOptionsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        populateTitleContent()
        bindClickListeners()

        // The title manager is created before initialize is called, so the receipt handler can use
        // it once the success callback has registered the observers.
        mSkyscapeTitleManager = TitleManager(applicationContext)
        mSkyscapeTitleManager.initialize(object : TitleListener {
            override fun onFailure() {
                // TODO Not Implemented
            }

            override fun onSuccess() {
                setupViewModels()
                observeInAppNotification()
            }
        })
    }

    override fun onPause() {
        super.onPause()
        isResumed = false
    }


    override fun onResume() {
        super.onResume()
        isResumed = true
    }

}
