/*
 * Adds library and loan-count keys to every key inherited from GlobalBibliosColumn.
 */
package com.renlavan.sdll.mylib.base;

public interface FindBookColumn extends GlobalBibliosColumn {
	public static final String LIBID = "libid";
	public static final String LIBNAME = "libname";
	public static final String LOANCOUNT = "loancount";
	public static final String CREATETIME = "createtime";
}
