/*
 * Builds one button per TARGETS row inside a horizontal linear layout that scrolls sideways. Each
 * button shows the row's label and tags itself with the row's id. A tap passes that id to the
 * callback, with null as the second argument, and taps before setCallback are ignored.
 */
package com.wantu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import unnamed.ShareActionListener;

// The row of share targets; a tap reports the target's id to the listener.
public class ShareScrollView extends HorizontalScrollView {
    /**
     * Each row is {id sent to the listener, button label}, and the row order is the order on
     * screen.
     */
    private static final String[][] TARGETS = {{"SHARE_FB", "Facebook"}, {"SHARE_FB_MESSAGE", "Messenger"},
            {"SHARE_INSTAGRAM", "Instagram"}, {"SHARE_TWITTER", "Twitter"}, {"SHARE_LINE", "LINE"},
            {"SHARE_SINA", "Weibo"}, {"SHARE_QQ", "QQ"}, {"SHARE_WECHAT", "WeChat"}, {"SHARE_TIMELINE", "Moments"},
            {"SHARE_TUMBLR", "Tumblr"}, {"SHARE_TALK", "KakaoTalk"}};
    private ShareActionListener callback;

    public ShareScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout container = new LinearLayout(context);
        for (final String[] target : TARGETS) {
            Button button = new Button(context);
            button.setText(target[1]);
            button.setTag(target[0]);
            // Turns off the button style's default upper-casing so the labels show as written.
            button.setAllCaps(false);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onShareAction(target[0], null);
                    }
                }
            });
            container.addView(button);
        }
        addView(container);
    }

    public void setCallback(ShareActionListener callback) {
        this.callback = callback;
    }
}
