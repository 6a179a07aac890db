package com.renlavan.sdll.mylib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlavan.mylib.util.KeyBoardUtils;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.event.ISpeakSearchEvent;
import com.renlavan.sdll.mylib.event.ISpeakUpdateTextEvent;
import com.renlavan.sdll.mylib.push.StringUtils;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

/**
 * 语音搜索: tapping the speaker listens and hands the recognised words to NormalSearchFragment
 * (ISpeakUpdateTextEvent fills its search box, ISpeakSearchEvent runs the search). Speech
 * recognition is a device service; this stand-in takes the words typed into the box on this
 * page, or else the system property "stub.speech.text".
 */
public class ISpeakFragement extends SuperFrament {

	/** System property read when nothing was typed, e.g. by tests. */
	public static final String PROPERTY_SPEECH_TEXT = "stub.speech.text";

	private View rootView;
	private LinearLayout layoutSpeak;
	private ImageView imageSpeak;
	private TextView textSpeakState;
	private EditText editSpeech;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_ispeak, container, false);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findView();
		initData();
		setListener();
	}

	@Override
	public void findView() {
		layoutSpeak = (LinearLayout) rootView.findViewById(R.id.layout_speak);
		imageSpeak = (ImageView) rootView.findViewById(R.id.image_speak);
		textSpeakState = (TextView) rootView.findViewById(R.id.text_speak_state);
		editSpeech = (EditText) rootView.findViewById(R.id.edit_search_book);
	}

	@Override
	public void initData() {
		textSpeakState.setText("点击话筒开始说话");
	}

	@Override
	public void setListener() {
		layoutSpeak.setOnClickListener(this);
		imageSpeak.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_speak:
		case R.id.image_speak:
			startListening();
			break;
		default:
			break;
		}
	}

	private void startListening() {
		textSpeakState.setText("正在识别…");
		onResult(recognise());
	}

	/** The words heard: the typed text, else the system property, else "". */
	private String recognise() {
		String text = editSpeech.getText().toString().trim();
		if (StringUtils.isBlank(text)) {
			text = System.getProperty(PROPERTY_SPEECH_TEXT, "").trim();
		}
		return text;
	}

	private void onResult(String text) {
		if (StringUtils.isBlank(text)) {
			textSpeakState.setText("没有听清，请再说一次");
			return;
		}
		textSpeakState.setText(text);
		KeyBoardUtils.hideKeyboard(getActivity());
		EventBus.getDefault().post(new ISpeakUpdateTextEvent(text));
		EventBus.getDefault().post(new ISpeakSearchEvent());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ISpeakFragement");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ISpeakFragement");
	}
}
