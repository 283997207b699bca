/*
 * Binds login_screen: a LinearLayout root with three EditText fields, a Button, a ProgressBar and
 * a TextView. inflate produces the tree and passes the root to bind, which finds all six children
 * in order and creates the instance only when every one is present. The binding holds view
 * references and no text; it reads no input and shows or hides nothing itself.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanvino.voip.R;

/**
 * Typed handles to the views of login_screen. Every child is required and is resolved once in
 * bind.
 */
public final class LoginScreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText loginUsername;

  @NonNull
  public final EditText loginPassword;

  @NonNull
  public final EditText loginDomain;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final ProgressBar loginProgress;

  @NonNull
  public final TextView loginAbout;

  private LoginScreenBinding(@NonNull LinearLayout rootView, @NonNull EditText loginUsername, @NonNull EditText loginPassword, @NonNull EditText loginDomain, @NonNull Button loginButton, @NonNull ProgressBar loginProgress, @NonNull TextView loginAbout) {
    this.rootView = rootView;
    this.loginUsername = loginUsername;
    this.loginPassword = loginPassword;
    this.loginDomain = loginDomain;
    this.loginButton = loginButton;
    this.loginProgress = loginProgress;
    this.loginAbout = loginAbout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False goes to the inflater whatever attachToParent is. A requested attach is done by addView
    // below, which throws NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.login_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginScreenBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first one missing is reported by its ID.
    int id;
    // id is set before each lookup, so a break leaves it naming the child just missed. The return
    // inside the block is the only way out on success.
    missingId: {
      id = R.id.login_username;
      // The generic lookup casts to the variable's type, so a view under login_username that is
      // not an EditText throws ClassCastException.
      EditText loginUsername = ViewBindings.findChildViewById(rootView, id);
      if (loginUsername == null) {
        break missingId;
      }
      id = R.id.login_password;
      EditText loginPassword = ViewBindings.findChildViewById(rootView, id);
      if (loginPassword == null) {
        break missingId;
      }
      id = R.id.login_domain;
      EditText loginDomain = ViewBindings.findChildViewById(rootView, id);
      if (loginDomain == null) {
        break missingId;
      }
      id = R.id.login_button;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }
      id = R.id.login_progress;
      ProgressBar loginProgress = ViewBindings.findChildViewById(rootView, id);
      if (loginProgress == null) {
        break missingId;
      }
      id = R.id.login_about;
      TextView loginAbout = ViewBindings.findChildViewById(rootView, id);
      if (loginAbout == null) {
        break missingId;
      }
      return new LoginScreenBinding((LinearLayout) rootView, loginUsername, loginPassword, loginDomain, loginButton, loginProgress, loginAbout);
    }
    // Example: if login_button is missing, the three EditText lookups pass, id holds login_button,
    // and login_progress and login_about are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
