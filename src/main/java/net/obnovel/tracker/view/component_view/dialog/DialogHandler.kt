/*
 * Builds and shows AlertDialogs on a held Activity: an error dialog from an ErrorResponse, an
 * untitled message dialog, and a titled info dialog. Each method does nothing when the Activity is
 * null. Each positive button only dismisses its dialog.
 */
package net.obnovel.tracker.view.component_view.dialog

import android.app.Activity
import android.app.AlertDialog

import com.dranetec.library.models.ErrorResponse

import net.obnovel.tracker.R

class DialogHandler {

    val context: Activity?

    constructor(context: Activity?) {
        this.context = context
    }

    fun showErrorDialog(errorResponse: ErrorResponse) {
        if (context != null) {
            val builder = AlertDialog.Builder(context)
            builder.setTitle(R.string.error)

            // When the response carries no message, the dialog falls back to the generic
            // server-error string.
            if (errorResponse.errorMessage != null) {
                builder.setMessage(errorResponse.errorMessage)
            } else {
                builder.setMessage(R.string.errorServer)
            }

            builder.setPositiveButton(context.getString(R.string.positive_button), { dialog, _ -> dialog.dismiss() })
            builder.show()
        }
    }

    fun showErrorDialogWithText(messageStr: String) {
        if (context != null) {
            val builder = AlertDialog.Builder(context)
            builder.setMessage(messageStr)
            builder.setPositiveButton(context.getString(R.string.positive_button), { dialog, _ -> dialog.dismiss() })
            builder.show()
        }
    }

    fun showInfoDialog(titleStr: String, messageStr: String) {
        if (context != null) {
            val builder = AlertDialog.Builder(context)
            builder.setTitle(titleStr)
            builder.setMessage(messageStr)
            builder.setPositiveButton(context.getString(R.string.positive_button), { dialog, _ -> dialog.dismiss() })
            // Unlike the other two dialogs, this one cannot be closed with the back key or by
            // touching outside it, only with its button.
            builder.setCancelable(false)
            builder.show()
        }
    }
}
