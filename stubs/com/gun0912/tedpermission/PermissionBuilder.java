// Stand-in for TedPermission's PermissionBuilder: collects the request and checks it against the
// app's real permission state. What is already granted is reported at once; anything else is asked
// of Android through TedPermissionActivity, which reports the user's answer.
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public abstract class PermissionBuilder<T extends PermissionBuilder<T>> {

    private final Context context;
    private PermissionListener listener;
    private CharSequence deniedMessage;
    private String[] permissions = new String[0];

    PermissionBuilder(Context context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    public T setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return (T) this;
    }

    /** Shown as a Toast when the user denies a permission. */
    @SuppressWarnings("unchecked")
    public T setDeniedMessage(CharSequence deniedMessage) {
        this.deniedMessage = deniedMessage;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setPermissions(String... permissions) {
        this.permissions = permissions;
        return (T) this;
    }

    void checkPermissions() {
        boolean allGranted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        // An empty permission list reports granted here, and an unset listener is not checked
        // first, while the library's builder throws IllegalArgumentException when either is
        // missing.
        if (allGranted) {
            listener.onPermissionGranted();
        } else {
            TedPermissionActivity.request(context, permissions, deniedMessage, listener);
        }
    }
}
