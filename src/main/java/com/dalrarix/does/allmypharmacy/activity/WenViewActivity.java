/*
 * Loads one web page inside the app. onCreate sets up the toolbar with an up arrow, builds the
 * address from the launching intent and hands it to the WebView, and the up arrow closes the
 * screen.
 */
package com.dalrarix.does.allmypharmacy.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.utility.CommonUtility;

/** Shows the page of the "url_link" extra in the app, adding http:// to a link without a scheme. */
public class WenViewActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wen_view);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = (WebView) findViewById(R.id.webView);
        // A plain WebViewClient keeps followed links loading inside this WebView instead of
        // passing them to a browser app.
        webView.setWebViewClient(new WebViewClient());

        String url = getIntent().getStringExtra("url_link");
        // A missing extra becomes the empty string, so webUri never receives null.
        webView.loadUrl(CommonUtility.webUri(url == null ? "" : url).toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
