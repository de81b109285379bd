/*
 * Robolectric tests that show two dialog fragments over a real PinQueryActivity and check the text
 * they display and how they react to taps and the back key. In the first test, the listener
 * appends each callback to a StringBuilder, so the callback order is checked by comparing one
 * string. The second test shows the progress dialog through a transaction and checks that back
 * leaves it open.
 */
package com.brinedor.global;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.brinedor.palette.nara.R;
import com.brinedor.photoselector.PinQueryActivity;
import com.brinedor.starcamera.commonutil.ProcessDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SimpleDialogFragmentTest {

    @Test
    public void dialogShowsItsTextsAndReportsButtonsAndBack() {
        FragmentActivity activity = Robolectric.buildActivity(PinQueryActivity.class).setup().get();
        SimpleDialogFragment fragment = new SimpleDialogFragment();
        // The cancel label is empty here, and the check below expects the platform's own "Cancel"
        // string on that button, so an empty label falls back to it.
        fragment.setTexts("New filters", "Download them?", "Get", "");
        final StringBuilder calls = new StringBuilder();
        fragment.setListener(new SimpleDialogFragment.DialogActionListener() {
            public void onDownloadClicked() { calls.append("download "); }
            public void onCancelClicked() { calls.append("cancel "); }
        });
        fragment.show(activity.getSupportFragmentManager(), "dialog");
        // show only schedules the transaction; running it now makes getDialog return the dialog
        // for the lookups below.
        activity.getSupportFragmentManager().executePendingTransactions();
        Dialog dialog = fragment.getDialog();
        assertEquals("New filters", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Download them?", ((TextView) dialog.findViewById(R.id.txt_message)).getText().toString());
        assertEquals("Get", ((TextView) dialog.findViewById(R.id.downloadButton)).getText().toString());
        assertEquals(activity.getString(android.R.string.cancel),
                ((TextView) dialog.findViewById(R.id.cancelButton)).getText().toString());
        View container = dialog.findViewById(R.id.view_container);
        // The content starts invisible and is expected to appear only after the main looper has
        // run its posted work for one second.
        assertEquals(View.INVISIBLE, container.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, container.getVisibility());

        dialog.findViewById(R.id.downloadButton).performClick();
        dialog.findViewById(R.id.cancelButton).performClick();
        // Back counts as a cancel, which is why the expected string holds "cancel" twice for one
        // cancel tap.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("download cancel cancel ", calls.toString());
    }

    @Test
    public void processDialogShowsTextAndIgnoresBack() {
        FragmentActivity activity = Robolectric.buildActivity(PinQueryActivity.class).setup().get();
        ProcessDialogFragment fragment = ProcessDialogFragment.newInstance("Saving");
        // This overload takes a transaction, so the idle below is what lets it commit before
        // getDialog is read.
        fragment.show(activity.getSupportFragmentManager().beginTransaction(), "process");
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog dialog = (ProgressDialog) fragment.getDialog();
        assertEquals("Saving", shadowOf(dialog).getMessage().toString());
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The back press must not dismiss the progress dialog.
        assertTrue(dialog.isShowing());
    }
}
