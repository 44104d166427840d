/*
 * Gives typed access to the save_as_authentication tree: a ScrollView root holding an ImageView, a
 * TextView and a Button. inflate builds the tree and calls bind. bind casts the root, looks up the
 * three children by ID and passes them to the private constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

/**
 * View Binding class to get the direct access to the views of the save_as_authentication layout
 */
public final class SaveAsAuthenticationBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * This is the same ScrollView as rootView, published as a field. It comes from a cast because
   * findChildViewById only searches below the root.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final ImageView repoIcon;

  @NonNull
  public final TextView repoName;

  @NonNull
  public final Button signIn;

  private SaveAsAuthenticationBinding(@NonNull ScrollView rootView,
      @NonNull ScrollView scrollView, @NonNull ImageView repoIcon, @NonNull TextView repoName,
      @NonNull Button signIn) {
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.repoIcon = repoIcon;
    this.repoName = repoName;
    this.signIn = signIn;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SaveAsAuthenticationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SaveAsAuthenticationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.save_as_authentication, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SaveAsAuthenticationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a ScrollView throws
      // ClassCastException even when every ID is present.
      ScrollView scrollView = (ScrollView) rootView;

      // Field names differ from the IDs: repo_icon_iv, repo_name_tv and sign_in_tv fill repoIcon,
      // repoName and signIn. A message naming one of these IDs therefore points to the matching
      // field.
      id = R.id.repo_icon_iv;
      ImageView repoIcon = ViewBindings.findChildViewById(rootView, id);
      if (repoIcon == null) {
        break missingId;
      }

      id = R.id.repo_name_tv;
      TextView repoName = ViewBindings.findChildViewById(rootView, id);
      if (repoName == null) {
        break missingId;
      }

      id = R.id.sign_in_tv;
      // The generic result is cast to Button on assignment. A view with this ID that is not a
      // Button throws ClassCastException instead of reaching the missing-view path.
      Button signIn = ViewBindings.findChildViewById(rootView, id);
      if (signIn == null) {
        break missingId;
      }

      return new SaveAsAuthenticationBinding((ScrollView) rootView, scrollView, repoIcon, repoName,
          signIn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
