/*
 * Holds the app's shared constants in one interface: string keys, integer codes for requests,
 * results and navigation targets, SQLite table names, and URL templates for the server API. Most
 * templates begin with %s, which a caller fills through String.format with a site base URL, so one
 * template serves whichever site is in use; DEFAULT_SITEURL is one such base. Any later %s or %d
 * placeholders take identifiers, card numbers or other values, in the order they appear in the
 * text. No code runs here, and every member is a compile-time constant, so there is no mutable
 * state to share or order of calls to keep.
 */
package com.renlavan.sdll.mylib.base;

/**
 * Fields declared in an interface are implicitly public, static and final, so the explicit
 * modifiers below add nothing, and a class that implements this interface can use the names
 * unqualified. Each value is a constant expression, so the compiler copies it into every class
 * that reads it; changing a value here takes effect only in classes that are rebuilt afterwards.
 */
public interface Constants {

	/**
	 * These are key strings, not stored values, so code that writes and code that reads must use
	 * the same text; renaming one leaves anything saved under the old text unfound.
	 */
	public static final String PREF_ABOUT = "pref.about";
	public static final String PREF_SITEURL = "pref.siteurl";

	public static final String SEARCH_SCOPE_GLOBAL = "Global";

	/**
	 * 999 sits outside the 101 to 126 run of REQUEST_ codes below, so it cannot collide with any
	 * of them.
	 */
	public static final int REQUEST_OTHER = 999;

	/**
	 * The ACTIVITY_ codes run from 10000 to 10005, with ACTIVITY_SSO taking the lowest value
	 * though it is declared last; no other int constant in this interface uses any of these six
	 * values.
	 */
	public static final int ACTIVITY_GALLERY = 10001;
	public static final int ACTIVITY_CAMERA = 10002;
	public static final int ACTIVITY_CHECKIN = 10003;
	public static final int ACTIVITY_FRIENDS = 10004;
	public static final int ACTIVITY_POST = 10005;
	public static final int ACTIVITY_SSO = 10000;


	public static final String RSC_BOOKIMG = "%s/cloudils/resources/images/books/%d.jpg";
	/**
	 * The second %s follows "htdocs" with no separator, so that argument must supply its own
	 * leading slash: "/a/b.jpg" gives ".../pics/htdocs/a/b.jpg", but "a/b.jpg" gives
	 * ".../pics/htdocsa/b.jpg".
	 */
	public static final String URL_IMGBASE = "%s/pics/htdocs%s";
	public static final String DEFAULT_SITEURL = "https://site.example";


	public static final String QUERY_SCOPE = "query.scope";
	public static final String QUERY_CATEGORY = "query.category";
	public static final String QUERY_STRING = "query.sting";
	public static final String QUERY_SCOPEPOS = "query.scope.pos";
	public static final String PARA_SEARCHSCOPE = "searchscope";
	public static final String PARA_SEARCHSCOPE1 = "searchscope1";

	/**
	 * Three distinct table names; code that creates a table and code that queries it must use the
	 * same constant, or the query names a table that was never created.
	 */
	public static final String SQLITE_QUERYTABLE = "cachedbook";
	public static final String SQLITE_RECOMMENDTABLE = "recommendbook";
	public static final String SQLITE_INTERESTTABLE = "interestbook";

	/**
	 * REQUEST_CODE and RESULT_CODE are String keys, unlike the int REQUEST_ values that follow,
	 * which run from 101 to 126 with no gaps; a new request code must avoid that range and 999 to
	 * stay unique.
	 */
	public static final String REQUEST_CODE = "request.code";
	public static final String RESULT_CODE = "result.code";
	public static final int REQUEST_CONTENT = 101;
	public static final int REQUEST_MYCART = 102;
	public static final int REQUEST_SETTINGS = 103;
	public static final int REQUEST_FEEDBACK = 104;
	public static final int REQUEST_SHARE = 105;
	public static final int REQUEST_FAVORITE = 106;
	public static final int REQUEST_MYORDER = 107;
	public static final int REQUEST_MYLIB = 108;
	public static final int REQUEST_BOOKDETAIL = 109;
	public static final int REQUEST_MYACCOUNT = 110;
	public static final int REQUEST_PICKADDRESS = 111;
	public static final int REQUEST_NOTIFICATION = 112;
	public static final int REQUEST_CURRENTBORROW = 113;
	public static final int REQUEST_BORROWHISTORY = 114;
	public static final int REQUEST_RENEWBOOK = 115;
	public static final int REQUEST_FINMANAGEMENT = 116;
	public static final int REQUEST_BROWSEHISTORY = 117;
	public static final int REQUEST_MYINFO = 118;
	public static final int REQUEST_CHANGEPWD = 119;
	public static final int REQUEST_CHANGEMOB = 120;
	public static final int REQUEST_RETURNBOOK = 121;
	public static final int REQUEST_PAY4U = 122;
	public static final int REQUEST_RESET_PASSWORD = 123;
	public static final int REQUEST_BORROW_TO_SLIDE = 124;
	public static final int REQUEST_INDEX_TO_SLIDE = 125;
	public static final int REQUEST_PAY_WAY = 126;

