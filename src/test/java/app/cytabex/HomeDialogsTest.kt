/*
 * Opens Home with extras that ask for a splash page or an in-app notification, taps views in the
 * resulting dialog and checks what the app does next. open builds Home from an intent carrying the
 * extras, calls idleUntil, and returns the first DialogFragment in the fragment manager, or null
 * when none was added. Each test starts as a registered user, with the image library's content
 * provider set up for the notification's image.
 */
package app.cytabex

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.squareup.picasso.PicassoProvider
import com.telbeza.Lonestar.fmemerg.R
import com.telbeza.lonestar.activities.HomeActivity
import com.telbeza.lonestar.activities.PurchaseOptionsActivity
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import support.idleUntil
import utils.AppPreferences

/** The splash and in-app notification dialogs that Home shows from its intent. */
@RunWith(RobolectricTestRunner::class)
class HomeDialogsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var home: HomeActivity

    @Before
    fun registeredUser() {
        AppPreferences.setUserRegistered(true)
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    private fun open(extras: Bundle): DialogFragment? {
        home = Robolectric.buildActivity(HomeActivity::class.java, Intent(Intent.ACTION_MAIN).putExtras(extras)).setup().get()
        idleUntil { true }
        return home.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().firstOrNull()
    }

    /**
     * seconds fills the auto-hide extra; 0 is the default for tests that do not check timing.
     */
    private fun splash(seconds: Int = 0) =
        open(Bundle().apply { putString("SplashData", "<p>New edition: 20% off, see #offers</p>"); putInt("web_view_auto_hide_duration", seconds) })

    /**
     * Searches the dialog's window, not the fragment's view; requireDialog throws if the fragment
     * has no dialog.
     */
    private fun DialogFragment.view(id: Int): View = requireDialog().findViewById(id)

    private fun DialogFragment.tap(id: Int) {
        view(id).performClick()
        idleUntil { true }
    }

    /**
     * A fragment whose dialog is gone counts as not shown.
     */
    private val DialogFragment.isShown get() = dialog?.isShowing == true

    @Test
    fun theSplashShowsItsPageUntilClosed() {
        val splash = splash()!!
        // The splash HTML reaches the WebView through loadDataWithBaseURL and must match the
        // SplashData extra unchanged.
        assertEquals("<p>New edition: 20% off, see #offers</p>", shadowOf(splash.view(R.id.webView) as WebView).lastLoadDataWithBaseURL.data)
        splash.tap(R.id.closeButton)
        assertFalse(splash.isShown)
        // Closing must leave the do-not-show flag false.
        assertFalse(AppPreferences.isSplashDoNotShow())
    }

    @Test
    fun doNotShowIsRemembered() {
        splash()!!.tap(R.id.doNotShowButton)
        assertTrue(AppPreferences.isSplashDoNotShow())
        // With the flag saved, opening Home again with the same extras shows no dialog.
        assertNull(splash())
    }

    @Test
    fun theSplashHidesItselfAfterItsDuration() {
        val splash = splash(5)!!
        // Time is advanced by hand: after 4 of the 5 seconds the splash is still up, and the fifth
        // second hides it.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        assertTrue(splash.isShown)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertFalse(splash.isShown)
    }

    private fun notification(link: String, secondary: String? = null) = open(Bundle().apply {
        // The notification travels as one serializable map under DATA_RECEIVED, using the same key
        // strings as NotificationConstants; the secondary text may be null.
        putSerializable("DATA_RECEIVED", hashMapOf("title" to "New edition", "description" to "Updated sepsis guidance",
            "image_url" to "https://content.example/images/edition.png", "primary_button_text" to "Open",
            "secondary_button_text" to secondary, "link" to link))
    })!!

    private fun text(dialog: DialogFragment, id: Int) = (dialog.view(id) as TextView).text.toString()

    @Test
    fun theNotificationsPurchaseLinkOpensThePurchaseOptions() {
        // The link's host, purchase, selects the purchase action, and its path becomes the product
        // passed on as selectedSku.
        val dialog = notification("lonestar://purchase/sub.fmemerg.annual", "Later")
        assertEquals(listOf("New edition", "Updated sepsis guidance", "Open", "Later"),
            listOf(R.id.inAppTitle, R.id.inAppDescription, R.id.primaryButton, R.id.secondaryButton).map { text(dialog, it) })
        dialog.tap(R.id.secondaryButton)
        // Labelled Later, the secondary button leaves the dialog up, while
        // closeDismissesTheNotification shows the CLOSE default and a Close label dismissing it.
        assertTrue(dialog.isShown)
        dialog.tap(R.id.primaryButton)
        val started = shadowOf(home).nextStartedActivityForResult.intent
        assertEquals(PurchaseOptionsActivity::class.java.name, started.component!!.className)
        assertEquals("sub.fmemerg.annual", started.getStringExtra("selectedSku"))
        assertTrue(started.getBooleanExtra("inapp_notification", false))
        // Result code 2 from purchase options is expected to close the notification.
        shadowOf(home).receiveResult(started, 2, Intent())
        idleUntil { !dialog.isShown }
    }

    @Test
    fun theNotificationsAppLinkLaunchesTheInstalledAppOrOpensTheLink() {
        val other = ComponentName("org.example.other", "org.example.other.Main")
        // Registers a launcher activity for that package so the package manager reports it
        // installed.
        shadowOf(app.packageManager).addActivityIfNotPresent(other)
        shadowOf(app.packageManager).addIntentFilterForActivity(other,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        // For an app link the path is a store URL whose id parameter names the package: when
        // installed its launcher activity starts, when not the URL itself is opened.
        notification("lonestar://app/https://play.example/store?id=org.example.other").tap(R.id.primaryButton)
        assertEquals(other, shadowOf(app).nextStartedActivity.component)
        notification("lonestar://app/https://play.example/store?id=org.example.missing").tap(R.id.primaryButton)
        assertEquals("https://play.example/store?id=org.example.missing", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun theNotificationsUrlLinkOpensTheLink() {
        notification("lonestar://url/https://www.example.org/news").tap(R.id.primaryButton)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://www.example.org/news", opened.dataString)
    }

    @Test
    fun closeDismissesTheNotification() {
        val byDefault = notification("lonestar://url/https://www.example.org/news")
        // With no secondary text the button falls back to CLOSE.
        assertEquals("CLOSE", (byDefault.view(R.id.secondaryButton) as Button).text)
        byDefault.tap(R.id.secondaryButton)
        assertFalse(byDefault.isShown)
        val labelled = notification("lonestar://url/https://www.example.org/news", "Close")
        labelled.tap(R.id.secondaryButton)
        assertFalse(labelled.isShown)
    }
}
