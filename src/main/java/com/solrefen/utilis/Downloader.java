/*
 * Downloads a file on a new thread into the cache directory as fileName plus ".pdf", then returns
 * to the main thread through a Handler to open it with an ACTION_VIEW intent typed
 * application/pdf. A failed download or a missing viewer only shows a toast.
 */
package com.solrefen.utilis;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.solrefen.prixtel.utilis.DisplayMessageUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a PDF in the background into the app's cache folder, then opens it in a PDF viewer.
 */
public class Downloader {

	public static void showPDFUrl(final Context context, final String url, final String fileName) {
		// Built on the main looper so open runs on the UI thread, where startActivity and toasts
		// belong, whatever thread called showPDFUrl.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The URL goes through NetworkManager.rewriteUrl before connecting; an existing
				// file with the same name is overwritten.
				final File file = download(NetworkManager.rewriteUrl(url), new File(context.getCacheDir(), fileName + ".pdf"));
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						open(context, file);
					}
				});
			}
		}).start();
	}

	/** The saved file, or null when the download failed. */
	private static File download(String url, File file) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			connection.disconnect();
			return file;
		} catch (IOException e) {
			return null;
		}
	}

	private static void open(Context context, File file) {
		if (file == null) {
			DisplayMessageUtilities.ShowMessage(context, "Le téléchargement de la facture a échoué.");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/pdf");
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			DisplayMessageUtilities.ShowMessage(context, "Aucune application ne permet d'ouvrir les fichiers PDF.");
		}
	}
}
