package com.telbeza.lonestar.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import app.cytabex.CytabexFragment
import app.cytabex.InAppNotificationDialog
import app.cytabex.SplashDialogFragment
import com.telbeza.Lonestar.fmemerg.R
import titles.TitleListener
import titles.TitleManager
import utils.AppPreferences

/**
 * The launcher screen: it sends a user who is not registered to registration, and otherwise hosts
 * the query page and the splash and notification dialogs that its intent carries.
 */
class HomeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a launcher start is redirected; other intents open this screen even before
        // registration.
        if (intent.action == Intent.ACTION_MAIN && !AppPreferences.isUserRegistered()) {
            startActivity(Intent(this, RegistrationWebActivity::class.java).putExtra("isFromSplash", true))
            // Finished so Back from registration does not return here.
            finish()
            return
        }
        setContentView(R.layout.activity_home)
        // Runs before the recreation check, so a recreated screen reloads the title too.
        TitleManager(applicationContext).initialize(object : TitleListener {
            override fun onFailure() {
                Log.w(TAG, "The title manifest could not be loaded")
            }

            override fun onSuccess() {
                Log.d(TAG, "Title loaded: ${BaseActivity.title?.inAppHeader}")
            }
        })
        // After a recreation the fragment manager restores the page and the dialogs itself.
        if (savedInstanceState != null) {
            return
        }
        // A URL in the intent overrides the built-in one.
        val url = intent.getStringExtra("cytabex_url") ?: getString(R.string.cytabex_url)
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, CytabexFragment.newInstance(url))
            .addToBackStack(null)
            .commit()
        // Skipped once the user chose not to see the splash again.
        if (intent.hasExtra("SplashData") && !AppPreferences.isSplashDoNotShow()) {
            SplashDialogFragment().apply { arguments = intent.extras }.show(supportFragmentManager, "splash")
        }
        if (intent.hasExtra("DATA_RECEIVED")) {
            // Shown independently of the splash, so both dialogs can appear.
            InAppNotificationDialog().apply { arguments = intent.extras }.show(supportFragmentManager, "inapp_notification")
        }
    }

    companion object {
        private const val TAG = "HomeActivity"
    }
}
