/*
 * Binding adapters that set a view's height from a float and attach an editor action listener to
 * an EditText.
 */
package com.zerog.ejoy.ui

import android.databinding.BindingAdapter
import android.view.View
import android.widget.EditText
import android.widget.TextView

@BindingAdapter("android:layout_height")
fun setLayoutHeight(view: View, height: Float) {
    // The float is truncated to whole pixels, so 48.7 becomes 48, and the params are reassigned so
    // the view lays out again.
    val params = view.layoutParams
    params.height = height.toInt()
    view.layoutParams = params
}

@BindingAdapter("editorActionListener")
fun EditText.setEditorActionListener(listener: TextView.OnEditorActionListener) {
    setOnEditorActionListener(listener)
}
