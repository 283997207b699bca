/*
 * Binds bw_account_layout: a LinearLayout root holding three LinearLayout containers, each paired
 * with a TextView. inflate turns the resource into views and hands the root to bind, which looks
 * up all six children by ID in a fixed order and builds the instance only once every one is found.
 * Callers reach the views through the public final fields, and getRoot returns the root that was
 * passed to bind.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanvino.voip.R;

/**
 * Typed handles to the views of bw_account_layout. Every child is required and is resolved once in
 * bind.
 */
public final class BwAccountLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bwAccountContainter;

  @NonNull
  public final TextView bwChooseDesc;

  @NonNull
  public final LinearLayout bwAccountUsernameContainter;

  @NonNull
  public final TextView bwUsernameDesc;

  @NonNull
  public final LinearLayout bwAccountPasswordContainter;

  @NonNull
  public final TextView bwPasswordDesc;

  private BwAccountLayoutBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout bwAccountContainter, @NonNull TextView bwChooseDesc, @NonNull LinearLayout bwAccountUsernameContainter, @NonNull TextView bwUsernameDesc, @NonNull LinearLayout bwAccountPasswordContainter, @NonNull TextView bwPasswordDesc) {
    this.rootView = rootView;
    this.bwAccountContainter = bwAccountContainter;
    this.bwChooseDesc = bwChooseDesc;
    this.bwAccountUsernameContainter = bwAccountUsernameContainter;
    this.bwUsernameDesc = bwUsernameDesc;
    this.bwAccountPasswordContainter = bwAccountPasswordContainter;
    this.bwPasswordDesc = bwPasswordDesc;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BwAccountLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BwAccountLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach even when attachToParent is true. parent still supplies
    // layout params, and the attach happens in the next step.
    View root = inflater.inflate(R.layout.bw_account_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BwAccountLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first one missing is reported by its ID.
    int id;
    // id is reassigned before each lookup, and the success path returns from inside this block.
    // The statements after the block therefore run only when a break fired, with id naming the
    // child that was missing.
    missingId: {
      id = R.id.bw_account_containter;
      LinearLayout bwAccountContainter = ViewBindings.findChildViewById(rootView, id);
      if (bwAccountContainter == null) {
        break missingId;
      }
      id = R.id.bw_choose_desc;
      TextView bwChooseDesc = ViewBindings.findChildViewById(rootView, id);
      if (bwChooseDesc == null) {
        break missingId;
      }
      id = R.id.bw_account_username_containter;
      LinearLayout bwAccountUsernameContainter = ViewBindings.findChildViewById(rootView, id);
      if (bwAccountUsernameContainter == null) {
        break missingId;
      }
      id = R.id.bw_username_desc;
      TextView bwUsernameDesc = ViewBindings.findChildViewById(rootView, id);
      if (bwUsernameDesc == null) {
        break missingId;
      }
      id = R.id.bw_account_password_containter;
      LinearLayout bwAccountPasswordContainter = ViewBindings.findChildViewById(rootView, id);
      if (bwAccountPasswordContainter == null) {
        break missingId;
      }
      id = R.id.bw_password_desc;
      TextView bwPasswordDesc = ViewBindings.findChildViewById(rootView, id);
      if (bwPasswordDesc == null) {
        break missingId;
      }
      // The root is cast without a check, so calling bind on a view whose root is not a
      // LinearLayout throws ClassCastException.
      return new BwAccountLayoutBinding((LinearLayout) rootView, bwAccountContainter, bwChooseDesc, bwAccountUsernameContainter, bwUsernameDesc, bwAccountPasswordContainter, bwPasswordDesc);
    }
    // Example: with bw_account_containter and bw_choose_desc present but
    // bw_account_username_containter absent, id still holds that third ID and the message carries
    // its full resource name. Later IDs are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
