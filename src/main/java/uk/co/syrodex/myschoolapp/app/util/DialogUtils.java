/*
 * Builds AlertDialogs from plain strings. showDialog shows a one-button message at once, while
 * createDialog returns a two-button dialog that is not yet shown, so the caller must call show()
 * itself.
 */
package uk.co.syrodex.myschoolapp.app.util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Simple message dialogs.
 */
public class DialogUtils {
  /**
   * The listener runs when the single button is pressed, and the dialog closes afterwards; with a
   * null listener the button only closes the dialog.
   */
  public static void showDialog(Context context, String title, String message, String button,
                                DialogInterface.OnClickListener listener) {
    new AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(button, listener)
            .show();
  }

  public static AlertDialog createDialog(Context context, String title, String message,
                                         String positiveText, DialogInterface.OnClickListener positiveListener,
                                         String negativeText, DialogInterface.OnClickListener negativeListener) {
    return new AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveText, positiveListener)
            .setNegativeButton(negativeText, negativeListener)
            .create();
  }
}
