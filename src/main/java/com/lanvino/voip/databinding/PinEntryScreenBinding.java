/*
 * Gives typed access to the PIN field and OK button of the pin_entry_screen layout. Inflation
 * never attaches the view inside LayoutInflater; when asked, the root is added to the parent
 * afterwards, and bind then resolves both children a single time. The root must be a LinearLayout,
 * because bind casts it to one.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanvino.voip.R;

/**
 * Typed handles to the views of pin_entry_screen. Every child is required and is resolved once in
 * bind.
 */
public final class PinEntryScreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText pinEntryField;

  @NonNull
  public final Button pinEntryOk;

  private PinEntryScreenBinding(@NonNull LinearLayout rootView, @NonNull EditText pinEntryField, @NonNull Button pinEntryOk) {
    this.rootView = rootView;
    this.pinEntryField = pinEntryField;
    this.pinEntryOk = pinEntryOk;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PinEntryScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PinEntryScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; it is joined by addView below, and a null
    // parent with attachToParent true fails with NullPointerException.
    View root = inflater.inflate(R.layout.pin_entry_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PinEntryScreenBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first one missing is reported by its ID.
    int id;
    // Failing lookups leave this block early, so only a binding with both children found is
    // constructed, and id names the view that was absent.
    missingId: {
      id = R.id.pin_entry_field;
      EditText pinEntryField = ViewBindings.findChildViewById(rootView, id);
      if (pinEntryField == null) {
        break missingId;
      }
      id = R.id.pin_entry_ok;
      Button pinEntryOk = ViewBindings.findChildViewById(rootView, id);
      if (pinEntryOk == null) {
        break missingId;
      }
      // The LinearLayout cast fails with ClassCastException for any other root type, even after
      // both lookups succeed.
      return new PinEntryScreenBinding((LinearLayout) rootView, pinEntryField, pinEntryOk);
    }
    // The numeric ID becomes a readable resource name, for example pin_entry_ok when the button is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