	/**
	 * RESULT_SUCCESS and RESULT_FAIL reuse 1 and 0, and 1 is also GO_PRE_PAY_BOOK and
	 * TO_EDIT_SHELFNAME, so a bare int of 1 does not say which group it came from; the reader must
	 * already know which group to compare against.
	 */
	public final static int RESULT_SUCCESS = 1;

	public final static int RESULT_FAIL = 0;

	/**
	 * This group takes 1001 to 1003 and 1009 to 1013; 1004 to 1008 are used by no constant in this
	 * interface.
	 */
	public final static int RESULT_START_BORROW = 1001;
	public final static int RESULT_COMMENT = 1002;

	public final static int RESULT_LOGOUT = 1003;

	public final static int RESULT_OTHER = 1009;
	public final static int RESULT_LOGIN_SUCCESS = 1010;
	public final static int RESULT_LOGIN_FAILED = 1011;
	public final static int RESULT_SESSION_TIMEOUT = 1012;
	public final static int RESULT_SESSION_KICKOFF = 1013;

	/**
	 * A third run of result values, 201 to 206, kept apart from the 1001 and higher group and from
	 * the 101 to 126 request codes.
	 */
	public final static int RESULT_INDEX = 201;
	public final static int RESULT_QUERY = 202;
	public final static int RESULT_TYPE = 203;
	public final static int RESULT_MYLIB = 204;
	public final static int RESULT_MYORDER = 205;
	public final static int RESULT_PAY4U = 206;

	public final static String LOGIN_USERNAME = "login.username";
	public final static String LOGIN_PASSWORD = "login.password";
	public final static String LOGIN_AUTO = "login.auto";
	
	/**
	 * These four keys are distinct strings from each other and from every other key in this
	 * interface, so none of them overwrites another's entry.
	 */
	public final static String PREF_SSO="sf.pref.sso";
	public final static String PREF_LAST_NOTI = "aq.fb.noti";
	public final static String PREF_ACTION_ITEM = "aq.fb.item";
	public final static String PREF_NID = "aq.fb.nid";
	
	/**
	 * The GO_ codes run from 1 to 37 without gaps and are unique only within this group; the same
	 * numbers also appear among RESULT_ and TO_EDIT_ values.
	 */
	public final static int GO_PRE_PAY_BOOK = 1;
	public final static int GO_PRE_RETURN_BOOK = 2;
	public final static int GO_CURRENT_BORROW_BOOKS = 3;
	public final static int GO_MY_ORDER = 4;
	public final static int GO_SHOW_BOOK = 5;
	public final static int GO_MY_STUDAY = 6;
	public final static int GO_SCAN_BOOK = 7;
	public final static int GO_BOOK_LIST = 8;
	public final static int GO_BOOK_DETAILS_BORROW = 9;
	public final static int GO_BOOK_DETAILS_FAV = 10;
	public final static int GO_BOOK_DETAILS_PRAISE = 11;
	public final static int GO_MY_BOOK_EDIT = 12;
	public final static int GO_MY_SCAN_BOOK = 13;
	public final static int GO_BOOK_DETAILS_COMMENT = 14;
	public final static int GO_MY_LIST = 15;
	public final static int GO_BOOK_COMMENT_EDIT = 16;
	public final static int GO_FIND_FRIEND_BOOK_LIST = 17;
	public final static int GO_COMMENT = 18;
	public final static int GO_SHOW_BOOK_LOGIN = 19;
	public final static int GO_DEPOSIT = 20;
	public final static int GO_BORROW_SUCCESS = 21;
	public final static int GO_PAY_WAY = 22;
	public final static int GO_PREPAY_CREDIT = 23;
	public final static int GO_PREPAY_BALANCE = 24;
	public final static int GO_PREPAY_DEPOSIT = 25;
	public final static int GO_PREPAY_BALANCE_DIRECT = 26;
	public final static int GO_INTERGRAL=27;
	public final static int GO_STUDY_SETTING=28;
	public final static int GO_SEND_BOOK_HOME=29;
	public final static int GO_SELECT_BOOK_TO_HOME=30;
	public final static int GO_ADD_ADDRESS_SEND_BOOK_HOME=31;
	public final static int GO_MANAGE_ADDRESS_SEND_BOOK_HOME=32;
	public final static int GO_SCAN = 33;
	public final static int GO_OTHER_LOGIN = 34;
	public final static int GO_OTHER_STUDY = 35;
	public final static int GO_PERIODICAL_LOGIN = 36;
	public final static int GO_PERIODICAL = 37;
	
