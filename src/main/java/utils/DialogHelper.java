/*
 * Builds the app's alert dialogs on the given Context and keeps at most one progress dialog in a
 * static field, so showProgress calls from anywhere replace or clear the same one. The show
 * methods display at once, while the create methods return a built dialog for the caller to show.
 * A tap on a button runs its handler, after which the alert dialog dismisses itself.
 */
package utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's alert, choice and progress dialogs.
 */
public final class DialogHelper {
    /**
     * Keeps the dialog, and through it the Context it was built on, referenced until showProgress
     * clears it.
     */
    private static ProgressDialog progressDialog;

    private DialogHelper() {
    }

    public static void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
    }

    /**
     * Both Runnables are called on tap with no null check, so each must be non-null if its button
     * can be tapped.
     */
    public static void showDialog(Context context, String title, String message, String positiveLabel, String negativeLabel, Runnable onPositive, Runnable onNegative, boolean cancelable) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveLabel, (dialog, which) -> onPositive.run())
                .setNegativeButton(negativeLabel, (dialog, which) -> onNegative.run())
                .setCancelable(cancelable)
                .show();
    }

    public static AlertDialog createOneButtonDialog(Context context, String title, String message, String label, DialogInterface.OnClickListener onClick) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(label, onClick).create();
    }

    public static AlertDialog createTwoButtonDialog(Context context, String title, String message, String positiveLabel, DialogInterface.OnClickListener onPositive, String negativeLabel, DialogInterface.OnClickListener onNegative) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveLabel, onPositive)
                .setNegativeButton(negativeLabel, onNegative)
                .create();
    }

    /**
     * Asks to confirm with a Yes button, beside a button labelled otherLabel for the other choice;
     * each listener gets the button that was tapped.
     */
    public static AlertDialog createConfirmationDialog(Context context, String title, String message, String otherLabel, View.OnClickListener onConfirm, View.OnClickListener onOther) {
        // getButton maps which, BUTTON_POSITIVE or BUTTON_NEGATIVE, to the matching Button of the
        // dialog the click came from.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Yes", (dialog, which) -> onConfirm.onClick(((AlertDialog) dialog).getButton(which)))
                .setNegativeButton(otherLabel, (dialog, which) -> onOther.onClick(((AlertDialog) dialog).getButton(which)))
                .create();
    }

    /**
     * Shows a blocking progress dialog with the message, or hides the one showing.
     */
    public static void showProgress(Context context, String message, boolean show) {
        // Any dialog still up is dismissed first, so a second show replaces the first instead of
        // stacking, and a call with show false only hides.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (show) {
            // Indeterminate and not cancelable: the user cannot dismiss it, so only a later
            // showProgress call removes it.
            progressDialog = ProgressDialog.show(context, "", message, true, false);
        }
    }
}
