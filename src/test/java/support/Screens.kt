package support

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Runs the main looper until the condition holds, while background work (server calls) goes on. */
fun idleUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 15_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(20)
    }
}

/** Starts the activity that the app started last, as Android would. */
fun <T : Activity> startNext(type: Class<T>): ActivityController<T> {
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    check(intent.component?.className == type.name) { "started ${intent.component}" }
    return Robolectric.buildActivity(type, intent).setup()
}

/** What a user sees: the shown texts and pages, one a line. */
fun screenText(root: View): String = when {
    !root.isShown -> ""
    root is WebView -> "[page ${root.url}]\n"
    root is TextView -> if (root.text.isNullOrEmpty()) "" else "${root.text}\n"
    root is ViewGroup -> (0 until root.childCount).joinToString("") { screenText(root.getChildAt(it)) }
    else -> ""
}
