package com.valvirex.sdk.module.content;

import com.google.gson.JsonElement;

/**
 * The JSON of a content zip's metadata.txt: {"type": "frames", "content": {...}}. Only the type "frames" is
 * supported; its content is a ContentFrameMetadata.
 */
public class ContentEnvelope {

    private String type;

    private JsonElement content;

    public String getType() {
        return type;
    }

    /** The content as JSON text, or null when there is none. */
    public String getContent() {
        return content == null || content.isJsonNull() ? null : content.toString();
    }
}
