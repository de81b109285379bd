/*
 * Builds a PhotoActionBarView inside a plain Activity, taps its controls and checks which listener
 * methods fire, in what order. It also checks how transformTitleImage changes the title text and
 * title tap, and which of the two next controls each next-button mode shows.
 */
package com.brinedor.photoselector.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PhotoActionBarViewTest {

    @Test
    public void tapsReachTheListenerAndModesShowOneNextControl() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoActionBarView bar = new PhotoActionBarView(activity, null);
        final StringBuilder calls = new StringBuilder();
        bar.setOnAcceptListener(new PhotoActionBarView.ActionBarListener() {
            public void onAccept() { calls.append("accept "); }
            public void onChoose() { calls.append("choose "); }
            public void onBack() { calls.append("back "); }
        });
        View accept = bar.findViewById(R.id.layout_accept);
        View next = bar.findViewById(R.id.next_btn);
        TextView tip = (TextView) bar.findViewById(R.id.tx_tip);
        // Both the accept layout and the next button report onAccept, and the back layout reports
        // onBack.
        accept.performClick();
        next.performClick();
        bar.findViewById(R.id.layout_pre).performClick();
        // With false, the tip shows the album_choose string and a title tap reports onChoose.
        bar.transformTitleImage(false, "Camera");
        assertEquals(activity.getString(com.brinedor.palette.nara.R.string.album_choose), tip.getText().toString());
        bar.findViewById(R.id.btn_title).performClick();
        bar.transformTitleImage(true, "Camera");
        assertEquals("Camera", tip.getText().toString());
        // With true, the tip shows the given text and this tap adds nothing: the expected string
        // holds only one "choose".
        bar.findViewById(R.id.btn_title).performClick();
        assertEquals("accept accept back choose ", calls.toString());

        // The two modes swap which control is shown; hiding uses INVISIBLE, so the hidden control
        // still takes up its space.
        bar.setNextButtonMode(PhotoActionBarView.ENextBottonMode.ICON);
        assertEquals(View.VISIBLE, accept.getVisibility());
        assertEquals(View.INVISIBLE, next.getVisibility());
        bar.setNextButtonMode(PhotoActionBarView.ENextBottonMode.BUTTON);
        assertEquals(View.INVISIBLE, accept.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        bar.setNextButtonText("Next");
        assertEquals("Next", ((TextView) bar.findViewById(R.id.next_text)).getText().toString());
    }
}
