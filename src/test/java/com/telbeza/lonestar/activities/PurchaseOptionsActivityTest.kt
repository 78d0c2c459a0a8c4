/*
 * Drives the purchase-options screen under Robolectric and checks what it shows and does as store
 * answers arrive. Each test calls open(), which loads the title and then starts the activity.
 * Answers are fed through the application's billing client, whose callbacks the screen observes.
 * Those answers and background work land on the main looper, so steps after them are followed by
 * idleUntil, run either for one pass or until the expected view or dialog appears. Outcomes are
 * read from views, dialogs, toasts, the activity result, the "lonestar" preferences and the
 * Analytics log tag.
 */
package com.telbeza.lonestar.activities

import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.billing.PurchaseStore
import billing.BillingViewModel
import com.android.billingclient.api.StoreAnswers
import com.google.android.material.card.MaterialCardView
import com.telbeza.Lonestar.fmemerg.R
import com.telbeza.lonestar.StandaloneApplication
import java.io.File
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import storage.StorageUtils
import support.click
import support.goOffline
import support.idleUntil
import support.latestDialog
import support.loadTitle
import support.message
import support.screenText
import utils.AppPreferences

@RunWith(RobolectricTestRunner::class)
class PurchaseOptionsActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, so each use reaches the billing client of the current application instance
     * rather than one captured when the test object was built.
     */
    private val store get() = StandaloneApplication.getAppInstance().billingClientLifecycle
    private lateinit var screen: PurchaseOptionsActivity

    /**
     * Title loading runs to completion before the activity is built, and the first test reads
     * header and card texts from it straight after open().
     */
    private fun open(intent: Intent = Intent(app, PurchaseOptionsActivity::class.java)) {
        loadTitle()
        screen = Robolectric.buildActivity(PurchaseOptionsActivity::class.java, intent).setup().get()
        idleUntil { true }
    }

    /**
     * findViewHolderForAdapterPosition returns null for a card the RecyclerView has not laid out,
     * and the !! then throws. That is why upgrade() idles before touching a card.
     */
    private fun card(position: Int) =
        screen.findViewById<RecyclerView>(R.id.rvPurchaseOptions).findViewHolderForAdapterPosition(position)!!.itemView

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun string(id: Int) = app.getString(id)

    /**
     * Defaults to the first card. The first idle lets the list bind its cards, and the last lets
     * the resulting dialog or billing flow appear before the caller asserts.
     */
    private fun upgrade(selectedPosition: Int = 0) {
        idleUntil { true }
        card(selectedPosition).findViewById<View>(R.id.cardViewPurchase).performClick()
        screen.findViewById<View>(R.id.btnUpgradeNow).performClick()
        idleUntil { true }
    }

    @Test
    fun showsTheTitlesOffersAndTheStorePrices() {
        open()
        assertEquals("Emergency Medicine Reference", text(screen.window.decorView, R.id.tvInAppHeader))
        assertEquals(3, screen.findViewById<RecyclerView>(R.id.rvFeatures).adapter!!.itemCount)
        // Before any store answer, the card shows the title's texts. The price changes only once
        // store details for the same product id arrive, and idleUntil waits for that refresh.
        assertEquals(listOf("Annual", "$49.99", "per year", "Save 30%"),
            listOf(R.id.txtName, R.id.txtPrice, R.id.txtPriceLabel, R.id.txtSpecialOffer).map { text(card(0), it) })
        store.onProductDetailsResponse(StoreAnswers.ok, listOf(StoreAnswers.subscription("sub.fmemerg.annual", "€44.99")))
        idleUntil { text(card(0), R.id.txtPrice) == "€44.99" }
        screen.findViewById<View>(R.id.btnClose).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun selectingACardShowsTheSubscriptionNoteOnlyForSubscriptions() {
        open()
        val note = screen.findViewById<View>(R.id.tvSubscriptionNote)
        // Selection is single, so checking the second card unchecks the first. The note is
        // invisible while the second card is selected and turns visible again as soon as the first
        // is clicked, with no idling in between.
        card(1).findViewById<View>(R.id.cardViewPurchase).performClick()
        idleUntil { true }
        assertTrue(card(1).findViewById<MaterialCardView>(R.id.cardViewPurchase).isChecked)
        assertFalse(card(0).findViewById<MaterialCardView>(R.id.cardViewPurchase).isChecked)
        assertEquals(View.INVISIBLE, note.visibility)
        card(0).findViewById<View>(R.id.cardViewPurchase).performClick()
        assertEquals(View.VISIBLE, note.visibility)
    }

    @Test
    fun upgradeOfflineShowsTheInternetAlert() {
        open()
        goOffline()
        upgrade()
        assertEquals(string(R.string.message_check_internet), latestDialog().message())
        // The purchase_initiated flag stays false, so going offline stops the upgrade before a
        // purchase is marked as begun.
        assertFalse(app.getSharedPreferences("lonestar", 0).getBoolean("purchase_initiated", false))
    }

    @Test
    fun upgradeLaunchesTheStoresFlowForTheSelectedProduct() {
        open()
        // Product details are delivered before the upgrade. The test then expects both the
        // initiated flag and a posted billingFlowEvent on the activity's view model.
        store.onProductDetailsResponse(StoreAnswers.ok, listOf(StoreAnswers.subscription("sub.fmemerg.annual", "€44.99")))
        upgrade()
        assertTrue(app.getSharedPreferences("lonestar", 0).getBoolean("purchase_initiated", false))
        assertNotNull(ViewModelProvider(screen)[BillingViewModel::class.java].billingFlowEvent.value)
    }

    @Test
    fun upgradeToAProductAlreadyHeldOffersToManageIt() {
        open()
        // Setting the purchases value directly acts as a purchase the store already reports.
        // Upgrading that same product yields the already-subscribed dialog.
        store.purchases.value = listOf(StoreAnswers.purchase("sub.fmemerg.annual"))
        upgrade()
        assertEquals(string(R.string.msg_already_subscribed), latestDialog().message())
    }

    @Test
    fun upgradeWhileHoldingAnotherSubscriptionWarnsFirst() {
        open()
        store.purchases.value = listOf(StoreAnswers.purchase("sub.fmemerg.annual"))
        // Picking the second card while the annual product is held yields the
        // existing-subscription warning instead.
        upgrade(1)
        assertEquals(string(R.string.msg_subscription_exists), latestDialog().message())
    }

    @Test
    fun aVerifiedPurchaseCompletesAndIsAcknowledged() {
        open()
        // A purchase of the annual product passes verification. The screen shows a success toast,
        // finishes with result code 2, marks the user purchased, stores the edition and logs a
        // Purchased_Successfully event.
        store.onPurchasesUpdated(StoreAnswers.ok, mutableListOf(StoreAnswers.purchase("sub.fmemerg.annual")))
        idleUntil { screen.isFinishing }
        assertEquals(string(R.string.msg_purchase_success), ShadowToast.getTextOfLatestToast())
        assertEquals(2, shadowOf(screen).resultCode)
        assertTrue(PurchaseStore.getInstance(app).isPurchasedUser())
        assertEquals("2026", AppPreferences.getEdition())
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg.startsWith("Purchased_Successfully") })
    }

    @Test
    fun aRefusedReceiptShowsTheError() {
        open()
        // The same purchase shape with another product id is refused. The receipt error dialog
        // appears, the screen stays open and the user stays unpurchased.
        store.onPurchasesUpdated(StoreAnswers.ok, mutableListOf(StoreAnswers.purchase("fmemerg.trial")))
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text == string(R.string.msg_receipt_verify_err) }
        assertFalse(screen.isFinishing)
        assertFalse(PurchaseStore.getInstance(app).isPurchasedUser())
    }

    @Test
    fun billingUnavailableClosesTheScreen() {
        open()
        // This test never gives the billing client a setup result, and the billing-unavailable
        // dialog is already showing once open() returns. Its positive button closes the screen.
        val dialog = latestDialog()
        assertEquals(string(R.string.billing_unavailable_message), dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text)
        dialog.click(BUTTON_POSITIVE)
        assertTrue(screen.isFinishing)
    }

    /**
     * The license copy sits in the app's storage directory under a fixed file name, where the
     * license tests write or read it.
     */
    private fun licensePath() = StorageUtils.getStoragePath(app) + "/lonestar_licenseagreement.htm"

    /**
     * Returns an empty string when no dialog has been shown. Otherwise it returns the visible
     * texts and pages of the latest dialog, one per line.
     */
    private fun shownPage() = ShadowDialog.getLatestDialog()?.let { screenText(it.window!!.decorView) }.orEmpty()

    @Test
    fun theLicenseOpensFromItsCachedCopy() {
        open()
        File(licensePath()).writeText("<p>cached</p>")
        screen.findViewById<View>(R.id.tvLicenseAgreement).performClick()
        // An exact match means the dialog shows only a WebView on the cached file and no visible
        // text.
        assertEquals("[page file://${licensePath()}]\n", shownPage())
    }

    @Test
    fun theLicenseIsDownloadedWhenNotCached() {
        open()
        // The download runs in the background, so the test waits for the page to appear. It then
        // checks that the fetched HTML was written to the cache path.
        screen.findViewById<View>(R.id.tvViewLicense).performClick()
        idleUntil { shownPage().contains("file://") }
        assertTrue(File(licensePath()).readText().contains("<h1>License Agreement</h1>"))
    }

    @Test
    fun aFailedLicenseDownloadShowsTheInternetAlert() {
        open()
        val trusted = HttpsURLConnection.getDefaultSSLSocketFactory()
        // A TLS context with an empty trust-manager array accepts no server certificate, so the
        // download fails. The default factory is restored in finally so that later tests can still
        // connect.
        HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getInstance("TLS").apply { init(null, arrayOf(), null) }.socketFactory)
        try {
            screen.findViewById<View>(R.id.tvLicenseAgreement).performClick()
            idleUntil { latestDialog().findViewById<TextView>(android.R.id.message)?.text == string(R.string.message_check_internet) }
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(trusted)
        }
    }

    @Test
    fun aNotificationsProductIsBoughtOnceBillingConnects() {
        // Opening from a notification with a preselected product asks for that product's flow
        // without a tap, but only once billing setup finishes. The event stays null with product
        // details alone and appears after onBillingSetupFinished.
        open(Intent(app, PurchaseOptionsActivity::class.java).putExtra("inapp_notification", true).putExtra("selectedSku", "sub.fmemerg.annual"))
        store.onProductDetailsResponse(StoreAnswers.ok, listOf(StoreAnswers.subscription("sub.fmemerg.annual", "€44.99")))
        val viewModel = ViewModelProvider(screen)[BillingViewModel::class.java]
        idleUntil { true }
        assertEquals(null, viewModel.billingFlowEvent.value)
        store.onBillingSetupFinished(StoreAnswers.ok)
        idleUntil { viewModel.billingFlowEvent.value != null }
    }
}
