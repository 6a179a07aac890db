/*
 * Shows the detail of a Comment passed in the intent: its title, reader name, date and HTML body.
 * It also loads the comment's external URL into webView. When the page reports 100% progress,
 * DouBanChromeClient injects JavaScript that sends the page's HTML back through
 * InJavaScriptLocalObj.showSource. showComment then extracts text from that HTML using a chain of
 * regex rules taken from AppUtility's metadata config. A non-blank result replaces the HTML first
 * shown in textContent, a posted UI-thread update that also stores it in the content field.
 */
package com.renlavan.sdll.mylib.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.DateUtils;
import com.renlavan.mylib.util.LogUtil;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.Comment;
import com.renlavan.sdll.mylib.push.StringUtils;

import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class DoubanCommentDetailActivity extends MyActivity {
	public ImageView btnBack;
	private ProgressBar progressBar;

	private WebView webView,textContent;
	private Comment doubanComment;
	private TextView textTitle,textSummary,textReader,textTime;
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		getActionBar().hide();
		// initView reads doubanComment without a null check, so the launching intent must carry
		// this extra.
		if(getIntent().hasExtra("doubanComment")){
			doubanComment =(Comment)getIntent().getSerializableExtra("doubanComment");
		}
		initView();
	}
	@Override
	protected int getContainerView() {
		return R.layout.activity_douban_comment_detail;
	}
	@SuppressLint("JavascriptInterface")
	private void initView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		webView = (WebView) findViewById(R.id.url_webview);
	    textTitle=(TextView)findViewById(R.id.text_title);
	    textReader=(TextView)findViewById(R.id.text_reader);
	    textTime=(TextView)findViewById(R.id.text_time);
	    textSummary=(TextView)findViewById(R.id.text_summary);
	    textContent=(WebView)findViewById(R.id.text_content);
       
		textTitle.setText("评论详情");
		WebSettings webSettings = webView.getSettings();
	    // JavaScript must be enabled for the script injected at full progress to reach the
	    // local_obj bridge.
	    webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		
		webSettings.setSupportZoom(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
	    webSettings.supportMultipleWindows();
	    
	    webSettings.setAllowFileAccess(false);
	    webSettings.setNeedInitialFocus(true);
	    //允许javascript自动打开窗口
	    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	    webSettings.setLoadsImagesAutomatically(true);
	    //禁止访问文件
	    webSettings.setAllowFileAccess( false );
	    //启动应用缓存
	    webSettings.setAppCacheEnabled(true);
	    
	    InJavaScriptLocalObj obj = new InJavaScriptLocalObj();
	    // The name "local_obj" must match the name used in the script string in
	    // DouBanChromeClient.
	    webView.addJavascriptInterface(obj, "local_obj");
		webView.setWebChromeClient(new DouBanChromeClient());
		webView.setWebViewClient(new DouBanWebViewClient());
		webView.loadUrl(doubanComment.getDoubanUrl());
		// textContent starts with the comment's own HTML, loaded with no base URL. It is
		// overwritten only if showComment later returns non-blank text.
		textContent.loadDataWithBaseURL(null,doubanComment.getComments(),"text/html", "UTF-8", null);
		textSummary.setText(doubanComment.getDoubanTitle());
		textReader.setText(doubanComment.getUserDisplayName());
		// The comment time is reformatted from a full timestamp to the date only, for example
		// "2000-01-02 03:04:05" becomes "2000-01-02".
		textTime.setText(DateUtils.changDateFormat(doubanComment.getCommentTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
		
		// setSavePassword(false) is called only on API level 18 and below.
		if (Build.VERSION.SDK_INT <= 18) {//移除漏洞
			webSettings.setSavePassword(false);
		}
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	private String content;
	
   
	@Override
	public void onDestroy(){
		super.onDestroy();
	
	}
	
	
	/**
	 * 替换字符串
	 */
	public static String getStringNoBlank(String str) {
		if(str!=null && !"".equals(str)) {
			Pattern p = Pattern.compile("\\s+|\t|\r|\n");
			Matcher m = p.matcher(str);
			String strNoBlank = m.replaceAll(" ");
			return strNoBlank;
		}else {
			return str;
		}
	}
	/**
	 * Only content longer than 39 characters is processed; anything shorter, or a missing or empty
	 * rule map, yields "". The starting rule is the first entry whose "pramiry" is 1, in the map's
	 * iteration order. A "match" action keeps group 1 of the last find, so exp "a(\\d+)" on "a1
	 * a2" gives "2". The pattern therefore needs at least one group, because group(1) throws
	 * otherwise. A "replace" action deletes every match.
	 */
	private String showComment(String content){
		String ss="";
		if(!StringUtils.isBlank(content)&&content.length()>39){
			String matchContent=getStringNoBlank(content);
			Map<String,JSONObject> map=AppUtility.getMetadataConfig().getRegEx();
			if(map!=null&&map.size()>0){
				JSONObject jo=null;
				Set<Map.Entry<String, JSONObject>> set=map.entrySet();
				for (Map.Entry<String, JSONObject> entry : set) {  
					JSONObject temp=entry.getValue();
					if(temp.optInt("pramiry",0)==1){
						jo=temp;
						LogUtil.e("showComment",jo.toString());
						break;
					}
				}
				if(jo!=null){
					boolean isSuccess=false;
					String exp=jo.optString("exp");
					LogUtil.e("showComment", "groupCount:"+exp);
					if(!StringUtils.isBlank(exp)){
						switch (jo.optString("action")) {
						case "match":
							LogUtil.e("showComment", "groupCount:"+exp);
							Pattern p = Pattern.compile(exp); 
					        Matcher m = p.matcher(matchContent);
					        LogUtil.e("showComment", "groupCount:"+m.groupCount());
					        LogUtil.e("showComment", "groupCount:"+m.toString());
							while (m.find()) {
								isSuccess=true;
								ss = m.group(1);
								LogUtil.e("showComment","match:"+ss);
							} 
							break;
						case "replace":
							 isSuccess=true;
							 ss=matchContent.replaceAll(exp, "");
							break;
						}
					}
					// Follows the rule chain: after success it takes the rule keyed by
					// flow.success, otherwise the one keyed by flow.failed. The loop ends when
					// there is no flow, when the chosen key is blank, or when the key is not in
					// the map.
					while(jo!=null&&jo.optJSONObject("flow")!=null&&((isSuccess&&!StringUtils.isBlank(jo.optJSONObject("flow").optString("success")))||(!isSuccess&&!StringUtils.isBlank(jo.optJSONObject("flow").optString("failed"))))){
						// contentFlag comes from the previous rule's flow and picks the next
						// input. 0 keeps the current text, -1 restarts from the raw HTML (without
						// whitespace collapsing), and 1 or any other value chains on the last
						// result ss.
						int contentFlag=jo.optJSONObject("flow").optInt("content",0);
						if(isSuccess){
							jo=map.get(jo.optJSONObject("flow").optString("success"));
						}else{
							jo=map.get(jo.optJSONObject("flow").optString("failed"));
						}
						if(jo!=null){
							// Resetting the flag makes each rule decide the next branch on its
							// own. A rule with a blank exp or an unknown action leaves it false,
							// so the failed branch is taken next.
							isSuccess=false;
							exp=jo.optString("exp");
							LogUtil.e("showComment", "groupCount1:"+exp);
							if(!StringUtils.isBlank(exp)){
								switch (contentFlag) {
								case 0:
									break;
								case 1:
									matchContent=ss;
									break;
								case -1:
									matchContent=content;
									break;
								default:
									matchContent=ss;
									break;
								}
								switch (jo.optString("action")) {
								case "match":
									Pattern p = Pattern.compile(exp); 
							        Matcher m = p.matcher(matchContent);
							        LogUtil.e("showComment", "groupCount1:"+m.groupCount());
							        LogUtil.e("showComment", "groupCount1:"+m.toString());
									while (m.find()) {
										isSuccess=true;
										ss = m.group(1);
									} 
									break;
								case "replace":
									 isSuccess=true;
									 ss=matchContent.replaceAll(exp, "");
									break;
								}
								System.out.println(ss);
							}
						}
					}
				}
			}
		}
		LogUtil.e("contet0",ss);
		return ss;
	}
	/** 
	 * 与js交互时用到的方法，在js里直接调用的 
	 */  
	final class InJavaScriptLocalObj {
		/**
		 * Bridge methods run on a WebView background thread rather than the UI thread, so the load
		 * into textContent is posted to that view.
		 */
		@JavascriptInterface
		public void showSource(String html) {
			
			final String shown=showComment(html);
			content=shown;
			Log.d("HTML", content);
	        if(!StringUtils.isBlank(content)){
	        	textContent.post(new Runnable() {
	    			@Override
	    			public void run() {
			        	
	    	        	textContent.loadDataWithBaseURL(null,shown,"text/html", "UTF-8", null);
	    			}
	    			
	    		});
	        }
		}
		
	}
	final class DouBanChromeClient extends WebChromeClient {
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At full progress the bar is hidden and the page's html innerHTML is passed to
			// local_obj.showSource; below that, the bar is shown again if hidden and updated.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
				view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");  
			}else {
				if (progressBar.getVisibility() == View.GONE)
					progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	final class DouBanWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false makes the WebView load every navigated URL itself instead of passing
			// it to another app.
			return false;
		}
	}

}
