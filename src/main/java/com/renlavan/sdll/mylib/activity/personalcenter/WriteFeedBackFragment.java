/*
 * Lets the reader write feedback, leave a contact number and attach one picture from the camera or
 * the gallery, then sends it all through ApiHelper. Tapping the attach text shows a picker layout,
 * and onActivityResult compresses the chosen picture to bytes kept in photoByte until submit.
 * check validates the input, disables the submit button and calls requestFeedback, which
 * Base64-encodes the picture. The button is enabled again only when the matching reply reaches
 * onApiReturn. The host must be a MyActivity for hideKeyboard and a FeedBackActivity for the reply
 * handling.
 */
package com.renlavan.sdll.mylib.activity.personalcenter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavan.mylib.alipay.Base64;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.FileUtils;
import com.renlavan.mylib.util.ImageUtils;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.fragment.SuperFrament;
import com.renlavan.sdll.mylib.push.StringUtils;
import com.renlavan.sdll.mylib.push.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WriteFeedBackFragment extends SuperFrament implements View.OnClickListener {
	private Button btnSubmit;
	private EditText editContent,editPhone;
	private ProgressBar progress;
	private FileUtils fileUtils;
	ApiHelper apihelper=null;
	
	//获取图片
	private LinearLayout takeImageLayout;
	private Button btnPhotograph,btnGallery,btnCancle;
	private View rootView;
	private TextView textPhoto,textPhotoName,textContact;
    private ImageUtils imageUtils;
    private String filePath,pic;
    private byte[] photoByte;
    private ImageView imagePhoto;
    
 	private static final int IMAGE_REQUEST_CODE = 1;
 	private static final int CAMERA_REQUEST_CODE = 2;
 	private static final int RESULT_REQUEST_CODE = 3;
 	private static final int HANDLER_SUCCESS =4;
 	private static final int HANDLER_FAILED =5;
 	private String resultMsg,errorResult;
 	private Uri photoUri; 
	
	/**
	 * 隐藏键盘
	 * 
	 * @param context
	 */
	public static void hideKeyboard(Context context) {
		// The context must be a MyActivity, since it is cast to one; the keyboard is hidden only
		// when some view in its window has focus.
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (((MyActivity)context).getWindow() != null && ((MyActivity)context).getWindow().getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(((MyActivity)context).getWindow().getCurrentFocus()
					.getWindowToken(), 0);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated first because findViewId, initData and setListener all read from
		// rootView.
		rootView = inflater.inflate(R.layout.fragment_write_feed_back, container, false);
		findViewId();
		initData();
		setListener();
		return rootView;
	}
	
	public void findViewId() {
		editPhone = (EditText) rootView.findViewById(R.id.edit_feedback_phone);
		editContent = (EditText)rootView.findViewById(R.id.edit_feedback);
		btnSubmit = (Button)rootView.findViewById(R.id.btn_feedback_submit);
		takeImageLayout=(LinearLayout) rootView.findViewById(R.id.layout_get_photo);
		btnPhotograph=(Button) rootView.findViewById(R.id.btn_take_photo);
		btnGallery=(Button) rootView.findViewById(R.id.btn_gallery);
		btnCancle=(Button) rootView.findViewById(R.id.btn_cancle);
		textPhoto=(TextView) rootView.findViewById(R.id.text_binding_msg);
		textPhotoName=(TextView) rootView.findViewById(R.id.text_pic_name);
		textContact=(TextView) rootView.findViewById(R.id.text_contact_msg);
		progress = (ProgressBar) rootView.findViewById(R.id.progressbar);
	}

	@Override
	public void setListener() {
		btnSubmit.setOnClickListener(this);
		btnPhotograph.setOnClickListener(this);
		btnGallery.setOnClickListener(this);
		btnCancle.setOnClickListener(this);
		textPhoto.setOnClickListener(this);
	}
	@Override
	public void initData() {
		imageUtils=new ImageUtils();
		// progress is looked up in findViewId, which runs before this, so the bar is already set
		// when ApiHelper receives it.
		apihelper=new ApiHelper(this, getActivity(),progress);
		// A signed-in user's mobile number is filled in; without a user the field stays empty and
		// check will require it.
		if(AppUtility.user!=null)
		editPhone.setText(AppUtility.user.getUserMobile());
	    textContact.setText(AppUtility.getMetadataConfig().getContactQQ());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_binding_msg:			
			takeImageLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_feedback_submit:
			String phone = editPhone.getText().toString();
			String content = editContent.getText().toString();
			check(phone,content);
			break;
		case R.id.btn_take_photo:
			hideKeyboard(getActivity());
			try {
				takeImageLayout.setVisibility(View.GONE);
				Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 存储照片文件
				SimpleDateFormat timeStampFormat = new SimpleDateFormat(
						"yyyy_MM_dd_HH_mm_ss");
				String filename = timeStampFormat.format(new Date());
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.TITLE, filename);
				photoUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						values);
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				// Started from the activity, so the result is delivered to the activity's
				// onActivityResult, which has to pass it on for this fragment to see it.
				getActivity().startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
				
			} catch (Exception e) {

			}
			break;
		case R.id.btn_gallery:
			hideKeyboard(getActivity());
			try {
				takeImageLayout.setVisibility(View.GONE);
				Intent intentFromGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				getActivity().startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);

			} catch (Exception e) {
			    
			}
			break;
		case R.id.btn_cancle:
			takeImageLayout.setVisibility(View.GONE);
			break;
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri uri;
		switch (requestCode) {
		//相册
		case IMAGE_REQUEST_CODE:
	           if (resultCode == Activity.RESULT_OK) {
		             if( data!=null&&data.getData()!=null)
			             uri = data.getData();
		             else
			             uri = photoUri ;
		             // The name shown comes from the resolved file path; photoByte replaces any
		             // earlier picture, so at most one is attached.
		             String path=ImageUtils.getAbsoluteImagePath(getActivity(), uri);
		             File file=new File(path);
		             String name=file.getName();
		              
		             photoByte = ImageUtils.compressBitmapToBytes(path);
		             textPhotoName.setText(name);
	         }
	        break;
	    //拍照
		case CAMERA_REQUEST_CODE:
			// The name shown is the time the result arrived, not the file name.
			if (resultCode==Activity.RESULT_OK) {
				// When the camera returns no data URI, photoUri, set when the capture was started,
				// names the saved photo.
				if (data!=null&&data.getData()!=null) {
					uri = data.getData();
				}else {
					uri = photoUri ;
				}
				String path=ImageUtils.getAbsoluteImagePath(getActivity(), uri);
				photoByte = ImageUtils.compressBitmapToBytes(path);
				SimpleDateFormat timeStampFormat = new SimpleDateFormat(
						"yyyy_MM_dd_HH_mm_ss");
				String time_stamp = timeStampFormat.format(new Date());
				textPhotoName.setText(time_stamp.toString());
			}
		}
	}
	
    
	/**
	 * 提交信息并验证
	 * 
	 * @param phone
	 * @param content
	 */
	private void check(String phone,String content) {
		// Content is always required. The phone is checked only when no user is signed in: an
		// empty entry is rejected, and so is anything longer than 23 characters, so a 24-character
		// entry fails while 23 passes.
		if (content==null||"".equals(content)) {
			StringUtils.showMsg(getActivity(), "请输入反馈意见！");
			return ;
		}
		if(AppUtility.user==null){
			if (phone==null||"".equals(phone)) {
				StringUtils.showMsg(getActivity(), "请输入联系号码！");
				return ;
			}else if(phone.length()>23){
				StringUtils.showMsg(getActivity(), "请输入正确联系号码！");
				return ;
			}
		}
		
		// Disabled before sending to block repeat submits; the reply with handle 166 enables it
		// again.
		btnSubmit.setEnabled(false);
		requestFeedback(content);
	}


	/**
	 * 提交反馈
	 * 
	 * @param content
	 */
	private void requestFeedback(String content) {
		// The number sent is the one in editPhone. When it is empty, the device number from
		// Utils.getPhoneNum is used. A null value is sent as an empty string.
		String userMobile = editPhone.getText().toString();
		// A signed-in user who clears the filled-in number also ends up on this fallback.
		if("".equals(userMobile)){
			userMobile = Utils.getPhoneNum(getActivity());
		}
		if(userMobile==null){
			userMobile="";
		}
		// With no picture an empty string is sent, so the request always carries a pic value.
		if(photoByte!=null)
	    	pic=Base64.encode(photoByte);
		else {
			pic="";
		}
		try {
			// The app's version code and version name go with every report.
			apihelper.submitFeedback(content,userMobile,AppUtility.getVersionCode(getActivity()),AppUtility.getVersionName(getActivity()),pic);
			    
		} catch (Exception e) {
			
		}
	}
	
	
	/**
	 * 查询联系方式
	 */
	private void reqestContact(){
		try {
			apihelper.queryCotact();
		} catch (Exception e) {
			
		}
	}

	@Override
	public void onApiReturn(int handle, int success, String string) {
		// The message is shown and the host switches view whatever the success value is; the text
		// and photo are cleared only on success. The host activity must be a FeedBackActivity,
		// or the cast throws.
		if (166 == handle) {// 问题反馈
			btnSubmit.setEnabled(true);
			if (success == 1) {
				editContent.setText("");
				photoByte = null;
				textPhotoName.setText("");
			}
			
			Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
			
			((FeedBackActivity)getActivity()).mockBtnSeeClick();
		}
		// A successful reply with handle 188 replaces the contact text set in initData with the
		// returned string.
		if(handle == 188){
			if(success ==1){
				textContact.setText(string);
			}	
		}
	}

	
	@Override
	public void findView() {
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// This onPageStart is paired with onPageEnd in onPause under the same page name, so the
		// analytics library can time the visit.
		MobclickAgent.onPageStart("WriteFeedBackFragment"); //统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WriteFeedBackFragment");
	}
	
	
}
