/*
 * Loads the address from the "url" extra into a WebView with JavaScript enabled. The back button
 * finishes the activity with the reverse slide rather than stepping back through the page history.
 */
package in.synezo.dojo;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import in.synezo.dojo.Utility.NetworkChangeListener;

/** Opens the banner link from the "url" extra; links followed inside stay in this WebView. */
public class WebViewActivity extends AppCompatActivity {

    NetworkChangeListener networkChangeListener = new NetworkChangeListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Bundle bundle = new Bundle();
        bundle.putString("web_view_page", "page");
        FirebaseAnalytics.getInstance(this).logEvent("web_view_page", bundle);

        findViewById(R.id.backBtn).setOnClickListener(v -> onBackPressed());

        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a client set, tapped links would be handed to an outside browser app instead of
        // loading here.
        webView.setWebViewClient(new WebViewClient());
        // The address is read once in onCreate; navigating inside the page does not change the
        // extra.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onStart() {
        registerReceiver(networkChangeListener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        super.onStart();
    }

    @Override
    protected void onStop() {
        unregisterReceiver(networkChangeListener);
        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
