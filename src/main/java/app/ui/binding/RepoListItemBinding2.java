/*
 * Binds the repository list item layout, whose RelativeLayout root holds two required text views.
 * Each inflate overload funnels into bind, which finds both by ID and either returns a complete
 * binding or throws a NullPointerException naming the first missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

public final class RepoListItemBinding2 implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView lblLogout;

  @NonNull
  public final TextView txtRepoName;

  private RepoListItemBinding2(@NonNull RelativeLayout rootView, @NonNull TextView lblLogout,
      @NonNull TextView txtRepoName) {
    this.rootView = rootView;
    this.lblLogout = lblLogout;
    this.txtRepoName = txtRepoName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RepoListItemBinding2 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RepoListItemBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the item's own root is returned and parent only provides
    // layout params.
    View root = inflater.inflate(R.layout.settings_repo_list_item, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RepoListItemBinding2 bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    missingId: {
      // lblLogout is checked before txtRepoName; if both are absent, only lblLogout is named.
      id = R.id.lblLogout;
      TextView lblLogout = ViewBindings.findChildViewById(rootView, id);
      if (lblLogout == null) {
        break missingId;
      }

      id = R.id.txtRepoName;
      TextView txtRepoName = ViewBindings.findChildViewById(rootView, id);
      if (txtRepoName == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException.
      return new RepoListItemBinding2((RelativeLayout) rootView, lblLogout, txtRepoName);
    }
    // id still holds the ID whose lookup returned null, because it is set before each search.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
