/*
 * Supplies a paired WebViewClient and WebChromeClient for a web top-up page and records whether
 * payment success was seen. After each finished page, the view client injects JavaScript that
 * writes a marker string to the console when a success element exists. The chrome client watches
 * console messages and, on that exact marker, sets the wasPaid flag that both inner classes share
 * through the outer instance. The chrome client also drives a progress bar, which must be handed
 * in with setProgressBar before loading starts.
 */
package presentation.helpers;

import android.os.Build;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.nortetia.devsupport.callbacks.Callback1;

public class CustomWebViewClients {

    /**
     * The injected script and onConsoleMessage both use this marker text, so it must stay
     * identical in both places.
     */
    private final String TOP_UP_SUCCESS = "top_up_success";
    private CustomWebViewClient customWebViewClient;
    private CustomWebChromeClient customWebChromeClient;
    /**
     * Only ever set to true here and never reset; it is read by getWasPaid and stops further
     * script injection.
     */
    private boolean wasPaid = false;

    public CustomWebViewClients() {
        customWebViewClient = new CustomWebViewClient();
        customWebChromeClient = new CustomWebChromeClient();
    }

    public CustomWebViewClient getCustomWebViewClient() {
        return customWebViewClient;
    }

    public CustomWebChromeClient getCustomWebChromeClient() {
        return customWebChromeClient;
    }

    public void setProgressBar(ProgressBar progressBar, Callback1<Boolean> onProgressChange) {
        customWebChromeClient.setProgressBar(progressBar, onProgressChange);
    }

    public boolean getWasPaid() {
        return wasPaid;
    }

    private class CustomWebViewClient extends WebViewClient {

        private final String WAS_PAID_JS =
                "javascript:" +
                        "var elem = document.getElementById(\"nortetia_topup_success\");\n" +
                        "if (elem != null){console.log(\"" + TOP_UP_SUCCESS + "\");}";

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning false lets the WebView load the URL itself, while returning true tells it
            // the host app has taken over the load.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if(!wasPaid) {
                view.loadUrl(WAS_PAID_JS);
            }
        }
    }

    private class CustomWebChromeClient extends WebChromeClient {

        private Callback1<Boolean> onVisibleChange;
        private ProgressBar progressBar;

        void setProgressBar(ProgressBar progressBar, Callback1<Boolean> onVisibleChange){
            this.progressBar = progressBar;
            this.onVisibleChange = onVisibleChange;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar is shown while progress is below 100 and hidden at 100. Both fields are
            // dereferenced without checks, so they must be set first.
            if(newProgress < 100){
                progressBar.setVisibility(View.VISIBLE);
                onVisibleChange.callback(true);
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                onVisibleChange.callback(false);
            }
            progressBar.setProgress(newProgress);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage message) {
            // Only an exact match counts, and all other console output is ignored. The super
            // result is still returned.
            if(message.message().equals(TOP_UP_SUCCESS)){
                wasPaid = true;
            }
            return super.onConsoleMessage(message);
        }
    }
}
