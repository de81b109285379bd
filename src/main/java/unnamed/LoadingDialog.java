/*
 * A ProgressDialog subclass whose factory sets every option and shows the dialog in one call.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

// The "processing" dialog shown while a photo is loaded or filtered.
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    /**
     * All settings are applied before show(). The already showing dialog is returned, so the
     * caller keeps the reference it needs to dismiss it later.
     */
    public static LoadingDialog showLoading(Context context, String message, boolean indeterminate, boolean cancelable,
                                            DialogInterface.OnCancelListener cancelListener, boolean cancelOnTouchOutside) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
        return dialog;
    }
}
