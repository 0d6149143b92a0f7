/*
 * Shows the web page named by the "link" intent extra in a WebView, with a toolbar back arrow, a
 * progress bar and a retry button. PDWebViewClient records load errors in mHasReceivedError and
 * swaps the page for the retry button. PDWebChromeClient hides the progress bar at 100% and shows
 * the page only if no error was recorded. Retry clears the flag and reloads, so the two clients
 * together decide which of the page and the retry button is visible.
 */
package zalnono.android.appointmentmanager;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import zalnono.android.appointmentmanager.models.Utilities;

public class WebViewActivity extends AppCompatActivity {

    private ProgressBar mProgressBar;
    private WebView mWebView;
    private Button mRetryButton;
    private String webViewLink;
    /**
     * This flag is shared by both clients: progress can still reach 100 after an error, and the
     * flag keeps the retry button showing instead of the broken page.
     */
    private boolean mHasReceivedError = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Utilities.applyWindowsInsets(this, toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        View layout = findViewById(R.id.coordinate_layout);
        Utilities.applyBottomInsets(layout);

        mWebView = (WebView) findViewById(R.id.webview);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mRetryButton = (Button) findViewById(R.id.try_again);

        Utilities.setWebViewSettings(mWebView, mWebView.getSettings());
        mWebView.setWebViewClient(new PDWebViewClient());
        mWebView.setWebChromeClient(new PDWebChromeClient());

        webViewLink = getIntent().getStringExtra("link");
        // Posting the load queues it on the UI thread, so it runs after onCreate has returned.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(webViewLink);
            }
        });

        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is cleared before reloading so that reaching 100% this time makes the
                // WebView visible again, since the retry path does not show it directly.
                mHasReceivedError = false;

                mProgressBar.setVisibility(View.VISIBLE);
                mWebView.reload();
                mRetryButton.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class PDWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            // The flag is set first so that a later progress callback of 100 does not show the
            // page again.
            mHasReceivedError = true;

            mProgressBar.setVisibility(View.GONE);
            mWebView.setVisibility(View.GONE);
            mRetryButton.setVisibility(View.VISIBLE);

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load links itself instead of passing them to
            // another app.
            return false;
        }

    }

    private class PDWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            if (progress == 100) {
                mProgressBar.setVisibility(View.GONE);

                if (!mHasReceivedError) {
                    mWebView.setVisibility(View.VISIBLE);
                    mRetryButton.setVisibility(View.GONE);
                }
            }
            super.onProgressChanged(view, progress);
        }
    }


}
