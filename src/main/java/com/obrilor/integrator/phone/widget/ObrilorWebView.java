/*
 * A WebView subclass that, when inflated from a layout, applies a fixed configuration in
 * initAttribute: JavaScript, DOM storage, database and geolocation on, network images blocked,
 * cache preferred over the network, page fitted to the screen width, zoom off and scrollbars
 * hidden.
 */
package com.obrilor.integrator.phone.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class ObrilorWebView extends WebView {

    /**
     * Unlike the two attribute constructors, this one never calls initAttribute, so a view built
     * in code keeps WebView's default settings.
     */
    public ObrilorWebView(Context context) {
        super(context);
    }

    public ObrilorWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttribute();
    }

    public ObrilorWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttribute();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initAttribute() {
        WebSettings setting = getSettings();
        // Images from the network are not fetched until this flag is cleared again.
        setting.setBlockNetworkImage(true);
        setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        setting.setPluginState(WebSettings.PluginState.ON);
        setting.setSupportZoom(false);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setNavDump(true);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setPluginsEnabled(true);
        setting.setGeolocationEnabled(true);

        setting.setJavaScriptEnabled(true);
        setting.setDomStorageEnabled(true);
        setting.setDatabaseEnabled(true);

        setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        setScrollbarFadingEnabled(true);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
    }

}
