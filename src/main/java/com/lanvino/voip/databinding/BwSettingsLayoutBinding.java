/*
 * Binds bw_settings_layout, whose root is a ScrollView rather than a LinearLayout, with one
 * LinearLayout child. inflate builds the tree and passes the root to bind, which finds the child
 * by ID and casts the root to ScrollView.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanvino.voip.R;

/**
 * Typed handles to the views of bw_settings_layout. Every child is required and is resolved once in
 * bind.
 */
public final class BwSettingsLayoutBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout bwSettingsList;

  private BwSettingsLayoutBinding(@NonNull ScrollView rootView, @NonNull LinearLayout bwSettingsList) {
    this.rootView = rootView;
    this.bwSettingsList = bwSettingsList;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static BwSettingsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BwSettingsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by the addView below, not by the inflater, so a null parent with
    // attachToParent true throws NullPointerException there.
    View root = inflater.inflate(R.layout.bw_settings_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BwSettingsLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first one missing is reported by its ID.
    int id;
    missingId: {
      id = R.id.bw_settings_list;
      LinearLayout bwSettingsList = ViewBindings.findChildViewById(rootView, id);
      if (bwSettingsList == null) {
        break missingId;
      }
      // A root that is not a ScrollView fails this cast with ClassCastException. bind therefore
      // cannot be used on a LinearLayout root, even one that contains bw_settings_list.
      return new BwSettingsLayoutBinding((ScrollView) rootView, bwSettingsList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
