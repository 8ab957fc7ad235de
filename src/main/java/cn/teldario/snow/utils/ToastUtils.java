/*
 * Static helpers for brief user feedback and a network check, each working through the Context it
 * is given.
 */
package cn.teldario.snow.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import cn.teldario.snow.R;

public class ToastUtils {

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static boolean checkNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the info is null, which reads as offline instead of throwing.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The connecting dialog, not yet shown. */
	public static Dialog getMyDialog(Context context) {
		// The ProgressDialog is returned typed as Dialog, so callers see only the base API.
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(R.string.connecting));
		return dialog;
	}
}
