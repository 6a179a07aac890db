/*
 * Holds the logged-in reader. saveUser copies the profile from the login reply's userdata object,
 * while the counts, money, debt and userSrc arrive only through their setters, in any order after
 * login. A second saveUser overwrites the profile but leaves those setter-fed values as they were.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 登录的读者（AppUtility.user），由登录返回的 userdata 填充。
 * 各种计数、余额与欠款、头像在登录后由其他接口写入。
 */
public class User extends Data {

	private static final long serialVersionUID = 1L;

	/**
	 * userId, userName, cardNumber, userDisplay, status, libcodes and the pick-up point fields
	 * have no setters, so only saveUser changes them.
	 */
	private String userId;
	private String userName;
	private String cardNumber;
	private String userDisplay;
	private String userMobile;
	private String userEmail;
	private String address;
	/**
	 * startDate and endDate stay the strings from the reply; nothing here parses them as dates.
	 */
	private String startDate;
	private String endDate;
	private String status;
	/**
	 * libcodes is kept as one string as received; it is not split into separate codes here.
	 */
	private String libcodes;
	private String userDistrict;
	private String userAppartment;
	private String appartment;//取书点名称
	private String pickAddress;//取书点地址
	private String description;//取书点说明
	private String suspendflag;//"1" 为暂停取书
	private String suspendmemo;
	/**
	 * money and debt are held as text and come only from their setters, so they are null until
	 * set; parse them before comparing amounts.
	 */
	private String money;
	private String debt;
	private String userSrc;
	/**
	 * The counts start at 0 and stay there until their setters run.
	 */
	private int notiCount;
	private int favCount;
	private int enshrineCount;
	private int fansCount;
	private int focusCount;

	/**
	 * Reads the userdata object of the login reply; a missing key gives "". The counts, money,
	 * debt and userSrc are not in userdata and keep their values.
	 */
	public void saveUser(JSONObject jo) {
		if (jo == null) {
			return;
		}
		// Each optString turns a missing key into "", so after a save no profile field is null and
		// screens can show them without null checks.
		userId = jo.optString("userId", "");
		userName = jo.optString("userName", "");
		cardNumber = jo.optString("cardNumber", "");
		userDisplay = jo.optString("userDisplay", "");
		userMobile = jo.optString("userMobile", "");
		userEmail = jo.optString("userEmail", "");
		address = jo.optString("address", "");
		startDate = jo.optString("startDate", "");
		endDate = jo.optString("endDate", "");
		status = jo.optString("status", "");
		libcodes = jo.optString("libcodes", "");
		userDistrict = jo.optString("userDistrict", "");
		userAppartment = jo.optString("userAppartment", "");
		appartment = jo.optString("appartment", "");
		pickAddress = jo.optString("pickAddress", "");
		description = jo.optString("description", "");
		suspendflag = jo.optString("suspendflag", "");
		suspendmemo = jo.optString("suspendmemo", "");
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getUserDisplay() {
		return userDisplay;
	}

	public String getUserMobile() {
		return userMobile;
	}

	/**
	 * The mobile, email, address and the two dates can be changed in place, so a profile edit
	 * shows without reading the login reply again.
	 */
	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getStatus() {
		return status;
	}

	public String getLibcodes() {
		return libcodes;
	}

	public String getUserDistrict() {
		return userDistrict;
	}

	public String getUserAppartment() {
		return userAppartment;
	}

	public String getAppartment() {
		return appartment;
	}

	public String getPickAddress() {
		return pickAddress;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Compare with "1" as a string; before any save this returns null.
	 */
	public String getSuspendflag() {
		return suspendflag;
	}

	public String getSuspendmemo() {
		return suspendmemo;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getDebt() {
		return debt;
	}

	public void setDebt(String debt) {
		this.debt = debt;
	}

	public String getUserSrc() {
		return userSrc;
	}

	public void setUserSrc(String userSrc) {
		this.userSrc = userSrc;
	}

	public int getNotiCount() {
		return notiCount;
	}

	public void setNotiCount(int notiCount) {
		this.notiCount = notiCount;
	}

	public int getFavCount() {
		return favCount;
	}

	public void setFavCount(int favCount) {
		this.favCount = favCount;
	}

	public int getEnshrineCount() {
		return enshrineCount;
	}

	public void setEnshrineCount(int enshrineCount) {
		this.enshrineCount = enshrineCount;
	}

	public int getFansCount() {
		return fansCount;
	}

	public void setFansCount(int fansCount) {
		this.fansCount = fansCount;
	}

	public int getFocusCount() {
		return focusCount;
	}

	public void setFocusCount(int focusCount) {
		this.focusCount = focusCount;
	}
}
