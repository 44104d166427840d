/*
 * Runs a floating create-new button that expands into a menu of folder, image and office-document
 * options, with an image submenu of gallery and camera. The menu state lives as a string tag on
 * the button view, COLLAPSED, EXPANDED or EXPANDED_BACK; toggleMenu, collapseIfExpanded and
 * refreshMenuState read it, and setMenuState writes it and swaps the matching layouts into both
 * the portrait and landscape containers, then shows only the one for the current orientation after
 * 100 ms. onClick routes each option to folder creation through the listener, to
 * NewContentFileCreator for office files, or to camera and gallery launches through the
 * ActivityResultHelper.
 */
package net.quaritor.securecontentlibrary.helper;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.google.inject.Inject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.ToastUtils;
import net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences;

import activityresult.ActivityResultHelper;

public class NewContentMenu implements View.OnClickListener {

    /**
     * Filled by injectMembers in the constructor; used to report a missing camera.
     */
    @Inject
    private ToastUtils toastUtils;

    /**
     * Stays null when bindViews got no root view; every public method checks it, so the menu then
     * does nothing.
     */
    private View collapsedView;
    private View shadowView;
    /**
     * Containers that receive the inflated option layouts; both are filled on each expand and only
     * the one matching the orientation is made visible.
     */
    private ViewGroup portraitOptions;
    private ViewGroup landscapeOptions;
    private ViewGroup fabButton;
    private ImageView fabImage;

    /**
     * Inflated once without a parent and moved in and out of the containers, so each must be
     * detached before it is added again.
     */
    private View portraitFolderOptions;
    private View landscapeFolderOptions;
    private View portraitImageOptions;
    private View landscapeImageOptions;
    /**
     * May be null; touches on it collapse the menu when it is present.
     */
    private View overlayView;

    private Context context;
    /**
     * Gates collapseIfExpanded and setMenuVisible through isAllowCreateNewFileFolder.
     */
    private AppStoredPreferences storageRepository;
    private NewContentListener listener;
    private final ActivityResultHelper activityLauncher;

    /**
     * One creator is reused for every office file made from this menu.
     */
    private NewContentFileCreator fileCreator;


    /**
     * Members are injected first so toastUtils is ready before any click arrives.
     * bindViews runs last because it needs context to inflate.
     */
    public NewContentMenu(Context context, View rootView, View overlayView, NewContentListener listener, ActivityResultHelper activityLauncher) {
        AppBootstrapper.getInstance().getInjector().injectMembers(this);
        this.context = context;
        this.overlayView = overlayView;
        this.storageRepository = new AppStoredPreferences(context, null);
        this.fileCreator = new NewContentFileCreator();
        this.listener = listener;
        this.activityLauncher = activityLauncher;
        bindViews(rootView);
    }

    /**
     * COLLAPSED goes to EXPANDED with the plus rotated 0 to 45 degrees; EXPANDED goes back with 45
     * to 0; EXPANDED_BACK returns to the document options with the plus set straight to 45 degrees
     * without animation. Any other tag, including null, does nothing.
     */
    private void toggleMenu() {
        if (collapsedView == null) return;

        String state = (String) fabButton.getTag();

        if ("COLLAPSED".equals(state)) {
            fabImage.setImageResource(R.drawable.nf_plus);
            rotateFab(0, 45);
            setMenuState("EXPANDED");
        } else if ("EXPANDED".equals(state)) {
            fabImage.setImageResource(R.drawable.nf_plus);
            rotateFab(45, 0);
            setMenuState("COLLAPSED");
        } else if ("EXPANDED_BACK".equals(state)) {
            fabImage.setImageResource(R.drawable.nf_plus);
            fabImage.setRotation(45);
            setMenuState("EXPANDED");
        }
    }


    /**
     * Scales from 0.9 to 1 over 150 ms after the given delay. Returns null for a null view.
     */
    private ObjectAnimator createScaleAnimator(View view, String propertyName, long delay) {
        if (view == null) return null;

        ObjectAnimator animator = ObjectAnimator.ofFloat(view, propertyName, 0.9f, 1f);
        animator.setDuration(150);
        animator.setStartDelay(delay);
        animator.setInterpolator(new DecelerateInterpolator());
        return animator;
    }

    /**
     * The location is asked of the listener at click time, so it follows whatever folder the host
     * shows then.
     */
    private void createOfficeFile(NewContentFileCreator.OfficeFileType fileType) {
        fileCreator.createFile(context, fileType, listener.getCurrentLocation());
        collapseMenu();
    }

