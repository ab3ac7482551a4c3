/*
 * Adds nothing to ProgressDialog; it only passes the context on.
 */
package cn.brivalio.middleware.util;

import android.app.ProgressDialog;
import android.content.Context;

public class SafeProgressDialog extends ProgressDialog {
	public SafeProgressDialog(Context context) {
		super(context);
	}
}
