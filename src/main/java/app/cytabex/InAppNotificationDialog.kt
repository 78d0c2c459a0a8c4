/*
 * Shows an in-app message dialog built from a string map passed in the fragment arguments under
 * "DATA_RECEIVED": title, description, image URL, button labels and a link. onCreateDialog
 * prepares the window and reads the map, then populateDialog binds the views and wires the
 * buttons. The link is split into host and path, and the primary button treats the host as a
 * launch action and the path as its argument: a purchase screen, another installed app, or a view
 * intent. The purchase screen is started through a launcher registered when the fragment is built,
 * and its result may dismiss the dialog.
 */
package app.cytabex

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.DialogFragment

import com.telbeza.Lonestar.fmemerg.R
import com.telbeza.lonestar.StandaloneApplication
import com.telbeza.lonestar.activities.PurchaseOptionsActivity
import com.squareup.picasso.Picasso

import java.util.HashMap

import utils.AppUtils
import utils.NotificationConstants

class InAppNotificationDialog : DialogFragment() {

    private lateinit var customDialog: Dialog

    /**
     * Set only in onCreateDialog when arguments exist; otherwise the first read in populateDialog
     * throws, and that method's catch ends it early.
     */
    private lateinit var dataReceived: HashMap<String, String>

    private lateinit var mContext: Context

    private lateinit var inAppImageView: ImageView
    private lateinit var primaryButton: Button
    private lateinit var secondaryButton: Button

