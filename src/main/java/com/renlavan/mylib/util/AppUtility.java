/*
 * Holds the app's shared state as static fields: the signed-in user and token, the items one
 * screen picks for the next to show, and one holder object per kind of server data. Each holder
 * getter creates its object when its field is null and returns that same object afterwards, so one
 * screen can fill a holder and another can read it. logout nulls the user, the token and the
 * per-user holders, so the next getter call hands out a fresh empty one, while catalogue,
 * configuration and current-selection fields keep their values. The saved-login helpers read the
 * account from PrefUtility and decrypt the password with AES. initAppVersion must run at start-up
 * before getChannelId can return a push id.
 */
package com.renlavan.mylib.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONObject;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.jpush.android.api.JPushInterface;

import com.renlavan.sdll.mylib.data.AddressList;
import com.renlavan.sdll.mylib.data.AlipayDebt;
import com.renlavan.sdll.mylib.data.AreaList;
import com.renlavan.sdll.mylib.data.Book;
import com.renlavan.sdll.mylib.data.BookCollections;
import com.renlavan.sdll.mylib.data.BookList;
import com.renlavan.sdll.mylib.data.BookListCollections;
import com.renlavan.sdll.mylib.data.BookLists;
import com.renlavan.sdll.mylib.data.BookLogs;
import com.renlavan.sdll.mylib.data.BookPraiseInfo;
import com.renlavan.sdll.mylib.data.BookSaleHoldingWithLibinfo;
import com.renlavan.sdll.mylib.data.BookSaleHoldingWithLibinfoList;
import com.renlavan.sdll.mylib.data.BookTypes;
import com.renlavan.sdll.mylib.data.BorrowBooks;
import com.renlavan.sdll.mylib.data.ConfigMo;
import com.renlavan.sdll.mylib.data.DeliverBookList;
import com.renlavan.sdll.mylib.data.DouBanComments;
import com.renlavan.sdll.mylib.data.EditIsbnInfo;
import com.renlavan.sdll.mylib.data.FeedbackReplys;
import com.renlavan.sdll.mylib.data.FindBookInfoList;
import com.renlavan.sdll.mylib.data.GlobalBook;
import com.renlavan.sdll.mylib.data.LoanRules;
import com.renlavan.sdll.mylib.data.MetadataConfig;
import com.renlavan.sdll.mylib.data.MoneyDetailList;
import com.renlavan.sdll.mylib.data.MyBooks;
import com.renlavan.sdll.mylib.data.MyBorrow;
import com.renlavan.sdll.mylib.data.MyBorrowHistory;
import com.renlavan.sdll.mylib.data.MyCardDebtRecords;
import com.renlavan.sdll.mylib.data.MyCategories;
import com.renlavan.sdll.mylib.data.MyComments;
import com.renlavan.sdll.mylib.data.MyCurPreReturnBook;
import com.renlavan.sdll.mylib.data.MyDebtRecords;
import com.renlavan.sdll.mylib.data.MyDistricts;
import com.renlavan.sdll.mylib.data.MyFavorites;
import com.renlavan.sdll.mylib.data.MyGlobalBooks;
import com.renlavan.sdll.mylib.data.MyGoodsScanBookMos;
import com.renlavan.sdll.mylib.data.MyNotifications;
import com.renlavan.sdll.mylib.data.MyOrderItems;
import com.renlavan.sdll.mylib.data.MyPackage;
import com.renlavan.sdll.mylib.data.MyPackageLog;
import com.renlavan.sdll.mylib.data.MySaleBookCart;
import com.renlavan.sdll.mylib.data.MySaleBookCartBalanceInfo;
import com.renlavan.sdll.mylib.data.MyStudyMo;
import com.renlavan.sdll.mylib.data.OrderStatusList;
import com.renlavan.sdll.mylib.data.Pay4UBook;
import com.renlavan.sdll.mylib.data.Pay4uBookClasses;
import com.renlavan.sdll.mylib.data.Pay4uBooks;
import com.renlavan.sdll.mylib.data.PreAddress;
import com.renlavan.sdll.mylib.data.PrepareBorrowBooks;
import com.renlavan.sdll.mylib.data.QueryPraiseFavMo;
import com.renlavan.sdll.mylib.data.RankBook;
import com.renlavan.sdll.mylib.data.Reader;
import com.renlavan.sdll.mylib.data.ReceiveBookOrderDTOList;
import com.renlavan.sdll.mylib.data.RefuseDeliverReasonList;
import com.renlavan.sdll.mylib.data.ReturnBookHomeOrders;
import com.renlavan.sdll.mylib.data.ReturnBorrowedInfo;
import com.renlavan.sdll.mylib.data.SaleBookHoldingList;
import com.renlavan.sdll.mylib.data.SaleBookOrderWithLibinfoList;
import com.renlavan.sdll.mylib.data.SaleTypeList;
import com.renlavan.sdll.mylib.data.SearchBookDetail;
import com.renlavan.sdll.mylib.data.SearchBookList;
import com.renlavan.sdll.mylib.data.SendBookHomeOrders;
import com.renlavan.sdll.mylib.data.ShowBookDetails;
import com.renlavan.sdll.mylib.data.SliderMos;
import com.renlavan.sdll.mylib.data.StudyInfoList;
import com.renlavan.sdll.mylib.data.StudyListCollection;
import com.renlavan.sdll.mylib.data.UnKnownISBNs;
import com.renlavan.sdll.mylib.data.UnapproveImageList;
import com.renlavan.sdll.mylib.data.User;
import com.renlavan.sdll.mylib.data.UserResets;
import com.renlavan.sdll.mylib.data.WalletInfo;
import com.renlavan.sdll.mylib.data.WeixinDebt;

