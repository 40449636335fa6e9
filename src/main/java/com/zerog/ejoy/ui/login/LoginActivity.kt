package com.zerog.ejoy.ui.login

import com.zerog.ejoy.R
import com.zerog.ejoy.base.BaseActivity
import com.zerog.ejoy.databinding.ActivityLoginBinding

class LoginActivity : BaseActivity<ActivityLoginBinding, LoginActivityVM>() {

    override val layoutId = R.layout.activity_login
    // Data binding variable id of the view model
    override val bindingVariable = 6

    /**
     * Each activity gets a view model that holds this activity as its model.
     */
    override fun makeVM() = LoginActivityVM(this)
}
