/*
 * Shows a one-button alert that closes itself when OK is pressed.
 */
package br.com.talrirex.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a message in an AlertDialog with a single OK button. Must run on the UI thread.
 */
public class Alerta {

	public static void makeAlert(Context context, String mensagem) {
		new AlertDialog.Builder(context)
				.setMessage(mensagem)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Only dismisses the dialog, so the caller's screen stays as it was.
						dialog.dismiss();
					}
				})
				.show();
	}
}
