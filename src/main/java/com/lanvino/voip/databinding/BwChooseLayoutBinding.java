/*
 * Binds bw_choose_layout, a LinearLayout root with a single ListView child. inflate builds the
 * tree and passes its root to bind, which finds the list by ID or throws. The binding itself sets
 * no adapter or items.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanvino.voip.R;

/**
 * Typed handles to the views of bw_choose_layout. Every child is required and is resolved once in
 * bind.
 */
public final class BwChooseLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView bwChooseList;

  private BwChooseLayoutBinding(@NonNull LinearLayout rootView, @NonNull ListView bwChooseList) {
    this.rootView = rootView;
    this.bwChooseList = bwChooseList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BwChooseLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BwChooseLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled after inflation instead of here, so a null parent with
    // attachToParent true throws in addView.
    View root = inflater.inflate(R.layout.bw_choose_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BwChooseLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first one missing is reported by its ID.
    int id;
    missingId: {
      id = R.id.bw_choose_list;
      // If the view with this ID is not a ListView, the assignment from the generic lookup throws
      // ClassCastException.
      ListView bwChooseList = ViewBindings.findChildViewById(rootView, id);
      if (bwChooseList == null) {
        break missingId;
      }
      return new BwChooseLayoutBinding((LinearLayout) rootView, bwChooseList);
    }
    // Only the missing-list case reaches this line, so id here is always bw_choose_list and the
    // message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
