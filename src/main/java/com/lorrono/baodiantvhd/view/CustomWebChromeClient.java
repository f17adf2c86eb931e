/*
 * Routes every WebChromeClient file-chooser entry to one ChooserCallback: the three
 * openFileChooser overloads collapse into the two-argument form, and onShowFileChooser adapts the
 * single-Uri answer to the array callback the page expects.
 */
package com.lorrono.baodiantvhd.view;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hands the page's file-input requests to a ChooserCallback, which answers with one Uri (or null).
 */
public class CustomWebChromeClient extends WebChromeClient {

    public interface ChooserCallback {
        void openFileChooserCallBack(ValueCallback<Uri> valueCallback, String acceptType);
    }

    private ChooserCallback chooserCallback;

    public CustomWebChromeClient(ChooserCallback chooserCallback) {
        this.chooserCallback = chooserCallback;
    }

    // Android 3.0+
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
        chooserCallback.openFileChooserCallBack(valueCallback, acceptType);
    }

    // Android < 3.0
    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        openFileChooser(valueCallback, "");
    }

    // Android 4.1+
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        // capture is dropped; only the accept type is passed on.
        openFileChooser(valueCallback, acceptType);
    }

    // Android 5.0+: the page expects an array, the callback answers with a single Uri.
    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        // Only the first accepted type is passed on, or "" when there is none.
        String acceptType = acceptTypes != null && acceptTypes.length > 0 ? acceptTypes[0] : "";
        openFileChooser(new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri uri) {
                // A null Uri, such as a cancelled pick, is passed on as null rather than as an
                // empty array.
                filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            }
        }, acceptType);
        // true tells the WebView the request is handled, so filePathCallback must later be
        // answered through the wrapper above.
        return true;
    }
}