/**
 * 全局数据存储：登录用户、jwt、各接口解析结果的持有对象，以及账号、版本等工具方法。
 * 全部为静态成员，持有对象在第一次取用时创建。
 */
public class AppUtility {

	/**
	 * 当前登录用户，未登录时为 null。
	 */
	public static User user = null;

	/**
	 * 远程公告配置（requestConfig 的返回），清缓存时置 null。
	 */
	public static JSONObject configJson = null;

	/**
	 * 第三方（汇互）登录的会话标识
	 */
	public static String huihuSsoId = null;
	/**
	 * This is the second field of that session pair; logout leaves both huihu fields untouched, so
	 * they keep their values until something assigns them again.
	 */
	public static String huihuSessionIndex = null;

	/**
	 * 未读通知数
	 */
	public static int unreaded = 0;

	/**
	 * 登录返回的 PREFS_SELFREGISTER
	 */
	public static int prefRegister = 0;

	/**
	 * 我的书房，getMyStudyMo() 在为 null 时创建。
	 */
	public static MyStudyMo myStudyMo = null;

	/**
	 * The token is read through getJwt; it stays null until setJwt and goes back to null on
	 * logout, so a null here means there is no session.
	 */
	private static String jwt = null;
	/**
	 * Starts at 0 and changes only through setNetworkStatus.
	 */
	private static int networkStatus = 0;
	/**
	 * Empty until initAppVersion fills it with the version name, so getAppVersion returns "" if
	 * start-up never made that call.
	 */
	private static String appVersion = "";
	/**
	 * Starts at 20 and is replaced only through setIntegralPerUnti.
	 */
	private static int integralPerUnti = 20;
	/**
	 * Holds the application context rather than the one passed in, so keeping it in a static field
	 * does not keep an Activity alive; getChannelId needs it.
	 */
	private static Context appContext = null;

	/**
	 * The reader profile stored by setMyInfo; of this group, it is the only field that logout
	 * clears.
	 */
	private static Reader myInfo = null;
	/**
	 * logout clears none of the selection fields from here down, so they keep their last value
	 * across a sign-out.
	 */
	private static Book currentBook = null;
	private static GlobalBook currentGlobalBook = null;
	private static BookList currentBooklist = null;
	private static Pay4UBook currentPay4uBooks = null;
	private static BookSaleHoldingWithLibinfo currentBookSaleHolding = null;
	/**
	 * Kept exactly as passed to setPackageid.
	 */
	private static String packageid = null;

	/**
	 * logout clears neither these configuration holders nor the hot words, so their content
	 * carries over from one account to the next.
	 */
	private static MetadataConfig metadataConfig;
	private static ConfigMo configMo;
	private static List<String> hotwords;
	/**
	 * Comments are keyed by book record id and filled by getMycomments; entries are only ever
	 * added here, and logout keeps the map.
	 */
	private static Map<Long, MyComments> mycomments;

