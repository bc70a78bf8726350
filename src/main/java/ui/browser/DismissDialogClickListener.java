/*
 * A single shared listener that closes the dialog whose button was pressed; it keeps no state of
 * its own.
 */
package ui.browser;

import android.content.DialogInterface;

public final class DismissDialogClickListener implements DialogInterface.OnClickListener {
  /**
   * The one shared instance; it holds no fields, so any dialog can reuse it.
   */
  public static final DismissDialogClickListener INSTANCE = new DismissDialogClickListener();

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
