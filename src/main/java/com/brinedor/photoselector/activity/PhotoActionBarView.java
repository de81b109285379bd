/*
 * A custom action bar that inflates its own layout and turns clicks on the back, accept and title
 * areas into calls on one ActionBarListener. Setters switch which views are visible and change
 * their text and images, so the hosting screen drives the bar's look while the listener gets its
 * clicks. Visibility calls overwrite each other, so the last one made wins.
 */
package com.brinedor.photoselector.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.R;

public class PhotoActionBarView extends FrameLayout {

    public enum ENextBottonMode {
        ICON,
        BUTTON
    }

    /**
     * onAccept comes from both the icon area and the text button; onChoose only comes when the
     * choose arrow is visible.
     */
    public interface ActionBarListener {
        void onAccept();
        void onChoose();
        void onBack();
    }

    ImageView img_accept;
    ImageView preImage;
    ImageView imgTitle;
    RelativeLayout btnTitle;
    RelativeLayout btnChoose;
    TextView textNext;
    View next_btn;
    View layout_accept;
    FrameLayout layout_pre;


    TextView tx_tip;

    /**
     * Holds a single listener; a null listener makes every click do nothing.
     */
    ActionBarListener listener;

    public PhotoActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout is attached to this view, which is why the findViewById calls below can find
        // its children.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_photo_action_bar, this, true);

        tx_tip = (TextView)findViewById(R.id.tx_tip);

        img_accept = (ImageView)findViewById(R.id.img_accept);
        layout_accept = findViewById(R.id.layout_accept);
        layout_accept.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The area is disabled only while onAccept runs and is enabled again as soon as it
                // returns.
                layout_accept.setEnabled(false);
                if(listener != null){
                    listener.onAccept();
                }
                layout_accept.setEnabled(true);
            }
        });

        preImage = (ImageView)findViewById(R.id.image_pre);
        layout_pre = (FrameLayout)findViewById(R.id.layout_pre);
        layout_pre.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onBack();
                }
            }
        });

        textNext = (TextView)findViewById(R.id.next_text);
        next_btn =  findViewById(R.id.next_btn);
        next_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                next_btn.setEnabled(false);
                if(listener != null){
                    listener.onAccept();
                }
                next_btn.setEnabled(true);
            }
        });


        imgTitle = (ImageView)findViewById(R.id.img_title);
        btnTitle = (RelativeLayout)findViewById(R.id.btn_title);
        btnTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // btnChoose is read when the click happens, not when the listener is set, so
                // assigning it a few lines below is enough.
                if(btnChoose.getVisibility() == View.VISIBLE && listener!=null){
                    listener.onChoose();
                }
            }
        });
        btnChoose = (RelativeLayout)findViewById(R.id.btn_choose);
    }

    /**
     * True shows the title arrow and choose area; false hides them and puts the default album
     * string back in the title.
     */
    public void transformTitleImage(boolean stateUp){
        if(stateUp){
            imgTitle.setVisibility(View.VISIBLE);
            btnChoose.setVisibility(View.VISIBLE);

        }else{
            imgTitle.setVisibility(View.GONE);
            btnChoose.setVisibility(View.GONE);
            tx_tip.setText(R.string.album_choose);
        }
    }

    /**
     * The title is set first, so with stateUp false it is replaced at once:
     * transformTitleImage(false, "Photos") ends up showing the album string, not "Photos".
     */
    public void transformTitleImage(boolean stateUp,String title){
        tx_tip.setText(title);
        transformTitleImage(stateUp);
    }

    public String getActionBarTitle()
    {
        return null;
    }


    public void setOnAcceptListener(ActionBarListener l){
        listener = l;
    }

    /**
     * Shows one accept view and hides the other; a null mode changes nothing.
     */
    public void setNextButtonMode(ENextBottonMode nextStyle)
    {
        if (nextStyle == ENextBottonMode.ICON)                   {
            layout_accept.setVisibility(View.VISIBLE);
            next_btn.setVisibility(View.INVISIBLE);

        }
        else if (nextStyle == ENextBottonMode.BUTTON)
        {
            layout_accept.setVisibility(View.INVISIBLE);
            next_btn.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Passing true makes both accept views visible whatever the mode is, so call setNextButtonMode
     * afterwards to show just one of them.
     */
    public void setIsNextButtonShow(boolean show)
    {

        if (!show)
        {
            layout_accept.setVisibility(View.INVISIBLE);
            next_btn.setVisibility(View.INVISIBLE);
        }
        else
        {
            layout_accept.setVisibility(View.VISIBLE);
            next_btn.setVisibility(View.VISIBLE);
        }
    }


    /**
     * INVISIBLE rather than GONE, so the back area keeps its space in the layout.
     */
    public void setBackButtonShown(boolean isShown){

        if(isShown){
            layout_pre.setVisibility(VISIBLE);
        }else{
            layout_pre.setVisibility(INVISIBLE);
        }

    }


    public void setNextButtonText(String nextTitle)
    {
        textNext.setText(nextTitle);
    }

    /**
     * This sets the background of the text button only; the icon form is changed through
     * setAcceptBarResId.
     */
    public void setNextButtonBackgroundResId(int resid)
    {
        next_btn.setBackgroundResource(resid);
    }

    public void setActionBarTitle(String actionbarTitle)
    {
        tx_tip.setText(actionbarTitle);
    }

    public void setAcceptBarResId(int resid){
        img_accept.setImageResource(resid);
    }

    public void setPreViewResId(int resid){
        preImage.setImageResource(resid);
    }

}
