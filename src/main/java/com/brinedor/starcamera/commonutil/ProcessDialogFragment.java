/*
 * Builds a non-cancelable progress dialog whose message travels in the fragment arguments, so the
 * text is read back whenever the dialog is created, including after the fragment is re-created.
 */
package com.brinedor.starcamera.commonutil;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;

/**
 * DialogFragment Process Dialog
 */
public class ProcessDialogFragment extends DialogFragment {

    /**
     * Use this factory rather than the constructor: onCreateDialog reads the "text" argument set
     * here, and setCancelable(false) stops back presses and outside taps from dismissing it.
     */
    public static ProcessDialogFragment newInstance(final String text){
        ProcessDialogFragment processDialogFragment = new ProcessDialogFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("text",text);
        processDialogFragment.setArguments(bundle);
        processDialogFragment.setCancelable(false);
        return processDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        String text = getArguments().getString("text");
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(text);
        return progressDialog;
    }

    @Override
    public int show(final FragmentTransaction transaction, final String tag) {
        return super.show(transaction, tag);
    }
}
