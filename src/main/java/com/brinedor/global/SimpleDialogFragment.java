/*
 * Shows a full-screen translucent dialog with an optional title, a message and two buttons, and
 * sends their clicks to a DialogActionListener. Set the texts and the listener before the view is
 * built, because onCreateView copies the stored strings into the views only once. The content
 * container starts invisible and appears in onResume once the background's fade-in has run its
 * full length. Neither button dismisses the dialog here, and cancelling by back press or outside
 * touch reaches onCancelClicked just as the cancel button does.
 */
package com.brinedor.global;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinedor.palette.nara.R;
import com.brinedor.starcamera.application.InstaCameraApplication;

public class SimpleDialogFragment extends DialogFragment {
    public interface DialogActionListener {
        public void onDownloadClicked();
        public void onCancelClicked();
    }

    private View backgroundView;
    private RelativeLayout containerView;

    private TextView titleView;
    private TextView messageView;

    private Button cancelButton;
    private Button downloadButton;

    /**
     * Read at click time, so a listener set after the view exists is still used; with none set,
     * clicks do nothing.
     */
    DialogActionListener listener;

    private View rootView;

    /**
     * These fields reach the views only in onCreateView, so calling setTexts on a dialog already
     * shown changes nothing on screen.
     */
    private boolean hideTitle = false;
    private String titleText = "";
    private String messageText = "";
    private String downloadText = "";
    private String cancelText = "";

    public SimpleDialogFragment() {
    }

    /** A null title hides the title line; empty button texts keep the layout's labels. */
    public void setTexts(String title, String message, String download, String cancel) {
        hideTitle = title == null;
        titleText = title;
        messageText = message;
        downloadText = download;
        cancelText = cancel;
    }

    public void setListener(DialogActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle must run before the dialog is created, which is why it is called here in
        // onCreate.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        // A cancelable dialog sends back presses and outside touches to onCancel below.
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.view_simple_dialog, container, false);

        backgroundView = rootView.findViewById(R.id.view_bg);
        containerView = (RelativeLayout) rootView.findViewById(R.id.view_container);
        // Kept invisible so only the background shows until the delayed reveal in onResume.
        containerView.setVisibility(View.INVISIBLE);

        titleView = (TextView) rootView.findViewById(R.id.txt_title);
        titleView.setText(titleText);
        if(hideTitle){
            titleView.setVisibility(View.GONE);
        }

        messageView = (TextView) rootView.findViewById(R.id.txt_message);
        messageView.setText(messageText);

        cancelButton = (Button) rootView.findViewById(R.id.cancelButton);
        if(cancelText!=null && cancelText.length()>0){
            cancelButton.setText(cancelText);
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onCancelClicked();
                }
            }
        });

        downloadButton = (Button) rootView.findViewById(R.id.downloadButton);
        if(downloadText!=null && downloadText.length()>0){
            downloadButton.setText(downloadText);
        }
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onDownloadClicked();
                }
            }
        });


        return rootView;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // This is the same callback the cancel button uses, so the listener cannot tell a button
        // press from a back press or an outside touch.
        if(listener != null) {
            listener.onCancelClicked();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        Animation animation = AnimationUtils.loadAnimation(InstaCameraApplication.appContext, R.anim.fade_in);

        if(backgroundView != null) {
            backgroundView.startAnimation(animation);

            // The delay equals the fade-in's duration, so a 300 ms animation shows the container
            // 300 ms later; once visible it stays visible across later resumes.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    containerView.setVisibility(View.VISIBLE);
                }
            }, animation.getDuration());
        }else{
            // With no background view there is nothing to wait for, so the container appears at
            // once.
            containerView.setVisibility(View.VISIBLE);
        }
    }

}
