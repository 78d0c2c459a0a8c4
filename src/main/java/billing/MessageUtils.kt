package billing

import android.content.Context
import android.widget.Toast
import com.telbeza.Lonestar.fmemerg.R
import utils.DialogHelper

/** Tells the user how a purchase went: errors in an alert, other news in a toast. */
object MessageUtils {
    fun showErrorMessage(context: Context, message: String) {
        // Titled with the app's short name; the message is shown as given.
        DialogHelper.showAlert(context, context.getString(R.string.shortName), message)
    }

    fun showInfoMessage(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }
}
