// Small stand-in for com.myhexaville.smartimagepicker.ImagePicker (smart-image-picker library), which no registry
// serves. The gallery/camera belongs to the device: this asks the system for a picture with an ordinary
// ACTION_GET_CONTENT "image/*" intent and hands the returned Uri to the listener the caller gave.
package com.myhexaville.smartimagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

public class ImagePicker {

    public static final int PICK_IMAGE_REQUEST_CODE = 5301;

    public interface OnImagePickedListener {
        void onImagePicked(Uri imageUri);
    }

    private final Activity activity;
    private final Fragment fragment;
    private final OnImagePickedListener listener;

    public ImagePicker(Activity activity, Fragment fragment, OnImagePickedListener listener) {
        this.activity = activity;
        this.fragment = fragment;
        this.listener = listener;
    }

    // withCameraIntents: the device's camera is not offered here; the system's picker is asked for an image.
    public void choosePicture(boolean withCameraIntents) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (fragment != null) {
            fragment.startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
        } else {
            activity.startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
        }
    }

    public void handleActivityResult(int resultCode, int requestCode, Intent data) {
        if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null) {
            listener.onImagePicked(data.getData());
        }
    }
}
