/*
 * Binds bw_busy_layout: a LinearLayout root with two LinearLayout containers, one SwitchCompat and
 * one TextView. Both inflate overloads end in bind, which looks up the four children in order and
 * stops at the first one missing. A binding therefore exists only when all four were found.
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
 * Typed handles to the views of bw_busy_layout. Every child is required and is resolved once in
 * bind.
 */
public final class BwBusyLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bwBusyActivContainetId;

  @NonNull
  public final SwitchCompat bwBusyActivSwitchId;

  @NonNull
  public final LinearLayout bwBusyPhoneNumberContainerId;

  @NonNull
  public final TextView bwBusyPhoneNumberDesc;

  private BwBusyLayoutBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout bwBusyActivContainetId, @NonNull SwitchCompat bwBusyActivSwitchId, @NonNull LinearLayout bwBusyPhoneNumberContainerId, @NonNull TextView bwBusyPhoneNumberDesc) {
    this.rootView = rootView;
    this.bwBusyActivContainetId = bwBusyActivContainetId;
    this.bwBusyActivSwitchId = bwBusyActivSwitchId;
    this.bwBusyPhoneNumberContainerId = bwBusyPhoneNumberContainerId;
    this.bwBusyPhoneNumberDesc = bwBusyPhoneNumberDesc;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BwBusyLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BwBusyLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of the inflate call, and parent, when given, only sets layout params.
    // The explicit addView below adds the view, and it fails with NullPointerException if parent
    // is null.
    View root = inflater.inflate(R.layout.bw_busy_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BwBusyLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first one missing is reported by its ID.
    int id;
    // Each failed null check breaks out of the block with id unchanged, while full success returns
    // from within. The code after the block is the failure path only.
    missingId: {
      id = R.id.bw_busy_activ_containet_id;
      LinearLayout bwBusyActivContainetId = ViewBindings.findChildViewById(rootView, id);
      if (bwBusyActivContainetId == null) {
        break missingId;
      }
      id = R.id.bw_busy_activ_switch_id;
      SwitchCompat bwBusyActivSwitchId = ViewBindings.findChildViewById(rootView, id);
      if (bwBusyActivSwitchId == null) {
        break missingId;
      }
      id = R.id.bw_busy_phone_number_container_id;
      LinearLayout bwBusyPhoneNumberContainerId = ViewBindings.findChildViewById(rootView, id);
      if (bwBusyPhoneNumberContainerId == null) {
        break missingId;
      }
      id = R.id.bw_busy_phone_number_desc;
      TextView bwBusyPhoneNumberDesc = ViewBindings.findChildViewById(rootView, id);
      if (bwBusyPhoneNumberDesc == null) {
        break missingId;
      }
      // The unchecked cast means the root of the bound view must be a LinearLayout.
      return new BwBusyLayoutBinding((LinearLayout) rootView, bwBusyActivContainetId, bwBusyActivSwitchId, bwBusyPhoneNumberContainerId, bwBusyPhoneNumberDesc);
    }
    // Example: if bw_busy_activ_switch_id is the first absent child, id holds that ID here and the
    // message ends with its resource name, even if later children are missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
