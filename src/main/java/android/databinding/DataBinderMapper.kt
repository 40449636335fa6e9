package android.databinding

import android.view.View
import com.zerog.ejoy.R
import com.zerog.ejoy.databinding.ActivityLoginBinding
import com.zerog.ejoy.databinding.ActivityMainBinding

/**
 * Written by hand in place of the mapper that the data-binding compiler would make: DataBindingUtil
 * asks it for the binding of each layout.
 */
class DataBinderMapper {

    companion object {
        @JvmField
        val TARGET_MIN_SDK = 15

        // Binding variable ids, as the code numbers them
        private val BR_NAMES = arrayOf("_all", "loaded", "field", "webVM", "error", "loading", "viewModel")
    }

    fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        when (layoutId) {
            R.layout.activity_login -> ActivityLoginBinding(component, view)
            R.layout.activity_main -> ActivityMainBinding(component, view)
            else -> null
        }

    // Both layouts have a single root, so no binding spans several views.
    fun getDataBinder(component: DataBindingComponent?, views: Array<View>, layoutId: Int): ViewDataBinding? = null

    // The layouts carry no "layout/..." binding tags.
    fun getLayoutId(tag: String?) = 0

    fun convertBrIdToString(id: Int): String? = BR_NAMES.getOrNull(id)
}