	/**
	 * These are four separate MyBooks holders, so loading one list, such as bestBooks, does not
	 * replace another list built from the same type.
	 */
	private static MyBooks recommend, bestBooks, queryBook, friendbooks;
	private static MyGlobalBooks queryGlobalBook;
	private static MyCategories categories;
	private static MyDistricts districts;
	/**
	 * Current and past orders share a type but not an object; getMyOrder returns the first of the
	 * two.
	 */
	private static MyOrderItems myCurrentItems, myHistoryOrder;
	private static MyPackage myPackages;
	private static MyPackageLog myPackageLog;
	private static MyFavorites myFavs;
	private static MyNotifications notis;
	/**
	 * Both fields use MyBorrow but are kept apart so that filling one does not overwrite the
	 * other; logout clears both.
	 */
	private static MyBorrow myBorrow, mySendBookHome;
	private static MyBorrowHistory myBorrowHistory;
	private static MyDebtRecords myDebtRecords;
	private static MyCardDebtRecords myCardDebtRecords;
	private static MyCurPreReturnBook myCurPreReturnBook;
	private static PreAddress preAddress;
	private static Pay4uBooks payBooks;
	private static Pay4uBookClasses payBookClasses;
	/**
	 * Scan results for the study and for goods are separate instances of the same type.
	 */
	private static MyGoodsScanBookMos myStudyScanBookMos, myGoodsScanBookMos;
	/**
	 * These are three separate collections; logout clears only myStudyBookLists, so the map and
	 * general collections remain.
	 */
	private static BookListCollections myStudyBookLists, mapStudyBookLists, bookListCollection;
	private static BookLists bookLists;
	private static BookCollections bookCollection;
	private static PrepareBorrowBooks prepareBorrowBooks;
	private static BorrowBooks borrowBooks;
	private static ShowBookDetails showBookDetails;
	private static BookPraiseInfo bookPraiseInfo;
	private static SearchBookDetail searchBookDetail;
	private static AlipayDebt alipayDebt;
	private static OrderStatusList orderStatusList;
	private static LoanRules loanRules;
	/**
	 * Money and integral details share a record type but are separate objects, and logout clears
	 * both.
	 */
	private static MoneyDetailList moneyDetailList, integralDetailList;
	private static AreaList areaList;
	private static AddressList addressList;
	private static DeliverBookList deliverBookList;

	private static SliderMos sliderMos;
	/**
	 * logout clears neither of these two lists.
	 */
	private static StudyInfoList studyInfoList, mapStudyLists;
	private static StudyListCollection studyListCollection;
	/**
	 * Cleared both by logout and by clearSelectStudyMo.
	 */
	private static MyStudyMo selectStudyMo;
	private static SearchBookList serachBook;
	private static UnKnownISBNs unKnownISBNs;
	private static UnapproveImageList unapproveImageList;
	private static RefuseDeliverReasonList refuseDeliverReasonList;
	private static ReceiveBookOrderDTOList receiveBookOrderDTOList;
	private static SaleBookOrderWithLibinfoList saleBookOrderWithLibinfoList;
	private static BookSaleHoldingWithLibinfoList bookSaleHoldingWithLibinfoList;
	private static SaleBookHoldingList saleBookHoldingList;
	private static SendBookHomeOrders sendBookHomeOrders;
	private static ReturnBookHomeOrders returnBookHomeOrders;
	private static FeedbackReplys feedbackReplys;
	private static MySaleBookCart mySaleBookCart;
	private static MySaleBookCartBalanceInfo mySaleBookCartBalanceInfo;
	private static SaleTypeList saleTypeList;
	private static BookTypes bookTypes;
	private static RankBook rankBook;
	private static WalletInfo walletInfo;
	private static ReturnBorrowedInfo returnBorrowedInfo;
	private static WeixinDebt weixinDebt;
	private static DouBanComments douBanComments;
	private static EditIsbnInfo editIsbnInfo;
	private static QueryPraiseFavMo queryPraiseFavMo;
	private static BookLogs bookLogs;
	private static FindBookInfoList findBookInfoList;
	private static UserResets userResets;

	/* ---------------- 会话 ---------------- */

	public static String getJwt() {
		// May be null before sign-in or after logout, so callers must not assume a token is
		// present.
		return jwt;
	}

	public static void setJwt(String token) {
		// Setting null removes only the token; unlike logout, it leaves the user and every holder
		// in place.
		jwt = token;
	}

	public static void setNetworkStatus(int status) {
		networkStatus = status;
	}

	public static void setIntegralPerUnti(int perUnit) {
		integralPerUnti = perUnit;
	}

	public static void setMyInfo(Reader reader) {
		myInfo = reader;
	}

