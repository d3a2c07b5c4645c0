package com.galnotor.shriramwallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.ActivityCompat;

/**
 * Static helpers for runtime permission prompts. Every request uses request code 56.
 */
public abstract class PermissionHelper {

    /**
     * Handles the scenario when a permission is denied.
     * Shows a rationale dialog, or guides the user to app settings.
     *
     * @param activity           The activity requesting the permission.
     * @param permission         The permission being requested.
     * @param rationaleMessage   The message to show in the settings dialog.
     */
    public static void handlePermissionDenied(final Activity activity, final String permission, String rationaleMessage) {
        // Check if the system recommends showing a rationale
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            // Show the rationale dialog
            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            // In this branch the message is always permission_msg_one; rationaleMessage is shown
            // only in the settings branch.
            dialog.setMessage(activity.getString(R.string.permission_msg_one));
            dialog.setTitle("Permissions Required");
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    // Request permission after the dialog is dismissed
                    ActivityCompat.requestPermissions(activity, new String[]{permission}, 56);
                }
            });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            dialog.show();
        } else {
            // Guide user to app settings if "Don't Ask Again" is selected
            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            // The rationale check is false both before a first request and after "Don't ask
            // again". Callers reach this only after asking once, so it points to app settings.
            dialog.setMessage(rationaleMessage);
            dialog.setTitle("Permissions Required");
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Open app settings
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    // Settings open in their own task, outside this activity's stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    dialogInterface.dismiss();
                }
            });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Not Now", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Requests a permission.
     * If the system recommends showing a rationale, it displays it before requesting the permission.
     *
     * @param activity        The activity requesting the permission.
     * @param permission      The permission being requested.
     * @param rationaleMessage The message to show in the rationale dialog, if needed.
     */
    public static void requestPermission(final Activity activity, final String permission, String rationaleMessage) {
        // Check if the system recommends showing a rationale
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            // Show the rationale dialog
            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            // When the system suggests a rationale, the request waits for the user's OK. Otherwise
            // it goes straight to the system, which denies silently once the permission is
            // permanently refused.
            dialog.setMessage(rationaleMessage);
            dialog.setTitle("Permissions Required");
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    // Request permission after the dialog is dismissed
                    ActivityCompat.requestPermissions(activity, new String[]{permission}, 56);
                }
            });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            dialog.show();
        } else {
            // Directly request the permission
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 56);
        }
    }
}
