/*
 * Binds the activity_login_p layout, whose root is a FrameLayout with no children held by ID.
 * inflate reads the resource and passes the root to bind, which only checks and casts it.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

/**
 * Typed handles to the views of activity_login_p.
 */
public final class ActivityLoginPBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ActivityLoginPBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginPBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginPBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied below rather than here, so a null parent with true fails in
    // addView.
    View root = inflater.inflate(R.layout.activity_login_p, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginPBinding bind(@NonNull View rootView) {
    // There are no child lookups, so the only failures are a null root here or, at the cast below,
    // a root that is not a FrameLayout.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new ActivityLoginPBinding((FrameLayout) rootView);
  }
}
