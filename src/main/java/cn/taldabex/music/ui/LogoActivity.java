/*
 * Splash activity that first checks a stored "agreement" value: when it is 0 the window is dimmed
 * and an agreement dialog is shown, where declining leads to a second dialog that either reopens
 * the first or closes the activity. Once the check is passed, initLogo uses cached picture values
 * to choose between a remote splash image loaded with Glide and an immediate move on. Go_Main
 * schedules the delayed jump to the guide screen or MainActivity according to the stored "guide"
 * value. The isFinish flag is shared by the skip button, the image tap and the timers, so that
 * once one path has opened a screen, later timers only close this activity.
 */
package cn.taldabex.music.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.guide.GuideAnimActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.music.MainActivity;
import cn.taldabex.music.ui.old.music.dialog.DialogAgreement;
import cn.taldabex.music.ui.old.music.dialog.DialogAgreement2;
import cn.taldabex.music.ui.old.music.dialog.DialogPermission;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

@SuppressWarnings("all")
public class LogoActivity extends AppCompatActivity {

    private Activity thisActivity;
    private DataSave dataSave;
    private DialogAgreement dialogAgreement;
    private DialogAgreement2 dialogAgreement2;
    private ImageView logolay;
    private TextView logo_jump;
    private String picName, picUrl, picFrom, picId;
    private boolean isFinish = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);
        // A launch carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT means an existing task was brought
        // forward, so this instance closes at once and skips the dialogs and timers.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                != 0) {
            finish();
            return;
        }

        thisActivity = this;
        dataSave = DataSave.getDataSave();
        MainActivity.ISFirstOpen = false;
        logo_jump = (TextView) thisActivity.findViewById(R.id.logo_jump);
        logolay = (ImageView) findViewById(R.id.logolay);
        // The cached picture values are read once here; initLogo and getLogo compare them against
        // the sentinel string "none".
        picName = dataSave.Load_String("picName");
        picUrl = dataSave.Load_String("picUrl");
        picFrom = dataSave.Load_String("picFrom");
        picId = dataSave.Load_String("picId");
        // The skip text jumps after 300 ms through Go_Main, so isFinish stops a later timer from
        // opening a second screen.
        logo_jump.setOnClickListener(v -> Go_Main(300));
        // Accepting restores the window alpha to 1, after it was dimmed to 0.5 before the dialog,
        // and continues to initLogo; declining swaps in the second dialog.
        dialogAgreement = new DialogAgreement(thisActivity, new DialogAgreement.DialogAgreementListener() {
            @Override
            public void clickYes() {
                dialogAgreement.dismiss();
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.alpha = 1f;
                getWindow().setAttributes(attributes);
                initLogo();
            }

            @Override
            public void clickNo() {
                dialogAgreement.dismiss();
                dialogAgreement2.show();
            }
        });
        // In the second dialog, yes returns to the first dialog and no closes the activity without
        // navigating anywhere.
        dialogAgreement2 = new DialogAgreement2(thisActivity, new DialogAgreement2.DialogAgreementListener() {
            @Override
            public void clickYes() {
                dialogAgreement2.dismiss();
                dialogAgreement.show();
            }

            @Override
            public void clickNo() {
                finish();
            }
        });
        // A stored agreement value of 0 sends the user through the dialogs; any other value goes
        // straight to initLogo.
        if (dataSave.Load_Int("agreement") == 0) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.alpha = 0.5f;
            getWindow().setAttributes(attributes);
            dialogAgreement.show();
        } else {
            initLogo();
        }
    }

    /**
     * On API 23 and up, a DialogPermission callback requests permissions with code 1000, and the
     * result reaches onRequestPermissionsResult, which continues to initLogo; below 23 the window
     * opacity is restored and initLogo runs directly.
     */
    private void initPermission() {
        if (Build.VERSION.SDK_INT >= 23) {

            DialogPermission dialogPermission = new DialogPermission(thisActivity, () -> {
                // Below API 29 four permissions are requested; from 29 on,
                // ACCESS_BACKGROUND_LOCATION is added, making five.
                if (Build.VERSION.SDK_INT < 29) {
                    String[] mPermissionList = new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION};
                    ActivityCompat.requestPermissions(LogoActivity.this, mPermissionList, 1000);
                } else {
                    String[] mPermissionList2 = new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(LogoActivity.this, mPermissionList2, 1000);
                }
            });
            dialogPermission.show();
        }else{

            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.alpha = 1f;
            getWindow().setAttributes(attributes);
            initLogo();

        }
    }

    /**
     * Goes to Go_Main(300) when picUrl is null or empty, or when picUrl, picFrom or picId equals
     * "none"; otherwise getLogo runs after 500 ms. For example, a picUrl of "none" reaches the
     * next screen about 300 ms later.
     */
    private void initLogo() {
        if (picUrl == null || picUrl.equals("") || picUrl.equals("none") || picFrom.equals("none") || picId.equals("none")) {
            Go_Main(300);
        } else {
            new Handler().postDelayed(() -> getLogo(), 500);
        }
    }

    /**
     * A picName of "none" or "default.png" shows the bundled logo drawable and leaves after 300
     * ms; any other name loads picUrl into logolay with Glide.
     */
    private void getLogo() {
        if (picName.equals("none") || picName.equals("default.png")) {
            logolay.setImageResource(R.drawable.logo);
            Go_Main(300);
        } else {
            Glide.with(thisActivity).load(picUrl).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // A failed load falls back to the usual 300 ms jump, and returning false
                    // leaves Glide's default failure handling on the target.
                    Go_Main(300);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // This repeats initLogo's check, and when it holds the splash becomes
                    // interactive: the skip text is shown, the image becomes tappable and the
                    // timed jump is stretched to 3000 ms.
                    if (!picFrom.equals("none") && !picId.equals("none")) {
                        logo_jump.setVisibility(View.VISIBLE);
                        // The tap starts MainActivity first, so the routed screen opened next
                        // lands on top of it. It then sets isFinish, so the pending 3000 ms
                        // Go_Main only closes this activity.
                        logolay.setOnClickListener(v -> {
                            startActivity(new Intent(thisActivity, MainActivity.class));
                            // For picFrom "W", a stored screen_redirect other than "none" is
                            // opened as an ACTION_VIEW URI in a new task; every other case goes to
                            // Utils.checkGoto with the source and id.
                            if (picFrom.equals("W")) {
                                String screen_redirect = dataSave.Load_String("screen_redirect");
                                if (screen_redirect == null || screen_redirect.equals("none")) {
                                    Utils.checkGoto(thisActivity, picFrom, picId, null);
                                } else {
                                    Uri uri = Uri.parse(screen_redirect);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    LogoActivity.this.thisActivity.startActivity(intent);
                                }
                            } else {
                                Utils.checkGoto(thisActivity, picFrom, picId, null);
                            }
                            isFinish = true;
                            thisActivity.finish();
                        });
                        Go_Main(3000);
                    }
                    // Returning false lets Glide go on to set the drawable into logolay.
                    return false;
                }
            }).into(logolay);
        }
    }

    /**
     * Resets the stored "isPush" value to 0 at once, then after time ms chooses the destination.
     * Both branches call finish even when isFinish is already true, so a later timer only closes
     * the activity. For example, a skip at 300 ms opens the next screen, and the 3000 ms timer
     * then just finishes.
     */
    private void Go_Main(int time) {
        dataSave.Save_Int(0, "isPush");
        new Handler().postDelayed(() -> {
            // Any guide value other than 2 opens the guide screen, unless navigation already ran.
            if (dataSave.Load_Int("guide") != 2) {
                if (!isFinish) {
                    isFinish = true;
                    Intent intent = new Intent();
                    intent.setClass(LogoActivity.this, GuideAnimActivity.class);
                    startActivity(intent);
                }
                finish();
            } else {
                if (!isFinish) {
                    isFinish = true;
                    startActivity(new Intent(thisActivity, MainActivity.class));
                }
                finish();
            }
        }, time);
    }

    /**
     * Whatever the requestCode or grant results, this restores full window opacity and continues
     * with initLogo.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.alpha = 1f;
        getWindow().setAttributes(attributes);
        initLogo();
    }
}
