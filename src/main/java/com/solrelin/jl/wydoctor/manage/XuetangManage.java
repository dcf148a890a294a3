/*
 * Declares an empty public class with no fields or methods.
 */
package com.solrelin.jl.wydoctor.manage;

public class XuetangManage {
}
