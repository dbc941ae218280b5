package com.yunos.tvhelper.ui.dongle.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taobao.motou.share.util.SysUtils;

/*
 * @note !!!must!!! register this in AndroidManifest.xml file
 * Started by PortalWifiChecker when the dongle's Wi-Fi needs a portal login: shows the portal
 * check page (the first of NetOperation's portal hosts), which the portal redirects to its login.
 */
public class CaptivePortalLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps the portal's redirects inside this WebView instead of
        // handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // The system property overrides the page. When the property is unset, the default check
        // page is shown.
        webView.loadUrl(SysUtils.getProperty("debug.motou.portal.url0", "http://captive.apple.com/hotspot-detect.html"));
    }
}