	/**
	 * Values 1 to 3, unique within this group but shared with GO_ and RESULT_ numbers.
	 */
	public final static int TO_EDIT_SHELFNAME = 1;
	public final static int TO_EDIT_LIBNAME = 2;
	public final static int TO_EDIT_NICKNAME = 3;


	/**api**/
	
	public static final String API_CONFIG_NEW = "http://config.example/notice/config.json";
	/**
	 * Both system-config templates take one argument, the base URL, and differ only in their last
	 * path segment.
	 */
	public static final String API_GET_SYSTEM_CONFIG = "%s/cloudils/api/systemConfig/getSystemConfig";  
	public static final String API_GET_ALL_SYSTEM_CONFIG = "%s/cloudils/api/systemConfig/getAllSystemConfigs"; 
	
	
	/**
	 * The card value goes into a query string, and String.format inserts it as given without URL
	 * encoding, so any character that is special in a URL has to be encoded before the call.
	 */
	public static final String API_MY_INFO = "%s/InterlibQuery/Query?Cmd=GetReaderBaseInfo&Card=%s";
	
	// /////////////////////////////////////////////////////////////////
	// for api
	// /////////////////////////////////////////////////////////////////
	public static final String ERROR_CODE_NAME = "error_code";
	/**
	 * ERROR_MSG_NAME, SUCCESS_MSG_NAME, RESULT_NAME and APPVERSION_PARANAME are lookup names
	 * rather than values, so the exact spelling is what matters.
	 */
	public static final String ERROR_MSG_NAME = "error_msg";
	// success message name
	public static final String SUCCESS_MSG_NAME = "message";
	// result name
	public static final String RESULT_NAME = "result";
	// app version name
	public static final String APPVERSION_PARANAME = "appVersion";
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * This string is the same text as the package prefix of this file, com.renlavan.sdll.mylib.
	 */
	public static final String APP_PACKAGENAME="com.renlavan.sdll.mylib";
	public static final String LIBCODE = "SDLL";
	/**
	 * The default version is kept in two forms, a String and an int, and no code here ties one to
	 * the other.
	 */
	public static final String APPVERSION_DEFAULT = "1.2";
	public static final int APPVERSIONCODE_DEFAULT = 12;

	/**
	 * The same path as API_GET_APPVERSION with one more %s segment appended, so it needs two
	 * arguments where that one needs one.
	 */
	public static final String API_SERVER_VERSION = "%s/cloudils/api/appInfo/appVersion/%s";
	public static final String API_VERIFY_CODE = "%s/cloudils/api/users/verifyCode";
	public static final String API_LOGIN = "%s/cloudils/api/login";
	public static final String API_LOGOUT = "%s/cloudils/api/logout";
	public static final String API_FAQ = "%s/cloudils/resources/FAQ.html";
	public static final String API_ALIPAY_DEBT = "%s/cloudils/api/getpayinfo/%s";
	public static final String API_GET_APPVERSION = "%s/cloudils/api/appInfo/appVersion";
	public static final String API_ADDRESS_PRECODE = "%s/cloudils/preaddress/info";
	public static final String API_FINISH_REGISTER = "%s/cloudils/api/register/finish";
	public static final String API_FEEDBACK="%s/cloudils/api/feedback";
	public static final String API_SEE_FEEDBACK="%s/cloudils/api/feedback/replylist";
	public static final String API_SUBMIT_FEEDBACK="%s/cloudils/api/feedback/submit";
	
