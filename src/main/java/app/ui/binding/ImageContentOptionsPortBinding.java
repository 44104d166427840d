/*
 * Gives typed access to the image_content_options_port_layout tree, whose LinearLayout root holds
 * two RelativeLayout options and two LinearLayout containers. inflate builds the tree and passes
 * it to bind. bind finds the four children by ID and gives them to the private constructor, and
 * getRoot returns the root. It exposes the same field names and IDs as
 * ImageContentOptionsLandBinding.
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
 * View Binding class to get the direct access to the views of the image_content_options_port_layout layout
 */
public final class ImageContentOptionsPortBinding implements ViewBinding {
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
   * Only bind calls this, after each lookup is non-null. The order of the field assignments has no
   * effect, since each one is a plain store.
   */
  private ImageContentOptionsPortBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout optionOpenCamera, @NonNull RelativeLayout optionOpenGallery,
      @NonNull LinearLayout viewOptionCameraMain, @NonNull LinearLayout viewOptionGalleryMain) {
    this.rootView = rootView;
    this.optionOpenCamera = optionOpenCamera;
    this.optionOpenGallery = optionOpenGallery;
    this.viewOptionGalleryMain = viewOptionGalleryMain;
    this.viewOptionCameraMain = viewOptionCameraMain;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageContentOptionsPortBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageContentOptionsPortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout's own root, which bind casts.
    // parent is used only for LayoutParams unless attachToParent asks for addView, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.image_content_options_port_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageContentOptionsPortBinding bind(@NonNull View rootView) {
    int id;
    // Lookups stop at the first missing view. If viewOptionCameraMain is absent, id keeps its ID,
    // viewOptionGalleryMain is never checked, and the message below names viewOptionCameraMain.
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

      return new ImageContentOptionsPortBinding((LinearLayout) rootView, optionOpenCamera,
          optionOpenGallery, viewOptionCameraMain, viewOptionGalleryMain);
    }
    // getResourceName converts the failing ID into package:id/name form so the
    // NullPointerException names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
