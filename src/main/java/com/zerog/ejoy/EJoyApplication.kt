/*
 * Creates ParseManager at process start so Parse is configured and getInstance can return.
 */
package com.zerog.ejoy

import android.app.Application

class EJoyApplication: Application(){
    companion object {
        private val TAG = EJoyApplication::class.java.canonicalName
    }

    override fun onCreate() {
        super.onCreate()
        ParseManager(this)
    }
}
