package com.valvirex.sdk.module.content;

import java.util.Map;

/**
 * One downloaded frame: its metadata and the JPEG slices of the zip, keyed by entry name.
 */
public class ContentFrame {

    private Map<String, byte[]> images;

    private FrameMetadataWrapper metadata;

    public Map<String, byte[]> getImages() {
        return images;
    }

    public void setImages(Map<String, byte[]> images) {
        this.images = images;
    }

    public FrameMetadataWrapper getMetadata() {
        return metadata;
    }

    public void setMetadata(FrameMetadataWrapper metadata) {
        this.metadata = metadata;
    }

    /** True when there is metadata with a slice list and every listed slice came in the zip. */
    public boolean isValid() {
        if (metadata == null || metadata.metadata.slices == null || images == null) {
            return false;
        }
        for (ContentFrameMetadata.Slice slice : metadata.metadata.slices) {
            if (slice.name == null || !images.containsKey(slice.name)) {
                return false;
            }
        }
        return true;
    }
}