    private void createFolder() {
        listener.callFolderCreation();
        collapseMenu();
    }

    /**
     * The back arrow is shown unrotated; switching to EXPANDED_BACK swaps the image options into
     * the containers.
     */
    private void showImageOptions() {
        fabImage.setImageResource(R.drawable.nf_back);
        fabImage.setRotation(0);
        setMenuState("EXPANDED_BACK");
    }

    /**
     * On a missing camera the menu stays open and a toast explains why.
     */
    private void openCamera() {
        ImageNewContentHelper.CameraResult res = launchCamera(context);
        if(res == ImageNewContentHelper.CameraResult.SUCCESS) {
            collapseMenu();
        }else if (res == ImageNewContentHelper.CameraResult.ERROR_NO_CAMERA) {
            toastUtils.show(context.getString(R.string.camera_not_found));
        }
    }

    /**
     * pickImage always reports SUCCESS, so this always collapses the menu.
     */
    private void openGallery() {
        ImageNewContentHelper.CameraResult res = pickImage(context);
        if(res == ImageNewContentHelper.CameraResult.SUCCESS) {
            collapseMenu();
        }
    }

    /**
     * With a null root every view stays null and the public methods become no-ops through the
     * collapsedView check. The button starts tagged COLLAPSED. Each option is wired on both its
     * portrait and landscape copy, since either may be the one shown.
     */
    private void bindViews(View rootView) {
        if (rootView == null) return;

        collapsedView = rootView.findViewById(R.id.viewCreateNewContentMain);
        shadowView = rootView.findViewById(R.id.viewShadowForContentCreation);
        portraitOptions = rootView.findViewById(R.id.viewContentCreationOptionPort);
        landscapeOptions = rootView.findViewById(R.id.viewContentCreationOptionLand);
        fabButton = rootView.findViewById(R.id.fabCreateNewContent);
        fabImage = rootView.findViewById(R.id.fabCreateNewContentImage);

        portraitFolderOptions = LayoutInflater.from(context).inflate(R.layout.new_content_options_port_layout, null);
        landscapeFolderOptions = LayoutInflater.from(context).inflate(R.layout.new_content_options_land_layout, null);

        portraitImageOptions = LayoutInflater.from(context).inflate(R.layout.image_content_options_port_layout, null);
        landscapeImageOptions = LayoutInflater.from(context).inflate(R.layout.image_content_options_land_layout, null);

        fabButton.setTag("COLLAPSED");
        fabButton.setOnClickListener(this);

        portraitFolderOptions.findViewById(R.id.optionCreateNewFolder).setOnClickListener(this);
        landscapeFolderOptions.findViewById(R.id.optionCreateNewFolder).setOnClickListener(this);

        portraitFolderOptions.findViewById(R.id.optionCreateNewImage).setOnClickListener(this);
        landscapeFolderOptions.findViewById(R.id.optionCreateNewImage).setOnClickListener(this);

        portraitFolderOptions.findViewById(R.id.optionCreateNewSheet).setOnClickListener(this);
        landscapeFolderOptions.findViewById(R.id.optionCreateNewSheet).setOnClickListener(this);

        portraitFolderOptions.findViewById(R.id.optionCreateNewSlide).setOnClickListener(this);
        landscapeFolderOptions.findViewById(R.id.optionCreateNewSlide).setOnClickListener(this);

        portraitFolderOptions.findViewById(R.id.optionCreateNewWord).setOnClickListener(this);
        landscapeFolderOptions.findViewById(R.id.optionCreateNewWord).setOnClickListener(this);

        portraitImageOptions.findViewById(R.id.optionOpenGallery).setOnClickListener(this);
        landscapeImageOptions.findViewById(R.id.optionOpenGallery).setOnClickListener(this);

        portraitImageOptions.findViewById(R.id.optionOpenCamera).setOnClickListener(this);
        landscapeImageOptions.findViewById(R.id.optionOpenCamera).setOnClickListener(this);

        // Touches are consumed by returning true, so they collapse the menu and do not reach views
        // underneath.
        if (overlayView != null) {
            overlayView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    collapseMenu();
                    return true;
                }
            });
        }

        shadowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                collapseMenu();
                return true;
            }
        });
    }

    /**
     * resolveActivity checks that some app can take a photo; without one nothing is launched. The
     * output URI goes through the FileProvider with the given authority, pointing at the fixed
     * new-image path. Request codes 2021 here and 2022 in pickImage keep the two launches apart.
     */
    private ImageNewContentHelper.CameraResult launchCamera(Context context) {
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (context.getPackageManager().resolveActivity(imageCaptureIntent, 0) != null) {
            Uri imageUri = FileProvider.getUriForFile(
                    context,
                    "net.quaritor.hub.fileprovider",
                    new File(ImageNewContentHelper.getNewImagePath(new WeakReference<>(context)))
            );
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            activityLauncher.launch(imageCaptureIntent, 2021);
            return ImageNewContentHelper.CameraResult.SUCCESS;
        } else {
            return ImageNewContentHelper.CameraResult.ERROR_NO_CAMERA;
        }
    }

    private ImageNewContentHelper.CameraResult pickImage(final Context context) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("image/*");
        Intent chooser = Intent.createChooser(photoPickerIntent, context.getString(R.string.select_image));
        activityLauncher.launch(chooser, 2022);
        return ImageNewContentHelper.CameraResult.SUCCESS;
    }

    /**
     * Removing the children is needed before addView, because a view that still has a parent
     * throws IllegalStateException when added again.
     */
    private void clearOptionViews() {
        landscapeOptions.setVisibility(View.GONE);
        portraitOptions.setVisibility(View.GONE);
        landscapeOptions.removeAllViews();
        portraitOptions.removeAllViews();
    }

    /**
     * A 100 ms rotation of the plus icon; the final angle stays after the animation ends.
     */
    private void rotateFab(int fromAngle, int toAngle) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(fabImage, "rotation", fromAngle, toAngle);
        animator.setDuration(100);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    /**
     * A null state is ignored. Both containers get their layouts at once, and only the later
     * delayed step picks which one is shown.
     */
    private void setMenuState(String state) {
        if (state == null) return;

        fabButton.setTag(state);
        if ("COLLAPSED".equals(state)) {
            collapseMenu();
        } else if ("EXPANDED".equals(state)) {
            setOverlayVisible(true);
            clearOptionViews();
            landscapeOptions.addView(landscapeFolderOptions);
            portraitOptions.addView(portraitFolderOptions);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the menu was collapsed or switched within the 100 ms, the options stay
                    // hidden.
                    if (!"EXPANDED".equals(fabButton.getTag())) return;
                    // The orientation is read when the runnable runs, not when it is posted.
                    int orientation = context.getResources().getConfiguration().orientation;
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        portraitOptions.setVisibility(View.VISIBLE);
                        animateDocumentOptions(portraitOptions);
                    } else {
                        landscapeOptions.setVisibility(View.VISIBLE);
                        animateDocumentOptions(landscapeOptions);
                    }
                }
            }, 100);
        } else if ("EXPANDED_BACK".equals(state)) {
            setOverlayVisible(true);
            clearOptionViews();
            landscapeOptions.addView(landscapeImageOptions);
            portraitOptions.addView(portraitImageOptions);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The orientation is read when the runnable runs, so the container for the
                    // orientation at that moment is shown.
                    int orientation = context.getResources().getConfiguration().orientation;
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        portraitOptions.setVisibility(View.VISIBLE);
                        animateImageOptions(portraitOptions);
                    } else {
                        landscapeOptions.setVisibility(View.VISIBLE);
                        animateImageOptions(landscapeOptions);
                    }
                }
            }, 100);
        }
    }

    /**
     * Does nothing if either view is missing, so without an overlay the shadow is never toggled
     * either.
     */
    private void setOverlayVisible(boolean visible) {
        if (overlayView == null || shadowView == null) return;

        if (visible) {
            overlayView.setVisibility(View.VISIBLE);
            shadowView.setVisibility(View.VISIBLE);
        } else {
            overlayView.setVisibility(View.GONE);
            shadowView.setVisibility(View.GONE);
        }
    }

    /**
     * Both views start at scale 0; the camera row begins at once and the gallery row 30 ms later,
     * each jumping to 0.9 when its animator starts.
     */
    private void animateImageOptions(View optionsView) {
        if (optionsView == null) return;

        View galleryView = optionsView.findViewById(R.id.viewOptionGalleryMain);
        View cameraView = optionsView.findViewById(R.id.viewOptionCameraMain);

        galleryView.setScaleY(0f);
        cameraView.setScaleY(0f);

        List<Animator> animators = new ArrayList<>();
        animators.add(createScaleAnimator(cameraView, "scaleY", 0));
        animators.add(createScaleAnimator(galleryView, "scaleY", 30));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.start();
    }

    /**
     * Rows open bottom to top in order word, slide, sheet, image, folder at 0, 30, 60, 90 and 100
     * ms; with 150 ms each, the last finishes at 250 ms.
     */
    private void animateDocumentOptions(View optionsView) {
        if (optionsView == null) return;

        View folderView = optionsView.findViewById(R.id.viewOptionFolderMain);
        View imageView = optionsView.findViewById(R.id.viewOptionImageMain);
        View sheetView = optionsView.findViewById(R.id.viewOptionSheetMain);
        View slideView = optionsView.findViewById(R.id.viewOptionSlideMain);
        View wordView = optionsView.findViewById(R.id.viewOptionWordMain);

        folderView.setScaleY(0f);
        imageView.setScaleY(0f);
        sheetView.setScaleY(0f);
        slideView.setScaleY(0f);
        wordView.setScaleY(0f);

        List<Animator> animators = new ArrayList<>();
        animators.add(createScaleAnimator(wordView, "scaleY", 0));
        animators.add(createScaleAnimator(slideView, "scaleY", 30));
        animators.add(createScaleAnimator(sheetView, "scaleY", 60));
        animators.add(createScaleAnimator(imageView, "scaleY", 90));
        animators.add(createScaleAnimator(folderView, "scaleY", 100));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.start();
    }

    /**
     * Steps the menu back one level: EXPANDED_BACK to EXPANDED, EXPANDED to COLLAPSED. Returns
     * true only when a step was taken; it returns false when collapsed, when creation is not
     * allowed, or when views were never bound.
     */
    public boolean collapseIfExpanded() {
        if (storageRepository.isAllowCreateNewFileFolder() && collapsedView != null) {
            String currentState = (String) fabButton.getTag();
            if ("EXPANDED".equals(currentState)) {
                fabImage.setImageResource(R.drawable.nf_plus);
                rotateFab(45, 0);
                setMenuState("COLLAPSED");
                return true;
            } else if ("EXPANDED_BACK".equals(currentState)) {
                fabImage.setImageResource(R.drawable.nf_plus);
                fabImage.setRotation(45);
                setMenuState("EXPANDED");
                return true;
            }
        }
        return false;
    }

    /**
     * Re-running setMenuState for the current tag rebuilds the containers and picks the container
     * for the orientation at that time.
     */
    public void refreshMenuState() {
        if (collapsedView != null) {
            String currentState = (String) fabButton.getTag();
            setMenuState(currentState);
        }
    }

    @Override
    public void onClick(View v) {
        // The portrait and landscape copies share ids, so one branch serves both.
        int id = v.getId();
        if (id == R.id.fabCreateNewContent) {
            toggleMenu();
        } else if (id == R.id.optionCreateNewFolder) {
            createFolder();
        } else if (id == R.id.optionCreateNewImage) {
            showImageOptions();
        } else if (id == R.id.optionCreateNewWord) {
            createOfficeFile(NewContentFileCreator.OfficeFileType.DOCX);
        } else if (id == R.id.optionCreateNewSheet) {
            createOfficeFile(NewContentFileCreator.OfficeFileType.XLSX);
        } else if (id == R.id.optionCreateNewSlide) {
            createOfficeFile(NewContentFileCreator.OfficeFileType.PPTX);
        } else if (id == R.id.optionOpenGallery) {
            openGallery();
        } else if (id == R.id.optionOpenCamera) {
            openCamera();
        }
    }

    /**
     * Resets the tag, hides both containers and the overlay, and shows the plus at 0 degrees.
     * Option layouts stay attached; the next expand clears them first.
     */
    public void collapseMenu() {
        if (collapsedView != null) {
            fabButton.setTag("COLLAPSED");
            portraitOptions.setVisibility(View.GONE);
            landscapeOptions.setVisibility(View.GONE);
            fabImage.setImageResource(R.drawable.nf_plus);
            fabImage.setRotation(0);
            setOverlayVisible(false);
        }
    }

    /**
     * Nothing happens unless creation is allowed and views are bound. Hiding always collapses;
     * showing re-applies the collapsed visuals only when the tag is COLLAPSED and leaves an
     * expanded menu as it was.
     */
    public void setMenuVisible(boolean visible) {
        if (storageRepository.isAllowCreateNewFileFolder() && collapsedView != null) {
            if (visible) {
                collapsedView.setVisibility(View.VISIBLE);
                String currentState = (String) fabButton.getTag();
                if ("COLLAPSED".equals(currentState)) {
                    collapseMenu();
                }
            } else {
                collapsedView.setVisibility(View.GONE);
                collapseMenu();
            }
        }
    }

    /**
     * Supplied by the host: it performs folder creation and reports the folder that new office
     * files go into.
     */
    public interface NewContentListener {
        void callFolderCreation();

        String getCurrentLocation();
    }
}
