/*
 * Shows where images are saved and opens FileSystemActivity to change that location. The path text
 * is set in initViews and read again in onResume, so it is current whenever the screen returns to
 * the front. The window is full screen without a title bar, and locales other than Chinese get
 * fixed, larger text sizes. The action bar's back button and the hardware back key both finish the
 * activity.
 */
package com.brinedor.starcamera.camera;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brinedor.palette.nara.R;
import com.brinedor.starcamera.main.FullscreenActivity;
import com.wantu.setting.BackPathActionBarView;

import java.util.Locale;

import unnamed.ImageFileSaver;

public class StorePathActivity extends FullscreenActivity implements BackPathActionBarView.BackTopLayerListener {

    BackPathActionBarView actionBarView;
    TextView labelView;
    TextView absolutePathView;
    FrameLayout storePathButton;
    TextView storePathTextView;
    TextView hintDetailsView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which installs the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.store_path_main);
        initViews();
    }

    public void initViews() {
        labelView = (TextView)findViewById(R.id.label);
        absolutePathView = (TextView)findViewById(R.id.absolute_path_name);
        storePathButton = (FrameLayout)findViewById(R.id.store_path_btn);
        storePathTextView = (TextView)findViewById(R.id.set_store_path_tv);
        hintDetailsView = (TextView)findViewById(R.id.hint_details);
        actionBarView = (BackPathActionBarView)findViewById(R.id.actionBarView);
        // The action bar's save button is hidden, and onSaveClicked does nothing.
        actionBarView.saveButtomIsShow(false);
        actionBarView.setBackTopLayerListener(this);
        absolutePathView.setText(ImageFileSaver.getStorePath());

        // Only the language code "zh" keeps the layout's own sizes; every other language gets the
        // sizes below.
        if (Locale.getDefault().getLanguage().compareTo("zh") == 0) {
        } else {
            //设置字体大小
            labelView.setTextSize(18f);
            storePathTextView.setTextSize(22f);
            hintDetailsView.setTextSize(18f);
            absolutePathView.setTextSize(20f);
        }

        storePathButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(StorePathActivity.this, FileSystemActivity.class);
                startActivity(i);
            }
        });
    }

    @Override
    public void onBackClicked() {
        finish();
    }

    @Override
    public void onSaveClicked() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the stored path each time the screen resumes, for example after
        // FileSystemActivity closes.
        absolutePathView.setText(ImageFileSaver.getStorePath());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retVal;
        switch (keyCode) {
            // The back key finishes the activity, and false is returned rather than deferring to
            // the superclass.
            case KeyEvent.KEYCODE_BACK:
                finish();
                retVal = false;
                break;
            default:
                retVal = super.onKeyDown(keyCode, event);
                break;
        }
        return retVal;
    }
}