    // launcher for the purchase options screen
    private val purchaseLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onActivityResult(result)
        }


    private fun parseHostAndPath(url: String?): Pair<String, String> {
        if (url == null) {
            return Pair("", "")
        }

        val schemeStart = url.indexOf("://", 0, ignoreCase = true)
        val hostStart = schemeStart + 3
        var pathStart = url.indexOf("/", hostStart)
        if (pathStart == -1) {
            pathStart = url.length
        }

        // A URL without "://" yields an empty host and path.
        if (schemeStart < 0 || pathStart < hostStart) {
            return Pair("", "")
        }


        val host = url.substring(hostStart, pathStart)
        // no path after the host when there is no slash
        val path = if (pathStart < url.length) url.substring(pathStart + 1, url.length) else ""

        return Pair(host, path)


    }


    /**
     * The host arrives as launchParam and is matched case-insensitively against the launch
     * constants; the path is passed on as link.
     */
    private fun handleLaunchParam(launchParam: String?, link: String?) {

        if (NotificationConstants.LAUNCH_PURCHASE.equals(launchParam, true)) {
            openPurchaseOptions(link)
        }
        if (NotificationConstants.LAUNCH_APP.equals(launchParam, true)) {
            openApp(link)
        } else if (NotificationConstants.LAUNCH_URL.equals(launchParam, true)) {
            openUrl(link)
        }
    }


    private fun openApp(link: String?) {
        try {
            if (link != null) {
                // Takes everything after the first "=", so "id=com.example.app" gives
                // "com.example.app"; with no "=", indexOf returns -1 and the whole link is used.
                val packageName = link.substring(link.indexOf("=") + 1)
                if (packageName.isNotEmpty() && AppUtils.isAppInstalled(StandaloneApplication.getAppContext(), packageName)) {
                    val launchIntent = mContext.packageManager.getLaunchIntentForPackage(packageName)!!
                    mContext.startActivity(launchIntent)
                } else {
                    // When the package is empty or not installed, the same link is tried as a URL
                    // instead.
                    openUrl(link)
                }
            }

        } catch (ignored: Exception) {

        }
    }

    /**
     * Any failure, such as ActivityNotFoundException when nothing handles the URI, is swallowed
     * silently.
     */
    private fun openUrl(link: String?) {
        try {
            if (link != null && link.isNotEmpty()) {
                val uri = Uri.parse(link)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                mContext.startActivity(intent)
            }

        } catch (ignored: Exception) {

        }
    }

    /**
     * The link is sent as the selected SKU, and the purchase screen's result comes back through
     * purchaseLauncher to onActivityResult.
     */
    private fun openPurchaseOptions(link: String?) {
        val intent = Intent(context, PurchaseOptionsActivity::class.java)
        intent.putExtra("selectedSku", link)
        intent.putExtra("inapp_notification", true)
        purchaseLauncher.launch(intent)
    }

    /**
     * Needs customDialog to already have its content view set, so it is called only at the end of
     * onCreateDialog.
     */
    private fun populateDialog() {

        try {
            inAppImageView = customDialog.findViewById(R.id.inAppNotificationImage)
            primaryButton = customDialog.findViewById(R.id.primaryButton)
            secondaryButton = customDialog.findViewById(R.id.secondaryButton)

            val inAppDescriptionTV: TextView = customDialog.findViewById(R.id.inAppDescription)

            val inAppTitleTV: TextView = customDialog.findViewById(R.id.inAppTitle)

            // The isTablet boolean resource chooses between the tablet and the regular image URL.
            val imageLink = if (StandaloneApplication.getAppContext().resources.getBoolean(R.bool.isTablet))
                dataReceived[NotificationConstants.TABLET_IMAGE_URL] else
                dataReceived[NotificationConstants.IMAGE_URL]
            val primaryBtnTxt = dataReceived[NotificationConstants.PRIMARY_BUTTON_TEXT]
            val secondaryBtnTxt = dataReceived[NotificationConstants.SECONDARY_BUTTON_TEXT]
            val inAppDescriptionTxt = dataReceived[NotificationConstants.DESCRIPTION]
            val inAppTitle = dataReceived[NotificationConstants.TITLE]
            val urlLink = dataReceived[NotificationConstants.LINK]

            // get link ready
            val (host, path) = parseHostAndPath(urlLink)


            // Picasso loads the image asynchronously, so the dialog can appear before the image
            // does.
            Picasso.get().load(imageLink).into(inAppImageView)

            // A missing label hides the button entirely.
            if (primaryBtnTxt != null) {
                primaryButton.text = primaryBtnTxt
                primaryButton.visibility = View.VISIBLE
                primaryButton.setOnClickListener { v ->
                    onPrimaryClick(host, path, v)
                }
            } else {
                primaryButton.visibility = View.GONE
            }

            if (secondaryBtnTxt != null) {
                secondaryButton.text = secondaryBtnTxt
                secondaryButton.visibility = View.VISIBLE

                // A listener is attached only when the label reads "close" in any case; other
                // labels are shown without a click listener set here.
                if (secondaryBtnTxt.compareTo("close", ignoreCase = true) == 0) {
                    secondaryButton.setOnClickListener { v ->
                        onSecondaryClick(v)
                    }
                }

            } else {
                // With no secondary label, a "CLOSE" button that dismisses the dialog is shown.
                secondaryButton.text = "CLOSE"
                secondaryButton.visibility = View.VISIBLE
                secondaryButton.setOnClickListener { v ->
                    onCloseClick(v)
                }
            }

            if (inAppDescriptionTxt != null) {
                inAppDescriptionTV.text = inAppDescriptionTxt
                inAppDescriptionTV.visibility = View.VISIBLE
            }

            if (inAppTitle != null) {
                inAppTitleTV.text = inAppTitle
                inAppTitleTV.visibility = View.VISIBLE
            }


            // A null window makes this throw, which the catch below turns into an early return.
            customDialog.window!!.setGravity(Gravity.CENTER)


        } catch (e: Exception) {

            // Any failure logs and returns, so the background step below is skipped.
            e.printStackTrace()
            return
        }

        try {
            customDialog.window?.setBackgroundDrawableResource(R.drawable.white_card_radius_5)

        } catch (ignored: Exception) {
        }
    }


    // ----------------- OnClick -----------------------------

    private fun onPrimaryClick(host: String?, path: String?, v: View?) {

        // The host from the parsed link is the launch action and the path is its argument.
        handleLaunchParam(host, path)
    }


    private fun onSecondaryClick(v: View?) {
        dismiss()
    }

    private fun onCloseClick(v: View?) {
        dismiss()
    }

    private fun onActivityResult(result: ActivityResult) {
        // result code 2 from the purchase screen closes this dialog
        if (result.resultCode == 2) {
            dismiss()
        }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        customDialog = super.onCreateDialog(savedInstanceState)
        // Must come before setContentView, because Android rejects window feature requests after
        // content is added.
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        customDialog.setContentView(R.layout.inapp_from_push_notification)

        // Stored before populateDialog so the open helpers can start activities.
        mContext = requireContext()

        if (arguments != null) {
            // as? gives null for a value that is not a HashMap, and !! then throws outside any
            // try, so dialog creation fails.
            @Suppress("UNCHECKED_CAST")
            dataReceived = (requireArguments().getSerializable(
                "DATA_RECEIVED"
            ) as? HashMap<String, String>)!!

        }

        populateDialog()
        return customDialog
    }
}