	public static final String API_CONTACT = "%s/cloudils/api/feedback/getContactInfo";
	public static final String API_CHASHTOBALANCE = "%s/cloudils/api/enchashmentToBalance";
	public static final String API_CHECK_ID_AND_NAME = "%s/cloudils/api/users/password/forget/checkIDCardAndName";
	public static final String API_RESET_PASSWORD = "%s/cloudils/api/users/password/forget/resetPassword";
	public static final String API_AREA_LIST = "%s/cloudils/api/personal/areaList";
	public static final String API_SEND_VERIFY_REALNAME = "%s/cloudils/api/users/authentication";
	public static final String API_CHANGE_MOBILEPHONE = "%s/cloudils/api/users/mobileupdate";
	public static final String API_USER_UPDATEPICKADDRESS = "%s/cloudils/api/users/pickaddress/update";
	public static final String API_CHANGE_PWD = "%s/cloudils/api/users/password/update";
	public static final String API_DISTRICT = "%s/cloudils/api/district"; 
	public static final String API_PAY4U_CLASSES = "%s/cloudils/api/pay4u//book/classes";
	public static final String API_PAY4U_CLASSES_BOOKS = "%s/cloudils/api/pay4u/book/class";
	public static final String API_PAY4U_ONLINE_PRE_BOOK="%s/cloudils/api/pay4u/prePayBook/online/reserve";
	/**
	 * Both trailing placeholders are %d, so both arguments must be integral: base, 1 and 10 give
	 * ".../prePayBook/online/query/1/10".
	 */
	public static final String API_PAY4U_ONLINE_QUERY="%s/cloudils/api/pay4u/prePayBook/online/query/%d/%d";
	public static final String API_PAY4U_PRE_BOOK="%s/cloudils/api/pay4u/prePayBook/reserve";
	public static final String API_PAY4U_RULE="%s/cloudils/api/pay4u/rules";
	public static final String API_PAY4U_QUERY_ISBN="%s/cloudils/api/pay4u/prePayBook";
	public static final String API_PAY4U_ONLINE_QUERY_TITLE="%s/cloudils/api/pay4u/prePayBook/online/query/title";
	public static final String API_PAY4U_READER_QUALIFICATION="%s/cloudils/api/pay4u/reader/qualification";
	/**
	 * The single trailing %s takes any value's string form, so both a number and a String are
	 * accepted here.
	 */
	public static final String API_GET_PAY4U_DETAIL = "%s/cloudils/api/pay4u/prePayBook/bookDetail/%s";
	public static final String API_CANCEL_PAY4U="%s/cloudils/api/pay4u/cancel";
	public static final String API_GET_PAY_INFO = "%s/cloudils/api/getPayInfo";
	public static final String API_GET_WEIXIN_PAY_INFO = "%s/cloudils/api/getPayWxInfo";
	public static final String API_GET_WALLETINFO="%s/cloudils/api/personal/walletInfo";
	public static final String API_SEND_VERICODE="%s/cloudils/api/notification/verifycode";
	public static final String API_CONFIRM_VERICODE="%s/cloudils/api/notification/verifycode/confirm";
	public static final String API_SEND_SMS_VERIFY_CODE = "%s/cloudils/api/sendSmsVerifyCode";
	public static final String API_CHANGE_MOBILE = "%s/cloudils/api/users/changeMobile";
	public static final String API_PAY_BY_ACCOUNT = "%s/cloudils/api/payByAccount";
	public static final String API_GET_SLIDER="%s/cloudils/api/showbook/getSliders";
	public static final String API_MAIN_SLIDER="%s/cloudils/api/showbook/getMainItem";
	
	/**
	 * Three plain name strings, separate from the URL templates around them.
	 */
	public static final String METADATA_CONFIG = "metadataConfig";
	public static final String METADATA_CONFIG_INTEGRALPERUNIT = "integralperunit";
	public static final String METADATA_CONFIG_ORDERSTATUSLIST = "orderStatusList";

	public static final String API_SCAN_TO_MY_STUDY = "%s//cloudils/api/showbook/isbn/detailList";
	public static final String API_SCAN_DETAIL = "%s//cloudils/api/showbook/isbn/scannDetail";
	public static final String API_GET_BOOK_DETAIL = "%s/cloudils/api/GlobalBookDetail/getBookDetails";
	public static final String API_GET_BOOKDETAIL = "%s/cloudils/api/GlobalBookDetail/getBookDetail";
	public static final String API_SHOW_BOOK_DETAIL = "%s/cloudils/api/GlobalBookDetail/Get";
	
	public static final String API_PRAISE_BOOK="%s/cloudils/api/praise/praiseBook";
	public static final String API_PRAISE_BOOKLIST="%s/cloudils/api/praise/praiseBookList";
	public static final String API_GET_BOOK_PRISE_INFO="%s/cloudils/api/praise/bookPraiseInfo";
	public static final String API_FAV_RECOMMEN = "%s/cloudils/api/showbook/praise";
	public static final String API_QUREY_FAV_RECOMMEN = "%s/cloudils/api/showbook/praiseInfo";
	public static final String API_GET_LOANRULELIST="%s/cloudils/api/perLoan/loanRuleList";
	public static final String API_PREPARE_BORROW_BOOK = "%s/cloudils/api/showbook/booksCanBorrowAndDrift";
	public static final String API_REALORDER_CURRENTITEMS = "%s/cloudils/api/order/currentitems/%s";
	public static final String API_GEN_ORDER = "%s/cloudils/api/cart/userordergen";
	public static final String API_REALORDER_BORROW = "%s/cloudils/api/order/borrow/GlobalReal";
	public static final String API_REALORDER_RESERVE = "%s/cloudils/api/order/reserve/GlobalReal";
	public static final String API_CART_ITEM = "%s/cloudils/api/cart/item";
	public static final String API_CART_ITEMS = "%s/cloudils/api/cart/items";
	/**
	 * API_CART_ITEM_DEL is API_CART_ITEM with one more trailing %s, so the two build different
	 * URLs from the same base.
	 */
	public static final String API_CART_ITEM_DEL = "%s/cloudils/api/cart/item/%s";
	public static final String API_GET_ADDRESSLST="%s/cloudils/api/bookToHome/addressLst/%s";
	public static final String API_ADD_ADDRESSLST="%s/cloudils/api/bookToHome/addressAdd/%s";
	public static final String API_MODIFY_ADDRESSLST="%s/cloudils/api/bookToHome/addressModify/%s";
	/**
	 * Two trailing %s placeholders filled strictly in argument order; swapping the two arguments
	 * produces a different URL without any error.
	 */
	public static final String API_SET_ADDRESSLST="%s/cloudils/api/bookToHome/addressSetDefault/%s/%s";
	public static final String API_DELETE_ADDRESSLST="%s/cloudils/api/bookToHome/addressDelete/%s";
	
