/*
 * Plays a fixed video URL inside a WebView whose parent is sized to the screen width. The WebView
 * client and the chrome client share an error flag. A load error hides the views, shows a toast
 * and closes the screen. Full progress hides the spinner and reveals the video and title only if
 * no error occurred.
 */
package zalnono.android.appointmentmanager.onlinecalendar.ui;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.models.Utilities;

public class VideoPlayScreen extends AppCompatActivity {

    private WebView mWebView;
    private String webViewLink;
    /**
     * Set by the WebView client and read by the chrome client, so a page that failed is not
     * revealed when progress reaches 100.
     */
    private boolean mHasReceivedError = false;
    private ProgressBar mProgressBar;
    private RelativeLayout titleView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.video_player_layout);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        LinearLayout linearLayout = findViewById(R.id.parent_layout);
        ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
        // Forces the parent layout to the display's pixel width, overriding whatever width the
        // layout file gave it.
        layoutParams.width = width;
        linearLayout.setLayoutParams(layoutParams);

        titleView = findViewById(R.id.title_layout);
        mProgressBar = findViewById(R.id.progress);
        mWebView = findViewById(R.id.webview);
        Utilities.setWebViewSettings(mWebView, mWebView.getSettings());
        mWebView.setWebViewClient(new PDWebViewClient());
        mWebView.setWebChromeClient(new PDWebChromeClient());
        webViewLink = "http://video.example/booking/bookingappvideo11feb.mp4";
        // Loading is posted to the WebView's message queue, so it starts after onCreate returns
        // rather than during setup.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(webViewLink);
            }
        });
        ((ImageView) findViewById(R.id.close_view)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private class PDWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Returning false lets the WebView load every navigated URL itself instead of handing
            // it to another app.
            return false;
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            // The flag is set first so that a later progress callback at 100 will not make the
            // WebView visible again.
            mHasReceivedError = true;
            mProgressBar.setVisibility(View.GONE);
            mWebView.setVisibility(View.GONE);
            Toast.makeText(VideoPlayScreen.this, "Failed!", Toast.LENGTH_SHORT).show();
            finish();
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }
    }

    private class PDWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            // Only 100 is acted on, and the spinner hides on success and failure alike.
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);
                if (!mHasReceivedError) {
                    mWebView.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.VISIBLE);
                }
            }
            super.onProgressChanged(webView, newProgress);
        }
    }
}
