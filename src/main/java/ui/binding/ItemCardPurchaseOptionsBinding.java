/*
 * Binds the item_card_purchase_options layout to typed fields. inflate creates the layout and can
 * add it to a parent; bind finds the card, info image and four text views by ID and wraps them,
 * together with the RelativeLayout root, in one instance. If a view is missing, bind throws a
 * NullPointerException that names its resource.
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

import com.google.android.material.card.MaterialCardView;
import com.telbeza.Lonestar.fmemerg.R;

public final class ItemCardPurchaseOptionsBinding {
  /**
   * Root of the inflated layout, returned by getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialCardView cardViewPurchase;

  @NonNull
  public final ImageView imgInfo;

  @NonNull
  public final TextView txtName;

  @NonNull
  public final TextView txtPrice;

  @NonNull
  public final TextView txtPriceLabel;

  @NonNull
  public final TextView txtSpecialOffer;

  private ItemCardPurchaseOptionsBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialCardView cardViewPurchase, @NonNull ImageView imgInfo,
      @NonNull TextView txtName, @NonNull TextView txtPrice, @NonNull TextView txtPriceLabel,
      @NonNull TextView txtSpecialOffer) {
    this.rootView = rootView;
    this.cardViewPurchase = cardViewPurchase;
    this.imgInfo = imgInfo;
    this.txtName = txtName;
    this.txtPrice = txtPrice;
    this.txtPriceLabel = txtPriceLabel;
    this.txtSpecialOffer = txtSpecialOffer;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCardPurchaseOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and then added by hand, because inflating with attach set
    // to true returns the parent and not the layout's root. When attachToParent is true, parent
    // must not be null.
    View root = inflater.inflate(R.layout.item_card_purchase_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCardPurchaseOptionsBinding bind(@NonNull View rootView) {
    int id;
    // Each ID is stored before its lookup, so breaking out of the block leaves the ID of the first
    // missing view for the error message.
    missingId: {
      id = R.id.cardViewPurchase;
      MaterialCardView cardViewPurchase = ViewBindings.findChildViewById(rootView, id);
      if (cardViewPurchase == null) {
        break missingId;
      }

      id = R.id.imgInfo;
      ImageView imgInfo = ViewBindings.findChildViewById(rootView, id);
      if (imgInfo == null) {
        break missingId;
      }

      id = R.id.txtName;
      TextView txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      id = R.id.txtPrice;
      TextView txtPrice = ViewBindings.findChildViewById(rootView, id);
      if (txtPrice == null) {
        break missingId;
      }

      id = R.id.txtPriceLabel;
      TextView txtPriceLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtPriceLabel == null) {
        break missingId;
      }

      id = R.id.txtSpecialOffer;
      TextView txtSpecialOffer = ViewBindings.findChildViewById(rootView, id);
      if (txtSpecialOffer == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, otherwise the cast throws ClassCastException.
      return new ItemCardPurchaseOptionsBinding((RelativeLayout) rootView, cardViewPurchase,
          imgInfo, txtName, txtPrice, txtPriceLabel, txtSpecialOffer);
    }
    // getResourceName returns the full package:type/entry name of the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
