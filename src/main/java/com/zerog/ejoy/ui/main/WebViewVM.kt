/*
 * Wraps a WebView as a bindable model. start enables DOM storage and JavaScript, installs a client
 * that sets loaded when a page finishes, and then loads the URL.
 */
package com.zerog.ejoy.ui.main

import android.annotation.SuppressLint
import android.databinding.Bindable
import android.webkit.WebView
import com.zerog.ejoy.base.BaseViewModel

class WebViewVM(webview: WebView) : BaseViewModel<WebView>(webview) {

    @get:Bindable
    var loaded: Boolean = false
        private set(loaded) {
            field = loaded
            notifyPropertyChanged(1)
        }

    @SuppressLint("SetJavaScriptEnabled")
    fun start(url: String) {
        model.settings.apply {
            domStorageEnabled = true
            javaScriptEnabled = true
        }

        // The client is installed before loadUrl so the first page's finish is caught. Nothing
        // sets loaded back to false afterwards.
        model.webViewClient = WebViewClient { loaded = true }
        model.loadUrl(url)
    }
}
