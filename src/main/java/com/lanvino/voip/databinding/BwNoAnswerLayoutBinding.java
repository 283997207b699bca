/*
 * Binds bw_no_answer_layout: a LinearLayout root with three LinearLayout containers, one
 * SwitchCompat and two TextViews. inflate turns the resource into views and passes the root to
 * bind, which requires all six children, checked in declaration order, before it builds the
 * instance. The binding holds the views only; it reads no switch or text values.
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
 * Typed handles to the views of bw_no_answer_layout. Every child is required and is resolved once in
 * bind.
 */
public final class BwNoAnswerLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bwNoAnswerActivContainerId;

  @NonNull
  public final SwitchCompat bwNoAnswerActivSwitchId;

  @NonNull
  public final LinearLayout bwNoAnswerPhoneNumberContainerId;

  @NonNull
  public final TextView bwNoAnswerPhoneNumberDesc;

  @NonNull
  public final LinearLayout bwNoAnswerRingContainerId;

  @NonNull
  public final TextView bwNoAnswerRingDesc;

  private BwNoAnswerLayoutBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout bwNoAnswerActivContainerId, @NonNull SwitchCompat bwNoAnswerActivSwitchId, @NonNull LinearLayout bwNoAnswerPhoneNumberContainerId, @NonNull TextView bwNoAnswerPhoneNumberDesc, @NonNull LinearLayout bwNoAnswerRingContainerId, @NonNull TextView bwNoAnswerRingDesc) {
    this.rootView = rootView;
    this.bwNoAnswerActivContainerId = bwNoAnswerActivContainerId;
    this.bwNoAnswerActivSwitchId = bwNoAnswerActivSwitchId;
    this.bwNoAnswerPhoneNumberContainerId = bwNoAnswerPhoneNumberContainerId;
    this.bwNoAnswerPhoneNumberDesc = bwNoAnswerPhoneNumberDesc;
    this.bwNoAnswerRingContainerId = bwNoAnswerRingContainerId;
    this.bwNoAnswerRingDesc = bwNoAnswerRingDesc;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BwNoAnswerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BwNoAnswerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets false regardless of attachToParent, and parent serves only for layout
    // params. A requested attach is done by the addView below, which throws NullPointerException
    // on a null parent.
    View root = inflater.inflate(R.layout.bw_no_answer_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BwNoAnswerLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first one missing is reported by its ID.
    int id;
    // Every lookup first stores its ID in id, so a break always leaves id naming the child whose
    // lookup just returned null. The return inside the block is the only success exit.
    missingId: {
      id = R.id.bw_no_answer_activ_container_id;
      LinearLayout bwNoAnswerActivContainerId = ViewBindings.findChildViewById(rootView, id);
      if (bwNoAnswerActivContainerId == null) {
        break missingId;
      }
      id = R.id.bw_no_answer_activ_switch_id;
      // The generic lookup's result is cast to SwitchCompat on assignment, so a different view
      // type under this ID throws ClassCastException.
      SwitchCompat bwNoAnswerActivSwitchId = ViewBindings.findChildViewById(rootView, id);
      if (bwNoAnswerActivSwitchId == null) {
        break missingId;
      }
      id = R.id.bw_no_answer_phone_number_container_id;
      LinearLayout bwNoAnswerPhoneNumberContainerId = ViewBindings.findChildViewById(rootView, id);
      if (bwNoAnswerPhoneNumberContainerId == null) {
        break missingId;
      }
      id = R.id.bw_no_answer_phone_number_desc;
      TextView bwNoAnswerPhoneNumberDesc = ViewBindings.findChildViewById(rootView, id);
      if (bwNoAnswerPhoneNumberDesc == null) {
        break missingId;
      }
      id = R.id.bw_no_answer_ring_container_id;
      LinearLayout bwNoAnswerRingContainerId = ViewBindings.findChildViewById(rootView, id);
      if (bwNoAnswerRingContainerId == null) {
        break missingId;
      }
      id = R.id.bw_no_answer_ring_desc;
      TextView bwNoAnswerRingDesc = ViewBindings.findChildViewById(rootView, id);
      if (bwNoAnswerRingDesc == null) {
        break missingId;
      }
      // The root is cast to LinearLayout without a check, so a root of another type throws
      // ClassCastException here.
      return new BwNoAnswerLayoutBinding((LinearLayout) rootView, bwNoAnswerActivContainerId, bwNoAnswerActivSwitchId, bwNoAnswerPhoneNumberContainerId, bwNoAnswerPhoneNumberDesc, bwNoAnswerRingContainerId, bwNoAnswerRingDesc);
    }
    // Example: with the first four children present and bw_no_answer_ring_container_id absent, id
    // holds that fifth ID and bw_no_answer_ring_desc is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