	// cancel borrow
	public static final String API_REALORDER_CANCELBORROW = "%s/cloudils/api/order/GlobalCancelBorrow/real/%s";
	// cancel reserve
	public static final String API_REALORDER_CANCELRESERVE = "%s/cloudils/api/order/GlobalCancelReserve/real/%s";
	// renew book
	public static final String API_RENEW_BOOK = "%s/cloudils/api/mmlib/renewbook";

	// borrow history
	public static final String API_NEWORDER_HISTORYITEMS = "%s/cloudils/api/order/archive/items/%s";
	
	public static final String API_MY_DEBT = "%s/cloudils/api/mmlib/mydept/%s";
	/**
	 * Differs from API_MY_DEBT only in the path text, "mydebt/info" here against "mydept" there;
	 * both take a base and one trailing %s.
	 */
	public static final String API_MY_DEBT_INFO = "%s/cloudils/api/mmlib/mydebt/info/%s";
	
	public static final String API_PAY_DEBT = "%s/cloudils/api/mmlib/payDebt/%s";
	
	/**
	 * Takes a base and two more values, filled in argument order into the last two path segments.
	 */
	public static final String API_BOX_PWD = "%s/cloudils/api/mmlib/setboxpwd/%s/%s";
	
	
	/**
	 * Here the second %s sits in the middle of the path, so the value lands between "order/" and
	 * "/bookOrderLog" rather than at the end.
	 */
	public static final String API_BOOK_ORDER_LOG = "%s/cloudils/api/order/%s/bookOrderLog";
	
	public static final String API_MY_MONEY_INFO = "%s/cloudils/api/mmlib/money/%s";
	public static final String API_GET_MONEY_DETAIL = "%s/cloudils/api/personal/moneyDetailList";
	public static final String API_GET_INTERGRAL_DETAIL = "%s/cloudils/api/integral/detailList";
	public static final String API_PERSONAL_SPECIALCOUNTS = "%s/cloudils/api/personal/getSpecialCounts/%s";
	
	public static final String API_SEARCH = "%s/cloudils/api/search/GlobalByindex";
	public static final String API_SEARCH_BOOKLIST = "%s/cloudils/api/search/serachBookList";
	public static final String API_SEARCH_FULL = "%s/cloudils/api/fullsearch/simple";
	public static final String API_HOME = "%s/cloudils/api/home";
	public static final String API_NORMAL_SEARCH = "%s/cloudils/api/search/normal";
	public static final String API_NORMAL_PERSONAL_SEARCH = "%s/cloudils/api/search/normalPersonal";
	public static final String API_NORMAL_BOOK_SALE_SEARCH = "%s/cloudils/api/search/normalBookSale";
	/**
	 * The %d requires an integral argument; a String throws IllegalFormatConversionException when
	 * formatted.
	 */
	public static final String API_FIND_BOOKS = "%s/cloudils/api/find/books/%d";
	public static final String API_SEARCH_CATEGORY = "%s/cloudils/api/search/GlobalCategory";
	public static final String API_SOCIAL_HOTWORD = "%s/cloudils/api/social/hotword";
	public static final String API_ADVANCE_SEARCH = "%s/cloudils/api/search/senior";
	public static final String API_ADVANCE_GLOBALSEARCH = "%s/cloudils/api/search/seniorGlobal";
	public static final String API_NORMAL_GLOBALSEARCH = "%s/cloudils/api/search/normalGlobal";
	public static final String API_CATEGORY = "%s/cloudils/api/home/categories";
	public static final String API_RECOMMENDATION = "%s/cloudils/api/home/GlobalRecommends";
	public static final String API_BESTBOOK = "%s/cloudils/api/home/GlobalMostborrows";
	
	
	public static final String API_SAVE_MY_STUDY = "%s/cloudils/api/showbook/saveLib";
	public static final String API_STUDYINFO_BYLIBID = "%s/cloudils/api/showbook/getLibInfo/%s";
	
