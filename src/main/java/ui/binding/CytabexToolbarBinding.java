/*
 * Gives typed access to the query page toolbar's back and close buttons, found under the view
 * passed to bind. inflate creates the toolbar layout on its own and defers to bind; the page
 * binding calls bind directly on its included toolbar view. A binding is only built when both
 * buttons exist, otherwise the missing id is reported.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.telbeza.Lonestar.fmemerg.R;

/**
 * View binding for the query page's toolbar; both buttons are required.
 */
public final class CytabexToolbarBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ImageButton closeButton;

  private CytabexToolbarBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton backButton,
      @NonNull ImageButton closeButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.closeButton = closeButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CytabexToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cytabex_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CytabexToolbarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // backButton is checked before closeButton, so when both are absent the error names
      // backButton.
      id = R.id.backButton;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // The cast assumes the toolbar layout's root is a LinearLayout; another root type throws
      // ClassCastException.
      return new CytabexToolbarBinding((LinearLayout) rootView, backButton, closeButton);
    }
    // getResourceName turns the int id kept from the failed lookup into its full resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
