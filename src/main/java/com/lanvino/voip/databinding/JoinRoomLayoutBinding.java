/*
 * Binds join_room_layout: a FrameLayout root holding one ComposeView. inflate builds the tree and
 * passes the root to bind, which finds the ComposeView by ID or throws. The binding sets no
 * composable content on it.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanvino.voip.R;

/**
 * Typed handles to the views of join_room_layout. Every child is required and is resolved once in
 * bind.
 */
public final class JoinRoomLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ComposeView joinRoomCompose;

  private JoinRoomLayoutBinding(@NonNull FrameLayout rootView, @NonNull ComposeView joinRoomCompose) {
    this.rootView = rootView;
    this.joinRoomCompose = joinRoomCompose;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JoinRoomLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JoinRoomLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, and parent only lends layout params. The addView below does the
    // attach when asked and fails with NullPointerException on a null parent.
    View root = inflater.inflate(R.layout.join_room_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JoinRoomLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first one missing is reported by its ID.
    int id;
    missingId: {
      id = R.id.join_room_compose;
      // A view under join_room_compose that is not a ComposeView throws ClassCastException when
      // the generic lookup's result is assigned.
      ComposeView joinRoomCompose = ViewBindings.findChildViewById(rootView, id);
      if (joinRoomCompose == null) {
        break missingId;
      }
      // The root is cast to FrameLayout without a check. Only the one child lookup precedes this
      // line, so id on the failure path can only be join_room_compose.
      return new JoinRoomLayoutBinding((FrameLayout) rootView, joinRoomCompose);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