	public static final String API_READER_CURPRERETURN_BOOKS="%s/cloudils/api/prereturn/reader";
	public static final String API_RETURN_BOOK="%s/cloudils/api/prereturn/returnbook";
	
	public static final String API_STUDY_COLLECT="%s/cloudils/api/showbook/getColLibList";
	
	public static final String API_MY_BRROW="%s/cloudils/api/mmlib/myborrow/%s";
	/**
	 * Needs four arguments in all, the base plus three path segments; with fewer, String.format
	 * throws MissingFormatArgumentException, while extra arguments are ignored.
	 */
	public static final String API_MY_BRROW_HISTORY="%s/cloudils/api/mmlib/global/myborrowhistory/%s/%s/%s";
	
	public static final String API_MY_GLOBALBORRW="%s/cloudils/api/mmlib/global/myborrow/%s";
	
	public static final String API_BOOK_LIBINFO="%s/cloudils/api/books/GlobalLibinfo";
	
	public static final String API_DISTRICT_DISTANCE = "%s/cloudils/api/personal/pickaddressList";
	
	public static final String API_MY_STUDY_TYPE = "%s/cloudils/api/showbook/gbcategorysummary";
	
	public static final String API_MY_STUDY_BOOK_LIST = "%s/cloudils/api/showbook/shelfList";
	
	/**
	 * The %s after the base is placed mid-path, ahead of "/libInfo".
	 */
	public static final String API_MY_STUDY_BY_USERID="%s/cloudils/api/showbook/%s/libInfo";
	
	public static final String API_OTHER_STUDY_BOOK_LIST="%s/cloudils/api/showbook/otherShelfList";
	
	/**
	 * The same mid-path pattern as above, with the value placed ahead of "/usbookList".
	 */
	public static final String API_UNKNOWN_ISBN="%s/cloudils/api/showbook/%s/usbookList";

	
	public static final String API_ADD_BOOK_TO_LIST = "%s/cloudils/api/showbook/addtoShelf";
	public static final String API_BOOK_LIST = "%s/cloudils/api/showbook/getBookList";
	public static final String API_GET_LIB_LIST = "%s/cloudils/api/showbook/getLibListWithAuth";
	
	public static final String API_DELETE_BOOK_LIST="%s/cloudils/api/showbook/deleteShelf";
	public static final String API_ADD_BOOK_COVER = "%s/cloudils/api/bookcover/addcover";

	public static final String API_GET_UNAPPROVEIMAGE="%s/cloudils/api/bookcover/getUnapproveImage";

	public static final String API_RECORD_BOOK = "%s/cloudils/api/showbook/addBook";
	public static final String API_EDIT_BOOK_FROM_LIB = "%s/cloudils/api/showbook/showBook";
	public static final String API_REMOVE_BOOK_FROM_LIB="%s/cloudils/api/showbook/deleteBook";
	public static final String API_ADD_OR_EDIT_MY_STAUDY_BOOK_LIST = "%s/cloudils/api/showbook/addShelf";

	/**
	 * API_COMMENT_BOOK has exactly the same text as API_COMMENT below, so both produce the same
	 * URL from the same arguments.
	 */
	public static final String API_COMMENT_BOOK = "%s/cloudils/api/%d/comments";
	public static final String API_COMMENT_BOOK_NEW = "%s/cloudils/api/comments/%d/commentlist";


	// book comment
	public static final String API_COMMENT = "%s/cloudils/api/%d/comments";
	public static final String API_COMMENT_WITH_THIRD_PARTY = "%s/cloudils/api/comments/withThirdparty/commentlist";
	public static final String API_COMMIT_THIRD_PARTY_COMMENTS = "%s/cloudils/api/comments/%d/thirdparty/comments";
	public static final String API_COMMENT_COUNT = "%s/cloudils/api/%d/comments/counts";
	/**
	 * Two %d values in order: the first goes after "api/" and the second after "comments/", so
	 * base, 3 and 8 give ".../api/3/comments/8".
	 */
	public static final String API_COMMENT_DELETE = "%s/cloudils/api/%d/comments/%d";

