/*
 * Gives typed access to the splash dialog's close button, do-not-show button and WebView. inflate
 * builds the dialog layout detached, attaches it only when asked, then defers to bind, which finds
 * the three views in that order under the root. The first one not found stops the lookups, and its
 * resource name goes into the NullPointerException thrown in place of a binding.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.telbeza.Lonestar.fmemerg.R;

/**
 * View binding for the splash dialog: its page and its two buttons.
 */
public final class SplashDialogBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final Button doNotShowButton;

  @NonNull
  public final WebView webView;

  private SplashDialogBinding(@NonNull LinearLayout rootView,
      @NonNull Button closeButton,
      @NonNull Button doNotShowButton,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.doNotShowButton = doNotShowButton;
    this.webView = webView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view itself; attachToParent then
    // decides, and a true flag with a null parent throws at addView.
    View root = inflater.inflate(R.layout.splash_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.closeButton;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.doNotShowButton;
      Button doNotShowButton = ViewBindings.findChildViewById(rootView, id);
      if (doNotShowButton == null) {
        break missingId;
      }

      // The WebView is looked up last, so a layout missing a button reports that button even when
      // the WebView is also absent.
      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new SplashDialogBinding((LinearLayout) rootView, closeButton, doNotShowButton, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
