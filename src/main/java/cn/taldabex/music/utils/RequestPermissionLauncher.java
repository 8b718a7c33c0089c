package cn.taldabex.music.utils;

import android.app.AlertDialog;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.Map;

/**
 * Asks for runtime permissions through the Activity Result API and hands the outcome to the
 * observer. Create it in onCreate: the request must be registered before the activity starts.
 */
public class RequestPermissionLauncher {

    public enum PermissionResult {
        /** every permission asked for is granted */
        GRANTED,
        /** at least one is refused; asking again may show the system prompt */
        DENIED,
        /** at least one is refused with "don't ask again": only the app settings can grant it */
        DENIED_PERMANENTLY
    }

    private final ComponentActivity activity;
    private final ActivityResultLauncher<String[]> launcher;
    private final MutableLiveData<PermissionResult> result = new MutableLiveData<>();

    public RequestPermissionLauncher(ComponentActivity activity) {
        this.activity = activity;
        launcher = activity.registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), this::onResult);
    }

    /**
     * callback gets each outcome while owner is started.
     */
    public void observe(LifecycleOwner owner, Observer<PermissionResult> callback) {
        result.observe(owner, callback);
    }

    /**
     * Asks for permissions. When the system says a refusal needs explaining, rationale is shown
     * first; dismissing it counts as DENIED.
     */
    public void launch(String rationale, String... permissions) {
        boolean explain = false;
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                explain = true;
            }
        }
        if (explain) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setCancelable(false)
                    .setPositiveButton("确定", (dialog, which) -> launcher.launch(permissions))
                    .setNegativeButton("取消", (dialog, which) -> result.setValue(PermissionResult.DENIED))
                    .show();
        } else {
            launcher.launch(permissions);
        }
    }

    private void onResult(Map<String, Boolean> grants) {
        PermissionResult outcome = grants.isEmpty() ? PermissionResult.DENIED : PermissionResult.GRANTED;
        for (Map.Entry<String, Boolean> grant : grants.entrySet()) {
            if (!Boolean.TRUE.equals(grant.getValue())) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, grant.getKey())) {
                    outcome = PermissionResult.DENIED_PERMANENTLY;
                    break;
                }
                outcome = PermissionResult.DENIED;
            }
        }
        result.setValue(outcome);
    }
}
