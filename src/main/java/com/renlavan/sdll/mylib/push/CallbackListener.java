package com.renlavan.sdll.mylib.push;

/**
 * Told the outcome of a push request: the object concerned, its kind and its position.
 */
public interface CallbackListener {

	boolean callback(Object obj, String type, int postion);
}
