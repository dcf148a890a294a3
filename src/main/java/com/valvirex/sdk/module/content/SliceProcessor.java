package com.valvirex.sdk.module.content;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Keeps the picture as a grid of Bitmaps ([row][col]) across frames: load takes a frame's slices, decode turns them
 * into Bitmaps over the cells they cover. A frame that changes the grid's size must bring every cell.
 */
public class SliceProcessor {

    private Bitmap[][] bitmaps;

    private Bitmap[][] target;

    private byte[][][] pending;

    /** False when a slice lies outside the grid, or a cell would have neither a new slice nor an earlier Bitmap. */
    public boolean load(ContentFrame frame) {
        ContentFrameMetadata meta = frame.getMetadata().metadata;
        if (meta.rows < 1 || meta.cols < 1) {
            return false;
        }
        Bitmap[][] grid = bitmaps != null && bitmaps.length == meta.rows && bitmaps[0].length == meta.cols
                ? bitmaps : new Bitmap[meta.rows][meta.cols];
        byte[][][] slices = new byte[meta.rows][meta.cols][];
        for (ContentFrameMetadata.Slice slice : meta.slices) {
            if (slice.row < 0 || slice.row >= meta.rows || slice.col < 0 || slice.col >= meta.cols) {
                return false;
            }
            slices[slice.row][slice.col] = frame.getImages().get(slice.name);
        }
        for (int row = 0; row < meta.rows; row++) {
            for (int col = 0; col < meta.cols; col++) {
                if (slices[row][col] == null && grid[row][col] == null) {
                    return false;
                }
            }
        }
        target = grid;
        pending = slices;
        return true;
    }

    /** Decodes the loaded slices; a slice that is no picture drops the grid, so only a full frame rebuilds it. */
    public boolean decode() {
        if (pending == null) {
            return false;
        }
        for (int row = 0; row < pending.length; row++) {
            for (int col = 0; col < pending[row].length; col++) {
                byte[] jpg = pending[row][col];
                if (jpg != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
                    if (bitmap == null) {
                        bitmaps = null;
                        pending = null;
                        return false;
                    }
                    target[row][col] = bitmap;
                }
            }
        }
        bitmaps = target;
        pending = null;
        return true;
    }

    public Bitmap[][] getBitmaps() {
        return bitmaps;
    }
}
