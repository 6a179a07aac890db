/*
 * Shows an exhibition's title and HTML description, taken from a SliderMo passed in the intent,
 * rendered in a WebView. init runs findView, then initData, which reads the extra, sets up the
 * WebView and loads the content. setListener then wires the back button, which only finishes the
 * activity.
 */
package com.renlavan.sdll.mylib.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.SliderMo;

/**
 * 展览详情
 */
public class ExhibitionActivity extends MyActivity {
    private ImageView btnBack;
    private TextView textTitle;
	private SliderMo sliderMo;
    private WebView textContent;
	
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(getContainerView());
        findView();
        initData();
        setListener();
    }

    @Override
    protected int getContainerView() {
        return R.layout.activity_exhibition;
    }

    /**
     * 查找布局控件
     */
    private void findView() {
        btnBack = (ImageView) findViewById(R.id.btn_menu_left);
        textTitle = (TextView) findViewById(R.id.text_title);
        textContent=(WebView) findViewById(R.id.text_content);
    }

    /**
     * 初始化数据
     */
    private void initData() {
    	getActionBar().hide();
    	if(getIntent().hasExtra("SliderMo")){
    		sliderMo=(SliderMo) getIntent().getSerializableExtra("SliderMo");
    	}
    	
    	// Fits the page to the view width with zoom turned off, enables JavaScript and DOM
    	// storage, and uses UTF-8 as the default encoding.
    	textContent.getSettings().setDomStorageEnabled(true);
    	textContent.requestFocus();
		textContent.getSettings().setUseWideViewPort(true);
        textContent.getSettings().setLoadWithOverviewMode(true);
        textContent.getSettings().setSupportZoom(false); 
        textContent.getSettings().setBuiltInZoomControls(false);
        // 启用JavaScript
        textContent.getSettings().setJavaScriptEnabled(true);
        textContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        textContent.getSettings().setDefaultTextEncodingName("utf-8");
        textContent.getSettings().setAppCacheEnabled(true);
        textContent.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        
        // Picks the default zoom from screen density: low maps to CLOSE, medium to MEDIUM, high to
        // FAR, and any other density, such as xhdpi, keeps the MEDIUM set just above.
        int screenDensity= getResources().getDisplayMetrics().densityDpi ;
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        switch (screenDensity){
        case DisplayMetrics.DENSITY_LOW: 
            zoomDensity = WebSettings.ZoomDensity.CLOSE;
            break;
        case DisplayMetrics.DENSITY_MEDIUM: 
            zoomDensity = WebSettings.ZoomDensity.MEDIUM;
            break;
        case DisplayMetrics.DENSITY_HIGH:
            zoomDensity = WebSettings.ZoomDensity.FAR;
            break;
        } 
       textContent.getSettings().setDefaultZoom(zoomDensity);
        
       textContent.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
       
    	// Title and body both come from sliderMo, read from the "SliderMo" extra at the start of
    	// this method.
    	textTitle.setText(sliderMo.getTitle());
    	
    	// The description is loaded as an inline HTML string rather than from a URL, and with a
    	// null base URL any relative links in it have nothing to resolve against.
    	textContent.loadDataWithBaseURL(null, sliderMo.getDescription(), "text/html", "UTF-8", null);
    }

    /**
     * 设置监听
     */
    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
}
