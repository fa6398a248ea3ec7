/*
 * Static helpers for user messages: Crouton alerts attached to an activity, one shared
 * non-cancelable progress dialog, and one reused toast. The dialog and the toast are static
 * fields, so every caller in the process shares them, and a new call replaces what an earlier one
 * showed.
 */
package mobi.obvirix.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public final class ViewUtils {
    private static final de.keyboardsurfer.android.widget.crouton.Configuration alertConfig;
    private static ProgressDialog progressDialog;
    private static Toast toast;

    static {
        alertConfig = new de.keyboardsurfer.android.widget.crouton.Configuration.Builder().setDuration(de.keyboardsurfer.android.widget.crouton.Configuration.DURATION_INFINITE).build();
    }

    public static void dismissProgressDialog() {
        try {
            // With no dialog showing, this only logs a warning; any exception from dismiss is
            // logged, not thrown.
            if(progressDialog == null) {
                Log.w("ViewUtils", "Dkm, null roi nhe, eo co dismiss gi het");
            } else {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e){
            Log.e("ViewUtils", "error while display dialog");
        }

    }

    public static void showDialogRes(Activity activity, int textId, de.keyboardsurfer.android.widget.crouton.Style style) {
        de.keyboardsurfer.android.widget.crouton.Crouton.makeText(activity, textId, style).show();
    }

    public static void showDialogText(Activity activity, String text, de.keyboardsurfer.android.widget.crouton.Style style) {
        de.keyboardsurfer.android.widget.crouton.Crouton.makeText(activity, text, style).show();
    }

    public static void showProgressDialog(Context context, int textId) {
        // The string is looked up outside the try, so an unknown resource id throws to the caller.
        String message = context.getResources().getString(textId);
        try {
            // Any dialog still showing is dismissed before the new one replaces it.
            if (progressDialog != null) dismissProgressDialog();
            progressDialog = new  ProgressDialog(context);
            // Back cannot close it; only dismissProgressDialog removes it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(message);
            progressDialog.show();
        } catch (Exception e) {
            Log.e("ViewUtils", "error while display dialog");
        }
    }

    public static void showToast(Context context, int textId) {
        String message = context.getResources().getString(textId);
        try {
            if (toast == null) {
                // Built once from the application context, so the toast does not hold the caller's
                // activity. Later calls only change its text, so a new message replaces the one
                // showing instead of queueing behind it.
                toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
            } else {
                toast.setText(message);
            }
            toast.show();
        } catch (Exception e){}
    }
}
