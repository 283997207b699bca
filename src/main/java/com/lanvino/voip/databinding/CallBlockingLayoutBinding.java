/*
 * Holds typed references to the views of the call_blocking_layout resource, so callers reach the
 * add button, divider, recycler and two switches without repeated ID lookups. Both inflate
 * overloads build the view tree and pass it to bind. bind resolves every child by ID before it
 * calls the private constructor, and a missing child ends in a NullPointerException that names its
 * ID.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanvino.voip.R;

public final class CallBlockingLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Every public field is final and set only by the constructor, which bind calls after each
   * lookup returned non-null, so a built binding never holds a null view.
   */
  @NonNull
  public final ImageView addButton;

  @NonNull
  public final View callBlockingDivider;

  @NonNull
  public final RecyclerView callBlockingRecycler;

  @NonNull
  public final SwitchCompat incomingCallAnonymous;

  @NonNull
  public final SwitchCompat incomingCallNoNumber;

  private CallBlockingLayoutBinding(@NonNull RelativeLayout rootView, @NonNull ImageView addButton,
      @NonNull View callBlockingDivider, @NonNull RecyclerView callBlockingRecycler,
      @NonNull SwitchCompat incomingCallAnonymous, @NonNull SwitchCompat incomingCallNoNumber) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.callBlockingDivider = callBlockingDivider;
    this.callBlockingRecycler = callBlockingRecycler;
    this.incomingCallAnonymous = incomingCallAnonymous;
    this.incomingCallNoNumber = incomingCallNoNumber;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallBlockingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build LayoutParams from, so the root's
    // layout_ attributes are not applied and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallBlockingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root LayoutParams from parent without
    // adding it; the view is added below only on request, so parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.call_blocking_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallBlockingLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first one missing is reported by its ID.
    int id;
    missingId: {
      id = R.id.add_button;
      ImageView addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.call_blocking_divider;
      View callBlockingDivider = ViewBindings.findChildViewById(rootView, id);
      if (callBlockingDivider == null) {
        break missingId;
      }

      id = R.id.call_blocking_recycler;
      RecyclerView callBlockingRecycler = ViewBindings.findChildViewById(rootView, id);
      if (callBlockingRecycler == null) {
        break missingId;
      }

      id = R.id.incoming_call_anonymous;
      SwitchCompat incomingCallAnonymous = ViewBindings.findChildViewById(rootView, id);
      if (incomingCallAnonymous == null) {
        break missingId;
      }

      id = R.id.incoming_call_no_number;
      SwitchCompat incomingCallNoNumber = ViewBindings.findChildViewById(rootView, id);
      if (incomingCallNoNumber == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout; any other root type throws
      // ClassCastException here.
      return new CallBlockingLayoutBinding((RelativeLayout) rootView, addButton,
          callBlockingDivider, callBlockingRecycler, incomingCallAnonymous, incomingCallNoNumber);
    }
    // Reached only through a break, so id still holds the failed lookup; for example, if the
    // recycler is absent, the message names call_blocking_recycler.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
