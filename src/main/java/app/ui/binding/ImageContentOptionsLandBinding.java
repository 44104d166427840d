/*
 * Gives typed access to the image_content_options_land_layout tree: a LinearLayout root with two
 * RelativeLayout options and two LinearLayout containers. inflate creates the tree and forwards it
 * to bind, which finds the four children by ID and passes them to the private constructor. Field
 * and ID names match ImageContentOptionsPortBinding, so the same field names reach either layout's
 * views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

/**
 * View Binding class to get the direct access to the views of the image_content_options_land_layout layout
 */
public final class ImageContentOptionsLandBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout optionOpenCamera;

  @NonNull
  public final RelativeLayout optionOpenGallery;

  @NonNull
  public final LinearLayout viewOptionCameraMain;

  @NonNull
  public final LinearLayout viewOptionGalleryMain;

  /**
   * Reached only through bind once all four views are found, so none of the public fields is null.
   */
  private ImageContentOptionsLandBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout optionOpenCamera, @NonNull RelativeLayout optionOpenGallery,
      @NonNull LinearLayout viewOptionCameraMain, @NonNull LinearLayout viewOptionGalleryMain) {
    this.rootView = rootView;
    this.optionOpenCamera = optionOpenCamera;
    this.optionOpenGallery = optionOpenGallery;
    this.viewOptionCameraMain = viewOptionCameraMain;
    this.viewOptionGalleryMain = viewOptionGalleryMain;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageContentOptionsLandBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageContentOptionsLandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the inflated root rather than parent.
    // addView then attaches the root when asked, which throws if parent is null.
    View root = inflater.inflate(R.layout.image_content_options_land_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageContentOptionsLandBinding bind(@NonNull View rootView) {
    int id;
    // The order is optionOpenCamera, optionOpenGallery, viewOptionCameraMain,
    // viewOptionGalleryMain. The first missing ID is left in id and the rest are skipped, so a
    // layout lacking both gallery views reports only optionOpenGallery.
    missingId: {
      id = R.id.optionOpenCamera;
      RelativeLayout optionOpenCamera = ViewBindings.findChildViewById(rootView, id);
      if (optionOpenCamera == null) {
        break missingId;
      }

      id = R.id.optionOpenGallery;
      RelativeLayout optionOpenGallery = ViewBindings.findChildViewById(rootView, id);
      if (optionOpenGallery == null) {
        break missingId;
      }

      id = R.id.viewOptionCameraMain;
      LinearLayout viewOptionCameraMain = ViewBindings.findChildViewById(rootView, id);
      if (viewOptionCameraMain == null) {
        break missingId;
      }

      id = R.id.viewOptionGalleryMain;
      LinearLayout viewOptionGalleryMain = ViewBindings.findChildViewById(rootView, id);
      if (viewOptionGalleryMain == null) {
        break missingId;
      }

      // The root is cast, not searched for; a root that is not a LinearLayout throws
      // ClassCastException.
      return new ImageContentOptionsLandBinding((LinearLayout) rootView, optionOpenCamera,
          optionOpenGallery, viewOptionCameraMain, viewOptionGalleryMain);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
