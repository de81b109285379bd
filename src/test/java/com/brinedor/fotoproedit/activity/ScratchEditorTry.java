package com.brinedor.fotoproedit.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;


import com.brinedor.palette.nara.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScratchEditorTry {
    static void pump(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void shot(ProEditAdjustActivity a, String name) throws Exception {
        View d = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/editor/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    @Test
    public void tryIt() throws Exception {
        android.content.Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(photo);
        Paint p = new Paint();
        for (int i = 0; i < 8; i++) {
            p.setColor(Color.HSVToColor(new float[]{i * 45f, 0.7f, 0.9f}));
            c.drawRect(i * 100, 0, i * 100 + 100, 600, p);
        }
        p.setColor(Color.WHITE);
        c.drawCircle(400, 300, 150, p);
        File f = new File(ctx.getCacheDir(), "photo.jpg");
        try (FileOutputStream o = new FileOutputStream(f)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, o);
        }
        Intent intent = new Intent(ctx, ProEditAdjustActivity.class).putExtra(ProEditAdjustActivity.imageUriExtraKey, Uri.fromFile(f).toString());
        ActivityController<ProEditAdjustActivity> ctl = Robolectric.buildActivity(ProEditAdjustActivity.class, intent).setup();
        ProEditAdjustActivity a = ctl.get();
        pump(3000);
        shot(a, "1-loaded");
        ViewGroup list = (ViewGroup) ((ViewGroup) a.findViewById(R.id.filter_list_view)).getChildAt(0);
        System.out.println("items " + list.getChildCount());
        list.getChildAt(3).performClick();
        pump(3000);
        shot(a, "2-filter3");
        a.findViewById(R.id.btn_adjust).performClick();
        a.findViewById(R.id.btn_saturation).performClick();
        ((android.widget.SeekBar) a.findViewById(R.id.adjust_seekbar)).setProgress(0);
        pump(800);
        shot(a, "3-sat0");
        a.findViewById(R.id.btn_complet).performClick();
        pump(800);
        a.findViewById(R.id.btn_rotate_right).performClick();
        pump(300);
        shot(a, "4-rotated");
        a.findViewById(R.id.btn_save).performClick();
        pump(2500);
        shot(a, "5-saved");
    }
}
