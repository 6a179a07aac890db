/*
 * Creates or edits the user's study: its name, nickname, description, region, head image and
 * background. initData fills the region wheels, then does one of three things: sends the user to
 * login, fetches the study from the server (when the extra asks for it or no libid is known), or
 * shows the cached AppUtility study at once. Name and nickname are edited in input dialogs, the
 * region in three linked wheels fed by DBManager, and the images come from the gallery and are
 * kept as Base64 strings. A successful save (handle 164) sets saved and fetches the study again,
 * and the following 163 reply finishes with RESULT_OK instead of refreshing the form. The location
 * button sends only the current coordinates.
 */
package com.renlavan.sdll.mylib.activity.mystudy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlavan.mylib.alipay.Base64;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.ImageLoadUtils;
import com.renlavan.mylib.util.ImageUtils;
import com.renlavan.sdll.mylib.MainApplication;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.login.LoginActivity;
import com.renlavan.sdll.mylib.areadb.AddressInfo;
import com.renlavan.sdll.mylib.areadb.DBManager;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.MyStudyMo;
import com.renlavan.sdll.mylib.push.StringUtils;
import com.renlavan.sdll.mylib.wheel.OnWheelChangedListener;
import com.renlavan.sdll.mylib.wheel.WheelView;
import com.renlavan.sdll.mylib.wheel.adapter.ObjectWheelAdapter;

import java.util.List;

import org.json.JSONException;

/**
 * 书房设置：开通或修改我的书房（名称、昵称、简介、所在地区、头像和背景图），也可把书房位置更新为
 * 当前位置。保存成功后以 RESULT_OK 返回。"requestStudyInfo" 为 true 时先从服务器取最新的书房信息。
 */
public class MyStudySettingActivity extends MyActivity implements View.OnClickListener {

	/**
	 * Image pick codes; onActivityResult handles REQUEST_LOGIN first, and every other code goes to
	 * the image branch.
	 */
	private static final int REQUEST_HEAD_IMAGE = 8;
	private static final int REQUEST_BG_IMAGE = 9;
	private static final int REQUEST_LOGIN = 20;

	private ImageView btnBack;
	private TextView textTitle;
	private ImageView btnSave;
	private ProgressBar progress;
	private ImageView imageHead;
	private ImageView imageBg;
	private LinearLayout btnEditName;
	private TextView textName;
	private LinearLayout btnEditNickName;
	private TextView textNickName;
	private EditText editDis;
	private TextView textLocation;
	private Button btnLocation;
	/** 地区选择 */
	private LinearLayout areaLayout;
	private WheelView provinceView, cityView, areaView;
	private Button areaClose, areaSelect;
	private List<AddressInfo> provinceList, cityList, areaList;

