/*
 * Ties the query page layout to typed fields. inflate builds the layout detached and hands it to
 * bind, which looks up the included toolbar and then the WebView by id. The toolbar view goes
 * through CytabexToolbarBinding.bind, which checks its two buttons. A binding is only returned
 * when every required view exists; otherwise the first missing id is reported in a
 * NullPointerException.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.telbeza.Lonestar.fmemerg.R;

/**
 * View binding for the query page: the included toolbar and the page's WebView.
 */
public final class CytabexFragmentBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CytabexToolbarBinding toolbar;

  @NonNull
  public final WebView webView;

  private CytabexFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull CytabexToolbarBinding toolbar,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.webView = webView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CytabexFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view; attachToParent decides below, so a
    // true flag with a null parent throws at addView.
    View root = inflater.inflate(R.layout.cytabex_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CytabexFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break leaves id naming the first view not
    // found, which the message below reports.
    missingId: {
      id = R.id.toolbar;
      View toolbarView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarView == null) {
        break missingId;
      }
      CytabexToolbarBinding binding_toolbar = CytabexToolbarBinding.bind(toolbarView);

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new CytabexFragmentBinding((LinearLayout) rootView, binding_toolbar, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
