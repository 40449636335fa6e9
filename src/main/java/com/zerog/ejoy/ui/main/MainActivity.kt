/*
 * Hosts the main screen with MainActivityVM as its bound model and lets that model intercept back
 * presses.
 */
package com.zerog.ejoy.ui.main

import com.zerog.ejoy.R
import com.zerog.ejoy.base.BaseActivity
import com.zerog.ejoy.databinding.ActivityMainBinding

class MainActivity : BaseActivity<ActivityMainBinding, MainActivityVM>() {

    override val layoutId = R.layout.activity_main
    // Data binding variable id of the view model
    override val bindingVariable = 6

    override fun makeVM() = MainActivityVM(this)

    override fun onBackPressed() {
        // The default back behaviour runs only when the model returns false.
        if (!viewModel.onBackPressed()) super.onBackPressed()
    }
}
