package android.databinding

/**
 * Written by hand in place of the interface that the data-binding compiler would make: the app's
 * binding adapters are all static, so no component supplies any.
 */
interface DataBindingComponent
