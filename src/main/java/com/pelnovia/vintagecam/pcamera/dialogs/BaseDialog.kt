/*
 * Sets one setup order for dialogs in onCreate. initWindow runs first because window features must
 * be requested before setContentView, then the getLayoutID layout, initUI, declareUI and
 * initAction.
 */
package com.pelnovia.vintagecam.pcamera.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle

abstract class BaseDialog(context: Context): Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initWindow()
        setContentView(getLayoutID())
        initUI()
        declareUI()
        initAction()
    }

    abstract fun getLayoutID(): Int
    abstract fun initUI()
    abstract fun declareUI()
    abstract fun initAction()
    abstract fun initWindow()
}