	/**
	 * 推送注册 id，随登录上送；initAppVersion 之前没有 Context，返回 ""。
	 */
	public static String getChannelId() {
		// Guards the push call, which needs a context that only initAppVersion supplies.
		if (appContext == null)
			return "";
		String rid = JPushInterface.getRegistrationID(appContext);
		// A null id becomes "", so callers can add the result to a request without checking for
		// null.
		return (rid == null) ? "" : rid;
	}

	/* ---------------- 账号 ---------------- */

	/**
	 * 是否保存了可自动登录的账号：自动登录标记为 "1"，且账号和密码都在。
	 */
	public static boolean checkMyAccount() {
		// Only the exact text "1" turns auto login on; any other stored value ends the check here,
		// before the account is read.
		if (!"1".equals(PrefUtility.get("login.auto", "0")))
			return false;
		// Both values must be non-empty; getAccountPwd returns "" when decryption fails, so a
		// damaged saved password also makes this false.
		return !CommonUtil.isEmpty(getAccountName()) && !CommonUtil.isEmpty(getAccountPwd());
	}

	public static String getAccountName() {
		return PrefUtility.get("login.username", "");
	}

	/**
	 * 解密 LoginActivity 保存的密码（AES，以 CipherUtil.MYSEED 为密钥，十六进制保存）。
	 * 没有保存或无法解密时返回 ""。
	 */
	public static String getAccountPwd() {
		// The stored value is hex text of the encrypted bytes; an empty value returns before any
		// cipher work is done.
		String code = PrefUtility.get("login.password", "");
		if (CommonUtil.isEmpty(code))
			return "";
		try {
			// The key is the bytes of CipherUtil.MYSEED in the platform default charset; AES
			// accepts only 16, 24 or 32 key bytes, so any other length makes init throw and the
			// method return "".
			SecretKeySpec k = new SecretKeySpec(CipherUtil.MYSEED.getBytes(), "AES");
			// Plain "AES" uses the provider's default mode and padding, so the saving side must
			// encrypt with the same transformation for this code to read the value back.
			Cipher c = Cipher.getInstance("AES");
			c.init(Cipher.DECRYPT_MODE, k);
			// decodeHex throws on odd-length or non-hex text, and doFinal throws on bad padding;
			// both exceptions fall to the catch below.
			byte[] data = c.doFinal(Hex.decodeHex(code.toCharArray()));
			// The decrypted bytes are read as UTF-8 text.
			return new String(data, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure gives "", which checkMyAccount treats the same as having no saved
			// password.
			return "";
		}
	}

	/**
	 * 取消自动登录并删除保存的密码；账号名留作登录页的默认值。
	 */
	public static void clearAccountFlag() {
		// login.username is left alone, so only these two prefs change.
		PrefUtility.put("login.auto", "0");
		// Storing "" makes getAccountPwd return "" at its first check.
		PrefUtility.put("login.password", "");
	}

	/**
	 * 本地登出：丢弃用户、jwt 和属于该用户的数据，清除桌面角标。不访问服务器。
	 */
	public static void logout(Context context) {
		// Only the fields listed here are reset; catalogue, configuration, the comment map, the
		// huihu session fields and the current selections keep their values.
		user = null;
		jwt = null;
		unreaded = 0;
		prefRegister = 0;
		// Nulling a holder instead of emptying it is enough, because its getter builds a fresh
		// empty object on the next call.
		myInfo = null;
		myStudyMo = null;
		selectStudyMo = null;
		// This also resets what getMyOrder returns, since that method shares this field.
		myCurrentItems = null;
		myHistoryOrder = null;
		myPackages = null;
		myPackageLog = null;
		myFavs = null;
		notis = null;
		myBorrow = null;
		mySendBookHome = null;
		myBorrowHistory = null;
		myDebtRecords = null;
		myCardDebtRecords = null;
		myCurPreReturnBook = null;
		preAddress = null;
		myStudyBookLists = null;
		bookCollection = null;
		addressList = null;
		deliverBookList = null;
		sendBookHomeOrders = null;
		returnBookHomeOrders = null;
		mySaleBookCart = null;
		mySaleBookCartBalanceInfo = null;
		walletInfo = null;
		returnBorrowedInfo = null;
		moneyDetailList = null;
		integralDetailList = null;
		// A null context skips only the badge reset; the fields above have already been cleared by
		// then.
		if (context != null)
			BadgeUtil.setBadgeCount(context.getApplicationContext(), 0);
	}

	/* ---------------- 版本 ---------------- */

	/**
	 * 启动时记下版本名和应用 Context（getChannelId 要用）。
	 */
	public static void initAppVersion(Context context) {
		// The context must be non-null, because calling getApplicationContext on null throws.
		appContext = context.getApplicationContext();
		// The version name is read once and cached, so getAppVersion never asks the package
		// manager again.
		appVersion = getVersionName(context);
	}

	public static String getAppVersion() {
		return appVersion;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// A failed package lookup gives 0.
		return (info == null) ? 0 : info.versionCode;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		// Both a failed lookup and a missing versionName give "".
		return (info == null || info.versionName == null) ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			// Flags 0 ask for the basic package record only, which already carries the version
			// fields.
			return pm.getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			// Any failure, including the package not being found, is logged and turned into null
			// for the two callers above.
			e.printStackTrace();
			return null;
		}
	}

