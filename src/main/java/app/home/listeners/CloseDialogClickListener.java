/*
 * A single shared listener that closes the dialog whose button was pressed; it keeps no state of
 * its own.
 */
package app.home.listeners;

import android.content.DialogInterface;

public final class CloseDialogClickListener implements DialogInterface.OnClickListener {
  /**
   * The one shared instance; it holds no fields, so every dialog can use it.
   */
  public static final CloseDialogClickListener INSTANCE = new CloseDialogClickListener();

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
