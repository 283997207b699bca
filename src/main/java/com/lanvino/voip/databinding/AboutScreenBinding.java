/*
 * Binds the about_screen layout to a LinearLayout root and two TextView children. inflate turns
 * the layout resource into a view tree, can add it to a parent, and passes the root to bind; bind
 * can also be called on a tree inflated elsewhere. The views are found once and held in final
 * fields, so the object stays tied to that one tree.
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
 * Typed handles to the views of about_screen. Every child is required and is resolved once in
 * bind.
 */
public final class AboutScreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView aboutAppName;

  @NonNull
  public final TextView aboutVersion;

  private AboutScreenBinding(@NonNull LinearLayout rootView, @NonNull TextView aboutAppName, @NonNull TextView aboutVersion) {
    this.rootView = rootView;
    this.aboutAppName = aboutAppName;
    this.aboutVersion = aboutVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed here whatever attachToParent says, so parent only lends layout params. The
    // view is added by hand below, and with attachToParent true and a null parent that addView
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.about_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutScreenBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first one missing is reported by its ID.
    int id;
    missingId: {
      id = R.id.about_app_name;
      TextView aboutAppName = ViewBindings.findChildViewById(rootView, id);
      if (aboutAppName == null) {
        break missingId;
      }
      id = R.id.about_version;
      TextView aboutVersion = ViewBindings.findChildViewById(rootView, id);
      if (aboutVersion == null) {
        break missingId;
      }
      return new AboutScreenBinding((LinearLayout) rootView, aboutAppName, aboutVersion);
    }
    // Only a break reaches here, with id left at the lookup that failed. If about_app_name is
    // found but about_version is not, the exception names about_version.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
