/*
 * Loads one page into the layout's WebView and keeps no state of its own; when the extra is
 * absent, getStringExtra hands loadUrl a null.
 */
package com.misalia.iplchat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

/**
 * Shows the scorecard page whose address MainActivity passes in the "scorecard_url" extra.
 */
public class ScoreCardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_card);

        WebView webView = findViewById(R.id.web_view);
        webView.loadUrl(getIntent().getStringExtra("scorecard_url"));
    }
}
