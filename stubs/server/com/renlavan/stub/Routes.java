/*
 * Compiles each path pattern into a regex in which every {name} becomes a group matching one path
 * segment and the literal parts are quoted. find tries the routes in the order table() added them
 * and returns the first whose method matches and whose whole path matches, with the captured
 * segments URL-decoded into params; null means no route. Because order decides,
 * /notification/readed/all is added before /notification/readed/{id}, which would otherwise take
 * "all" as an id.
 */
package com.renlavan.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the library's server: the routing table, one line per endpoint (method, path
 * pattern with {name} parameters, whether a reader is needed, handler). A route that needs a
 * reader is refused with result code 100 when the jwt header names none. The paths are those
 * of ApiHelper and the activities that call the server directly; repeated slashes in a request
 * path are collapsed before matching.
 */
public final class Routes {

	/** Answers one request. */
	public interface Handler {
		Reply handle(Req r);
	}

	static final class Route {
		final String method;
		final Pattern pattern;
		final List<String> names = new ArrayList<String>();
		final boolean reader;
		final Handler handler;

		Route(String method, String path, boolean reader, Handler handler) {
			this.method = method;
			this.reader = reader;
			this.handler = handler;
			StringBuilder re = new StringBuilder();
			// For "/covers/{n}.png" the loop builds \Q/covers/\E([^/]*) and the tail adds
			// \Q.png\E, with names ["n"], so /covers/7.png yields n = "7"; the group also matches
			// an empty segment.
			Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(path);
			int last = 0;
			while (m.find()) {
				re.append(Pattern.quote(path.substring(last, m.start()))).append("([^/]*)");
				names.add(m.group(1));
				last = m.end();
			}
			re.append(Pattern.quote(path.substring(last)));
			this.pattern = Pattern.compile(re.toString());
		}
	}

	static final class Match {
		final Route route;
		final Map<String, String> params;

		Match(Route route, Map<String, String> params) {
			this.route = route;
			this.params = params;
		}
	}

	private static final boolean PUBLIC = false;
	private static final boolean READER = true;
	private static final String A = "/cloudils/api";

	private final List<Route> routes = new ArrayList<Route>();

	private Routes add(String method, String path, boolean reader, Handler h) {
		routes.add(new Route(method, path, reader, h));
		return this;
	}

	private Routes get(String path, boolean reader, Handler h) {
		return add("GET", path, reader, h);
	}

	private Routes post(String path, boolean reader, Handler h) {
		return add("POST", path, reader, h);
	}

	private Routes put(String path, boolean reader, Handler h) {
		return add("PUT", path, reader, h);
	}

	private Routes delete(String path, boolean reader, Handler h) {
		return add("DELETE", path, reader, h);
	}

	/** The first route whose method and whole path match; earlier lines win. */
	Match find(String method, String path) {
		for (Route r : routes) {
			if (!r.method.equals(method)) continue;
			Matcher m = r.pattern.matcher(path);
			if (m.matches()) {
				Map<String, String> p = new LinkedHashMap<String, String>();
				for (int i = 0; i < r.names.size(); i++) p.put(r.names.get(i), decode(m.group(i + 1)));
				return new Match(r, p);
			}
		}
		return null;
	}

