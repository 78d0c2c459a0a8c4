/*
 * Shows HTML from the "SplashData" argument in an untitled dialog that the user cannot cancel. The
 * dialog closes when the close button is tapped, when "do not show" is tapped (which also stores
 * that choice), after an optional delay in seconds from "web_view_auto_hide_duration", or when the
 * fragment pauses. Pausing also recreates the host activity.
 */
package app.cytabex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import utils.AppPreferences;

import ui.binding.SplashDialogBinding;

public class SplashDialogFragment extends DialogFragment {
    Context appContext;

    private SplashDialogBinding binding;

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        final Dialog dialog = super.onCreateDialog(bundle);
        // requestFeature must run before the dialog's content is set, so the title is removed
        // here, as soon as the dialog is created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps do not close the dialog; only the buttons, the timer or a
        // pause do.
        setCancelable(false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = SplashDialogBinding.inflate(inflater, container, false);


        appContext = this.getActivity().getApplicationContext();


        binding.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SplashDialogFragment.this.dismiss();
            }
        });
        binding.doNotShowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the choice before dismissing.
                AppPreferences.setSplashDoNotShow(true);
                SplashDialogFragment.this.dismiss();
            }
        });

        Bundle arguments = getArguments();
        if(arguments != null){
            String splashData = arguments.getString("SplashData");
            // getInt returns 0 when the key is missing, which turns the timer off. A value of 5
            // dismisses the dialog after 5000 ms.
            int delayInSeconds = arguments.getInt("web_view_auto_hide_duration");


            binding.webView.loadDataWithBaseURL(null, splashData, "text/html", "UTF-8", null);
            if(delayInSeconds != 0) {
                // The dialog shows only after its view is created, so the timer is armed whenever
                // this fragment has a dialog.
                if(this.getDialog() != null) {
                    final Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            SplashDialogFragment.this.dismiss();
                        }
                    };
                    // The Handler uses the looper of the thread that creates the view, so the
                    // dismiss runs on that thread.
                    new Handler().postDelayed(r, delayInSeconds * 1000);
                }
            }



        }
        return binding.getRoot();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onPause() {
        final Activity activity = SplashDialogFragment.this.getActivity();
        activity.recreate();
        dismiss();
        super.onPause();
    }


}
