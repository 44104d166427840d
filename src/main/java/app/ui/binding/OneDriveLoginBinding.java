/*
 * Binds the activity_onedrive_login layout, whose root is a single WebView, so no child lookups
 * are needed.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import net.quaritor.hub.R;

public final class OneDriveLoginBinding implements ViewBinding {
  @NonNull
  private final WebView rootView;

  @NonNull
  public final WebView webView;

  private OneDriveLoginBinding(@NonNull WebView rootView, @NonNull WebView webView) {
    this.rootView = rootView;
    this.webView = webView;
  }

  @Override
  @NonNull
  public WebView getRoot() {
    return rootView;
  }

  @NonNull
  public static OneDriveLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OneDriveLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, a non-null parent is required, or addView fails.
    View root = inflater.inflate(R.layout.activity_onedrive_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OneDriveLoginBinding bind(@NonNull View rootView) {
    // A null root is rejected explicitly here, since the @NonNull annotation is not enforced at
    // run time.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root itself is the web view, so both fields end up referring to the same object. A root
    // that is not a WebView throws ClassCastException here.
    WebView webView = (WebView) rootView;

    return new OneDriveLoginBinding((WebView) rootView, webView);
  }
}
