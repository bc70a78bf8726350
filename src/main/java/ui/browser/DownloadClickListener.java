/*
 * Queues a prepared download when the dialog's confirm button is pressed. The request is marked
 * for media scanning, set to notify during and after the download, and saved to the public
 * Downloads folder. The file name is guessed from the URL, the Content-Disposition header and the
 * MIME type. The request then goes to the system DownloadManager and a toast is shown.
 */
package ui.browser;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.webkit.URLUtil;
import android.widget.Toast;

import fr.dalrovel.feedup.R;

public final class DownloadClickListener implements DialogInterface.OnClickListener {
  /**
   * This request is changed on each click, so it should belong to only one dialog.
   */
  public final DownloadManager.Request request;

  public final String url;

  public final String contentDisposition;

  public final String mimeType;

  public final Context context;

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    request.allowScanningByMediaScanner();
    // VISIBLE_NOTIFY_COMPLETED keeps the notification during the download and leaves it shown
    // after completion.
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
    // guessFileName prefers a name from contentDisposition, then the URL's last path segment, and
    // may add an extension from mimeType.
    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(this.url, this.contentDisposition, this.mimeType));
    ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    Toast.makeText(context, context.getString(R.string.downloading_file), Toast.LENGTH_LONG).show();
  }

  public DownloadClickListener(DownloadManager.Request request, String url, String contentDisposition, String mimeType, Context context) {
    super();
    this.request = request;
    this.url = url;
    this.contentDisposition = contentDisposition;
    this.mimeType = mimeType;
    this.context = context;
  }
}
