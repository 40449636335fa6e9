package com.zerog.ejoy.base

import android.databinding.BaseObservable
import io.reactivex.disposables.CompositeDisposable

abstract class BaseViewModel<T>(val model: T): BaseObservable() {

    companion object {
        private val TAG = BaseViewModel::class.java.simpleName
    }

    protected val compositeDisposable: CompositeDisposable = CompositeDisposable()

    open fun onCreate() {

    }

    open fun onViewCreated() {

    }

    open fun onDestroyView() {
        // Ends every subscription collected in compositeDisposable; it still takes new ones, so a
        // restarted fragment can subscribe again.
        compositeDisposable.clear()
    }

    override fun toString(): String {
        // TAG is always "BaseViewModel", so this reads "BaseViewModel<" + model + ">".
        return "$TAG<$model>"
    }
}
