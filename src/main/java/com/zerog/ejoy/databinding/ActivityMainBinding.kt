package com.zerog.ejoy.databinding

import android.databinding.DataBindingComponent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ProgressBar
import com.zerog.ejoy.R
import com.zerog.ejoy.ui.main.MainActivityVM
import com.zerog.ejoy.ui.setLayoutHeight

/**
 * Written by hand in place of the binding that the data-binding compiler would make of
 * activity_main: observes `webVM` and its `loaded` (local field 1); the loading bar keeps the
 * layout's height until the page has loaded, then collapses; the close button.
 */
class ActivityMainBinding(component: DataBindingComponent?, root: View) :
    ViewModelBinding<MainActivityVM>(component, root, 2) {

    val wv: WebView = root.findViewById(R.id.wv)!!
    val loading: ProgressBar = root.findViewById(R.id.loading)!!
    val close: Button = root.findViewById(R.id.close)!!
    private val loadingHeight = loading.layoutParams.height.toFloat()

    init {
        close.setOnClickListener { viewModel?.onCloseClick(it) }
    }

    override fun bind(viewModel: MainActivityVM?) {
        val webVM = viewModel?.webVM
        updateRegistration(1, webVM)
        setLayoutHeight(loading, if (webVM?.loaded == true) 0f else loadingHeight)
    }
}
