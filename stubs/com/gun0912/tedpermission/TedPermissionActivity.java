// Stand-in for TedPermission's transparent proxy activity: asks Android for the permissions, then
// reports granted, or denied with the denied list (showing the denied message as a Toast), from the
// permission state after the user answered, and finishes.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import java.util.ArrayList;

public class TedPermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String EXTRA_REQUEST_ID = "request_id";
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_DENIED_MESSAGE = "denied_message";

    /** Listeners of the requests in flight, by request id (a listener cannot travel in an Intent). */
    private static final SparseArray<PermissionListener> listeners = new SparseArray<>();
    private static int nextRequestId;

    static void request(Context context, String[] permissions, CharSequence deniedMessage,
            PermissionListener listener) {
        int requestId = ++nextRequestId;
        listeners.put(requestId, listener);
        Intent intent = new Intent(context, TedPermissionActivity.class)
                .putExtra(EXTRA_REQUEST_ID, requestId)
                .putExtra(EXTRA_PERMISSIONS, permissions)
                .putExtra(EXTRA_DENIED_MESSAGE, deniedMessage);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated proxy still receives the answer to the request made before.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : getIntent().getStringArrayExtra(EXTRA_PERMISSIONS)) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        int requestId = getIntent().getIntExtra(EXTRA_REQUEST_ID, 0);
        PermissionListener listener = listeners.get(requestId);
        listeners.remove(requestId);
        finish();
        if (listener == null) {
            return;
        }
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
        } else {
            CharSequence deniedMessage = getIntent().getCharSequenceExtra(EXTRA_DENIED_MESSAGE);
            if (!TextUtils.isEmpty(deniedMessage)) {
                // The library shows the denied message in a dialog that can open the app's
                // settings and reports the denial once it is dismissed; here it is only a Toast,
                // and the denial is reported at once.
                Toast.makeText(getApplicationContext(), deniedMessage, Toast.LENGTH_LONG).show();
            }
            listener.onPermissionDenied(denied);
        }
    }
}
