/*
 * Lists the string keys of a borrowed item's fields. They cover the bibliographic record, the
 * loan's dates and state, and display values such as a button label and action. Some constants
 * share one value and so name the same key, and several constant names differ from the keys they
 * hold.
 */
package com.renlavan.sdll.mylib.base;

public interface BorrowBooksColumn {
	public static final String ID = "id";  
	/**
	 * BOOKID maps to "bookrecno", while BOOKIDREAL holds "bookid"; pick the constant by its value,
	 * not its name.
	 */
	public static final String BOOKID = "bookrecno";  
	public static final String BOOKIDREAL = "bookid";
	public static final String TITLE = "title";  
	public static final String AUTHOR = "author";  
	public static final String SUBJECT = "subject";  
	public static final String CLASSNO = "classno";  
	public static final String PUBLISHER = "publisher";  
	public static final String PUBDATE = "pubdate";  
	public static final String LANGUAGE = "language";  
	public static final String EDITION = "edition";  
	public static final String BOOKSIGN = "booksign"; 
	public static final String SUMMARY = "summary";  
	public static final String PRICE = "price";  
	public static final String BARCODE = "barcode";
	public static final String STATE = "state";
	
	public static final String ISSN = "issn";
	public static final String ISBN = "isbn";
	public static final String LIBCODE = "libcode";
	public static final String ADDRESS = "address";     
	/**
	 * RDID and CARD, further down, both hold "rdid" and so address the same key.
	 */
	public static final String RDID = "rdid";
	public static final String ITEMID = "itemid";
	public static final String BOOKTYPE = "booktype";
	/**
	 * RETURNDATE and LOANDATE ("returndate", "loandate") are separate keys from RETURN_TIME and
	 * LOAN_TIME ("return_time", "loan_time").
	 */
	public static final String RETURNDATE = "returndate";  
	public static final String LOANDATE = "loandate";  
	public static final String RULESTATE = "rulestate";  
	public static final String PAGE = "page";  
	public static final String CONTROLNO = "controlno";
	public static final String BTNLABEL = "btnLabel";  
	public static final String BTNACTION = "btnAction";  
	public static final String RDLOGINID = "rdloginid";  
	public static final String LOGTYPE = "logtype";
	public static final String OPTIME = "optime";
	public static final String REGTIME = "regtime";
	public static final String BOOKSIZE = "booksize";
	public static final String BOOKJPGS = "bookjpgs";
	public static final String BOOKJPGB = "bookjpgb";
	public static final String TYPE = "type";
	/**
	 * STATUSTEXT ("statusText") and STATUSDESC ("statusDesc") are distinct keys, and camelCase
	 * values must keep their capitals.
	 */
	public static final String STATUSTEXT = "statusText";  
	public static final String HIDEBTN = "hideBtn";
	public static final String USERID = "userid";
	public static final String DUETIME = "duetime";
	public static final String DELIVERTYPE = "delivertype";
	public static final String OVERDAYS = "overdays";
	public static final String RESERVENUMBER = "reservenumber";
	public static final String IPADDR = "ipaddr";
	public static final String ORDERNO = "orderno";
	public static final String LOANCOUNT = "loancount";
	public static final String STATUSDESC = "statusDesc";
	public static final String PAY4UMSG = "pay4uMsg";
	public static final String BORROWDATELABEL = "borrowDateLabel";
	public static final String RETURN_TIME = "return_time";
	public static final String LOAN_TIME = "loan_time";
	public static final String PRERETURNTIME = "preReturnTime";
	public static final String PRERETURNMSG = "preReturnMsg";
	public static final String BORROWDESC = "borrowDesc";
	public static final String HIDERETURNDATE = "hideReturnDate";
	/**
	 * Has the same value as RDID, so both constants reach one key.
	 */
	public static final String CARD = "rdid";
	public static final String SHOWPAY4UCANCEL = "showPay4uCancel";
}