	/* ---------------- 当前选中项 ---------------- */

	public static Book getCurrentBook() {
		// Returns whatever setCurrentBook stored last, or null if nothing has been stored.
		return currentBook;
	}

	public static void setCurrentBook(Book book) {
		currentBook = book;
	}

	public static void setCurrentGlobalBook(GlobalBook book) {
		currentGlobalBook = book;
	}

	public static BookList getCurrentBooklist() {
		return currentBooklist;
	}

	public static void setCurrentBooklist(BookList booklist) {
		currentBooklist = booklist;
	}

	/**
	 * Has the same effect as setCurrentBooklist(null).
	 */
	public static void resetCurrentBooklist() {
		currentBooklist = null;
	}

	public static Pay4UBook getCurrentPay4uBooks() {
		return currentPay4uBooks;
	}

	public static void setCurrentPay4uBooks(Pay4UBook book) {
		currentPay4uBooks = book;
	}

	public static void setCurrentBookSaleHolding(BookSaleHoldingWithLibinfo mo) {
		currentBookSaleHolding = mo;
	}

	public static String getPackageid() {
		// Stays null until setPackageid is called.
		return packageid;
	}

	public static void setPackageid(String id) {
		packageid = id;
	}

	/* ---------------- 配置 ---------------- */

	public static MetadataConfig getMetadataConfig() {
		// Each getter from here on follows one rule: a null field gets a new empty holder stored
		// in it, and the stored object is returned, so every caller shares one instance until
		// logout or a clear method nulls the field.
		if (metadataConfig == null)
			metadataConfig = new MetadataConfig();
		return metadataConfig;
	}

	public static ConfigMo getConfigMo() {
		if (configMo == null)
			configMo = new ConfigMo();
		return configMo;
	}

	/**
	 * The list itself is handed out, so callers add hot words straight into the stored list.
	 */
	public static List<String> getHotwords() {
		if (hotwords == null)
			hotwords = new ArrayList<String>();
		return hotwords;
	}

	/**
	 * 某本书的评论，按书目记录号分别保存。
	 */
	public static MyComments getMycomments(Long bookid) {
		// The map is created on first use; an unseen bookid gets a new empty MyComments that is
		// stored before it is returned, so a second call with 42 returns the same object as the
		// first.
		if (mycomments == null)
			mycomments = new HashMap<Long, MyComments>();
		// HashMap accepts a null key, so a null bookid gets one shared entry of its own.
		MyComments comments = mycomments.get(bookid);
		if (comments == null) {
			comments = new MyComments();
			mycomments.put(bookid, comments);
		}
		return comments;
	}

	/* ---------------- 书目 ---------------- */

	public static MyBooks getRecommend() {
		// logout does not clear this holder, so a list loaded before a sign-out is still there
		// afterwards.
		if (recommend == null)
			recommend = new MyBooks();
		return recommend;
	}

	public static MyBooks getBestBooks() {
		if (bestBooks == null)
			bestBooks = new MyBooks();
		return bestBooks;
	}

	public static MyBooks getQueryBook() {
		if (queryBook == null)
			queryBook = new MyBooks();
		return queryBook;
	}

	public static MyBooks getFriendbooks() {
		if (friendbooks == null)
			friendbooks = new MyBooks();
		return friendbooks;
	}

	public static MyGlobalBooks getQueryGlobalBook() {
		if (queryGlobalBook == null)
			queryGlobalBook = new MyGlobalBooks();
		return queryGlobalBook;
	}

	public static MyCategories getCategories() {
		if (categories == null)
			categories = new MyCategories();
		return categories;
	}

	public static MyDistricts getDistricts() {
		if (districts == null)
			districts = new MyDistricts();
		return districts;
	}

	public static RankBook getRankBook() {
		if (rankBook == null)
			rankBook = new RankBook();
		return rankBook;
	}

