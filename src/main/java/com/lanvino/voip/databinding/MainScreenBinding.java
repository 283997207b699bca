/*
 * Binds main_screen: a FrameLayout root with a ListView and a FrameLayout child. inflate turns the
 * resource into views and passes the root to bind, which finds both children by ID, main_home_list
 * first, and casts the root to FrameLayout.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanvino.voip.R;

/**
 * Typed handles to the views of main_screen. Every child is required and is resolved once in
 * bind.
 */
public final class MainScreenBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ListView mainHomeList;

  @NonNull
  public final FrameLayout mainContainer;

  private MainScreenBinding(@NonNull FrameLayout rootView, @NonNull ListView mainHomeList, @NonNull FrameLayout mainContainer) {
    this.rootView = rootView;
    this.mainHomeList = mainHomeList;
    this.mainContainer = mainContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView below, so with attachToParent true a null parent throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.main_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainScreenBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first one missing is reported by its ID.
    int id;
    missingId: {
      id = R.id.main_home_list;
      ListView mainHomeList = ViewBindings.findChildViewById(rootView, id);
      if (mainHomeList == null) {
        break missingId;
      }
      id = R.id.main_container;
      FrameLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }
      // Both children were found by this point; the root cast throws ClassCastException if the
      // root is not a FrameLayout.
      return new MainScreenBinding((FrameLayout) rootView, mainHomeList, mainContainer);
    }
    // Example: if both children are missing, id still holds main_home_list, because the first
    // failure breaks before main_container is looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
