/*
 * Gives typed access to the views of the purchase options layout. inflate builds the layout and
 * hands it to bind. bind looks up each view by id in turn and either returns a binding holding all
 * eleven views, or throws naming the first id it could not find.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.telbeza.Lonestar.fmemerg.R;

/**
 * View binding for the purchase options screen; every field is a required view.
 */
public final class ActivityPurchaseOptionsBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnClose;

  @NonNull
  public final Button btnUpgradeNow;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvFeatures;

  @NonNull
  public final RecyclerView rvPurchaseOptions;

  @NonNull
  public final TextView tvInAppHeader;

  @NonNull
  public final TextView tvInAppSubHeader;

  @NonNull
  public final TextView tvLicenseAgreement;

  @NonNull
  public final TextView tvSubscriptionNote;

  @NonNull
  public final TextView tvTermsAndConditions;

  @NonNull
  public final TextView tvViewLicense;

  /**
   * Private, so a binding comes only from bind, after every view was found.
   */
  private ActivityPurchaseOptionsBinding(@NonNull FrameLayout rootView,
      @NonNull Button btnClose,
      @NonNull Button btnUpgradeNow,
      @NonNull ProgressBar progressBar,
      @NonNull RecyclerView rvFeatures,
      @NonNull RecyclerView rvPurchaseOptions,
      @NonNull TextView tvInAppHeader,
      @NonNull TextView tvInAppSubHeader,
      @NonNull TextView tvLicenseAgreement,
      @NonNull TextView tvSubscriptionNote,
      @NonNull TextView tvTermsAndConditions,
      @NonNull TextView tvViewLicense) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnUpgradeNow = btnUpgradeNow;
    this.progressBar = progressBar;
    this.rvFeatures = rvFeatures;
    this.rvPurchaseOptions = rvPurchaseOptions;
    this.tvInAppHeader = tvInAppHeader;
    this.tvInAppSubHeader = tvInAppSubHeader;
    this.tvLicenseAgreement = tvLicenseAgreement;
    this.tvSubscriptionNote = tvSubscriptionNote;
    this.tvTermsAndConditions = tvTermsAndConditions;
    this.tvViewLicense = tvViewLicense;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPurchaseOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout attributes have no parent to apply to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPurchaseOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached and added afterwards when asked. With
    // attachToParent true, a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_purchase_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPurchaseOptionsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id, so a break leaves id naming the missing view. Lookups run
    // in field order, so when two views are missing, the earlier one is reported.
    missingId: {
      id = R.id.btnClose;
      // findChildViewById searches the views below rootView, not rootView itself.
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnUpgradeNow;
      Button btnUpgradeNow = ViewBindings.findChildViewById(rootView, id);
      if (btnUpgradeNow == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rvFeatures;
      RecyclerView rvFeatures = ViewBindings.findChildViewById(rootView, id);
      if (rvFeatures == null) {
        break missingId;
      }

      id = R.id.rvPurchaseOptions;
      RecyclerView rvPurchaseOptions = ViewBindings.findChildViewById(rootView, id);
      if (rvPurchaseOptions == null) {
        break missingId;
      }

      id = R.id.tvInAppHeader;
      TextView tvInAppHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvInAppHeader == null) {
        break missingId;
      }

      id = R.id.tvInAppSubHeader;
      TextView tvInAppSubHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvInAppSubHeader == null) {
        break missingId;
      }

      id = R.id.tvLicenseAgreement;
      TextView tvLicenseAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvLicenseAgreement == null) {
        break missingId;
      }

      id = R.id.tvSubscriptionNote;
      TextView tvSubscriptionNote = ViewBindings.findChildViewById(rootView, id);
      if (tvSubscriptionNote == null) {
        break missingId;
      }

      id = R.id.tvTermsAndConditions;
      TextView tvTermsAndConditions = ViewBindings.findChildViewById(rootView, id);
      if (tvTermsAndConditions == null) {
        break missingId;
      }

      id = R.id.tvViewLicense;
      TextView tvViewLicense = ViewBindings.findChildViewById(rootView, id);
      if (tvViewLicense == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout; any other root throws
      // ClassCastException.
      return new ActivityPurchaseOptionsBinding((FrameLayout) rootView, btnClose, btnUpgradeNow, progressBar, rvFeatures, rvPurchaseOptions, tvInAppHeader, tvInAppSubHeader, tvLicenseAgreement, tvSubscriptionNote, tvTermsAndConditions, tvViewLicense);
    }
    // Reached only through a break. getResourceName turns the id into its package:type/name form
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