	public static SearchBookDetail getSearchBookDetail() {
		if (searchBookDetail == null)
			searchBookDetail = new SearchBookDetail();
		return searchBookDetail;
	}

	public static BookPraiseInfo getBookPraiseInfo() {
		if (bookPraiseInfo == null)
			bookPraiseInfo = new BookPraiseInfo();
		return bookPraiseInfo;
	}

	public static QueryPraiseFavMo getQueryPraiseFavMo() {
		if (queryPraiseFavMo == null)
			queryPraiseFavMo = new QueryPraiseFavMo();
		return queryPraiseFavMo;
	}

	public static DouBanComments getDouBanComments() {
		if (douBanComments == null)
			douBanComments = new DouBanComments();
		return douBanComments;
	}

	public static SearchBookList getSerachBook() {
		if (serachBook == null)
			serachBook = new SearchBookList();
		return serachBook;
	}

	public static FindBookInfoList getFindBookInfoList() {
		if (findBookInfoList == null)
			findBookInfoList = new FindBookInfoList();
		return findBookInfoList;
	}

	public static SliderMos getSliderMos() {
		if (sliderMos == null)
			sliderMos = new SliderMos();
		return sliderMos;
	}

	/* ---------------- 借阅、订单、包裹 ---------------- */

	public static MyOrderItems getMyCurrentItems() {
		// This is also the object behind getMyOrder, so both names fill and read the same data.
		if (myCurrentItems == null)
			myCurrentItems = new MyOrderItems();
		return myCurrentItems;
	}

	/**
	 * 当前订单，与 getMyCurrentItems 是同一个对象。
	 */
	public static MyOrderItems getMyOrder() {
		// Going through the getter instead of reading the field makes sure the holder exists.
		return getMyCurrentItems();
	}

	public static MyOrderItems getMyHistoryOrder() {
		if (myHistoryOrder == null)
			myHistoryOrder = new MyOrderItems();
		return myHistoryOrder;
	}

	public static MyPackage getMyPackages() {
		if (myPackages == null)
			myPackages = new MyPackage();
		return myPackages;
	}

	public static MyPackageLog getMyPackageLog() {
		if (myPackageLog == null)
			myPackageLog = new MyPackageLog();
		return myPackageLog;
	}

	public static BookLogs getBookLogs() {
		if (bookLogs == null)
			bookLogs = new BookLogs();
		return bookLogs;
	}

	public static MyFavorites getMyFavs() {
		if (myFavs == null)
			myFavs = new MyFavorites();
		return myFavs;
	}

	public static MyNotifications getNotis() {
		if (notis == null)
			notis = new MyNotifications();
		return notis;
	}

	public static MyBorrow getMyBorrow() {
		if (myBorrow == null)
			myBorrow = new MyBorrow();
		return myBorrow;
	}

	/**
	 * Same type as getMyBorrow but a separate field, so filling one leaves the other unchanged.
	 */
	public static MyBorrow getMySendBookHome() {
		if (mySendBookHome == null)
			mySendBookHome = new MyBorrow();
		return mySendBookHome;
	}

	public static MyBorrowHistory getMyBorrowHistory() {
		if (myBorrowHistory == null)
			myBorrowHistory = new MyBorrowHistory();
		return myBorrowHistory;
	}

	public static MyDebtRecords getMyDebtRecords() {
		if (myDebtRecords == null)
			myDebtRecords = new MyDebtRecords();
		return myDebtRecords;
	}

	public static MyCardDebtRecords getMyCardDebtRecords() {
		if (myCardDebtRecords == null)
			myCardDebtRecords = new MyCardDebtRecords();
		return myCardDebtRecords;
	}

	public static MyCurPreReturnBook getMyCurPreReturnBook() {
		if (myCurPreReturnBook == null)
			myCurPreReturnBook = new MyCurPreReturnBook();
		return myCurPreReturnBook;
	}

	public static PreAddress getPreAddress() {
		if (preAddress == null)
			preAddress = new PreAddress();
		return preAddress;
	}

	public static ReturnBorrowedInfo getReturnBorrowedInfo() {
		if (returnBorrowedInfo == null)
			returnBorrowedInfo = new ReturnBorrowedInfo();
		return returnBorrowedInfo;
	}

	public static AddressList getAddressList() {
		if (addressList == null)
			addressList = new AddressList();
		return addressList;
	}

	public static SendBookHomeOrders getSendBookHomeOrders() {
		if (sendBookHomeOrders == null)
			sendBookHomeOrders = new SendBookHomeOrders();
		return sendBookHomeOrders;
	}

