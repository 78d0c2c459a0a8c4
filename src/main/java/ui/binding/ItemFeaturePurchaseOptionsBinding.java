/*
 * Binds the item_feature_purchase_options layout to an image and a text view. inflate creates the
 * layout, adds it to the parent if asked, and calls bind. bind finds both views by ID under the
 * RelativeLayout root and throws a NullPointerException naming the first one it cannot find.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.telbeza.Lonestar.fmemerg.R;

public final class ItemFeaturePurchaseOptionsBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imgFeature;

  @NonNull
  public final TextView txtFeature;

  private ItemFeaturePurchaseOptionsBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView imgFeature, @NonNull TextView txtFeature) {
    this.rootView = rootView;
    this.imgFeature = imgFeature;
    this.txtFeature = txtFeature;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFeaturePurchaseOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps the returned view as the layout's own root; when attachToParent
    // is true, parent must not be null.
    View root = inflater.inflate(R.layout.item_feature_purchase_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFeaturePurchaseOptionsBinding bind(@NonNull View rootView) {
    int id;
    // id holds the ID being looked up, so the error after the block names the view that was not
    // found.
    missingId: {
      id = R.id.imgFeature;
      ImageView imgFeature = ViewBindings.findChildViewById(rootView, id);
      if (imgFeature == null) {
        break missingId;
      }

      id = R.id.txtFeature;
      TextView txtFeature = ViewBindings.findChildViewById(rootView, id);
      if (txtFeature == null) {
        break missingId;
      }

      // The cast requires the root view to be a RelativeLayout.
      return new ItemFeaturePurchaseOptionsBinding((RelativeLayout) rootView, imgFeature,
          txtFeature);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
