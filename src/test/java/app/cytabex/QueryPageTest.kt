/*
 * Runs Home as a registered customer and drives the query page's WebView: queries are reported
 * through the page's JavaScript bridge, and load events are fed straight to its WebViewClient. The
 * tests check the query count kept in AppPreferences, the dialog shown at the limit, the topic
 * list injected for buyers, and how load errors are reported. page and client are getters, so they
 * read the current Home's WebView each time.
 */
package app.cytabex

import android.content.Intent
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import com.telbeza.Lonestar.fmemerg.R
import com.telbeza.lonestar.activities.HomeActivity
import com.telbeza.lonestar.activities.PurchaseOptionsActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import storage.StorageUtils
import support.click
import support.goOffline
import support.idleUntil
import support.latestDialog
import support.message
import utils.AppPreferences

/** Home as a registered user opens it, with the query page on its back stack. */
@RunWith(RobolectricTestRunner::class)
class QueryPageTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var home: HomeActivity
    private val page get() = home.findViewById<WebView>(R.id.webView)
    private val client get() = shadowOf(page).webViewClient

    @Before
    fun registeredUser() {
        AppPreferences.setUserRegistered(true)
        // The query count is stored per customer id, so tests seed and read it under this same id.
        AppPreferences.setCustomerId("100231")
    }

    private fun open() {
        home = Robolectric.buildActivity(HomeActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
    }

    /**
     * Calls the bridge object registered under CytabexJSInterface, as the page's script would,
     * once per query.
     */
    private fun sendQueries(count: Int) = repeat(count) {
        (shadowOf(page).getJavascriptInterface("CytabexJSInterface") as CytabexFragment.JsBridge).onQuerySent()
    }

    @Test
    fun theLauncherOpensTheQueryPageForARegisteredUser() {
        open()
        assertFalse(home.isFinishing)
        // One back stack entry means the query page was pushed over Home, and it loads the URL
        // from the cytabex_url string.
        assertEquals(1, home.supportFragmentManager.backStackEntryCount)
        assertEquals(app.getString(R.string.cytabex_url), page.url)
    }

    @Test
    fun queriesAreCountedUntilTheLimitWhoseOkClosesThePage() {
        open()
        // With a limit of 3, three queries raise the count from 0 to 3; the fourth finds the limit
        // reached, leaves the count at 3 and shows the limit dialog.
        sendQueries(3)
        assertEquals(3, AppPreferences.getQueryAttempts("100231"))
        sendQueries(1)
        assertEquals(3, AppPreferences.getQueryAttempts("100231"))
        assertEquals(app.getString(R.string.cytabex_attempt_exceeded), latestDialog().message())
        // The positive button pops the page off the back stack and starts nothing.
        latestDialog().click(BUTTON_POSITIVE)
        assertEquals(0, home.supportFragmentManager.backStackEntryCount)
        assertNull(shadowOf(home).nextStartedActivityForResult)
    }

    @Test
    fun purchaseAtTheLimitOpensThePurchaseOptions() {
        // Seeded at the limit, so the first query shows the dialog; its negative button pops the
        // page and opens purchase options with request code 2.
        AppPreferences.setQueryAttempts(3, "100231")
        open()
        sendQueries(1)
        latestDialog().click(BUTTON_NEGATIVE)
        assertEquals(0, home.supportFragmentManager.backStackEntryCount)
        val started = shadowOf(home).nextStartedActivityForResult
        assertEquals(PurchaseOptionsActivity::class.java.name, started.intent.component!!.className)
        assertEquals(2, started.requestCode)
    }

    @Test
    fun aPurchasedUserIsNeverCounted() {
        // A completed purchase skips counting: the seeded 3 stays 3 and no dialog appears although
        // the count is at the limit.
        AppPreferences.setPurchaseCompleted(true)
        AppPreferences.setQueryAttempts(3, "100231")
        open()
        sendQueries(2)
        assertEquals(3, AppPreferences.getQueryAttempts("100231"))
        assertNull(ShadowDialog.getLatestDialog())
    }

    private fun writeTopicList(isPurchased: Boolean, edition: String) {
        // Writes the topic list under the customer's storage path for purchased or sample content,
        // in a folder named by product code and edition.
        File(StorageUtils.getLocalFullPath(app, "100231", isPurchased), "FMEMERG.$edition/meta/tlist.json")
            .apply { parentFile!!.mkdirs() }.writeText("""{"topics":["airway"]}""")
    }

    @Test
    fun aPurchasedUsersTopicListIsInjectedAfterEachPage() {
        AppPreferences.setPurchaseCompleted(true)
        AppPreferences.setEdition("2026")
        writeTopicList(true, "2026")
        open()
        // onPageFinished is called by hand since nothing loads here; the file's JSON is passed to
        // inject_title_list.
        client.onPageFinished(page, page.url)
        assertEquals("javascript: inject_title_list({\"topics\":[\"airway\"]});", shadowOf(page).lastEvaluatedJavascript)
    }

    @Test
    fun noTopicListIsInjectedWithoutAPurchase() {
        // The sample file exists, yet without a purchase no script is evaluated.
        writeTopicList(false, "sample")
        open()
        client.onPageFinished(page, page.url)
        assertNull(shadowOf(page).lastEvaluatedJavascript)
    }

    /**
     * With mainFrame false the request points at an image instead of the page, so only the
     * sub-resource fails.
     */
    private fun failLoad(mainFrame: Boolean = true) = client.onReceivedError(page, object : WebResourceRequest {
        override fun getUrl() = android.net.Uri.parse(if (mainFrame) page.url else "https://content.example/images/logo.png")
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }, object : WebResourceError() {
        override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
        override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
    })

    @Test
    fun aPageLoadErrorBlanksThePageAndSaysWhyWhileASubResourceErrorLeavesIt() {
        open()
        val loaded = page.url
        // A failed sub-resource leaves the page and shows no toast; a failed main frame blanks the
        // page to about:blank and toasts, using the offline message when the network is down.
        failLoad(mainFrame = false)
        assertEquals(loaded, page.url)
        assertNull(ShadowToast.getTextOfLatestToast())
        failLoad()
        assertEquals("about:blank", page.url)
        assertEquals(app.getString(R.string.cytabex_webview_url_failed_message), ShadowToast.getTextOfLatestToast())
        goOffline()
        failLoad()
        assertEquals(app.getString(R.string.message_connect_internet), ShadowToast.getTextOfLatestToast())
    }
}
