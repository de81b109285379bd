package jp.co.cyberagent.android.gpuimage.grafika.filter.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.LiquifyEffect;

// Stand-in for the camera engine's beauty filter factory: a pass-through filter per type, and image loading.
public class GPUImageBeautyFilterFactory {

    public enum BEAUTYCAM_FILTER_TYPE {
        BEAUTYCAM_FILTER_MF1, BEAUTYCAM_FILTER_LUT_LIANGBAI, BEAUTYCAM_FILTER_LUT_MENGLONG, BEAUTYCAM_FILTER_LUT_TIANMI,
        BEAUTYCAM_FILTER_LUT_ABAO, BEAUTYCAM_FILTER_LUT_ABAO_LIBRA, BEAUTYCAM_FILTER_LUT_XIARI, BEAUTYCAM_FILTER_LUT_QINGXIN,
        BEAUTYCAM_FILTER_LUT_QINGSHUANG, BEAUTYCAM_FILTER_LUT_LIANGLI, BEAUTYCAM_FILTER_LUT_XIAOQINGXIN,
        BEAUTYCAM_FILTER_LUT_LUANFENG, BEAUTYCAM_FILTER_LUT_JINGMI, BEAUTYCAM_FILTER_LUT_HEIBAI
    }

    public static LiquifyEffect a(Context context, BEAUTYCAM_FILTER_TYPE type) {
        return type == null ? null : new LiquifyEffect();
    }

    // Loads an image from the assets, or else from the file system; null when there is none.
    public static Bitmap a(Context context, String path) {
        if (path == null) {
            return null;
        }
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            try (InputStream in = new FileInputStream(path)) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e2) {
                return null;
            }
        }
    }
}