	// notification
	public static final String API_NOTIFICATION = "%s/cloudils/api/notification/user/%s";
	/**
	 * Takes one integral argument after "readed/", unlike API_NOTIFICATION_READEDALL, which needs
	 * only the base.
	 */
	public static final String API_NOTIFICATION_READED = "%s/cloudils/api/notification/readed/%d";
	public static final String API_NOTIFICATION_READEDALL = "%s/cloudils/api/notification/readed/all";
	/**
	 * API_NOTIFICATION_DELETEALL and API_NOTIFICATION have the same text, so their formatted URLs
	 * are identical and nothing in the string itself tells the two calls apart.
	 */
	public static final String API_NOTIFICATION_DELETEALL = "%s/cloudils/api/notification/user/%s";
	public static final String API_NOTIFICATION_REMOVED = "%s/cloudils/api/notification/%d";
	public static final String API_NOTIFICATION_REMOVED_MORE = "%s/cloudils/api/notification/removeNotifications";
	public static final String API_NOTIFICATION_COUNT = "%s/cloudils/api/notification/count";
	public static final String API_NOTIFICATION_LIST = "%s/cloudils/api/notification/listbyindex";
	public static final String API_NSBOOK_REMOVED = "%s/cloudils/api/nsbook/deleteNSBook";
	public static final String API_EDIT_UNRECONGINZEDBOOK = "%s/cloudils/api/nsbook/editNSBook";
	public static final String API_EDIT_DETAIL = "%s/cloudils/api/nsbook/getEditDetail";


	
	/**
	 * An int 10; as a compile-time constant it is copied into each class that uses it when that
	 * class is compiled.
	 */
	public final static int PAGE_COUNT=10;

	public static final String API_BOOKS_NEED_DELIVER = "%s/cloudils/api/showbook/booksNeedDeliver";
	public static final String API_BORROWED_BOOK = "%s/cloudils/api/showbook/booksBorrowed";
	public static final String API_CONFIRM_BOOKS_DELIVER = "%s/cloudils/api/showbook/booksDelivered";
	/**
	 * One trailing %s after the base, placed as the last path segment.
	 */
	public static final String API_CANCEL_BOOKS_DELIVER = "%s/cloudils/api/showbook/booksDeliverRefused/%s";

	public static final String API_GET_BOOK_FROM_BOX = "%s/cloudils/api/order/getBookFromBox";

	public static final String API_BACKEND_PRODUCEORDERS = "%s/cloudils/api/backend/producerealorders";
	
	public static final String API_CURRENT_PACKAGE = "%s/cloudils/api/order/currentbookorderlist";
	public static final String API_HISTORY_PACKAGE = "%s/cloudils/api/order/historybookorderlist";
	public static final String API_PACKAGE_STATUS_DETAIL = "%s/cloudils/api/booklog/packagelog";
	
	
	public static final String API_GET_SEND_BOOK_HOME="%s/cloudils/api/bookToHome/canSendBooks/%s";
	public static final String API_GET_SEND_BOOK_HOME_ORDERS="%s/cloudils/api/bookToHome/toHomeBookOrders/%s";
	public static final String API_UPDATE_TO_HOME_BOOKS="%s/cloudils/api/bookToHome/updateToHomeBooks";
	public static final String API_GET_RETURN_BOOK_ORDERS = "%s/cloudils/api/bookGetFromHome/receiveBookOrders/%s";
	/**
	 * Two trailing %s placeholders, filled in argument order.
	 */
	public static final String API_CANCEL_HOME_BOOKS = "%s/cloudils/api/bookToHome/cancelToHomeBooks/%s/%s";
	public static final String API_RECEIVE_BOOK_ORDERS = "%s/cloudils/api/bookGetFromHome/receiveBookOrdersAdd/%s";
	
	public static final String API_SALE_TYPE_LIST = "%s/cloudils/api/salebook/typeList";
	public static final String API_FIND_SALE_BOOK_LIST = "%s/cloudils/api/salebook/list/find";
	/**
	 * Both extra placeholders are %d, so both values must be integral: base, 4 and 2 give
	 * ".../itemUpdate/4/2".
	 */
	public static final String API_SALE_BOOK_CART_ITEM_UPDATE = "%s/cloudils/api/salebook/cart/itemUpdate/%d/%d";
	public static final String API_SALE_BOOK_CART_ITEM_DELETE = "%s/cloudils/api/salebook/cart/itemDelete/%d";
	public static final String API_SALE_BOOK_CART = "%s/cloudils/api/salebook/cart/itemList";
	public static final String API_SALE_BOOK_CART_BALANCE = "%s/cloudils/api/salebook/cart/balance";
	public static final String API_GENERATE_ORDER = "%s/cloudils/api/salebook/order/generate";
	public static final String API_GENERATE_ORDER_DIRECT = "%s/cloudils/api/salebook/order/generate/directly";
	public static final String API_ORDER_DELAY = "%s/cloudils/api/salebook/orderDelay";
	public static final String API_CONFIRM_RECEIVE_BOOK = "%s/cloudils/api/salebook/confirmReceiveBook";
	public static final String API_ORDER_COMMENT = "%s/cloudils/api/salebook/orderComment";
	/**
	 * API_SALE_ORDER_TYPE_LIST has the same text as API_SALE_TYPE_LIST, so both give one URL.
	 */
	public static final String API_SALE_ORDER_TYPE_LIST = "%s/cloudils/api/salebook/typeList";
	public static final String API_SALE_BOOK_ORDER_LIST="%s/cloudils/api/salebook/orderList";
	public static final String API_SEND_BOOK="%s/cloudils/api/salebook/order/sendBook";
	/**
	 * Two %d values, filled in argument order after "cancel/".
	 */
	public static final String API_CANCEL_SALE_BOOK_ORDER = "%s/cloudils/api/salebook/order/cancel/%d/%d";
	public static final String API_SELLER_CONFIRM_SALE_BOOK_ORDER = "%s/cloudils/api/salebook/order/confirm/%d";
	public static final String API_SELLER_UPDATE = "%s/cloudils/api/salebook/order/sellerUpdate/%d";
	public static final String API_SELLER_UPDATE_ITEM_COUNT = "%s/cloudils/api/salebook/order/sellerUpdateItemCount/%d";
	public static final String API_GET_SALE_BOOK_DETAIL="%s/cloudils/api/salebook/detail/%s";
	public static final String API_SALE_BOOK_ON_LIB="%s/cloudils/api/salebook/list/lib/%s";
	public static final String API_SALE_BOOK_SALING="%s/cloudils/api/salebook/saling";
	public static final String API_SALE_BOOK_WITHDRAW="%s/cloudils/api/salebook/withdraw";
	public static final String API_SALE_BOOK_DELETE="%s/cloudils/api/salebook/deleteBook";
	public static final String API_SALE_BOOK_EDIT="%s/cloudils/api/salebook/editBook";

