package com.brinedor.starcamera.camera;

import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import com.brinedor.palette.nara.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import java.io.*;
import java.time.Duration;
import java.util.ArrayList;
import unnamed.ImageFileSaver;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchTemplateTry {
    static void pump(int n) throws Exception { for (int i = 0; i < n; i++) { Thread.sleep(20); ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS); } }
    static void shot(android.app.Activity a, String name) throws Exception {
        View d = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/template-" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    @Test public void album() throws Exception {
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(photo);
        for (int x = 0; x < 300; x++) { Paint p = new Paint(); p.setColor(Color.rgb(x * 255 / 300, 120, 255 - x * 255 / 300)); c.drawLine(x, 0, x, 200, p); }
        Paint p = new Paint(); p.setColor(Color.YELLOW); c.drawCircle(150, 100, 50, p);
        File f = File.createTempFile("photo", ".png");
        try (FileOutputStream o = new FileOutputStream(f)) { photo.compress(Bitmap.CompressFormat.PNG, 100, o); }
        Intent i = new Intent(); i.putExtra("PHOTO_FROM_ALBUM", true);
        ArrayList<String> uris = new ArrayList<>(); uris.add(Uri.fromFile(f).toString());
        i.putStringArrayListExtra("URIS_FROM_ALBUM", uris);
        i.putExtra("FILTERINFO_ID", 10102);
        ActivityController<PhotoAddFilterActivity> ctl = Robolectric.buildActivity(PhotoAddFilterActivity.class, i).setup();
        PhotoAddFilterActivity a = ctl.get();
        pump(60); shot(a, "0-filtered"); pump(3);
        shot(a, "1-loaded");
        a.findViewById(R.id.btn_filter).performClick();
        pump(30);
        shot(a, "2-panel");
        ((SeekBar) a.findViewById(R.id.filter_seekbar)).setProgress(50);
        pump(5);
        shot(a, "3-half");
        a.findViewById(R.id.btn_save).performClick();
        pump(30);
        System.out.println("STORE " + ImageFileSaver.getStorePath() + " " + java.util.Arrays.toString(new File(ImageFileSaver.getStorePath()).list()));
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        File saved = new File(ImageFileSaver.getStorePath()).listFiles()[0];
        java.nio.file.Files.copy(saved.toPath(), new File("/tmp/template-saved.jpg").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        ((SeekBar) a.findViewById(R.id.sk_soften)).setProgress(30);
        shot(a, "4-soft");
        View t = a.findViewById(R.id.view_touch);
        long now = android.os.SystemClock.uptimeMillis();
        t.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, 0, 160, 150, 0));
        pump(5);
        shot(a, "5-pressed");
        t.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 300, 1, 160, 150, 0));
        pump(5);
        shot(a, "6-released");
        now = android.os.SystemClock.uptimeMillis();
        t.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, 0, 250, 150, 0));
        t.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 10, 2, 200, 152, 0));
        t.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 20, 2, 120, 154, 0));
        t.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 30, 1, 60, 155, 0));
        pump(40);
        shot(a, "7-flung");
    }
    @Test public void camera() throws Exception {
        Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(40, 160, 220));
        new Canvas(photo).drawCircle(150, 200, 80, new Paint());
        unnamed.SelectedPhotoManager.getInstance().getSelectedBitmaps().add(photo);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Intent i = new Intent(); i.putExtra("TEMPLATE_ID", 0);
        Robolectric.buildActivity(PhotoAddFilterActivity.class, i).setup().get();
        pump(10);
        Thread.sleep(1500);
        new File(ImageFileSaver.getStorePath()).delete();
        System.out.println("CAMSTORE0 " + java.util.Arrays.toString(new File(ImageFileSaver.getStorePath()).list()));
        PhotoAddFilterActivity a = Robolectric.buildActivity(PhotoAddFilterActivity.class, i).setup().get();
        pump(10);
        Thread.sleep(1500);
        pump(10);
        shot(a, "8-camera");
        System.out.println("BEAUTY " + a.findViewById(R.id.iv_beautyview).getWidth());
        java.lang.reflect.Method m = PhotoAddFilterActivity.class.getDeclaredMethod("captureEditedBitmap"); m.setAccessible(true);
        System.out.println("CAMSTORE1 " + java.util.Arrays.toString(new File(ImageFileSaver.getStorePath()).listFiles()));
        java.nio.file.Files.copy(new File(ImageFileSaver.getStorePath()).listFiles()[0].toPath(), new File("/tmp/template-autosaved.jpg").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        System.out.println("CAMSTORE " + java.util.Arrays.toString(new File(ImageFileSaver.getStorePath()).list()));
    }
}
