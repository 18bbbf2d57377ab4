/*
 * Static state shared by the photo screens, plus one decoder. ImageGridActivity appends picked
 * paths to drr and checks its size against its cap, and PhotoActivity shows an entry of bmp by
 * index. revitionImageSize reads the bounds first, picks a power-of-two sample size and decodes
 * once at that size.
 */
package com.ixvivio.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 报单页共享的图片状态：drr为选中的图片路径，bmp为已解码的图片，max为已解码的数量
 */
public class Bimp {
    /**
     * 解码后图片的最长边不超过此值
     */
    private static final int MAX_SIDE = 1000;

    public static int max = 0;
    public static boolean act_bool = true;
    public static List<Bitmap> bmp = new ArrayList<Bitmap>();
    public static List<String> drr = new ArrayList<String>();

    /**
     * 按2的幂缩小解码，使最长边不超过MAX_SIDE
     *
     * @throws IOException 文件无法读取或解码
     */
    public static Bitmap revitionImageSize(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass fills outWidth and outHeight without pixels; if the file cannot be read
        // both are -1, the loop stops at 1 and the full decode returns null.
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // For 4000x3000, 4000/1 and 4000/2 exceed 1000 but 4000/4 = 1000 does not, so the sample
        // size is 4 and the bitmap is about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + path);
        }
        return bitmap;
    }
}