	private ApiHelper apihelper;
	/**
	 * Form values are kept apart from the views as empty strings rather than null, so they can be
	 * joined into the location text and sent by save.
	 */
	private String libname = "";
	private String nickname = "";
	private String province = "";
	private String city = "";
	private String region = "";
	/** 新选的头像和背景（Base64），没换时为 null，保存时不提交 */
	private String pic;
	private String bgimg;
	/** 保存成功后刷新书房信息，刷新完再返回 */
	private boolean saved = false;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.fragment_setting_my_study;
	}

	private void findView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		btnSave = (ImageView) findViewById(R.id.btn_menu_right);
		progress = (ProgressBar) findViewById(R.id.progressBar);
		imageHead = (ImageView) findViewById(R.id.image_my_study_head);
		imageBg = (ImageView) findViewById(R.id.image_my_study_bg);
		btnEditName = (LinearLayout) findViewById(R.id.btn_edit_name);
		textName = (TextView) findViewById(R.id.text_my_study_name);
		btnEditNickName = (LinearLayout) findViewById(R.id.btn_edit_nick_name);
		textNickName = (TextView) findViewById(R.id.text_my_study_nick_name);
		editDis = (EditText) findViewById(R.id.edit_my_study_dis);
		textLocation = (TextView) findViewById(R.id.text_my_study_location);
		btnLocation = (Button) findViewById(R.id.btn_location);
		areaLayout = (LinearLayout) findViewById(R.id.area_select_layout);
		provinceView = (WheelView) findViewById(R.id.id_province);
		cityView = (WheelView) findViewById(R.id.id_city);
		areaView = (WheelView) findViewById(R.id.id_area);
		areaClose = (Button) findViewById(R.id.btn_select_area_close);
		areaSelect = (Button) findViewById(R.id.btn_select_area);
	}

	private void initData() {
		getActionBar().hide();
		textTitle.setText("书房设置");
		btnSave.setImageResource(R.drawable.icon_success);
		btnSave.setVisibility(View.VISIBLE);
		apihelper = new ApiHelper(this, this, progress);

		// The wheels are filled before the user check, so the area selector works on every path.
		// updateCity cascades into updateArea, which leaves all three wheels at their first
		// entries.
		provinceList = DBManager.getProvince();
		provinceView.setViewAdapter(new ObjectWheelAdapter<AddressInfo>(this, provinceList));
		provinceView.setCurrentItem(0);
		updateCity();

		if (AppUtility.user == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, REQUEST_LOGIN);
		} else if (getIntent().getBooleanExtra("requestStudyInfo", false)
				|| StringUtils.isEmpty(AppUtility.getMyStudyMo().getLibid())) {
			requestMyStudy();
		} else {
			showStudy();
		}
	}

	private void requestMyStudy() {
		try {
			apihelper.getMyStudy(AppUtility.user.getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showStudy() {
		MyStudyMo study = AppUtility.getMyStudyMo();
		// nvl turns null fields into "", so the joined location text never contains "null".
		libname = nvl(study.getLibname());
		nickname = nvl(study.getNickname());
		province = nvl(study.getProvince());
		city = nvl(study.getCity());
		region = nvl(study.getRegion());
		textName.setText(libname);
		textNickName.setText(nickname);
		editDis.setText(study.getDescription());
		textLocation.setText(province + " " + city + " " + region);
		showImage(study.getPic(), imageHead);
		showImage(study.getBgimg(), imageBg);
		// Moving an existing study needs its libid; a new study takes the position when saved.
		btnLocation.setEnabled(!StringUtils.isEmpty(study.getLibid()));
	}

	private static String nvl(String s) {
		return s == null ? "" : s;
	}

	private void showImage(String sImage, ImageView imageView) {
		if (!StringUtils.isEmpty(sImage)) {
			// The stored path is appended to the configured base image URL; an empty path leaves
			// the view as it is.
			String imgUrl = String.format(AppUtility.getMetadataConfig().getBaseImageUrl() + "%s", sImage);
			ImageLoader.getInstance().displayImage(imgUrl, imageView, ImageLoadUtils.getOptions());
		}
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		imageHead.setOnClickListener(this);
		imageBg.setOnClickListener(this);
		btnEditName.setOnClickListener(this);
		btnEditNickName.setOnClickListener(this);
		textLocation.setOnClickListener(this);
		btnLocation.setOnClickListener(this);
		areaClose.setOnClickListener(this);
		areaSelect.setOnClickListener(this);
		areaLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the overlay hides it, and returning false lets the touch continue
				// to the views beneath.
				areaLayout.setVisibility(View.GONE);
				return false;
			}
		});
		// Changing the province rebuilds the cities, and through updateCity the areas as well.
		provinceView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateCity();
			}
		});
		cityView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateArea();
			}
		});
	}

	/**
	 * 根据当前的省，更新市WheelView信息
	 */
	private void updateCity() {
		cityList = DBManager.getCity(provinceList.get(provinceView.getCurrentItem()));
		// An empty city list gets one blank entry, so the get(0) in updateArea and the confirm
		// button has an item to read; a null list is passed on unchanged.
		if (cityList != null && cityList.size() == 0) {
			AddressInfo temp = new AddressInfo();
			temp.setAreaName("");
			cityList.add(temp);
		}
		cityView.setViewAdapter(new ObjectWheelAdapter<AddressInfo>(this, cityList));
		cityView.setCurrentItem(0);
		updateArea();
	}

	/**
	 * 根据当前的市，更新区WheelView信息
	 */
	private void updateArea() {
		areaList = DBManager.getArea(cityList.get(cityView.getCurrentItem()));
		// A blank area entry lets a city without districts still be confirmed, giving "" as the
		// region.
		if (areaList != null && areaList.size() == 0) {
			AddressInfo temp = new AddressInfo();
			temp.setAreaName("");
			areaList.add(temp);
		}
		areaView.setViewAdapter(new ObjectWheelAdapter<AddressInfo>(this, areaList));
		areaView.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			finish();
			break;
		case R.id.btn_menu_right:
			save();
			break;
		case R.id.image_my_study_head:
			pickImage(REQUEST_HEAD_IMAGE);
			break;
		case R.id.image_my_study_bg:
			pickImage(REQUEST_BG_IMAGE);
			break;
		case R.id.btn_edit_name:
			showInputDialog("书房名称", libname, true);
			break;
		case R.id.btn_edit_nick_name:
			showInputDialog("昵称", nickname, false);
			break;
		case R.id.text_my_study_location:
			// The wheels are not moved back to the stored region; they open at their last
			// positions.
			areaLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_select_area_close:
			areaLayout.setVisibility(View.GONE);
			break;
		case R.id.btn_select_area:
			areaLayout.setVisibility(View.GONE);
			// Values are read from the wheel positions at confirm time; blank placeholders give
			// empty parts, e.g. "Province  " with no city or region.
			province = provinceList.get(provinceView.getCurrentItem()).getAreaName();
			city = cityList.get(cityView.getCurrentItem()).getAreaName();
			region = areaList.get(areaView.getCurrentItem()).getAreaName();
			textLocation.setText(province + " " + city + " " + region);
			break;
		case R.id.btn_location:
			saveLocation();
			break;
		default:
			break;
		}
	}

	private void pickImage(int requestCode) {
		try {
			Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// A failure to start the picker, such as no gallery app, only shows a toast.
			startActivityForResult(intentFromGallery, requestCode);
		} catch (Exception e) {
			Toast.makeText(this, "无法打开相册", Toast.LENGTH_SHORT).show();
		}
	}

	private void showInputDialog(String title, String value, final boolean isName) {
		final EditText edit = new EditText(this);
		edit.setSingleLine(true);
		edit.setText(value);
		new AlertDialog.Builder(this, R.style.alertdialog)
				.setTitle(title)
				.setView(edit)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// An empty value is accepted here; save rejects an empty name later.
						String text = edit.getText().toString().trim();
						if (isName) {
							// Only the field and the view change; nothing is sent until save.
							libname = text;
							textName.setText(text);
						} else {
							nickname = text;
							textNickName.setText(text);
						}
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	private void save() {
		if (AppUtility.user == null) {
			return;
		}
		// An empty name reopens the name dialog instead of sending.
		if (TextUtils.isEmpty(libname)) {
			Toast.makeText(this, "请输入书房名称", Toast.LENGTH_SHORT).show();
			showInputDialog("书房名称", libname, true);
			return;
		}
		try {
			// A null mapModeVisable is left out of the request, so the server keeps its setting.
			apihelper.saveMyStudy(AppUtility.getMyStudyMo().getLibid(), libname, nickname, pic, bgimg,
					province, city, region, editDis.getText().toString().trim(),
					MainApplication.getLatitude(), MainApplication.getLongitude(), null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 把书房位置更新为当前位置（结果由 ApiHelper 直接提示）
	 */
	private void saveLocation() {
		try {
			apihelper.saveMyStudyLocation(AppUtility.getMyStudyMo().getLibid(),
					MainApplication.getLatitude(), MainApplication.getLongitude());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LOGIN) {
			// Without a successful login nothing can be edited, so the screen closes.
			if (resultCode == RESULT_OK && AppUtility.user != null) {
				requestMyStudy();
			} else {
				finish();
			}
			return;
		}
		// A cancelled pick or missing data keeps the earlier choice.
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		Uri uri = data.getData();
		String path = ImageUtils.getAbsoluteImagePath(this, uri);
		byte[] photoByte = ImageUtils.compressBitmapToBytes(path);
		// If compression yields nothing, the pick is ignored.
		if (photoByte == null) {
			return;
		}
		if (requestCode == REQUEST_HEAD_IMAGE) {
			// The preview is decoded from the same compressed bytes that save will send.
			pic = Base64.encode(photoByte);
			imageHead.setImageBitmap(BitmapFactory.decodeByteArray(photoByte, 0, photoByte.length));
		} else if (requestCode == REQUEST_BG_IMAGE) {
			bgimg = Base64.encode(photoByte);
			imageBg.setImageBitmap(BitmapFactory.decodeByteArray(photoByte, 0, photoByte.length));
		}
	}

	@Override
	public void onApiReturn(int handle, int success, String message) {
		super.onApiReturn(handle, success, message);
		switch (handle) {
		case 163:
			// When saved is set, this reply is the read-back after a save, so the screen returns
			// whatever the fetch reports, because the save itself already succeeded.
			if (saved) {
				setResult(RESULT_OK);
				finish();
			} else if (success == 1) {
				// A plain fetch updates the form only on success.
				showStudy();
			}
			break;
		case 164:
			// The server message is shown for both outcomes.
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			if (success == 1) {
				saved = true;
				setResult(RESULT_OK);
				// The study (and a new libid) is read back before returning.
				requestMyStudy();
			}
			break;
		default:
			break;
		}
	}
}
