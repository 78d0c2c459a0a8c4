package support

import android.app.Activity
import android.app.Dialog
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.telbeza.lonestar.activities.BaseActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import titles.TitleListener
import titles.TitleManager

/** Runs the main looper until the condition holds, while background work (server calls) goes on. */
fun idleUntil(condition: () -> Boolean) {
    // A condition that never holds fails the test after 15 seconds instead of hanging it.
    val deadline = System.currentTimeMillis() + 15_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        // The condition is checked after each idle, so idleUntil { true } idles exactly once.
        if (condition()) return
        check(System.currentTimeMillis() < deadline) { "timed out" }
        // Sleeping gives background threads time to post their results.
        Thread.sleep(20)
    }
}

/** Starts the activity that the app started last, as Android would. */
fun <T : Activity> startNext(type: Class<T>): ActivityController<T> {
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    // Reading nextStartedActivity takes it off the queue, so each started activity is checked
    // once.
    check(intent.component?.className == type.name) { "started ${intent.component}" }
    return Robolectric.buildActivity(type, intent).setup()
}

/** What a user sees: the shown texts and pages, one a line. */
fun screenText(root: View): String = when {
    // A hidden view adds nothing, nor do its children.
    !root.isShown -> ""
    // A web view shows as its URL, not its content.
    root is WebView -> "[page ${root.url}]\n"
    root is TextView -> if (root.text.isNullOrEmpty()) "" else "${root.text}\n"
    root is ViewGroup -> (0 until root.childCount).joinToString("") { screenText(root.getChildAt(it)) }
    else -> ""
}

/** Loads the title from the stand-in server's manifest, as Home does at start. */
fun loadTitle() {
    // Cleared first, so the wait below sees this load's title and not one left from an earlier
    // test.
    BaseActivity.title = null
    TitleManager(RuntimeEnvironment.getApplication()).initialize(object : TitleListener {
        // A failure ends the test at once instead of waiting out the timeout.
        override fun onFailure() = error("no title")
        override fun onSuccess() {}
    })
    idleUntil { BaseActivity.title != null }
}

/** The dialog shown last, and its message. */
fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

fun Dialog.message(): String = findViewById<TextView>(android.R.id.message).text.toString()

fun Dialog.click(which: Int) {
    (this as AlertDialog).getButton(which).performClick()
    // Idles so the click's results appear before the caller checks them.
    idleUntil { true }
}

/**
 * With no active network, the app sees itself as offline.
 */
fun goOffline() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java))
    .setActiveNetworkInfo(null)
