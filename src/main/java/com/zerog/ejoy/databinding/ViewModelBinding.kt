package com.zerog.ejoy.databinding

import android.databinding.DataBindingComponent
import android.databinding.Observable
import android.databinding.ViewDataBinding
import android.view.View

/**
 * What the two hand-written bindings share: variable 6 holds the view model, observed as local
 * field 0, and any change it reports binds the whole layout again.
 */
abstract class ViewModelBinding<VM : Observable>(component: DataBindingComponent?, root: View, localFieldCount: Int) :
    ViewDataBinding(component, root, localFieldCount) {

    protected var viewModel: VM? = null
        private set
    private var dirty = true

    init {
        setRootTag(root)
    }

    @Suppress("UNCHECKED_CAST")
    override fun setVariable(variableId: Int, value: Any?): Boolean {
        if (variableId != 6) return false
        viewModel = value as VM?
        updateRegistration(0, viewModel)
        invalidateAll()
        return true
    }

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        dirty = true
        return true
    }

    override fun invalidateAll() {
        dirty = true
        requestRebind()
    }

    override fun hasPendingBindings() = dirty

    override fun executeBindings() {
        dirty = false
        bind(viewModel)
    }

    protected abstract fun bind(viewModel: VM?)
}
