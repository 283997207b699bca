/*
 * Gives typed access to the welcome text and continue button of the onboarding_screen layout. Both
 * inflate overloads inflate the layout unattached, add the root to the parent only when asked, and
 * then hand it to bind. bind looks up both children once and builds the binding. The root is cast
 * to LinearLayout, so the layout's root view must be one.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanvino.voip.R;

/**
 * Typed handles to the views of onboarding_screen. Every child is required and is resolved once in
 * bind.
 */
public final class OnboardingScreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView onboardingWelcome;

  @NonNull
  public final Button onboardingContinue;

  private OnboardingScreenBinding(@NonNull LinearLayout rootView, @NonNull TextView onboardingWelcome, @NonNull Button onboardingContinue) {
    this.rootView = rootView;
    this.onboardingWelcome = onboardingWelcome;
    this.onboardingContinue = onboardingContinue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToParent false gives the root layout params from the parent
    // but returns the inflated root itself; asking to attach with a null parent throws at addView.
    View root = inflater.inflate(R.layout.onboarding_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingScreenBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first one missing is reported by its ID.
    int id;
    // A missing child breaks out of this labeled block, skipping the constructor and reaching the
    // error path with id still set to the lookup that failed.
    missingId: {
      id = R.id.onboarding_welcome;
      TextView onboardingWelcome = ViewBindings.findChildViewById(rootView, id);
      if (onboardingWelcome == null) {
        break missingId;
      }
      id = R.id.onboarding_continue;
      Button onboardingContinue = ViewBindings.findChildViewById(rootView, id);
      if (onboardingContinue == null) {
        break missingId;
      }
      // A root that is not a LinearLayout throws ClassCastException here, even when both children
      // were found.
      return new OnboardingScreenBinding((LinearLayout) rootView, onboardingWelcome, onboardingContinue);
    }
    // getResourceName gives the ID's package:type/name form, so a missing continue button is
    // reported by the name onboarding_continue rather than by a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
