package com.hjq.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the com.hjq.permissions permission library: answers at once when every permission is granted, else
 * asks through the activity's ActivityResultRegistry (which calls ActivityCompat.requestPermissions) and passes the
 * system's answer on; the activity must be a ComponentActivity (every AppCompatActivity is).
 */
public final class XXPermissions {
    private static int requestCount;
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();
    private ActivityResultLauncher<String[]> launcher;

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... names) {
        permissions.addAll(Arrays.asList(names));
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (missing.isEmpty()) {
            callback.onGranted(permissions, true);
            return;
        }
        // Every permission goes through this runtime request, including special ones such as
        // MANAGE_EXTERNAL_STORAGE, which the library instead grants through their system settings
        // pages.
        launcher = ((ComponentActivity) activity).getActivityResultRegistry().register("XXPermissions#" + ++requestCount,
                new ActivityResultContracts.RequestMultiplePermissions(), result -> answer(result, callback));
        launcher.launch(missing.toArray(new String[0]));
    }

    private void answer(Map<String, Boolean> result, OnPermissionCallback callback) {
        launcher.unregister();
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean doNotAskAgain = false;
        for (String p : permissions) {
            if (Boolean.TRUE.equals(result.get(p))
                    || ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED) {
                granted.add(p);
            } else {
                denied.add(p);
                doNotAskAgain |= !ActivityCompat.shouldShowRequestPermissionRationale(activity, p);
            }
        }
        if (!granted.isEmpty()) callback.onGranted(granted, denied.isEmpty());
        if (!denied.isEmpty()) callback.onDenied(denied, doNotAskAgain);
    }
}
