/*
 * Checks the launcher path for a new user: the app's launch intent must name HomeActivity, which
 * is already finishing after setup and has started registration with isFromSplash set.
 */
package app

import android.content.Intent
import com.telbeza.lonestar.activities.HomeActivity
import com.telbeza.lonestar.activities.RegistrationWebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import support.screenText
import support.startNext

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    /** A tap on the icon: a new user lands on registration, whose screen is printed. */
    @Test
    fun launcherStartsTheApp() {
        val app = RuntimeEnvironment.getApplication()
        // getLaunchIntentForPackage resolves the app's main launcher entry, so this also checks
        // which activity the app declares as its launcher.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(HomeActivity::class.java.name, launch.component!!.className)
        val home = Robolectric.buildActivity(HomeActivity::class.java, launch).setup().get()
        assertTrue(home.isFinishing)
        val registration = startNext(RegistrationWebActivity::class.java).get()
        assertTrue(registration.intent.getBooleanExtra("isFromSplash", false))
        // The screen text is printed so a run shows what the user would see; the assertion needs
        // only the Skip label and the welcome page address.
        val screen = screenText(registration.window.decorView)
        println("== The screen shows:\n$screen")
        assertTrue(screen.contains("Skip") && screen.contains("https://myaccount.example/welcome?"))
    }
}
