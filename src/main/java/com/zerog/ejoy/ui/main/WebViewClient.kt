/*
 * Makes the web view's background transparent whenever a page finishes loading, then passes that
 * page's URL to a callback.
 */
package com.zerog.ejoy.ui.main

import android.graphics.Color
import android.webkit.WebView

class WebViewClient(private val onPageLoaded: (String) -> Unit) : android.webkit.WebViewClient() {
    override fun onPageFinished(view: WebView, url: String) {
        view.setBackgroundColor(Color.TRANSPARENT)
        onPageLoaded(url)
    }
}