	private static String decode(String s) {
		try {
			return java.net.URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** The table. */
	static Routes table() {
		Routes t = new Routes();
		// stub's own files
		t.get("/covers/{n}.png", PUBLIC, HomeApi::cover);
		t.get("/notice/config.json", PUBLIC, HomeApi::noticeConfig);
		t.get("/cloudils/resources/FAQ.html", PUBLIC, HomeApi::faq);
		t.get("/download/mylib.apk", PUBLIC, HomeApi::apk);
		t.get("/feedback/pic/{id}.jpg", PUBLIC, MessageApi::picture);

		// login, account, registration
		t.post(A + "/login", PUBLIC, AccountApi::login);
		t.post(A + "/logout", PUBLIC, AccountApi::logout);
		t.get("/cloudils/huihu/login", PUBLIC, AccountApi::ssoLoginPage);
		t.post("/cloudils/huihu/login", PUBLIC, AccountApi::ssoSignIn);
		t.get("/cloudils/huihu/updateSessionIndex", READER, AccountApi::updateSessionIndex);
		t.post(A + "/users/authentication", PUBLIC, AccountApi::verifyRealname);
		t.post(A + "/register/finish", READER, AccountApi::finishRegister);
		t.post(A + "/users/pickaddress/update", READER, AccountApi::updatePickAddress);
		t.post(A + "/users/password/update", READER, AccountApi::changePassword);
		t.post(A + "/users/mobileupdate", READER, AccountApi::updateMobile);
		t.post(A + "/notification/verifycode", PUBLIC, AccountApi::verifyCodeOld);
		t.post(A + "/notification/verifycode/confirm", PUBLIC, AccountApi::confirmCodeOld);
		t.post(A + "/sendSmsVerifyCode", PUBLIC, AccountApi::sendSmsCode);
		t.post(A + "/users/changeMobile", READER, AccountApi::changeMobile);
		t.post(A + "/users/password/forget/checkIDCardAndName", PUBLIC, AccountApi::checkIdAndName);
		t.post(A + "/users/verifyCode", PUBLIC, AccountApi::verifyCode);
		t.post(A + "/users/password/forget/resetPassword", PUBLIC, AccountApi::resetPassword);
		t.get(A + "/personal/getSpecialCounts/{userId}", READER, AccountApi::specialCounts);
		t.get("/InterlibQuery/Query", PUBLIC, AccountApi::readerInfo);

		// home, configuration, sliders
		t.post(A + "/appInfo/appVersion", PUBLIC, HomeApi::appVersion);
		t.post(A + "/systemConfig/getAllMetadataConfigs", PUBLIC, HomeApi::metadataConfigs);
		t.post(A + "/systemConfig/getAllSystemConfigs", PUBLIC, HomeApi::metadataConfigs);
		t.post(A + "/systemConfig/getSystemConfig", PUBLIC, HomeApi::systemConfig);
		t.post(A + "/showbook/getMainItem", PUBLIC, HomeApi::mainSlider);
		t.post(A + "/showbook/getSliders", PUBLIC, HomeApi::sliders);
		t.get(A + "/home/GlobalRecommends", PUBLIC, HomeApi::recommends);
		t.get(A + "/home/GlobalMostborrows", PUBLIC, HomeApi::mostBorrowed);
		t.get(A + "/home/categories", PUBLIC, HomeApi::categories);
		t.get(A + "/social/hotword", PUBLIC, HomeApi::hotwords);
		t.post(A + "/personal/pickaddressList", PUBLIC, HomeApi::pickAddresses);
		t.post(A + "/personal/areaList", PUBLIC, HomeApi::areas);
		t.get(A + "/perLoan/loanRuleList", PUBLIC, HomeApi::loanRules);
		t.get(A + "/feedback/getContactInfo", PUBLIC, HomeApi::contact);

		// search
		t.post(A + "/search/GlobalByindex", PUBLIC, SearchApi::normal);
		t.post(A + "/fullsearch/simple", PUBLIC, SearchApi::full);
		t.post(A + "/search/senior", PUBLIC, SearchApi::advancedSearch);
		t.post(A + "/search/normalGlobal", PUBLIC, SearchApi::normalGlobal);
		t.post(A + "/search/seniorGlobal", PUBLIC, SearchApi::advancedGlobal);
		t.post(A + "/search/GlobalCategory", PUBLIC, SearchApi::category);
		t.post(A + "/search/normalPersonal", PUBLIC, SearchApi::personal);
		t.post(A + "/search/serachBookList", PUBLIC, SearchApi::related);

		// book detail, holdings, likes, comments, favourites
		t.post(A + "/books/GlobalLibinfo", PUBLIC, BookApi::libinfo);
		t.post(A + "/GlobalBookDetail/Get", PUBLIC, BookApi::showBookDetail);
		t.post(A + "/GlobalBookDetail/getBookDetail", PUBLIC, BookApi::personalDetail);
		t.post(A + "/GlobalBookDetail/getBookDetails", PUBLIC, BookApi::detailsFull);
		t.post(A + "/praise/bookPraiseInfo", PUBLIC, BookApi::praiseState);
		t.post(A + "/praise/praiseBook", READER, BookApi::praise);
		t.post(A + "/praise/praiseBookList", READER, BookApi::storedBooks);
		t.post(A + "/comments/{bookid}/thirdparty/comments", READER, BookApi::thirdPartyComments);
		t.get(A + "/comments/{bookid}/commentlist", PUBLIC, BookApi::comments);
		t.post(A + "/comments/{bookid}/commentlist", PUBLIC, BookApi::comments);
		t.get(A + "/{bookid}/comments/counts", PUBLIC, BookApi::commentCount);
		t.get(A + "/{bookid}/comments", PUBLIC, BookApi::comments);
		t.post(A + "/{bookid}/comments", READER, BookApi::addComment);
		t.post(A + "/bookcover/addcover", READER, BookApi::addCover);
		t.get(A + "/bookcover/getUnapproveImage", READER, BookApi::unapprovedCovers);
		t.post(A + "/favorite/byobj", READER, BookApi::addFavorite);
		t.delete(A + "/favorite/{id}", READER, BookApi::removeFavorite);
		t.get(A + "/favorite/user/{userId}", READER, BookApi::favorites);

		// borrow, reserve, parcels, loans, renew, self-service return, debts
		t.post(A + "/order/borrow/GlobalReal", READER, BorrowApi::borrow);
		t.post(A + "/order/reserve/GlobalReal", READER, BorrowApi::reserve);
		t.delete(A + "/order/GlobalCancelBorrow/real/{itemId}", READER, BorrowApi::cancelBorrow);
		t.delete(A + "/order/GlobalCancelReserve/real/{itemId}", READER, BorrowApi::cancelReserve);
		t.get(A + "/order/currentbookorderlist", READER, BorrowApi::currentPackages);
		t.post(A + "/order/historybookorderlist", READER, BorrowApi::historyPackages);
		t.get(A + "/order/currentitems/{userId}", READER, BorrowApi::currentItems);
		t.get(A + "/order/archive/items/{orderid}", READER, BorrowApi::archivedItems);
		t.post(A + "/order/getBookFromBox", READER, BorrowApi::bookFromBox);
		t.post(A + "/order/{orderid}/bookOrderLog", READER, BorrowApi::orderLog);
		t.post(A + "/booklog/packagelog", READER, BorrowApi::packageLog);
		t.post(A + "/backend/producerealorders", PUBLIC, BorrowApi::produceOrders);
		t.get(A + "/mmlib/setboxpwd/{card}/{orderid}", READER, BorrowApi::boxPassword);
		t.get(A + "/mmlib/myborrow/{card}", READER, BorrowApi::myBorrow);
		t.get(A + "/mmlib/global/myborrow/{card}", READER, BorrowApi::myBorrow);
		t.get(A + "/mmlib/global/myborrowhistory/{card}/{start}/{end}", READER, BorrowApi::history);
		t.post(A + "/mmlib/renewbook", READER, BorrowApi::renew);
		t.get(A + "/mmlib/mydebt/info/{card}", READER, BorrowApi::debts);
		t.get(A + "/mmlib/money/{card}", READER, BorrowApi::money);
		t.get(A + "/mmlib/payDebt/{card}", READER, BorrowApi::payDebt);
		t.post("/cloudils/preaddress/info", READER, BorrowApi::preAddress);
		t.post(A + "/prereturn/returnbook", READER, BorrowApi::selfReturn);
		t.get(A + "/prereturn/reader", READER, BorrowApi::myPreReturns);
		t.post("/stub/deliver", PUBLIC, BorrowApi::deliver);

		// wallet
		t.post(A + "/personal/walletInfo", READER, WalletApi::info);
		t.post(A + "/personal/moneyDetailList", READER, WalletApi::moneyDetails);
		t.post(A + "/integral/detailList", READER, WalletApi::pointDetails);
		t.post(A + "/payByAccount", READER, WalletApi::payByBalance);
		t.post(A + "/enchashmentToBalance", READER, WalletApi::depositToBalance);
		t.get(A + "/getpayinfo/{card}", READER, WalletApi::alipayDebt);
		t.post(A + "/getPayInfo", READER, WalletApi::prePayInfo);
		t.post(A + "/getPayWxInfo", READER, WalletApi::weixinPayInfo);

		// messages, feedback
		t.get(A + "/notification/user/{userId}", READER, MessageApi::all);
		t.post(A + "/notification/listbyindex", READER, MessageApi::page);
		t.get(A + "/notification/count", READER, MessageApi::count);
		t.put(A + "/notification/readed/all", READER, MessageApi::readAll);
		t.put(A + "/notification/readed/{id}", READER, MessageApi::read);
		t.post(A + "/notification/removeNotifications", READER, MessageApi::remove);
		t.post(A + "/feedback/submit", PUBLIC, MessageApi::submit);
		t.post(A + "/feedback/replylist", PUBLIC, MessageApi::replies);

		// pay for you
		t.post(A + "/pay4u/prePayBook", READER, Pay4uApi::byIsbn);
		t.post(A + "/pay4u/prePayBook/reserve", READER, Pay4uApi::reserveScanned);
		t.get(A + "/pay4u/book/classes", READER, Pay4uApi::classes);
		t.get(A + "/pay4u/prePayBook/online/query/{page}/{size}", READER, Pay4uApi::online);
		t.post(A + "/pay4u/book/class", READER, Pay4uApi::byClass);
		t.post(A + "/pay4u/prePayBook/online/query/title", READER, Pay4uApi::byTitle);
		t.get(A + "/pay4u/reader/qualification", READER, Pay4uApi::qualification);
		t.post(A + "/pay4u/prePayBook/online/reserve", READER, Pay4uApi::reserveOnline);
		t.get(A + "/pay4u/rules", PUBLIC, Pay4uApi::rules);
		t.post(A + "/pay4u/cancel", READER, Pay4uApi::cancel);
		t.get(A + "/pay4u/prePayBook/bookDetail/{id}", READER, Pay4uApi::detail);

		// my study, lists, discovery, isbn scans, unknown books
		t.get(A + "/showbook/getLibInfo/{libid}", PUBLIC, StudyApi::studyInfo);
		t.post(A + "/showbook/saveLib", READER, StudyApi::saveStudy);
		t.post(A + "/showbook/getLibListWithAuth", PUBLIC, StudyApi::studies);
		t.post(A + "/showbook/getColLibList", READER, StudyApi::followed);
		t.post(A + "/showbook/praise", READER, StudyApi::favPraise);
		t.post(A + "/showbook/praiseInfo", READER, StudyApi::favPraiseInfo);
		t.post(A + "/showbook/getBookList", PUBLIC, StudyApi::bookList);
		t.post(A + "/showbook/shelfList", READER, StudyApi::shelfList);
		t.post(A + "/showbook/otherShelfList", PUBLIC, StudyApi::otherShelfList);
		t.post(A + "/showbook/addShelf", READER, StudyApi::saveShelf);
		t.post(A + "/showbook/deleteShelf", READER, StudyApi::deleteShelves);
		t.post(A + "/showbook/addtoShelf", READER, StudyApi::addToShelf);
		t.post(A + "/showbook/addBook", READER, StudyApi::addBooks);
		t.post(A + "/showbook/showBook", READER, StudyApi::editBooks);
		t.post(A + "/showbook/deleteBook", READER, StudyApi::removeBooks);
		t.post(A + "/showbook/gbcategorysummary", PUBLIC, StudyApi::categories);
		t.post(A + "/showbook/booksCanBorrowAndDrift", PUBLIC, StudyApi::lendable);
		t.post(A + "/showbook/booksBorrowed", READER, StudyApi::lentOut);
		t.post(A + "/showbook/booksNeedDeliver", READER, StudyApi::toDeliver);
		t.post(A + "/showbook/booksDelivered", READER, StudyApi::delivered);
		t.delete(A + "/showbook/booksDeliverRefused/{itemId}", READER, StudyApi::refused);
		t.post(A + "/showbook/isbn/detailList", READER, StudyApi::scanToStudy);
		t.post(A + "/showbook/isbn/scannDetail", READER, StudyApi::scanDetail);
		t.get(A + "/showbook/{userId}/usbookList", READER, StudyApi::unknownIsbns);
		t.get(A + "/showbook/{userId}/libInfo", READER, StudyApi::myStudyInfo);
		t.post(A + "/nsbook/deleteNSBook", READER, StudyApi::deleteUnknown);
		t.post(A + "/nsbook/getEditDetail", READER, StudyApi::unknownDetail);
		t.post(A + "/nsbook/editNSBook", READER, StudyApi::editUnknown);
		t.get(A + "/find/books/{type}", PUBLIC, StudyApi::findBooks);

		// addresses, send home, fetch from home
		t.get(A + "/bookToHome/addressLst/{userId}", READER, DeliveryApi::list);
		t.post(A + "/bookToHome/addressAdd/{userId}", READER, DeliveryApi::add);
		t.get(A + "/bookToHome/addressSetDefault/{userId}/{appartmentid}", READER, DeliveryApi::setDefault);
		t.post(A + "/bookToHome/addressDelete/{userId}", READER, DeliveryApi::delete);
		t.put(A + "/bookToHome/addressModify/{userId}", READER, DeliveryApi::modify);
		t.get(A + "/bookToHome/canSendBooks/{card}", READER, DeliveryApi::canSend);
		t.post(A + "/bookToHome/updateToHomeBooks", READER, DeliveryApi::sendHome);
		t.get(A + "/bookToHome/cancelToHomeBooks/{userId}/{itemid}", READER, DeliveryApi::cancel);
		t.post(A + "/bookToHome/toHomeBookOrders/{userId}", READER, DeliveryApi::orders);
		t.get(A + "/bookGetFromHome/receiveBookOrders/{userId}", READER, DeliveryApi::fetchOrders);
		t.get(A + "/bookGetFromHome/receiveBookOrdersAdd/{userId}", READER, DeliveryApi::fetchHome);
		// AQuery posts a GET that carries a body
		t.post(A + "/bookGetFromHome/receiveBookOrdersAdd/{userId}", READER, DeliveryApi::fetchHome);

		// sale books
		t.get(A + "/salebook/typeList", PUBLIC, SaleApi::types);
		t.post(A + "/salebook/typeList", READER, SaleApi::orders);
		t.post(A + "/salebook/list/lib/{libid}", PUBLIC, SaleApi::ofStudy);
		t.post(A + "/salebook/list/find", PUBLIC, SaleApi::find);
		t.post(A + "/search/normalBookSale", PUBLIC, SaleApi::search);
		t.get(A + "/salebook/detail/{id}", PUBLIC, SaleApi::detail);
		t.post(A + "/salebook/editBook", READER, SaleApi::edit);
		t.post(A + "/salebook/saling", READER, SaleApi::putOnSale);
		t.post(A + "/salebook/withdraw", READER, SaleApi::withdraw);
		t.post(A + "/salebook/deleteBook", READER, SaleApi::delete);
		t.get(A + "/salebook/cart/itemList", READER, SaleApi::cart);
		t.get(A + "/salebook/cart/itemDelete/{id}", READER, SaleApi::cartDelete);
		t.get(A + "/salebook/cart/itemUpdate/{id}/{num}", READER, SaleApi::cartUpdate);
		t.post(A + "/salebook/cart/balance", READER, SaleApi::balance);
		t.post(A + "/salebook/order/generate/directly", READER, SaleApi::generateDirectly);
		t.post(A + "/salebook/order/generate", READER, SaleApi::generate);
		t.post(A + "/salebook/orderList", READER, SaleApi::orders);
		t.post(A + "/salebook/order/sellerUpdate/{id}", READER, SaleApi::sellerUpdate);
		t.post(A + "/salebook/order/sellerUpdateItemCount/{id}", READER, SaleApi::sellerUpdateCount);
		t.post(A + "/salebook/order/cancel/{type}/{id}", READER, SaleApi::cancel);
		t.get(A + "/salebook/order/confirm/{id}", READER, SaleApi::confirm);
		t.post(A + "/salebook/order/sendBook", READER, SaleApi::send);
		t.post(A + "/salebook/orderDelay", READER, SaleApi::delay);
		t.post(A + "/salebook/confirmReceiveBook", READER, SaleApi::received);
		t.post(A + "/salebook/orderComment", READER, SaleApi::comment);
		return t;
	}
}
