/*
 * Binds a login dialog layout, rooted at a LinearLayout, with user name and password fields, a
 * save-password checkbox, a login button, an event-logs text view and a plain view. The inflate
 * overloads create the tree and pass its root to bind. bind fetches each child by ID in a fixed
 * order and builds the binding only when all six are found. Otherwise it throws, naming the first
 * missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

public final class RepoLoginBinding2 implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAppLogin;

  /**
   * Declared as plain View, so this lookup succeeds whatever class the view with that ID has.
   */
  @NonNull
  public final View emptyView;

  @NonNull
  public final TextView eventLogsButton;

  @NonNull
  public final EditText password;

  @NonNull
  public final CheckBox savePassword;

  @NonNull
  public final EditText userName;

  private RepoLoginBinding2(@NonNull LinearLayout rootView, @NonNull Button btnAppLogin,
      @NonNull View emptyView, @NonNull TextView eventLogsButton, @NonNull EditText password,
      @NonNull CheckBox savePassword, @NonNull EditText userName) {
    this.rootView = rootView;
    this.btnAppLogin = btnAppLogin;
    this.emptyView = emptyView;
    this.eventLogsButton = eventLogsButton;
    this.password = password;
    this.savePassword = savePassword;
    this.userName = userName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RepoLoginBinding2 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RepoLoginBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Any attaching is done by the explicit addView,
    // so passing attachToParent true with a null parent fails there.
    View root = inflater.inflate(R.layout.dailog_repo_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RepoLoginBinding2 bind(@NonNull View rootView) {
    int id;
    // A break stops the remaining lookups. For example, a missing eventLogsButton means password,
    // savePassword and userName are never searched, and the message names eventLogsButton.
    missingId: {
      id = R.id.btn_app_login;
      Button btnAppLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnAppLogin == null) {
        break missingId;
      }

      id = R.id.emptyView;
      View emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.eventLogsButton;
      // The generic lookup is cast to TextView on assignment, so a view of another class with this
      // ID throws a ClassCastException, not the missing-view exception.
      TextView eventLogsButton = ViewBindings.findChildViewById(rootView, id);
      if (eventLogsButton == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.savePassword;
      CheckBox savePassword = ViewBindings.findChildViewById(rootView, id);
      if (savePassword == null) {
        break missingId;
      }

      id = R.id.userName;
      EditText userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a LinearLayout. The field names, not the layout
      // IDs, are what callers see.
      return new RepoLoginBinding2((LinearLayout) rootView, btnAppLogin, emptyView, eventLogsButton,
          password, savePassword, userName);
    }
    // getResourceName yields the full name in package:type/entry form, which the message appends.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