	// /////////////////////////////////////////////////////////////////
	// for generate order
	// /////////////////////////////////////////////////////////////////
	public static final String GENERATEORDER_TYPE_NAME = "type";
	/**
	 * The int values 1 and 2 go with GENERATEORDER_TYPE_NAME; that name is the same text, "type",
	 * as PUSH_MESSAGE_TYPE_NAME, so the two spell one key.
	 */
	public static final int GENERATEORDER_TYPE_DIRECTLY = 1;
	public static final int GENERATEORDER_TYPE_CART = 2;

	// resolve other login
	public static final String API_OTHER_LOGIN = "https://sso.example/cloudils/huihu/updateSessionIndex?huihuSsoId=%s&huihuSessionIndex=%s";

	/**
	 * Needs only the base URL; the rest of the path is fixed.
	 */
	public static final String WEBVIEW_PERIODICAL = "%s/cloudils/periodical/sdll";


	public static final String API_GET_ALL_METADATA_CONFIG="%s/cloudils/api/systemConfig/getAllMetadataConfigs";
	
	/**
	 * API_FAVORITE_USER takes a %s, while API_FAVORITE_DELETE below takes a %d, so only the second
	 * insists on an integral argument.
	 */
	public static final String API_FAVORITE_USER = "%s/cloudils/api/favorite/user/%s";
	
	public static final String API_FAVORITE = "%s/cloudils/api/favorite/byobj";
	
	public static final String API_FAVORITE_DELETE = "%s/cloudils/api/favorite/%d";

	/**
	 * These are Strings, not ints, so a status check must use equals with "0" or "1"; comparing
	 * with == depends on string identity and can fail for equal text.
	 */
	public static final String UPDATEMETADATA_UPDATE_WAIT = "0";
	public static final String UPDATEMETADATA_UPDATE_SUCCESS = "1";
	
	public static final String PUSH_MESSAGE_TYPE_NAME="type";
	public static final String PUSH_MESSAGE_TYPE_UPDATEMETADATA="update_metadataConfig";
	
	/**
	 * The default value and the type number are separate ints; the value is 20 and the type is 1,
	 * so neither should be passed where the other is expected.
	 */
	public static final int SYS_CONF_VALUE_INTEGRALPERUNIT_DEFAULT = 20;
	public static final int SYS_CONF_TYPE_INTEGRALPERUNIT = 1;
	
	/**
	 * Declared long, unlike the int default above; adding an int to it promotes the sum to long,
	 * so the result must be stored in a long or cast explicitly.
	 */
	public static final long INTEGRAL_LOGISTICS = 20; // Integral spent for logistics
	
	/**
	 * Each notification action pairs an int id with a String name, here 1 with "bookid" and 2 with
	 * "notiCount".
	 */
	public final static int NOTIFICATION_ACTION_BOOKDETAIL = 1;
	public final static String NOTIFICATION_ACTION_BOOKDETAIL_NAME = "bookid";

	public final static int NOTIFICATION_ACTION_UNREAD = 2;
	public final static String NOTIFICATION_ACTION_UNREAD_NAME = "notiCount";
	
	/**
	 * A single name string, "actionId", kept apart from the per-action names above.
	 */
	public final static String NOTIFICATION_ACTION_NAME="actionId";
	
}
