/*
 * Wraps ProgressDialog for the login wait box: show builds the dialog from two string resources,
 * setText retitles a dialog that is already up, and dismiss closes it. setText and dismiss both
 * accept null, so callers may use them before show has run or after the dialog is gone.
 */
package com.seltenix.xiyou;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;

/**
 * 登录过程中的等待框
 */
public class ProgressUtil {

	public static ProgressDialog show(Context context, int titleId, int messageId, OnCancelListener listener) {
		// The two true arguments make the dialog indeterminate and cancelable, so the listener
		// runs when the user backs out of the wait.
		return ProgressDialog.show(context, context.getString(titleId), context.getString(messageId), true, true,
				listener);
	}

	public static void setText(ProgressDialog dialog, String title, String message, OnCancelListener listener) {
		if (dialog != null) {
			dialog.setTitle(title);
			dialog.setMessage(message);
			dialog.setOnCancelListener(listener);
		}
	}

	public static void dismiss(ProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
