package com.valvirex.sdk.module.content;

import java.util.List;

/**
 * A frame's description: its sequence number and a rows x cols grid of JPEG slices, each named by its zip entry.
 * A full frame (asked for with origin_seq=-1) lists every cell; a later one may list only the cells that changed.
 * Example: {"originSeq": 7, "rows": 1, "cols": 2, "slices": [{"name": "0_0.jpg", "row": 0, "col": 0}, ...]}.
 */
public class ContentFrameMetadata {

    long originSeq;

    int rows;

    int cols;

    List<Slice> slices;

    static class Slice {
        String name;
        int row;
        int col;
    }

    @Override
    public String toString() {
        return "seq " + originSeq + ", " + rows + "x" + cols + ", " + (slices == null ? 0 : slices.size()) + " slices";
    }
}
