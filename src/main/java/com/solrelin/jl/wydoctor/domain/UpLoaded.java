/*
 * data holds four path strings: a full and a plain path for the file, and the same two for its
 * small version.
 */
package com.solrelin.jl.wydoctor.domain;

public class UpLoaded {
    private static final String TAG = UpLoaded.class.getSimpleName();

    public String message;
    public boolean success;
    public String code;
    public DataBean data;

    public class DataBean {
        public String fullFilePath;
        public String filePath;
        public String fullFileSmallPath;
        public String fileSmallPath;

    }


}
