/*
 * Lets the rider pick, crop, show and remove an avatar photo. A picked image comes back through
 * onActivityResult and is handed to PhotoUtils.startCrop with cropCallback. The crop output lands
 * in photoUri, and displayPhoto loads it into avatarView with Glide. photoUri is the shared
 * pending state: it is saved under "selected_image", restored in initAvatar, and cleared by a
 * non-OK result or by removePhoto. Only ProfileActivity stores the photo path per rider id in
 * UserPhotoRepository, which is created in onCreate, so initAvatar and the other repository calls
 * need onCreate to have run first.
 */
package via.rider.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mparticle.MParticle;
import com.soundcloud.android.crop.Crop;

import via.rider.RiderConstants;
import via.rider.ViaRiderApplication;
import via.rider.components.CircleImageView;
import via.rider.components.DialogCallback;
import via.rider.components.ViewClickListener;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.model.UserPhoto;
import via.rider.repository.UserPhotoRepository;
import via.rider.util.Analytics;
import via.rider.util.DialogUtils;
import via.rider.util.Logger;
import via.rider.util.Optional;
import via.rider.util.PermissionHelper;
import via.rider.util.PhotoUtils;
import via.rider.util.UiUtils;

import viavan.rider.R;

public abstract class BaseUserPhotoActivity extends BaseActivity {
    /**
     * Whether an avatar counts as set. showPhotoOptions recomputes it and displayPhoto sets it
     * true; it picks the option list and the add/update analytics action.
     */
    private boolean hasPhoto;

    protected Uri photoUri;

    private UserPhotoRepository photoRepository;

    protected CircleImageView avatarView;

    /**
     * Labels currently offered. onCreate sets the create list, and showPhotoOptions swaps in the
     * delete list when a photo exists.
     */
    private String[] photoOptions;

    DialogCallback bottomSheet;

    protected PermissionHelper permissionHelper = new PermissionHelper();

    /** Raised while an outside screen (the crop screen) is being opened for this one. */
    boolean launchingExternalActivity;

    static final Logger logger = Logger.forClass(BaseUserPhotoActivity.class);

    /**
     * The flag is raised before the launch so it already holds while the crop screen starts. The
     * earlier value is kept so that a failed launch puts back what was there instead of forcing it
     * to false.
     */
    PhotoUtils.IntentLauncher cropCallback = (cropPhoto, requestId) -> {
        final boolean was = launchingExternalActivity;
        launchingExternalActivity = true;
        try {
            startActivityForResult(cropPhoto, requestId);
        } catch (ActivityNotFoundException e) {
            // Restore the flag if no activity can handle the intent
            launchingExternalActivity = was;
            logger.log("No Activity found to handle Intent");
        }
    };

    protected ViewClickListener avatarClickListener = new PhotoClickListener(this);

    private void startCrop() {
        // With no pending uri there is nothing to crop, so a result for request 11 with no uri
        // ends here.
        if (photoUri == null) {
            return;
        }

        PhotoUtils.startCrop(this, photoUri, cropCallback);
    }

    void removePhoto() {
        photoUri = null;
        // Only ProfileActivity with a signed-in rider deletes the stored path; other screens only
        // clear the in-memory uri and reset the image.
        if (this instanceof ProfileActivity && credentialsRepository.getCredentials().isPresent()) {
            Long riderId = credentialsRepository.getCredentials().get().getId();
            photoRepository.deletePhoto(riderId);
        }

        avatarView.setImageResource(R.drawable.ic_user_photo);
        onPhotoStateChanged(false);
    }

    public void displayPhoto() {
        String photoFile = PhotoUtils.getFilePath(this, photoUri);
        // When the uri resolves to no file path, this returns before the analytics event, the
        // stored path or the avatar changes.
        if (TextUtils.isEmpty(photoFile)) {
            return;
        }
        // This is logged before hasPhoto is set below, so the first photo counts as "add" and
        // later ones as "update".
        logSetupEvent(hasPhoto ? "update" : "add");

        // Save the photo path in the db
        if (this instanceof ProfileActivity && credentialsRepository.getCredentials().isPresent()) {
            Long riderId = credentialsRepository.getCredentials().get().getId();
            photoRepository.add(new UserPhoto(riderId, photoFile));
        }

        DrawableTypeRequest<String> request = Glide.with(ViaRiderApplication.getInstance()).load(photoFile);
        request.diskCacheStrategy(DiskCacheStrategy.RESULT);
        request.placeholder(R.drawable.ic_add_user_logo);
        request.error(R.drawable.ic_add_user_logo);
        request.dontAnimate();
        request.centerCrop();
        request.into(avatarView);
        onPhotoStateChanged(true);
        hasPhoto = true;
    }

    protected void onPhotoStateChanged(boolean hasPhoto) {
    }

