package com.solrelin.jl.wydoctor.base;

/**
 * A reply whose "data" is parsed into T.
 */
public class BaseResponse<T> extends BaseEntity {
    public T data;

    public boolean isSuccess() {
        return success;
    }
}
