package com.renlavan.sdll.mylib.event;

/**
 * 语音识别文字更新事件: carries the text recognised so far, for the search box.
 */
public class ISpeakUpdateTextEvent {

	private String text;

	public ISpeakUpdateTextEvent(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
