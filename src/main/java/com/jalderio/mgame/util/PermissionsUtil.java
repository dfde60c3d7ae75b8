/*
 * Walks a fixed list of runtime permissions one at a time and requests the first that is not yet
 * granted. FCheckPermission starts or resumes the scan and records its position in m_Index. The
 * activity must pass its permission result to onRequestPermissionsResult, which rescans from the
 * start after a grant or moves past the refused entry at m_Index + 1. Each request carries a
 * single permission, so only the first result entry is read. Dialog texts are string resources
 * looked up by name, and m_Index picks the message for each permission.
 */
package com.jalderio.mgame.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;

@SuppressLint({"InlinedApi", "NewApi"})
public class PermissionsUtil {
    public static final String PERMISSION_ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    public static final String PERMISSION_ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    public static final String PERMISSION_RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
    public static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;
    public static final String PERMISSION_READ_EXTERAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String PERMISSION_WRITE_EXTERAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String PERMISSION_GET_ACCOUNTS = Manifest.permission.GET_ACCOUNTS;
    public static final String PERMISSION_READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    public static final String PERMISSION_CALL_PHONE = Manifest.permission.CALL_PHONE;
    // Used as the request code for every request made here; onRequestPermissionsResult ignores any
    // other code.
    public static final int CODE_MULTI_PERMISSION = 100;
    // Set only by the retry button in F_ShowPermissionTips, to the rationale flag read just before
    // the repeat request.
    static boolean m_PrePermisstionResult;
    // Order matters because m_Index refers to these positions: 0 is record audio and 1 is write
    // external storage, so a dialog for position 1 looks up "mgame_remind_msg1".
    public static final String[] requestPermissions = {PERMISSION_RECORD_AUDIO, PERMISSION_WRITE_EXTERAL_STORAGE};
    // Position in requestPermissions of the entry the scan last reached; the result handler reads
    // it to know which entry was just answered.
    static int m_Index=0;

