/*
 * Holds image cache limits: 50 MiB on disk, and a quarter of the maximum heap in memory.
 */
package com.solrelin.jl.wydoctor.Glide;

public class ConfigConstants {

    public static final int MAX_CACHE_DISK_SIZE = 50 * 1024 * 1024;
    public static final int MAX_HEAP_SIZE = (int) Runtime.getRuntime().maxMemory();
    public static final int MAX_CACHE_MEMORY_SIZE = MAX_HEAP_SIZE / 4; //分配4分之一堆空间给Glide的图片缓存
}
