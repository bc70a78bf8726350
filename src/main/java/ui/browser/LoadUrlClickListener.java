/*
 * Reloads a fixed URL in the webview from the retry button and hides the connection-error button,
 * image and text.
 */
package ui.browser;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import im.delight.android.webview.AdvancedWebView;

public final class LoadUrlClickListener implements View.OnClickListener {
  public final AdvancedWebView webView;

  public final String url;

  public final MaterialButton button;

  public final ImageView image;

  public final TextView text;

  @Override
  public final void onClick(View view) {
    // The stored url is loaded, not whatever the webview shows now, so a retry always goes back to
    // the page captured when this listener was made.
    this.webView.loadUrl(this.url);
    // hide the connection error views once the page is reloaded
    this.button.setVisibility(View.GONE);
    this.image.setVisibility(View.GONE);
    this.text.setVisibility(View.GONE);
  }

  public LoadUrlClickListener(AdvancedWebView webView, String url, MaterialButton button, ImageView image, TextView text) {
    super();
    this.webView = webView;
    this.url = url;
    this.button = button;
    this.image = image;
    this.text = text;
  }
}