	public static ReturnBookHomeOrders getReturnBookHomeOrders() {
		if (returnBookHomeOrders == null)
			returnBookHomeOrders = new ReturnBookHomeOrders();
		return returnBookHomeOrders;
	}

	public static ReceiveBookOrderDTOList getReceiveBookOrderDTOList() {
		if (receiveBookOrderDTOList == null)
			receiveBookOrderDTOList = new ReceiveBookOrderDTOList();
		return receiveBookOrderDTOList;
	}

	public static LoanRules getLoanRules() {
		if (loanRules == null)
			loanRules = new LoanRules();
		return loanRules;
	}

	public static OrderStatusList getOrderStatusList() {
		if (orderStatusList == null)
			orderStatusList = new OrderStatusList();
		return orderStatusList;
	}

	/* ---------------- 预借（pay4u） ---------------- */

	public static Pay4uBooks getPayBooks() {
		if (payBooks == null)
			payBooks = new Pay4uBooks();
		return payBooks;
	}

	public static Pay4uBookClasses getPayBookClasses() {
		if (payBookClasses == null)
			payBookClasses = new Pay4uBookClasses();
		return payBookClasses;
	}

	/* ---------------- 钱包、支付 ---------------- */

	public static WalletInfo getWalletInfo() {
		if (walletInfo == null)
			walletInfo = new WalletInfo();
		return walletInfo;
	}

	public static MoneyDetailList getMoneyDetailList() {
		if (moneyDetailList == null)
			moneyDetailList = new MoneyDetailList();
		return moneyDetailList;
	}

	/**
	 * 积分明细，与资金明细同样的记录结构。
	 */
	public static MoneyDetailList getIntegralDetailList() {
		// Separate from moneyDetailList even though both are MoneyDetailList objects, so loading
		// integral records does not overwrite the money records.
		if (integralDetailList == null)
			integralDetailList = new MoneyDetailList();
		return integralDetailList;
	}

	public static AlipayDebt getAlipayDebt() {
		if (alipayDebt == null)
			alipayDebt = new AlipayDebt();
		return alipayDebt;
	}

	public static WeixinDebt getWeixinDebt() {
		if (weixinDebt == null)
			weixinDebt = new WeixinDebt();
		return weixinDebt;
	}

	/* ---------------- 书房 ---------------- */

	public static MyStudyMo getMyStudyMo() {
		// The field is public, so it can also be assigned directly; logout nulls it, and the next
		// call then builds a new empty one.
		if (myStudyMo == null)
			myStudyMo = new MyStudyMo();
		return myStudyMo;
	}

	/**
	 * 正在查看的别人的书房，与我的书房分开保存。
	 */
	public static MyStudyMo getSelectStudyMo() {
		// After clearSelectStudyMo or logout, this rebuilds an empty holder.
		if (selectStudyMo == null)
			selectStudyMo = new MyStudyMo();
		return selectStudyMo;
	}

	/**
	 * Drops the viewed study, so the next getSelectStudyMo starts from an empty holder.
	 */
	public static void clearSelectStudyMo() {
		selectStudyMo = null;
	}

	public static StudyInfoList getStudyInfoList() {
		if (studyInfoList == null)
			studyInfoList = new StudyInfoList();
		return studyInfoList;
	}

	/**
	 * 地图上显示的书房，与 getStudyInfoList 分开保存。
	 */
	public static StudyInfoList getMapStudyLists() {
		if (mapStudyLists == null)
			mapStudyLists = new StudyInfoList();
		return mapStudyLists;
	}

	public static StudyListCollection getStudyListCollection() {
		if (studyListCollection == null)
			studyListCollection = new StudyListCollection();
		return studyListCollection;
	}

	public static MyGoodsScanBookMos getMyStudyScanBookMos() {
		if (myStudyScanBookMos == null)
			myStudyScanBookMos = new MyGoodsScanBookMos();
		return myStudyScanBookMos;
	}

	public static MyGoodsScanBookMos getMyGoodsScanBookMos() {
		if (myGoodsScanBookMos == null)
			myGoodsScanBookMos = new MyGoodsScanBookMos();
		return myGoodsScanBookMos;
	}

	public static BookListCollections getMyStudyBookLists() {
		// logout clears this collection but not mapStudyBookLists or bookListCollection.
		if (myStudyBookLists == null)
			myStudyBookLists = new BookListCollections();
		return myStudyBookLists;
	}

