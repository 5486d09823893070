package com.solrefen.prixtel.utilis;

import android.content.Context;
import android.widget.Toast;

import com.solrefen.prixtel.R;

/**
 * Toast messages. Callers often finish right after, so no dialog is used. A null context shows
 * nothing.
 */
public final class DisplayMessageUtilities {

	public static void ShowWsErrorMessage(Context ctx) {
		if (ctx != null)
			ShowMessage(ctx, ctx.getString(R.string.ws_error));
	}

	public static void ShowInvalideSessionMessage(Context ctx) {
		if (ctx != null)
			ShowMessage(ctx, ctx.getString(R.string.session_expiree));
	}

	public static void ShowMessage(Context ctx, String message) {
		if (ctx != null)
			Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
	}
}
