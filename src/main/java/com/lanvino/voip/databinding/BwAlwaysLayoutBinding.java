/*
 * Binds bw_always_layout: a LinearLayout root with three LinearLayout containers, two SwitchCompat
 * toggles and one TextView. inflate produces the view tree from the resource and always routes it
 * through bind, which resolves the six children in declaration order and builds no instance if any
 * is missing. The resulting object only exposes views; it reads and writes no switch state itself.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanvino.voip.R;

/**
 * Typed handles to the views of bw_always_layout. Every child is required and is resolved once in
 * bind.
 */
public final class BwAlwaysLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bwAlwaysActivContainetId;

  @NonNull
  public final SwitchCompat bwActivSwitchId;

  @NonNull
  public final LinearLayout bwAlwaysPhoneNumberContainerId;

  @NonNull
  public final TextView bwAlwaysPhoneNumberDesc;

  @NonNull
  public final LinearLayout bwAlwaysPhoneRingSplashContainterId;

  @NonNull
  public final SwitchCompat bwAlwaysRingSplashSwitchId;

  private BwAlwaysLayoutBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout bwAlwaysActivContainetId, @NonNull SwitchCompat bwActivSwitchId, @NonNull LinearLayout bwAlwaysPhoneNumberContainerId, @NonNull TextView bwAlwaysPhoneNumberDesc, @NonNull LinearLayout bwAlwaysPhoneRingSplashContainterId, @NonNull SwitchCompat bwAlwaysRingSplashSwitchId) {
    this.rootView = rootView;
    this.bwAlwaysActivContainetId = bwAlwaysActivContainetId;
    this.bwActivSwitchId = bwActivSwitchId;
    this.bwAlwaysPhoneNumberContainerId = bwAlwaysPhoneNumberContainerId;
    this.bwAlwaysPhoneNumberDesc = bwAlwaysPhoneNumberDesc;
    this.bwAlwaysPhoneRingSplashContainterId = bwAlwaysPhoneRingSplashContainterId;
    this.bwAlwaysRingSplashSwitchId = bwAlwaysRingSplashSwitchId;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BwAlwaysLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BwAlwaysLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent never reaches the inflater; passing parent only shapes the root's layout
    // params. When an attach is requested, the view is added to parent by hand, which throws
    // NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.bw_always_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BwAlwaysLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first one missing is reported by its ID.
    int id;
    // The labeled block lets any failed lookup leave with one break while id still records which
    // ID was being sought. A full match returns before the block ends.
    missingId: {
      id = R.id.bw_always_activ_containet_id;
      LinearLayout bwAlwaysActivContainetId = ViewBindings.findChildViewById(rootView, id);
      if (bwAlwaysActivContainetId == null) {
        break missingId;
      }
      id = R.id.bw_activ_switch_id;
      // findChildViewById is generic, so its result is cast to SwitchCompat on assignment. A child
      // with this ID of another type throws ClassCastException.
      SwitchCompat bwActivSwitchId = ViewBindings.findChildViewById(rootView, id);
      if (bwActivSwitchId == null) {
        break missingId;
      }
      id = R.id.bw_always_phone_number_container_id;
      LinearLayout bwAlwaysPhoneNumberContainerId = ViewBindings.findChildViewById(rootView, id);
      if (bwAlwaysPhoneNumberContainerId == null) {
        break missingId;
      }
      id = R.id.bw_always_phone_number_desc;
      TextView bwAlwaysPhoneNumberDesc = ViewBindings.findChildViewById(rootView, id);
      if (bwAlwaysPhoneNumberDesc == null) {
        break missingId;
      }
      id = R.id.bw_always_phone_ring_splash_containter_id;
      LinearLayout bwAlwaysPhoneRingSplashContainterId = ViewBindings.findChildViewById(rootView, id);
      if (bwAlwaysPhoneRingSplashContainterId == null) {
        break missingId;
      }
      id = R.id.bw_always_ring_splash_switch_id;
      SwitchCompat bwAlwaysRingSplashSwitchId = ViewBindings.findChildViewById(rootView, id);
      if (bwAlwaysRingSplashSwitchId == null) {
        break missingId;
      }
      // The root must be a LinearLayout; otherwise the unchecked cast throws ClassCastException.
      return new BwAlwaysLayoutBinding((LinearLayout) rootView, bwAlwaysActivContainetId, bwActivSwitchId, bwAlwaysPhoneNumberContainerId, bwAlwaysPhoneNumberDesc, bwAlwaysPhoneRingSplashContainterId, bwAlwaysRingSplashSwitchId);
    }
    // Example: if only bw_always_ring_splash_switch_id is absent, the first five lookups succeed,
    // id ends on that sixth ID, and the NullPointerException text ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
