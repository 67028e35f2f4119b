package com.dalleno.info.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dalleno.info.BaseActivity;
import com.dalleno.info.R;

/**
 * Shows the web page named by the "URL" extra: about us, contact, privacy or terms.
 */
public class AboutUsActivity extends BaseActivity {
    private ImageView mBtnBack;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        mBtnBack = (ImageView) findViewById(R.id.back_btn);
        webView = (WebView) findViewById(R.id.webView);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
