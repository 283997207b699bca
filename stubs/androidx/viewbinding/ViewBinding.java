package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Stand-in for androidx.viewbinding, which no reachable registry serves: a binding's root view.
 */
public interface ViewBinding {
  @NonNull
  View getRoot();
}
