/*
 * A fluent holder collects a layout id, an optional bind callback, a cancelable flag and click
 * listeners keyed by view id. Every setter returns the holder, so calls chain. create inflates the
 * layout, builds the AlertDialog around it, lets the bind callback set up the views, and then
 * wires each registered id. Each call to create builds a fresh view and a fresh dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

// Builds a dialog from a layout; a click on a registered view calls its listener with the view's id.
public class DialogBuilder {

    public interface DialogViewListener {
        void onBindView(View view);
    }

    public static class DialogBuilderHolder {
        private final Context context;
        private int layout;
        private DialogViewListener viewListener;
        private boolean cancelable;
        /**
         * Keyed by view id: registering the same id again replaces the earlier listener.
         */
        private final SparseArray<DialogInterface.OnClickListener> clickListeners = new SparseArray<>();

        public DialogBuilderHolder(Context context) {
            this.context = context;
        }

        public DialogBuilderHolder setLayout(int layout) {
            this.layout = layout;
            return this;
        }

        public DialogBuilderHolder setViewListener(DialogViewListener listener) {
            this.viewListener = listener;
            return this;
        }

        public DialogBuilderHolder setClickListener(int viewId, DialogInterface.OnClickListener listener) {
            clickListeners.put(viewId, listener);
            return this;
        }

        public DialogBuilderHolder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialog create() {
            // Inflated with no parent; the dialog's setView supplies the container.
            View view = LayoutInflater.from(context).inflate(layout, null);
            final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).setCancelable(cancelable).create();
            if (viewListener != null) {
                viewListener.onBindView(view);
            }
            // Every registered id must exist in the inflated layout, because findViewById's result
            // is used without a check.
            for (int i = 0; i < clickListeners.size(); i++) {
                final int id = clickListeners.keyAt(i);
                final DialogInterface.OnClickListener listener = clickListeners.valueAt(i);
                view.findViewById(id).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The view id is passed where DialogInterface usually passes a button
                        // constant, so a listener can tell clicks apart by layout id.
                        listener.onClick(dialog, id);
                    }
                });
            }
            return dialog;
        }
    }
}
