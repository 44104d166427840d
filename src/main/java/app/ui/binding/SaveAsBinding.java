/*
 * Binds the activity_save_as screen: views for a toolbar, repository selection, a file path,
 * traversal containers with two image views, and a file name editor with an extension label.
 * inflate builds the tree, and bind resolves twelve ids beneath a RelativeLayout root in a fixed
 * order, stopping at the first one that is absent. The toolbar is an included layout, so bind
 * finds its view here and hands it to ActionBarSaveAsBinding.bind; the result becomes
 * toolbarSaveAs.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.hub.R;

/**
 * Twelve public fields plus the private root: eleven hold views, and toolbarSaveAs holds a nested
 * binding.
 */
public final class SaveAsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView extensionText;

  @NonNull
  public final RelativeLayout fileNameContainer;

  /**
   * EditText is the only input view bound here; the binding holds the reference but neither reads
   * nor writes its text.
   */
  @NonNull
  public final EditText fileNameEdit;

  @NonNull
  public final LinearLayout filePathContainer;

  @NonNull
  public final TextView filePathText;

  @NonNull
  public final LinearLayout repoSelectionContainer;

  @NonNull
  public final TextView repoSelectionText;

  @NonNull
  public final ActionBarSaveAsBinding toolbarSaveAs;

  @NonNull
  public final LinearLayout traversalContainer;

  @NonNull
  public final RelativeLayout traversalListContainer;

  @NonNull
  public final ImageView triangleButton;

  @NonNull
  public final ImageView upTraversalButton;

  private SaveAsBinding(@NonNull RelativeLayout rootView, @NonNull TextView extensionText,
      @NonNull RelativeLayout fileNameContainer, @NonNull EditText fileNameEdit,
      @NonNull LinearLayout filePathContainer, @NonNull TextView filePathText,
      @NonNull LinearLayout repoSelectionContainer, @NonNull TextView repoSelectionText,
      @NonNull ActionBarSaveAsBinding toolbarSaveAs, @NonNull LinearLayout traversalContainer,
      @NonNull RelativeLayout traversalListContainer, @NonNull ImageView triangleButton,
      @NonNull ImageView upTraversalButton) {
    this.rootView = rootView;
    this.extensionText = extensionText;
    this.fileNameContainer = fileNameContainer;
    this.fileNameEdit = fileNameEdit;
    this.filePathContainer = filePathContainer;
    this.filePathText = filePathText;
    this.repoSelectionContainer = repoSelectionContainer;
    this.repoSelectionText = repoSelectionText;
    this.toolbarSaveAs = toolbarSaveAs;
    this.traversalContainer = traversalContainer;
    this.traversalListContainer = traversalListContainer;
    this.triangleButton = triangleButton;
    this.upTraversalButton = upTraversalButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SaveAsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SaveAsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // With no parent, inflate creates a detached tree whose root gets no parent-generated layout
    // params. Callers then attach it themselves, for example by passing getRoot() to
    // setContentView.
    View root = inflater.inflate(R.layout.activity_save_as, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SaveAsBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.extension_tv;
      TextView extensionText = ViewBindings.findChildViewById(rootView, id);
      if (extensionText == null) {
        break missingId;
      }

      id = R.id.file_name_container;
      RelativeLayout fileNameContainer = ViewBindings.findChildViewById(rootView, id);
      if (fileNameContainer == null) {
        break missingId;
      }

      // fileNameContainer and fileNameEdit are each found from rootView, so the binding does not
      // check that the edit field sits inside the container.
      id = R.id.file_name_et;
      EditText fileNameEdit = ViewBindings.findChildViewById(rootView, id);
      if (fileNameEdit == null) {
        break missingId;
      }

      id = R.id.file_path_container;
      LinearLayout filePathContainer = ViewBindings.findChildViewById(rootView, id);
      if (filePathContainer == null) {
        break missingId;
      }

      id = R.id.file_path_tv;
      TextView filePathText = ViewBindings.findChildViewById(rootView, id);
      if (filePathText == null) {
        break missingId;
      }

      id = R.id.repo_selection_container;
      LinearLayout repoSelectionContainer = ViewBindings.findChildViewById(rootView, id);
      if (repoSelectionContainer == null) {
        break missingId;
      }

      id = R.id.repo_selection_tv;
      TextView repoSelectionText = ViewBindings.findChildViewById(rootView, id);
      if (repoSelectionText == null) {
        break missingId;
      }

      id = R.id.toolbar_save_as;
      // The toolbar is looked up as a plain View because its type is set by the included layout;
      // the nested bind call below takes over from here.
      View toolbarSaveAs = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSaveAs == null) {
        break missingId;
      }
      // If this nested bind throws, its exception leaves this method directly, before
      // traversal_container and the later ids are checked.
      ActionBarSaveAsBinding binding_toolbarSaveAs = ActionBarSaveAsBinding.bind(toolbarSaveAs);

      id = R.id.traversal_container;
      LinearLayout traversalContainer = ViewBindings.findChildViewById(rootView, id);
      if (traversalContainer == null) {
        break missingId;
      }

      id = R.id.traversal_list_container;
      RelativeLayout traversalListContainer = ViewBindings.findChildViewById(rootView, id);
      if (traversalListContainer == null) {
        break missingId;
      }

      id = R.id.triangle_btn;
      ImageView triangleButton = ViewBindings.findChildViewById(rootView, id);
      if (triangleButton == null) {
        break missingId;
      }

      id = R.id.up_traversal_btn;
      ImageView upTraversalButton = ViewBindings.findChildViewById(rootView, id);
      if (upTraversalButton == null) {
        break missingId;
      }

      // Argument order must match the constructor. Many arguments share a type (three TextViews,
      // three LinearLayouts, two RelativeLayouts, two ImageViews), so a misordered pair would
      // still compile.
      return new SaveAsBinding((RelativeLayout) rootView, extensionText, fileNameContainer,
          fileNameEdit, filePathContainer, filePathText, repoSelectionContainer, repoSelectionText,
          binding_toolbarSaveAs, traversalContainer, traversalListContainer, triangleButton,
          upTraversalButton);
    }
    // Example: with triangle_btn and up_traversal_btn both absent, the first ten lookups succeed
    // and the break happens at triangle_btn. The message names only that id, and up_traversal_btn
    // is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
