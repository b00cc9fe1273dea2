/*
 * A dialog that asks the user to confirm deleting a number of files. The count goes into the
 * message, confirmation is reported to a DeleteDialogListener, and cancel only dismisses.
 */
package com.pelnovia.vintagecam.pcamera.dialogs

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.widgets.TextViewBold
import com.pelnovia.vintagecam.pcamera.widgets.TextViewMedium

class DeleteDialog(context: Context, private var numberOfFile: Int): BaseDialog(context) {

    var listener: DeleteDialogListener? = null

    override fun initWindow() {
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun getLayoutID(): Int {
        return R.layout.dialog_delete_file
    }

    override fun initUI() {
        val tvMess = findViewById<TextViewMedium>(R.id.tv_mess)
        // Builds, for example, "<do_you_want_delete> 3 <files>"; only counts above 1 take the
        // plural string, so 1 and 0 both use the singular one.
        tvMess.text = StringBuilder()
            .append(context.resources.getString(R.string.do_you_want_delete)).append(" ")
            .append(numberOfFile).append(" ")
            .append(if (numberOfFile > 1) context.resources.getString(R.string.files) else context.resources.getString(R.string.file)).toString()
    }

    override fun declareUI() {

    }

    override fun initAction() {
        // Delete does not dismiss the dialog itself, and listener has to be assigned before this
        // tap.
        findViewById<TextViewBold>(R.id.tv_delete).setOnClickListener {
            listener!!.onDelete()
        }
        findViewById<TextViewBold>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
    }

    interface DeleteDialogListener{
        fun onDelete()
    }
}