    /**
     * Shows the dialog with the photo options.
     */
    protected void showPhotoOptions() {

        // Long.MIN_VALUE stands for no signed-in rider, and the lookup below then runs with it as
        // the id.
        Long userId = Long.MIN_VALUE;
        Optional<Credentials> credentials = credentialsRepository.getCredentials();

        if (credentials.isPresent()) {
            userId = credentials.get().getId();
        }

        UserPhoto photo = photoRepository.getUserPhotoById(userId);

        // By Java precedence this reads as (ProfileActivity and a stored non-empty path) or a
        // pending uri, so any subclass with a pending uri counts as having a photo.
        hasPhoto = this instanceof ProfileActivity && photo != null &&
                !TextUtils.isEmpty(photo.getPath()) || photoUri != null;

        if (hasPhoto) {
            photoOptions = getResources().getStringArray(R.array.photo_options_delete);
        } else {
            photoOptions = getResources().getStringArray(R.array.photo_options_create);
        }
        DialogUtils.showOptions(this, new PhotoOptionsListener(this), photoOptions);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A crop error goes on to handleCropResult. Any other non-OK result, including a cancelled
        // pick or crop, drops the pending uri.
        if (resultCode != Activity.RESULT_OK && !(requestCode == Crop.REQUEST_CROP && resultCode == Crop.RESULT_ERROR)) {
            photoUri = null;
            return;
        }
        // Request 10 carries the chosen image in data and goes on to crop it; request 11 crops the
        // uri already held in photoUri.
        switch (requestCode) {
            case 10:
                // image picked
                if (data != null && data.getData() != null) {
                    photoUri = data.getData();
                    startCrop();
                }
                break;
            case Crop.REQUEST_CROP:
                // crop result
                handleCropResult(resultCode, data);
                break;
            case 11:
                startCrop();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoOptions = getResources().getStringArray(R.array.photo_options_create);
        photoRepository = new UserPhotoRepository(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards every result to permissionHelper after the framework call.
        permissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (photoUri != null) {
            // This key must match the one read in initAvatar, which restores and redisplays the
            // uri after recreation.
            outState.putString("selected_image", photoUri.toString());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void bindTouchAction(View view, final String key) {
        view.setAlpha(RiderConstants.halfScale);
        // Returning true consumes every touch, so the view's own click handling never runs. The
        // message for key shows only when the finger lifts.
        view.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                DialogUtils.showMessage(BaseUserPhotoActivity.this, key);
            }
            return true;
        });
    }

    /**
     * Sets up the avatar view. Restores the selected image from the saved state; otherwise
     * ProfileActivity loads the photo stored for the rider.
     */
    protected void initAvatar(Bundle savedInstanceState) {
        avatarView = findViewById(R.id.ivAvatar);
        avatarView.setOnClickListener(avatarClickListener);

        // With no credentials, userId stays Long.MIN_VALUE, which skips the stored-photo load
        // below.
        Long userId = Long.MIN_VALUE;
        Optional<Credentials> credentials = credentialsRepository.getCredentials();

        if (credentials.isPresent()) {
            userId = credentials.get().getId();
        } else {
            if (this instanceof ProfileActivity) {
                UiUtils.restartHome(this);
            }
        }

        // Saved state wins over the stored photo. The stored one is loaded only on a fresh start
        // in ProfileActivity, with an ImageLoadListener attached.
        if (savedInstanceState != null) {
            String photoStr = savedInstanceState.getString("selected_image");
            if (photoStr != null) {
                photoUri = Uri.parse(photoStr);
                displayPhoto();
            }
        } else if (userId != Long.MIN_VALUE && this instanceof ProfileActivity) {
            UserPhoto photo = photoRepository.getUserPhotoById(userId);
            if (photo != null && !TextUtils.isEmpty(photo.getPath())) {
                DrawableTypeRequest<String> request = Glide.with(ViaRiderApplication.getInstance()).load(photo.getPath());
                request.diskCacheStrategy(DiskCacheStrategy.RESULT);
                request.placeholder(R.drawable.ic_add_user_logo);
                request.dontAnimate();
                request.centerCrop();
                request.listener(new ImageLoadListener(this));
                request.into(avatarView);
            }
        }
    }

    void logSetupEvent(String actionType) {
        Analytics.logEventWithAttributes("setup_rider_image", MParticle.EventType.Transaction, new ScreenActionProperties(this, actionType));
    }

    private void handleCropResult(int resultCode, Intent data) {
        // On success the crop output replaces the picked uri; on error the toast shows the crop
        // error message and photoUri keeps its value. displayPhoto runs in both cases.
        if (resultCode == Activity.RESULT_OK) {
            photoUri = Crop.getOutput(data);
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
        }

        displayPhoto();
    }

    protected abstract String getAnalyticsName();

}
