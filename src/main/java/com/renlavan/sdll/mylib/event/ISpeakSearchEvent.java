package com.renlavan.sdll.mylib.event;

/**
 * 语音搜索回调
 *	
 */
public class ISpeakSearchEvent  {

}
