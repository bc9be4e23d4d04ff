/*
 * Decodes an image stream and wraps it in a NinePatchDrawable. For a compiled image it reads the
 * padding from the chunk the decoder returns; for a raw one it scans the one-pixel border, builds
 * a chunk with the same header layout, and crops the border off. The drawable is tagged with the
 * source density and scaled to the target density.
 */
package com.ss.android.article.base.app.UIConfig.NinePatchChunk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a stretchable drawable from a nine-patch image downloaded as a plain file: either one
 * already compiled (it carries its chunk) or a raw one whose one-pixel black border marks the
 * stretchable parts (top, left) and the content padding (bottom, right).
 */
public class NinePatchChunk {
    private static final int NO_COLOR = 0x00000001;

    /**
     * Null when the stream is not an image.
     */
    public static NinePatchDrawable create9PatchDrawable(Context context, InputStream in, int srcDensity,
                                                         int targetDensity, String srcName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDensity = srcDensity;
        // Decoding at the source density with scaling off keeps border pixels exactly one pixel
        // wide; scaling happens later through setTargetDensity.
        options.inTargetDensity = srcDensity;
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        if (bitmap == null) {
            return null;
        }
        byte[] chunk = bitmap.getNinePatchChunk();
        Rect padding = new Rect();
        if (chunk == null) {
            // A border on each side plus at least one content pixel needs 3 pixels; smaller raw
            // images give null.
            if (bitmap.getWidth() < 3 || bitmap.getHeight() < 3) {
                return null;
            }
            chunk = chunkFromBorder(bitmap, padding);
            // Chunk and padding use content coordinates, so the one-pixel border is cropped off to
            // match them.
            Bitmap content = Bitmap.createBitmap(bitmap, 1, 1, bitmap.getWidth() - 2, bitmap.getHeight() - 2);
            bitmap.recycle();
            bitmap = content;
        } else {
            ByteBuffer buffer = ByteBuffer.wrap(chunk).order(ByteOrder.nativeOrder());
            // The header offsets match chunkFromBorder: bytes 12, 16, 20 and 24 hold left, right,
            // top and bottom, and Rect.set takes left, top, right, bottom.
            padding.set(buffer.getInt(12), buffer.getInt(20), buffer.getInt(16), buffer.getInt(24));
        }
        bitmap.setDensity(srcDensity);
        NinePatchDrawable drawable = new NinePatchDrawable(context.getResources(), bitmap, chunk, padding, srcName);
        drawable.setTargetDensity(targetDensity);
        return drawable;
    }

    private static boolean isMarked(int pixel) {
        return Color.alpha(pixel) == 255 && Color.red(pixel) == 0 && Color.green(pixel) == 0
                && Color.blue(pixel) == 0;
    }

    /**
     * Start and end (exclusive) of each marked run along a border line, in content coordinates.
     */
    private static List<Integer> runs(Bitmap bitmap, boolean horizontal, int line) {
        List<Integer> divs = new ArrayList<>();
        int length = horizontal ? bitmap.getWidth() : bitmap.getHeight();
        boolean inRun = false;
        // Corner pixels at both ends are skipped. For width 10 with marks at x 3 to 5, the run
        // starts at i=3 (adds 2) and ends at i=6 (adds 5), giving [2, 5].
        for (int i = 1; i < length - 1; i++) {
            int pixel = horizontal ? bitmap.getPixel(i, line) : bitmap.getPixel(line, i);
            boolean marked = isMarked(pixel);
            if (marked != inRun) {
                divs.add(i - 1);
                inRun = marked;
            }
        }
        if (inRun) {
            // A run reaching the last content pixel is closed at the content length, such as 8 for
            // width 10.
            divs.add(length - 2);
        }
        return divs;
    }

    private static byte[] chunkFromBorder(Bitmap bitmap, Rect padding) {
        int width = bitmap.getWidth() - 2;
        int height = bitmap.getHeight() - 2;
        // Top row and left column give the stretch divs; bottom row and right column give the
        // padding.
        List<Integer> xDivs = runs(bitmap, true, 0);
        List<Integer> yDivs = runs(bitmap, false, 0);
        List<Integer> xPad = runs(bitmap, true, bitmap.getHeight() - 1);
        List<Integer> yPad = runs(bitmap, false, bitmap.getWidth() - 1);
        // Only the first padding run counts. With content width 8 and bottom run [2, 5], left is 2
        // and right is 8 - 5 = 3; with no marks the padding is 0.
        padding.set(xPad.size() >= 2 ? xPad.get(0) : 0, yPad.size() >= 2 ? yPad.get(0) : 0,
                xPad.size() >= 2 ? width - xPad.get(1) : 0, yPad.size() >= 2 ? height - yPad.get(1) : 0);

        // One color per patch: two x divs and two y divs make 3 × 3 = 9, and the buffer is 32 + 4
        // × (2 + 2 + 9) = 84 bytes.
        int numColors = (xDivs.size() + 1) * (yDivs.size() + 1);
        ByteBuffer buffer = ByteBuffer.allocate(32 + 4 * (xDivs.size() + yDivs.size() + numColors))
                .order(ByteOrder.nativeOrder());
        // Four header bytes, then seven ints (two zero offsets, four padding values, one zero
        // offset) make the 32-byte header.
        buffer.put((byte) 1);
        buffer.put((byte) xDivs.size());
        buffer.put((byte) yDivs.size());
        buffer.put((byte) numColors);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(padding.left);
        buffer.putInt(padding.right);
        buffer.putInt(padding.top);
        buffer.putInt(padding.bottom);
        buffer.putInt(0);
        for (int div : xDivs) {
            buffer.putInt(div);
        }
        for (int div : yDivs) {
            buffer.putInt(div);
        }
        for (int i = 0; i < numColors; i++) {
            buffer.putInt(NO_COLOR);
        }
        return buffer.array();
    }
}
