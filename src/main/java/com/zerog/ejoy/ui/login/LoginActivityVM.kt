/*
 * Drives the login screen. Validating the typed text, by button or by the keyboard's done action,
 * asks ParseManager for a URL. The result is observed on the main thread, and loading stays true
 * while the lookup runs. Success opens the main screen with that URL and closes this one. Failure
 * shows a localized error. Editing the text clears the error and cancels any running lookup.
 */
package com.zerog.ejoy.ui.login

import android.content.Context
import android.content.Intent
import android.databinding.Bindable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.zerog.ejoy.ParseManager
import com.zerog.ejoy.R
import com.zerog.ejoy.base.BaseViewModel
import com.zerog.ejoy.ui.main.MainActivityVM
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo

class LoginActivityVM(activity: LoginActivity) : BaseViewModel<LoginActivity>(activity) {

    companion object {

        fun intent(context: Context) = Intent(context, LoginActivity::class.java)
    }

    @Bindable
    var field: String? = null
        set(text) {
            // Disposing the running lookup also fires doOnDispose, which resets loading to false.
            error = null
            subscription?.dispose()
            field = text

            notifyPropertyChanged(2)
        }

    @get:Bindable
    var loading = false
        private set(loading) {
            field = loading
            notifyPropertyChanged(5)
        }

    @Bindable
    var error: String? = null
        set(error) {
            field = error
            notifyPropertyChanged(4)
        }

    @get:Bindable
    val editorActionListener: TextView.OnEditorActionListener
        get() = TextView.OnEditorActionListener { v, actionId, event ->
            when (actionId) {
                // Done validates like the button, and returning true consumes the action. Other
                // actions are left to the default handling.
                EditorInfo.IME_ACTION_DONE -> {
                    onValidateClick()
                    true
                }
                else -> false
            }
        }

    private var subscription: Disposable? = null

    fun onValidateClick(v: View? = null) {
        with(model) { dismissKeyboard() }

        // Assigning through the setter cancels any earlier lookup and clears the error before the
        // new request starts.
        field = field?.trim()

        // A null field is sent as an empty string. "  Shop " becomes "shop" after the trim and
        // lowercase.
        subscription = ParseManager.getInstance()
            .getQcmUrlFromBusinessName(field.orEmpty().toLowerCase())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loading = true }
            .doOnError { loading = false }
            .doOnDispose { loading = false }
            .subscribe({ url ->
                with(model) {
                    startActivity(MainActivityVM.intent(model, url))
                    finish()
                }
            }, ::handleError)
            .addTo(compositeDisposable)
    }

    override fun onViewCreated() {
        super.onViewCreated()

        // The data binding must already exist here, because its root view is handed over for
        // keyboard auto-dismiss.
        model.run { setupKeyboardAutoDismiss(viewDataBinding!!.root) }
    }

    private fun handleError(throwable: Throwable) {
        error = when (throwable) {
            is ParseManager.NoSuchCodeException -> {
                // An unknown code reopens the keyboard so the user can retype it. Any other
                // failure is only logged and shown as a generic message.
                model.openKeyboard()
                R.string.activity_login_error_no_such_code
            }
            else -> {
                throwable.printStackTrace()
                R.string.activity_login_error_unknown
            }
        }.let { model.getString(it) }
    }
}