	public static BookListCollections getMapStudyBookLists() {
		if (mapStudyBookLists == null)
			mapStudyBookLists = new BookListCollections();
		return mapStudyBookLists;
	}

	public static BookListCollections getBookListCollection() {
		if (bookListCollection == null)
			bookListCollection = new BookListCollections();
		return bookListCollection;
	}

	public static BookLists getBookLists() {
		if (bookLists == null)
			bookLists = new BookLists();
		return bookLists;
	}

	public static BookCollections getBookCollection() {
		// logout clears this holder as well.
		if (bookCollection == null)
			bookCollection = new BookCollections();
		return bookCollection;
	}

	public static PrepareBorrowBooks getPrepareBorrowBooks() {
		if (prepareBorrowBooks == null)
			prepareBorrowBooks = new PrepareBorrowBooks();
		return prepareBorrowBooks;
	}

	public static BorrowBooks getBorrowBooks() {
		if (borrowBooks == null)
			borrowBooks = new BorrowBooks();
		return borrowBooks;
	}

	public static ShowBookDetails getShowBookDetails() {
		if (showBookDetails == null)
			showBookDetails = new ShowBookDetails();
		return showBookDetails;
	}

	public static BookTypes getBookTypes() {
		if (bookTypes == null)
			bookTypes = new BookTypes();
		return bookTypes;
	}

	public static UnKnownISBNs getUnKnownISBNs() {
		if (unKnownISBNs == null)
			unKnownISBNs = new UnKnownISBNs();
		return unKnownISBNs;
	}

	public static EditIsbnInfo getEditIsbnInfo() {
		if (editIsbnInfo == null)
			editIsbnInfo = new EditIsbnInfo();
		return editIsbnInfo;
	}

	public static UnapproveImageList getUnapproveImageList() {
		if (unapproveImageList == null)
			unapproveImageList = new UnapproveImageList();
		return unapproveImageList;
	}

	public static DeliverBookList getDeliverBookList() {
		// Cleared by logout together with the address list.
		if (deliverBookList == null)
			deliverBookList = new DeliverBookList();
		return deliverBookList;
	}

	public static RefuseDeliverReasonList getRefuseDeliverReasonList() {
		if (refuseDeliverReasonList == null)
			refuseDeliverReasonList = new RefuseDeliverReasonList();
		return refuseDeliverReasonList;
	}

	public static AreaList getAreaList() {
		if (areaList == null)
			areaList = new AreaList();
		return areaList;
	}

	public static FeedbackReplys getFeedbackReplys() {
		if (feedbackReplys == null)
			feedbackReplys = new FeedbackReplys();
		return feedbackReplys;
	}

	/* ---------------- 找回密码 ---------------- */

	public static UserResets getUserResets() {
		// logout leaves this holder in place.
		if (userResets == null)
			userResets = new UserResets();
		return userResets;
	}

	/* ---------------- 图书买卖 ---------------- */

	public static SaleTypeList getSaleTypeList() {
		if (saleTypeList == null)
			saleTypeList = new SaleTypeList();
		return saleTypeList;
	}

	public static SaleBookHoldingList getSaleBookHoldingList() {
		if (saleBookHoldingList == null)
			saleBookHoldingList = new SaleBookHoldingList();
		return saleBookHoldingList;
	}

	public static BookSaleHoldingWithLibinfoList getBookSaleHoldingWithLibinfoList() {
		if (bookSaleHoldingWithLibinfoList == null)
			bookSaleHoldingWithLibinfoList = new BookSaleHoldingWithLibinfoList();
		return bookSaleHoldingWithLibinfoList;
	}

	public static SaleBookOrderWithLibinfoList getSaleBookOrderWithLibinfoList() {
		if (saleBookOrderWithLibinfoList == null)
			saleBookOrderWithLibinfoList = new SaleBookOrderWithLibinfoList();
		return saleBookOrderWithLibinfoList;
	}

	public static MySaleBookCart getMySaleBookCart() {
		// The cart and its balance info are separate holders; logout clears both, so the next user
		// starts with an empty cart.
		if (mySaleBookCart == null)
			mySaleBookCart = new MySaleBookCart();
		return mySaleBookCart;
	}

	public static MySaleBookCartBalanceInfo getMySaleBookCartBalanceInfo() {
		// Balance data is held apart from the cart itself, so after logout both holders must be
		// filled again.
		if (mySaleBookCartBalanceInfo == null)
			mySaleBookCartBalanceInfo = new MySaleBookCartBalanceInfo();
		return mySaleBookCartBalanceInfo;
	}
}
