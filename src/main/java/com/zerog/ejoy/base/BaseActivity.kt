/*
 * Ties a data-binding layout to a view model. onCreate calls the model's onCreate, inflates
 * layoutId, binds the model under bindingVariable, then calls onViewCreated; onDestroy calls
 * onDestroyView. It also wraps runtime permission calls so they do nothing below Android M.
 * Helpers show or hide the soft keyboard, and one hides it whenever a non-text view is touched.
 */
package com.zerog.ejoy.base

import android.annotation.TargetApi
import android.content.Context
import android.content.pm.PackageManager
import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.os.Build
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

abstract class BaseActivity<B: ViewDataBinding, VM: BaseViewModel<*>>: AppCompatActivity() {

    var viewDataBinding: B? = null
        private set
    /**
     * makeVM runs while this base class is being constructed, before subclass properties are
     * initialized, so an override must not read them.
     */
    var viewModel: VM = makeVM()
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel.onCreate()

        viewDataBinding = DataBindingUtil.setContentView(this, layoutId)
        // The binding is non-null here because setContentView just returned it;
        // executePendingBindings applies the model now rather than on the next frame.
        viewDataBinding!!.setVariable(bindingVariable, viewModel)
        viewDataBinding!!.executePendingBindings()
        viewModel.onViewCreated()
    }

    override fun onDestroy() {
        viewModel.onDestroyView()
        super.onDestroy()
    }

    override fun finish() {
        dismissKeyboard()
        super.finish()
    }

    @TargetApi(Build.VERSION_CODES.M)
    fun requestPermissionsSafely(permissions: Array<String>, requestCode: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, requestCode)
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    fun hasPermission(permission: String): Boolean {
        // Below M, permissions are granted at install time, so the check reports true without
        // asking.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Binding
     */
    abstract val bindingVariable: Int

    @get:LayoutRes
    abstract val layoutId: Int

    protected abstract fun makeVM(): VM

    /**
     * Keyboard
     */
    fun openKeyboard() {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // If the binding is not set yet, the token passed here is null.
        inputMethodManager.toggleSoftInputFromWindow(viewDataBinding?.root?.applicationWindowToken, InputMethodManager.SHOW_FORCED, 0)
    }

    fun dismissKeyboard() {
        val view = currentFocus
        if (view != null) {
            val windowToken = view.windowToken
            if (windowToken != null) {
                val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
            }
        }
    }

    fun setupKeyboardAutoDismiss(view: View) {
        if (view !is EditText) {
            // Returning false leaves the touch to the view's own handling.
            view.setOnTouchListener { v, event ->
                dismissKeyboard()
                false
            }
        }
        if (view is ViewGroup) {
            for (childView in (0 until view.childCount).map { view.getChildAt(it) }) {
                setupKeyboardAutoDismiss(childView)
            }
        }
    }
}
