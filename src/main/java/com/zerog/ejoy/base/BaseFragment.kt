/*
 * Fragment counterpart of BaseActivity: the view model is made in onCreate, the layout is inflated
 * in onCreateView and bound to the model in onViewCreated. The model's onViewCreated and
 * onDestroyView follow onStart and onStop, so its subscriptions live only while the fragment is
 * started. The host activity is kept only between onAttach and onDetach.
 */
package com.zerog.ejoy.base

import android.content.Context
import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class BaseFragment<T: ViewDataBinding, V: BaseViewModel<*>>: Fragment() {

    var viewDataBinding: T? = null
        private set
    var viewModel: V? = null
        private set
    var baseActivity: BaseActivity<*,*>? = null
        private set

    protected var mRootView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(false)
        val model = makeVM()
        model.onCreate()
        viewModel = model
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewDataBinding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
        mRootView = viewDataBinding!!.root

        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView, so the binding exists, and after onCreate, which set viewModel.
        viewDataBinding!!.setVariable(getBindingVariable(), viewModel)
        viewDataBinding!!.executePendingBindings()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is BaseActivity<*, *>) {
            baseActivity = context
        }
    }

    override fun onStart() {
        super.onStart()
        // Because onStop clears the model's subscriptions, each restart subscribes again here.
        viewModel!!.onViewCreated()
    }

    override fun onStop() {
        viewModel!!.onDestroyView()
        super.onStop()
    }

    override fun onDetach() {
        // onDestroyView may already have run in onStop. A second clear of the composite has no
        // effect.
        viewModel!!.onDestroyView()
        // Throws IllegalStateException when the host was not a BaseActivity, since onAttach then
        // left baseActivity null.
        baseActivity = baseActivity ?: throw IllegalStateException()
        baseActivity = null
        super.onDetach()
    }

    /**
     * Binding
     */
    abstract fun getBindingVariable(): Int

    @LayoutRes
    abstract fun getLayoutId(): Int

    protected abstract fun makeVM(): V
}
