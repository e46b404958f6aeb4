/*
 * Shows the page at the "url" extra in a WebView with JavaScript on. The hardware back key steps
 * back through the page history before it closes the screen.
 */
package com.torranor.banktl.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torranor.banktl.R;
import com.torranor.banktl.base.APPManager;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Shows the web page of a home banner (extra "url") in a WebView.
 */
@ContentView(R.layout.view_type_h5_activity)
public class View_Type_H5Activity extends BaseActivity {

    @ViewInject(R.id.wv_h5)
    private WebView wv_h5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        APPManager.getInstance().pushOneActivity(this);
        // Wide viewport with overview mode fits the page to the screen width. LOAD_NO_CACHE
        // fetches every load from the network.
        WebSettings webSettings = wv_h5.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // A plain WebViewClient keeps clicked links inside this WebView instead of handing them to
        // a browser.
        wv_h5.setWebViewClient(new WebViewClient());
        wv_h5.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * The title bar's back button closes the screen at once, whatever the page history.
     */
    @Event(R.id.ll_title_back)
    private void onClickEvent(View view) {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When there is no page history left, the key falls through to the default handling, which
        // closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wv_h5.canGoBack()) {
            wv_h5.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
