/*
 * Drives the account web screen under Robolectric by calling its JavaScript bridge directly and
 * inspecting the WebView's shadow. open() starts the activity with each given flag set to true.
 * page, bridge and skip are read anew from the current activity on every use, so a second open()
 * in one test switches them to the new screen. Results are checked through the activity result,
 * stored preferences, the next started activity, dialogs, toasts and the Analytics log tag.
 */
package com.telbeza.lonestar.activities

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.net.http.SslError
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import com.telbeza.Lonestar.fmemerg.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import repository.ManifestRepository
import support.click
import support.goOffline
import support.idleUntil
import support.latestDialog
import support.message
import support.startNext
import utils.AppPreferences

@RunWith(RobolectricTestRunner::class)
class RegistrationWebActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var screen: RegistrationWebActivity
    private val page get() = screen.findViewById<WebView>(R.id.registration_webview)
    /**
     * Fetched from the WebView's registered interfaces under the name nativeBridge, so tests call
     * the same object the page would.
     */
    private val bridge get() = shadowOf(page).getJavascriptInterface("nativeBridge") as RegistrationWebActivity.NativeBridge
    private val skip get() = screen.findViewById<View>(R.id.btn_skip)

    private fun open(vararg flags: String) {
        val intent = Intent(app, RegistrationWebActivity::class.java)
        flags.forEach { intent.putExtra(it, true) }
        screen = Robolectric.buildActivity(RegistrationWebActivity::class.java, intent).setup().get()
    }

    /**
     * Calls loggedIn as the page would, then idles once so that any work it posts to the main
     * looper runs before assertions.
     */
    private fun logIn(id: String = "100231", email: String = "dana.reyes@example.com") {
        bridge.loggedIn(id, email)
        idleUntil { true }
    }

    @Test
    fun loadsTheWelcomePageAndFetchesTheManifest() {
        open("isFromSplash")
        // Only the start and end of the welcome URL are fixed; the parameters between them are not
        // checked.
        assertTrue(page.url!!.startsWith("https://myaccount.example/welcome?appcode=ls&appversion=1.0&"))
        assertTrue(page.url!!.endsWith("&productkey=FMEMERG&source="))
        assertEquals(View.VISIBLE, skip.visibility)
        // The manifest is fetched in the background, so the test waits for its file to exist.
        idleUntil { ManifestRepository.manifestFile(app).exists() }
    }

    @Test
    fun skipIsOfferedOnlyFromSplashOrTheQueryPage() {
        open()
        // With no flag, skip is hidden, and the launch flag alone is enough to show it.
        assertEquals(View.GONE, skip.visibility)
        open("isLaunchedFromCytabex")
        assertEquals(View.VISIBLE, skip.visibility)
    }

    @Test
    fun offlineShowsTheAlertAndLoadsNothing() {
        goOffline()
        open("isFromSplash")
        // With no active network, the alert appears and no URL is ever loaded into the WebView.
        assertEquals("Please Connect to Internet and Try Again!", latestDialog().message())
        assertNull(page.url)
    }

    @Test
    fun loggingInOnTheAccountPageReturnsTheRegistration() {
        // voucherCode is static on BaseActivity and must be set before open(). A login then ends
        // the screen with result code 7, returns the link action and that code, and stores the
        // registration and customer id.
        BaseActivity.voucherCode = "FMEM-ALPHA-7Q2K"
        open("isVoucherRedeemAttempted")
        logIn()
        assertEquals(7, shadowOf(screen).resultCode)
        val result = shadowOf(screen).resultIntent
        assertEquals("link", result.getStringExtra("account_link_action"))
        assertEquals("FMEM-ALPHA-7Q2K", result.getStringExtra("voucherCode"))
        assertTrue(AppPreferences.isUserRegistered())
        assertEquals("100231", AppPreferences.getCustomerId())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun loggingInFromSplashOpensHomeOnceTheManifestIsDownloaded() {
        open("isFromSplash")
        logIn()
        // Opened from splash, the screen finishes only after the manifest download, so the test
        // waits for that. It then checks that Home was started with the splash flag kept.
        idleUntil { screen.isFinishing }
        assertTrue(startNext(HomeActivity::class.java).get().intent.getBooleanExtra("isFromSplash", false))
    }

    @Test
    fun aBlankLoginOrAnotherPageChangesNothing() {
        open()
        // A login with a blank id is ignored. So is a login after the WebView has loaded the http
        // account URL, so nothing is stored and the screen stays.
        logIn(id = " ")
        page.loadUrl("http://myaccount.example/account")
        logIn()
        assertFalse(screen.isFinishing)
        assertFalse(AppPreferences.isUserRegistered())
    }

    @Test
    fun thePagesButtonsAreLogged() {
        open("isFromSplash")
        bridge.loginButtonTapped()
        assertEquals(View.GONE, skip.visibility)
        bridge.registerButtonTapped()
        bridge.accountCreated("new@example.com")
        // Only the event name before the first space is compared. The first Opened_Register_Screen
        // is logged before any button is tapped, and tapping login also hides skip.
        val events = ShadowLog.getLogsForTag("Analytics").map { it.msg.substringBefore(' ') }
        assertEquals(listOf("Opened_Register_Screen", "Opened_Login_Screen", "Opened_Register_Screen", "Registered_as_New_User"), events)
    }

    @Test
    fun confirmingSkipOpensHome() {
        open("isFromSplash")
        skip.performClick()
        // Confirming skip from splash finishes this screen and starts Home. startNext fails if any
        // other activity was started.
        assertEquals(app.getString(R.string.welcome_skip_message), latestDialog().message())
        latestDialog().click(BUTTON_POSITIVE)
        assertTrue(screen.isFinishing)
        assertFalse(startNext(HomeActivity::class.java).get().isFinishing)
    }

    @Test
    fun skipFromTheQueryPageOnlyReturns() {
        // With the query-page flag, confirming skip only finishes the screen and starts no
        // activity.
        open("isLaunchedFromCytabex")
        skip.performClick()
        latestDialog().click(BUTTON_POSITIVE)
        assertTrue(screen.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun choosingRegisterLoadsTheRegistrationPage() {
        open("isFromSplash")
        skip.performClick()
        // The negative button leads to registration, which loads the registration page and hides
        // skip.
        latestDialog().click(BUTTON_NEGATIVE)
        assertEquals("https://myaccount.example/registration", page.url)
        assertEquals(View.GONE, skip.visibility)
    }

    @Test
    fun mailtoLinksOpenContactSupport() {
        open()
        // A mailto link is taken over and starts ContactSupportActivity, which startNext checks.
        // An https link returns false and is left to the WebView.
        assertTrue(shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "mailto:support@lonestar.example"))
        startNext(ContactSupportActivity::class.java)
        assertFalse(shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "https://myaccount.example/registration"))
    }

    @Test
    fun anSslErrorCancelsTheLoad() {
        open()
        var cancelled = false
        // The handler only records cancel. The test passes a null error and expects both a cancel
        // and a toast whose text ends in a space.
        val handler = object : SslErrorHandler() {
            override fun cancel() {
                cancelled = true
            }
        }
        shadowOf(page).webViewClient.onReceivedSslError(page, handler, null)
        assertTrue(cancelled)
        assertEquals("SSL Certificate Error. Unable to open this page. ", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backWalksTheHistoryFirst() {
        open("isFromSplash")
        // Two history entries let the first back press go back in the WebView instead of closing,
        // and skip is visible again after it. The second press then finishes the screen.
        shadowOf(page).pushEntryToHistory(page.url)
        shadowOf(page).pushEntryToHistory("https://myaccount.example/registration")
        bridge.registerButtonTapped()
        screen.onBackPressed()
        assertEquals(1, shadowOf(page).goBackInvocations)
        assertEquals(View.VISIBLE, skip.visibility)
        assertFalse(screen.isFinishing)
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }
}
