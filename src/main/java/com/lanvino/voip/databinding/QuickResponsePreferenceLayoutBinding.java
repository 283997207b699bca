/*
 * Gives typed access to the twelve required children of quick_response_preference_layout, whose
 * root is a ScrollView. Both inflate overloads inflate the resource and hand the root to bind.
 * bind looks each child up by ID in a fixed order and calls the private constructor only when all
 * twelve are found. If any lookup fails, control leaves the labeled block and a
 * NullPointerException is thrown that names the first missing ID. Once built, the binding shares
 * no state beyond these final references, and getRoot returns the ScrollView that bind was given.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanvino.voip.R;

public final class QuickResponsePreferenceLayoutBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Every public field is final and assigned once from a non-null lookup result, so code that
   * holds a binding can use these views without null checks.
   */
  @NonNull
  public final RelativeLayout callReminderContainter;

  @NonNull
  public final RelativeLayout callReminderContainterEnabled;

  @NonNull
  public final TextView callReminderDelayId;

  @NonNull
  public final TextView callReminderDelayLabel;

  @NonNull
  public final TextView callReminderId;

  @NonNull
  public final SwitchCompat callReminderSwitchId;

  @NonNull
  public final View quickDivider;

  @NonNull
  public final ImageView quickResponseAddButton;

  @NonNull
  public final View quickResponseDivider;

  @NonNull
  public final RecyclerView quickResponseRecycler;

  @NonNull
  public final FrameLayout recyclerContainer;

  @NonNull
  public final TextView reminderTextLayout;

  /**
   * Private, so bind is the only way to build an instance; this keeps the all-present guarantee
   * intact.
   */
  private QuickResponsePreferenceLayoutBinding(@NonNull ScrollView rootView,
      @NonNull RelativeLayout callReminderContainter,
      @NonNull RelativeLayout callReminderContainterEnabled,
      @NonNull TextView callReminderDelayId, @NonNull TextView callReminderDelayLabel,
      @NonNull TextView callReminderId, @NonNull SwitchCompat callReminderSwitchId,
      @NonNull View quickDivider, @NonNull ImageView quickResponseAddButton,
      @NonNull View quickResponseDivider, @NonNull RecyclerView quickResponseRecycler,
      @NonNull FrameLayout recyclerContainer, @NonNull TextView reminderTextLayout) {
    this.rootView = rootView;
    this.callReminderContainter = callReminderContainter;
    this.callReminderContainterEnabled = callReminderContainterEnabled;
    this.callReminderDelayId = callReminderDelayId;
    this.callReminderDelayLabel = callReminderDelayLabel;
    this.callReminderId = callReminderId;
    this.callReminderSwitchId = callReminderSwitchId;
    this.quickDivider = quickDivider;
    this.quickResponseAddButton = quickResponseAddButton;
    this.quickResponseDivider = quickResponseDivider;
    this.quickResponseRecycler = quickResponseRecycler;
    this.recyclerContainer = recyclerContainer;
    this.reminderTextLayout = reminderTextLayout;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static QuickResponsePreferenceLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout_ attributes get no container to be
    // interpreted against and the view is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuickResponsePreferenceLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when a parent is given: the inflater only uses parent to build
    // LayoutParams, and the manual addView adds the view. A null parent with attachToParent true
    // therefore fails at addView.
    View root = inflater.inflate(R.layout.quick_response_preference_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuickResponsePreferenceLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first one missing is reported by its ID.
    int id;
    // A break skips the remaining lookups, so only the first missing child is reported even if
    // several are absent.
    missingId: {
      id = R.id.call_reminder_containter;
      RelativeLayout callReminderContainter = ViewBindings.findChildViewById(rootView, id);
      if (callReminderContainter == null) {
        break missingId;
      }

      id = R.id.call_reminder_containter_enabled;
      RelativeLayout callReminderContainterEnabled = ViewBindings.findChildViewById(rootView, id);
      if (callReminderContainterEnabled == null) {
        break missingId;
      }

      id = R.id.call_reminder_delay_id;
      TextView callReminderDelayId = ViewBindings.findChildViewById(rootView, id);
      if (callReminderDelayId == null) {
        break missingId;
      }

      id = R.id.call_reminder_delay_label;
      TextView callReminderDelayLabel = ViewBindings.findChildViewById(rootView, id);
      if (callReminderDelayLabel == null) {
        break missingId;
      }

      id = R.id.call_reminder_id;
      TextView callReminderId = ViewBindings.findChildViewById(rootView, id);
      if (callReminderId == null) {
        break missingId;
      }

      id = R.id.call_reminder_switch_id;
      SwitchCompat callReminderSwitchId = ViewBindings.findChildViewById(rootView, id);
      if (callReminderSwitchId == null) {
        break missingId;
      }

      // R.id.quick__divider and R.id.quick_response_divider are distinct IDs, and the layout must
      // contain both.
      id = R.id.quick__divider;
      View quickDivider = ViewBindings.findChildViewById(rootView, id);
      if (quickDivider == null) {
        break missingId;
      }

      id = R.id.quick_response_add_button;
      ImageView quickResponseAddButton = ViewBindings.findChildViewById(rootView, id);
      if (quickResponseAddButton == null) {
        break missingId;
      }

      id = R.id.quick_response_divider;
      View quickResponseDivider = ViewBindings.findChildViewById(rootView, id);
      if (quickResponseDivider == null) {
        break missingId;
      }

      id = R.id.quick_response_recycler;
      RecyclerView quickResponseRecycler = ViewBindings.findChildViewById(rootView, id);
      if (quickResponseRecycler == null) {
        break missingId;
      }

      id = R.id.recycler_container;
      FrameLayout recyclerContainer = ViewBindings.findChildViewById(rootView, id);
      if (recyclerContainer == null) {
        break missingId;
      }

      id = R.id.reminder_text_layout;
      TextView reminderTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (reminderTextLayout == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order. Several share a type (four TextViews,
      // two RelativeLayouts, two Views), so a swap would compile but bind the wrong views. The
      // cast also requires a ScrollView root and throws ClassCastException otherwise.
      return new QuickResponsePreferenceLayoutBinding((ScrollView) rootView,
          callReminderContainter, callReminderContainterEnabled, callReminderDelayId,
          callReminderDelayLabel, callReminderId, callReminderSwitchId, quickDivider,
          quickResponseAddButton, quickResponseDivider, quickResponseRecycler, recyclerContainer,
          reminderTextLayout);
    }
    // id holds the ID of the lookup that broke out. For example, if recycler_container is missing,
    // every earlier lookup succeeded, and the message names recycler_container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
