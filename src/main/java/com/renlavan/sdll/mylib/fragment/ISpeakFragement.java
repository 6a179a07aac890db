/*
 * Runs one platform speech recognition per tap on the speaker and posts the best match on the
 * default EventBus. startListening creates the SpeechRecognizer once, makes this fragment its
 * listener and starts it with a free-form zh-CN request. onResults and onError both end in
 * onResult, which either asks the user to speak again or posts an update-text event followed by a
 * search event. The other listener callbacks are empty, and onDestroy releases the recognizer.
 */
package com.renlavan.sdll.mylib.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;

/**
 * 语音搜索: tapping the speaker listens and hands the recognised words to NormalSearchFragment
 * (ISpeakUpdateTextEvent fills its search box, ISpeakSearchEvent runs the search). The words
 * come from the platform's SpeechRecognizer.
 */
public class ISpeakFragement extends SuperFrament implements RecognitionListener {

	private View rootView;
	private LinearLayout layoutSpeak;
	private ImageView imageSpeak;
	private TextView textSpeakState;
	/**
	 * Created on the first tap, reused by later taps and destroyed in onDestroy.
	 */
	private SpeechRecognizer recognizer;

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
		// Both the layout and the icon start listening.
		case R.id.image_speak:
			startListening();
			break;
		default:
			break;
		}
	}

	private void startListening() {
		// The status changes before the recognizer starts, so the user sees it at once.
		textSpeakState.setText("正在识别…");
		// Created lazily so that a page never tapped holds no recognizer.
		if (recognizer == null) {
			recognizer = SpeechRecognizer.createSpeechRecognizer(getActivity());
			recognizer.setRecognitionListener(this);
		}
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		// Free-form model with Chinese as the spoken language.
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
		recognizer.startListening(intent);
	}

	@Override
	public void onResults(Bundle results) {
		ArrayList<String> words = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		// The first entry is the best match; a null or empty result becomes "" and leads to the
		// retry prompt.
		onResult(words == null || words.isEmpty() ? "" : words.get(0));
	}

	@Override
	public void onError(int error) {
		// Every error code is treated like an empty result, so the user is simply asked to speak
		// again.
		onResult("");
	}

	@Override
	public void onReadyForSpeech(Bundle params) {
	}

	@Override
	public void onBeginningOfSpeech() {
	}

	@Override
	public void onRmsChanged(float rmsdB) {
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
	}

	@Override
	public void onEndOfSpeech() {
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
	}

	private void onResult(String text) {
		// Blank text posts nothing, so no empty search is run.
		if (StringUtils.isBlank(text)) {
			textSpeakState.setText("没有听清，请再说一次");
			return;
		}
		textSpeakState.setText(text);
		// Hides the keyboard before the search results take the screen.
		KeyBoardUtils.hideKeyboard(getActivity());
		// The text event is posted before the search event so the box is filled before the search
		// is asked for.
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nothing to release if the speaker was never tapped.
		if (recognizer != null) {
			recognizer.destroy();
		}
	}
}
