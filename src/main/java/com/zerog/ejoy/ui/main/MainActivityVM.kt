/*
 * Runs the main screen. It reads the URL passed by intent() and loads it in the layout's web view
 * through a WebViewVM. Without a URL it redirects to login. Back first walks the web history. Back
 * with no history, or the close button, asks for confirmation before finishing.
 */
package com.zerog.ejoy.ui.main

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.databinding.Bindable
import android.support.v7.app.AlertDialog
import android.view.View
import android.webkit.WebView
import com.zerog.ejoy.R
import com.zerog.ejoy.base.BaseViewModel
import com.zerog.ejoy.ui.login.LoginActivityVM

class MainActivityVM(activity: MainActivity) : BaseViewModel<MainActivity>(activity) {

    companion object {
        /**
         * intent() stores the URL under this key and onViewCreated reads it back.
         */
        private val EXTRA_URL = "MainActivityVM"

        fun intent(context: Context, url: String) =
            Intent(context, MainActivity::class.java).apply { putExtra(EXTRA_URL, url) }
    }

    @get:Bindable
    var webVM: WebViewVM? = null
        private set(value) {
            field = value
            notifyPropertyChanged(3)
        }

    override fun onViewCreated() {
        super.onViewCreated()

        // The WebViewVM is built and started only when the URL extra is present, and the layout
        // must contain R.id.wv.
        webVM = model.intent.getStringExtra(EXTRA_URL)?.let {
            WebViewVM(model.findViewById<WebView>(R.id.wv)!!).apply { start(it) }
        }

        // With no URL this screen opens login and closes itself.
        webVM ?: with(model) {
            startActivity(LoginActivityVM.intent(model))
            finish()
        }
    }

    fun onBackPressed(): Boolean {
        // A null webVM counts as having no history. Both branches return true, so the activity's
        // own back handling never runs.
        return if (true == webVM?.model?.canGoBack()) {
            webVM?.model?.goBack()
            true
        } else {
            true.also {
                // On yes, login is opened before this screen finishes.
                confirmExit {
                    model.startActivity(LoginActivityVM.intent(model))
                }
            }
        }
    }

    fun onCloseClick(view: View) {
        confirmExit()
    }

    private fun confirmExit(preExitAction: () -> Unit = {}) {
        with(AlertDialog.Builder(model)) {
            setIcon(android.R.drawable.ic_menu_close_clear_cancel)
            setTitle(model.getString(R.string.activity_main_close_confirmation))
            setPositiveButton(android.R.string.yes, { di, i ->
                if (DialogInterface.BUTTON_POSITIVE == i) {
                    preExitAction()
                    model.finish()
                }
            })
            setNegativeButton(android.R.string.no, null)
        }.show()
    }
}
