/*
 * Keeps activity_login and a LoginActivityVM in step both ways. Typed text goes into the view
 * model's field, and validate clicks go to onValidateClick. When the view model reports a change,
 * ViewModelBinding calls bind, which copies field, error and loading back into the views and gives
 * the code field the keyboard's action listener.
 */
package com.zerog.ejoy.databinding

import android.databinding.DataBindingComponent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.zerog.ejoy.R
import com.zerog.ejoy.ui.login.LoginActivityVM
import com.zerog.ejoy.ui.setEditorActionListener

/**
 * Written by hand in place of the binding that the data-binding compiler would make of
 * activity_login: the code's text both ways with `field`, `error`, `loading`, the validate button and
 * the keyboard's action.
 */
class ActivityLoginBinding(component: DataBindingComponent?, root: View) :
    ViewModelBinding<LoginActivityVM>(component, root, 1) {

    val code: EditText = root.findViewById(R.id.code)!!
    val error: TextView = root.findViewById(R.id.error)!!
    val validate: Button = root.findViewById(R.id.validate)!!
    val loading: ProgressBar = root.findViewById(R.id.loading)!!

    init {
        code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable) {
                // The check stops bind's own setText from writing the same value back: after the
                // model sets "xyz", bind shows "xyz", this watcher sees equal text and does
                // nothing. A null field counts as empty.
                viewModel?.takeIf { it.field.orEmpty() != text.toString() }?.field = text.toString()
            }

            override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {}
        })
        validate.setOnClickListener { viewModel?.onValidateClick(it) }
    }

    override fun bind(viewModel: LoginActivityVM?) {
        val field = viewModel?.field.orEmpty()
        if (code.text.toString() != field) code.setText(field)
        error.text = viewModel?.error
        // Only a null error hides the view; an empty string still shows it.
        error.visibility = if (viewModel?.error == null) View.GONE else View.VISIBLE
        loading.visibility = if (viewModel?.loading == true) View.VISIBLE else View.GONE
        viewModel?.let { code.setEditorActionListener(it.editorActionListener) }
    }
}
