/*
 * Wraps the filter_all_files_layout tree in typed references to its checkbox and its label, so
 * callers do not repeat the view lookups. The inflate methods create the tree and pass it to bind.
 * bind finds both children beneath the root, then either builds the binding or throws an exception
 * naming the first id it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

/**
 * Instances come only from bind, because the constructor is private. Every field is set once and
 * never reassigned.
 */
public final class FilterAllFilesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox allFilesToggle;

  @NonNull
  public final TextView filterItemText;

  private FilterAllFilesBinding(@NonNull LinearLayout rootView, @NonNull CheckBox allFilesToggle,
      @NonNull TextView filterItemText) {
    this.rootView = rootView;
    this.allFilesToggle = allFilesToggle;
    this.filterItemText = filterItemText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterAllFilesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilterAllFilesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view, while parent still supplies layout
    // params. Attachment happens just below, so a true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.filter_all_files_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterAllFilesBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.all_files_tglbtn;
      CheckBox allFilesToggle = ViewBindings.findChildViewById(rootView, id);
      if (allFilesToggle == null) {
        break missingId;
      }

      id = R.id.filter_item_txtVw;
      TextView filterItemText = ViewBindings.findChildViewById(rootView, id);
      if (filterItemText == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new FilterAllFilesBinding((LinearLayout) rootView, allFilesToggle, filterItemText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