    // Returns the entries of pRequestPermissions that are not granted, in input order; an empty
    // list means all are granted, while null means a check threw, so callers must tell null apart
    // from empty.
    static ArrayList<String> getNoGrantePermission(Activity activity, String[] pRequestPermissions) {
        ArrayList<String> permissions = new ArrayList<String>();
        for (int i = 0; i < pRequestPermissions.length; i++) {
            String requestPermission = pRequestPermissions[i];
            int checkSelfPermission = -1;
            try {
                checkSelfPermission = ActivityCompat.checkSelfPermission(activity, requestPermission);
            } catch (RuntimeException e) {
                return null;
            }
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(requestPermission);
            }
        }
        return permissions;
    }

    // Any exception from the check counts as not granted, so the scan would request that
    // permission.
    static boolean IsPermissionGranted(Activity activity, String pRequestPermission) {
        boolean result = false;
        try {
            if (ActivityCompat.checkSelfPermission(activity, pRequestPermission) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        } catch (RuntimeException e) {

        }
        return result;
    }


    // Returns the raw check result, or -1 (the same value as PERMISSION_DENIED) if the check
    // throws, so a failure looks like a denial.
    static int PermissionCode(Activity activity, String pRequestPermission) {
        int result = -1;
        try {
            result = ActivityCompat.checkSelfPermission(activity, pRequestPermission);
        } catch (RuntimeException e) {

        }
        return result;
    }

    // Shows a dialog that cannot be cancelled and offers two choices: quit the process or open
    // this app's system details screen, where permissions can be switched on by hand.
    private static void F_OpenSettingActivity(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(Util.GetStringByName("mgame_remind_setting",activity));
        builder.setTitle(Util.GetStringByName("mgame_remind_title",activity));
        builder.setCancelable(false);
        builder.setNegativeButton(Util.GetStringByName("mgame_remind_quit",activity), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // System.exit ends the whole process, not just this activity.
                System.exit(0);
            }
        });
        builder.setPositiveButton(Util.GetStringByName("mgame_remind_set",activity), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The "package:" scheme with this app's package name targets its own details page
                // rather than a general settings list.
                Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                activity.startActivity(intent);
            }
        });
        builder.create().show();
    }

    // Explains the permission at m_Index and lets the user quit or be asked again for that
    // permission only; with m_Index 1, for example, the message key is "mgame_remind_msg1".
    private static void F_ShowPermissionTips(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(Util.GetStringByName("mgame_remind_msg"+m_Index,activity));
        builder.setTitle(Util.GetStringByName("mgame_remind_title",activity));
        builder.setCancelable(false);
        builder.setNegativeButton(Util.GetStringByName("mgame_remind_quit",activity), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                System.exit(0);
            }
        });
        builder.setPositiveButton(Util.GetStringByName("mgame_remind_oncemore",activity), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Read before the repeat request, so it reflects the state left by the previous
                // refusal.
                m_PrePermisstionResult = ActivityCompat.shouldShowRequestPermissionRationale(activity, requestPermissions[m_Index]);
                ActivityCompat.requestPermissions(activity, new String[]{requestPermissions[m_Index]}, CODE_MULTI_PERMISSION);
            }
        });
        builder.create().show();
    }

    // Requests made here name one permission each, so grantResults[0] and permissions[0] describe
    // the entry at m_Index.
    public static void onRequestPermissionsResult(final Activity activity, int requestCode, String[]
            permissions, int[] grantResults) {
        switch (requestCode) {
            case CODE_MULTI_PERMISSION:
                // A grant restarts the scan at 0; entries already granted are passed over and the
                // next missing one is requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FCheckPermission(activity);
                } else {
                    // With empty arrays nothing more is requested and the chain of prompts stops
                    // here.
                    if (permissions.length > 0) {
                        // In both branches the scan moves on to m_Index + 1; the rationale flag
                        // only decides whether an explanation dialog is shown first.
                        boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0]);
                        if (!shouldShow) {
                            // For example, a refused record audio request (m_Index 0) continues
                            // with write external storage at position 1.
                            FCheckPermission(activity, m_Index + 1);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage(Util.GetStringByName("mgame_remind_msg"+m_Index,activity));
                            builder.setTitle(Util.GetStringByName("mgame_remind_title",activity));
                            builder.setCancelable(false);
                            builder.setPositiveButton(Util.GetStringByName("mgame_remind_ok",activity), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The scan resumes only after the user taps the button, so the
                                    // next system prompt does not appear over this dialog.
                                    FCheckPermission(activity,m_Index+1);
                                }
                            });
                            builder.create().show();
                        }
                    }
                }
                break;
        }
    }

    // Resumes the scan at index and requests the first missing permission from there, then returns
    // at once so only one request is pending; an index at or past the end does nothing.
    public static void FCheckPermission(Activity activity,int index) {
        if(index < requestPermissions.length){
            for(int i = index;i<requestPermissions.length;i++) {
                // Set before the check so that, when a request goes out, m_Index names the entry
                // the next result refers to.
                m_Index = i;
                String pRequestPermission = requestPermissions[i];
                boolean granted = IsPermissionGranted(activity,pRequestPermission);
                if(!granted){
                    ActivityCompat.requestPermissions(activity, new String[]{pRequestPermission}, CODE_MULTI_PERMISSION);
                    return;
                }
            }
        }
    }
    // Same scan from position 0; when all are granted no request is made and m_Index ends at the
    // last position.
    public static void FCheckPermission(Activity activity) {
        for(int i = 0;i<requestPermissions.length;i++) {
            m_Index = i;
            String pRequestPermission = requestPermissions[i];
            boolean granted = IsPermissionGranted(activity, pRequestPermission);
            if (!granted) {
                ActivityCompat.requestPermissions(activity, new String[]{pRequestPermission}, CODE_MULTI_PERMISSION);
                return;
            }
        }
    }
}
