/*
 * Holds typed references to the thirteen views of the login screen plus its LinearLayout root, so
 * callers read fields instead of looking views up by id. Instances come only from the static
 * factories. inflate builds the view tree from R.layout.activity_app_login and hands it to bind,
 * and bind can also be called directly on an existing tree. bind resolves every view before
 * constructing anything, so a binding either has all fields set or is never created. The
 * references are set once in the constructor and never reassigned.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

public final class AppLoginBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. bind casts the given view to LinearLayout
   * before it is stored here.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView appVersionText;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final CheckBox savePasswordCheckBox;

  @NonNull
  public final EditText passwordEditText;

  @NonNull
  public final EditText usernameEditText;

  @NonNull
  public final View firstDivider;

  @NonNull
  public final ImageView logoImageView;

  @NonNull
  public final LinearLayout loginContainer;

  @NonNull
  public final View secondDivider;

  @NonNull
  public final ScrollView scrollContainer;

  @NonNull
  public final TextView authenticationMessage;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final TextView eventLogText;

  /**
   * Private, so the only way to get a binding is through bind, which has already checked every
   * argument for null.
   */
  private AppLoginBinding(@NonNull LinearLayout rootView, @NonNull TextView appVersionText,
      @NonNull Button loginButton, @NonNull CheckBox savePasswordCheckBox,
      @NonNull EditText passwordEditText, @NonNull EditText usernameEditText,
      @NonNull View firstDivider, @NonNull ImageView logoImageView,
      @NonNull LinearLayout loginContainer, @NonNull View secondDivider,
      @NonNull ScrollView scrollContainer, @NonNull TextView authenticationMessage,
      @NonNull TextView errorMessage, @NonNull TextView eventLogText) {
    this.rootView = rootView;
    this.appVersionText = appVersionText;
    this.loginButton = loginButton;
    this.savePasswordCheckBox = savePasswordCheckBox;
    this.passwordEditText = passwordEditText;
    this.usernameEditText = usernameEditText;
    this.firstDivider = firstDivider;
    this.logoImageView = logoImageView;
    this.loginContainer = loginContainer;
    this.secondDivider = secondDivider;
    this.scrollContainer = scrollContainer;
    this.authenticationMessage = authenticationMessage;
    this.errorMessage = errorMessage;
    this.eventLogText = eventLogText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout parameters from a container and is not
   * attached anywhere. The caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static AppLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout parameters for the root. Attachment is
    // always false here and is done by the explicit addView below, so the root handed to bind is
    // the inflated layout rather than the parent.
    View root = inflater.inflate(R.layout.activity_app_login, parent, false);
    // A true attachToParent requires a non-null parent; with a null parent the addView call throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppLoginBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Views are checked in the listed order, and the lookup stops at the first gap. Example: if
    // both loginButton and errorMessage are absent, the exception names btn_login_app_login,
    // because that check runs first.
    missingId: {
      id = R.id.appVersion;
      // ViewBindings.findChildViewById searches beneath rootView and returns null rather than
      // throwing when no view has the id.
      TextView appVersionText = ViewBindings.findChildViewById(rootView, id);
      if (appVersionText == null) {
        break missingId;
      }

      id = R.id.btn_login_app_login;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.cb_savepassword_app_login;
      CheckBox savePasswordCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (savePasswordCheckBox == null) {
        break missingId;
      }

      id = R.id.et_password_app_login;
      EditText passwordEditText = ViewBindings.findChildViewById(rootView, id);
      if (passwordEditText == null) {
        break missingId;
      }

      id = R.id.et_user_app_login;
      EditText usernameEditText = ViewBindings.findChildViewById(rootView, id);
      if (usernameEditText == null) {
        break missingId;
      }

      id = R.id.firstDivider;
      View firstDivider = ViewBindings.findChildViewById(rootView, id);
      if (firstDivider == null) {
        break missingId;
      }

      id = R.id.iv_logo;
      ImageView logoImageView = ViewBindings.findChildViewById(rootView, id);
      if (logoImageView == null) {
        break missingId;
      }

      id = R.id.ll_login_container;
      LinearLayout loginContainer = ViewBindings.findChildViewById(rootView, id);
      if (loginContainer == null) {
        break missingId;
      }

      id = R.id.secondDivider;
      View secondDivider = ViewBindings.findChildViewById(rootView, id);
      if (secondDivider == null) {
        break missingId;
      }

      id = R.id.sv_container_app_login;
      ScrollView scrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = R.id.tv_authentication_message_app_login;
      TextView authenticationMessage = ViewBindings.findChildViewById(rootView, id);
      if (authenticationMessage == null) {
        break missingId;
      }

      id = R.id.tv_error_message_app_login;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.tv_eventlog_app_login;
      TextView eventLogText = ViewBindings.findChildViewById(rootView, id);
      if (eventLogText == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded. The cast throws ClassCastException if
      // the root passed to bind is not a LinearLayout.
      return new AppLoginBinding((LinearLayout) rootView, appVersionText, loginButton,
          savePasswordCheckBox, passwordEditText, usernameEditText, firstDivider, logoImageView,
          loginContainer, secondDivider, scrollContainer, authenticationMessage, errorMessage,
          eventLogText);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the message names
    // the view in readable text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
