package com.valvirex.sdk.module.content;

/**
 * A parsed frame's metadata, as ContentFrame and SliceProcessor read it.
 */
public class FrameMetadataWrapper {

    final ContentFrameMetadata metadata;

    public FrameMetadataWrapper(ContentFrameMetadata metadata) {
        this.metadata = metadata;
    }

    public long getOriginSeq() {
        return metadata.originSeq;
    }
}
