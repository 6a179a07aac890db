/*
 * Holds one loan record for a reader, built from a JSON object and turned back into a smaller JSON
 * object. The JSON constructor hands the object to saveBorrows, which copies each key into its
 * field through the setters and reports failure as false; the constructor turns that false into an
 * IllegalArgumentException. Almost every key is read with an opt call that falls back to an empty
 * string or zero, so only an "id" that is missing or not numeric, or a null object, makes parsing
 * fail. buildJSON writes back at most 22 keys and never "id", so passing its output to the JSON
 * constructor throws.
 */
package com.renlavan.sdll.mylib.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BorrowInfo implements Serializable{

	private String barcode;
    private String title;
    private String loandate;
    private String loancount;
    private String returndate;
    private String duetime;
    private String rulestate;
    /**
     * Shared by two accessor pairs, getOverDay/setOverDay and getOverdays/setOverdays; both read
     * and write this one field, which saveBorrows fills from the "overdays" key.
     */
    private int overdays;
    private int state;
    private String author;
    private String bookjpgs;
    private String bookjpgb;
    private String itemid;
    /**
     * Boxed, so it is null after the no-argument constructor but never null after saveBorrows,
     * which stores 0 when the key is missing; buildJSON leaves the key out while it is null.
     */
    private Long bookrecno;
    private String summary;
    private String controlno;
    private String optime;
    private String edition;
    private String booksign;
    private String issn;
    private String isbn;
    private String subject;
    private String orderno;
    private String type;
    private String publisher;
    private String pubdate;
    private String page;
    private String classno;
    private String booksize;
    private String address;
    private String price;
    private String language;
    /**
     * Filled from the JSON key "rdid", not "card", and not written back by buildJSON.
     */
    private String card;
    /**
     * Filled from the JSON key "ipaddr" and not written back by buildJSON.
     */
    private String ip;
    private String libcode;
    private String logtype;
    private String rdloginid;
    private String regtime;
    private String return_time;
    private String userid;
    /**
     * Reached through both getBooktype/setBooktype and getBookType/setBookType, which all act on
     * this same field.
     */
    private int booktype;//书的类型
    private String delivertype;//送书方式
    private int reservenumber;//读者目前的预约量
    //到期提醒
    private String preReturnMsg;   //提前提醒内容
    private String statusDesc;     //状态描述
    private String preReturnTime;  //提前提醒时间
    private int showPay4uCancel;  //是否显示"网上支付"
    private String pay4uMsg;  //"网上支付"提示消息
    
    /**
     * Neither read by saveBorrows nor written by buildJSON; only its setter changes it.
     */
    private int headerId;
    /**
     * The one value saveBorrows requires: it is read with getLong, so a record whose "id" is
     * absent or cannot be read as a number makes parsing fail.
     */
    private Long id;
    private String statusText;     //状态
    private String btnLabel;       //按钮上的文字   
    /**
     * hideBtn, hideReturnDate and btnAction are read with optInt, so each stays 0 when its key is
     * missing; they and the text fields around them are assigned after id, so they change only
     * when id parses.
     */
    private int hideBtn;           //是否隐藏按钮
    private int hideReturnDate;    //是否隐藏归还日期
    private String borrowDateLabel;//借阅时间描述  			
    private String borrowDesc;     //描述
    private int btnAction;         //按钮事件
    
	/**
	 * Leaves every object field null and every int zero; buildJSON on such an object writes only
	 * state and overdays, since putOpt skips null values.
	 */
	public BorrowInfo(){}
	/**
	 * Parses through saveBorrows and throws IllegalArgumentException if it reports failure, so
	 * no partially filled object is returned.
	 */
	public BorrowInfo(JSONObject jo){
		  if (!saveBorrows(jo)) {
			  throw new IllegalArgumentException("Invalid borrow record");
		  }
	}
    public int getBooktype() {
		return booktype;
	}
	public void setBooktype(int booktype) {
		this.booktype = booktype;
	}
	
	
	public int getReservenumber() {
		return reservenumber;
	}
	public void setReservenumber(int reservenumber) {
		this.reservenumber = reservenumber;
	}
	public int getHeaderId() {
		return headerId;
	}
	public void setHeaderId(int headId) {
		this.headerId = headId;
	}
	public String getBarcode() {
		return barcode;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	public String getDuetime() {
		return duetime;
	}
	public void setDuetime(String duetime) {
		this.duetime = duetime;
	}
	public String getLoancount() {
		return loancount;
	}
	public void setLoancount(String loancount) {
		this.loancount = loancount;
	}
	public String getLoandate() {
		return loandate;
	}
	public void setLoandate(String loandate) {
		this.loandate = loandate;
	}
	public String getReturndate() {
		return returndate;
	}
	public void setReturndate(String returndate) {
		this.returndate = returndate;
	}
	public String getRulestate() {
		return rulestate;
	}
	public void setRulestate(String rulestate) {
		this.rulestate = rulestate;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	/**
	 * Same field as getOverdays; the two names are interchangeable.
	 */
	public int getOverDay() {
		return overdays;
	}
	public void setOverDay(int overdays) {
		this.overdays = overdays;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getBookjpgb() {
		return bookjpgb;
	}
	public void setBookjpgb(String bookjpgb) {
		this.bookjpgb = bookjpgb;
	}
	public String getBookjpgs() {
		return bookjpgs;
	}
	public void setBookjpgs(String bookjpgs) {
		this.bookjpgs = bookjpgs;
	}
	public String getItemid() {
		return itemid;
	}
	public void setItemid(String itemid) {
		this.itemid = itemid;
	}
	public int getOverdays() {
		return overdays;
	}
	public void setOverdays(int overdays) {
		this.overdays = overdays;
	}
	public Long getBookrecno() {
		return bookrecno;
	}
	public void setBookrecno(Long bookrecno) {
		this.bookrecno = bookrecno;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getOptime() {
		return optime;
	}
	public void setOptime(String optime) {
		this.optime = optime;
	}
	public String getEdition() {
		return edition;
	}
	public void setEdition(String edition) {
		this.edition = edition;
	}
	public String getBooksign() {
		return booksign;
	}
	public void setBooksign(String booksign) {
		this.booksign = booksign;
	}
	public String getIssn() {
		return issn;
	}
	public void setIssn(String issn) {
		this.issn = issn;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getOrderno() {
		return orderno;
	}
	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}
	public String getControlno() {
		return controlno;
	}
	public void setControlno(String controlno) {
		this.controlno = controlno;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getPublisher() {
		return publisher;
	}
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}
	public String getPage() {
		return page;
	}
	public void setPage(String page) {
		this.page = page;
	}
	public String getIsbn() {
		return isbn;
	}
	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}
	public String getPubdate() {
		return pubdate;
	}
	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}
	public String getLogtype() {
		return logtype;
	}
	public void setLogtype(String logtype) {
		this.logtype = logtype;
	}
	public String getCard() {
		return card;
	}
	public void setCard(String card) {
		this.card = card;
	}
	public String getClassno() {
		return classno;
	}
	public void setClassno(String classno) {
		this.classno = classno;
	}
	public String getBooksize() {
		return booksize;
	}
	public void setBooksize(String booksize) {
		this.booksize = booksize;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getLibcode() {
		return libcode;
	}
	public void setLibcode(String libcode) {
		this.libcode = libcode;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getRdloginid() {
		return rdloginid;
	}
	public void setRdloginid(String rdloginid) {
		this.rdloginid = rdloginid;
	}
	public String getRegtime() {
		return regtime;
	}
	public void setRegtime(String regtime) {
		this.regtime = regtime;
	}
	public String getReturn_time() {
		return return_time;
	}
	public void setReturn_time(String return_time) {
		this.return_time = return_time;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	/**
	 * Same field as getBooktype; setBookType is the setter saveBorrows uses.
	 */
	public int getBookType() {
		return booktype;
	}
	public void setBookType(int booktype) {
		this.booktype = booktype;
	}
	public String getDelivertype() {
		return delivertype;
	}
	public void setDelivertype(String delivertype) {
		this.delivertype = delivertype;
	}
	public String getPreReturnMsg() {
		return preReturnMsg;
	}
	public void setPreReturnMsg(String preReturnMsg) {
		this.preReturnMsg = preReturnMsg;
	}
	public String getStatusDesc() {
		return statusDesc;
	}
	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}
	public String getPreReturnTime() {
		return preReturnTime;
	}
	public void setPreReturnTime(String preReturnTime) {
		this.preReturnTime = preReturnTime;
	}
	public int getShowPay4uCancel() {
		return showPay4uCancel;
	}
	public void setShowPay4uCancel(int showPay4uCancel) {
		this.showPay4uCancel = showPay4uCancel;
	}
	public String getPay4uMsg() {
		return pay4uMsg;
	}
	public void setPay4uMsg(String pay4uMsg) {
		this.pay4uMsg = pay4uMsg;
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	
	public String getStatusText() {
		return statusText;
	}
	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}
	public String getBtnLabel() {
		return btnLabel;
	}
	public void setBtnLabel(String btnLabel) {
		this.btnLabel = btnLabel;
	}
	public int getHideBtn() {
		return hideBtn;
	}
	public void setHideBtn(int hideBtn) {
		this.hideBtn = hideBtn;
	}
	public int getHideReturnDate() {
		return hideReturnDate;
	}
	public void setHideReturnDate(int hideReturnDate) {
		this.hideReturnDate = hideReturnDate;
	}
	public String getBorrowDateLabel() {
		return borrowDateLabel;
	}
	public void setBorrowDateLabel(String borrowDateLabel) {
		this.borrowDateLabel = borrowDateLabel;
	}
	public String getBorrowDesc() {
		return borrowDesc;
	}
	public void setBorrowDesc(String borrowDesc) {
		this.borrowDesc = borrowDesc;
	}
	public int getBtnAction() {
		return btnAction;
	}
	public void setBtnAction(int btnAction) {
		this.btnAction = btnAction;
	}
	/*
     * json转实体,成功返回true
     */
	public boolean saveBorrows(JSONObject jo){
		// Setters run in order, so on failure every field assigned before the step that threw
		// keeps its new value and every later field keeps its old one; with a null jo the first
		// optString throws a NullPointerException and nothing changes.
		try{
			setBarcode(jo.optString("barcode",""));
			setDuetime(jo.optString("duetime",""));
			setLoancount(jo.optString("loancount",""));
			setLoandate(jo.optString("loandate",""));
			setReturndate(jo.optString("returndate",""));
			setRulestate(jo.optString("rulestate",""));
			setTitle(jo.optString("title",""));
			// optInt without a default yields 0 both when the key is absent and when its value
			// cannot be read as a number.
			setState(jo.optInt("state"));
			setOverDay(jo.optInt("overdays"));
			 
			setAuthor(jo.optString("author",""));
			setBookjpgb(jo.optString("bookjpgb",""));
			setBookjpgs(jo.optString("bookjpgs",""));
			setItemid(jo.optString("itemid",""));
			// optLong returns a primitive long that is boxed into the Long field, so a missing key
			// stores 0L rather than null.
			setBookrecno(jo.optLong("bookrecno",0));
			setSummary(jo.optString("summary",""));
			setOptime(jo.optString("optime",""));
			setEdition(jo.optString("edition",""));
			setBooksign(jo.optString("booksign",""));
			setIssn(jo.optString("issn",""));
			setIsbn(jo.optString("isbn",""));
			setSubject(jo.optString("subject",""));
			setOrderno(jo.optString("orderno",""));
			setControlno(jo.optString("controlno",""));
			setType(jo.optString("type",""));
			setPublisher(jo.optString("publisher",""));
			setPubdate(jo.optString("pubdate",""));
			setPage(jo.optString("page",""));
			setClassno(jo.optString("classno",""));
			setBooksize(jo.optString("booksize",""));
			setClassno(jo.optString("classno",""));
			setAddress(jo.optString("address",""));
			setPrice(jo.optString("price",""));
			setLanguage(jo.optString("language",""));
			setCard(jo.optString("rdid",""));
			setIp(jo.optString("ipaddr",""));
			setLibcode(jo.optString("libcode",""));
			setLogtype(jo.optString("logtype",""));
			setRdloginid(jo.optString("rdloginid",""));
			setRegtime(jo.optString("regtime",""));
			setReturn_time(jo.optString("return_time",""));
			setUserid(jo.optString("userid",""));
			setBookType(jo.optInt("booktype",0));
			setDelivertype(jo.optString("delivertype",""));
			setReservenumber(jo.optInt("reservenumber",0));
			setPreReturnMsg(jo.optString("preReturnMsg",""));
			
			
			setPreReturnTime(jo.optString("preReturnTime",""));
			setStatusDesc(jo.optString("statusDesc",""));
			setShowPay4uCancel(jo.optInt("showPay4uCancel"));
			// The one-argument optString returns an empty string for a missing key, the same
			// result as the calls above that pass an explicit empty default.
			setPay4uMsg(jo.optString("pay4uMsg"));
			
			// The only call here that can throw for a non-null object: getLong raises
			// JSONException when "id" is missing or not numeric. For {"barcode":"B1"} the fields
			// from barcode through pay4uMsg are set, this line throws, statusText through
			// btnAction stay untouched and the method returns false.
			setId(jo.getLong("id"));
			setStatusText(jo.optString("statusText"));
			setBtnLabel(jo.optString("btnLabel"));
			setHideBtn(jo.optInt("hideBtn"));
			setHideReturnDate(jo.optInt("hideReturnDate"));
			setBorrowDateLabel(jo.optString("borrowDateLabel"));
			setBorrowDesc(jo.optString("borrowDesc"));
			setBtnAction(jo.optInt("btnAction"));
			
			return true;
		}catch (Exception e){
			// Every exception is printed and swallowed here; callers learn of it only through the
			// false result.
			e.printStackTrace();
		}
		return false;
	}
	/**
     * 实体转json
     * @return
     */
    public JSONObject buildJSON(){
    	// Built fresh on every call, so the caller owns the returned object.
    	JSONObject json = new JSONObject();
	    try{
	    	// putOpt skips a key whose value is null, so fields never set are absent from the
	    	// output, while the int fields state and overdays are always written.
	    	json.putOpt("barcode", barcode);
	        json.putOpt("duetime", duetime);
	        json.putOpt("loancount", loancount);
	        json.putOpt("loandate", loandate);
	        json.putOpt("returndate", returndate);
	        json.putOpt("rulestate", rulestate);
	        json.putOpt("title",title);
	        json.putOpt("state", state);
	        json.putOpt("overdays", overdays);
	        
	        json.putOpt("author", author);
	        json.putOpt("bookjpgb", bookjpgb);
	        json.putOpt("bookjpgs", bookjpgs);
	        json.putOpt("itemid", itemid);
	        json.putOpt("bookrecno", bookrecno);
	        json.putOpt("pubdate", pubdate);
	        json.putOpt("classno", classno);
	        json.putOpt("isbn", isbn);
	        json.putOpt("price", price);
	        json.putOpt("publisher", publisher);
	        json.putOpt("subject", subject);
	        json.putOpt("libcode", libcode);
	        json.putOpt("preReturnMsg", preReturnMsg);
	    	
	    } catch (JSONException e){
	        e.printStackTrace();
	        // Returns null instead of a partly filled object when a put fails, so callers must
	        // check for null.
	        return null;
	    }
        return json;
    }
	
	
}
