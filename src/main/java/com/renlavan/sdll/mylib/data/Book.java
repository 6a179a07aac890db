/*
 * Models one bibliographic record filled from server JSON in stages. saveBook reads the core
 * catalogue fields, saveDetailInfo adds the comment count, loan type and a LibInfo holding
 * summary, and saveOfflineHoldingInfo appends holding rows. buildJSON writes back only the core
 * fields, under keys that saveBook accepts, so a Book can be round-tripped through JSON. Fields
 * that none of these methods touch, such as marcContent or catalogTime, change only through their
 * setters. clone copies fields shallowly, so copies share LibInfo and the holding list.
 */
package com.renlavan.sdll.mylib.data;

import com.renlavan.sdll.mylib.push.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍实体类
 */
public class Book extends Data implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so it is null before saveBook runs. saveBook always stores a non-null value here, 0
     * when the key is absent.
     */
    private Long bookRecNo;

    private Long marcContent;

    private String address;

    private String attachment;

    private String author;

    private String classno;

    private String controlNo;

    /**
     * Kept as the raw string from JSON; no date parsing happens here.
     */
    private String pubdate;

    private String isbn;

    private String issn;

    private String language;

    private String orderNo;

    private String orderfor;

    private String page;

    /**
     * bookState, bibstate, bookSign, bookType and finish are plain ints that default to 0; none of
     * the JSON methods here set them.
     */
    private int bookState;

    private String price;

    private String publisher;

    private String booksize;

    private String title;

    private String type;

    private String unionno;

    private String edition;

    private String notes;

    private String subject;

    private String summary;

    private String frequency;

    private String marcformat;

    private String libcode;

    private int bibstate;

    private int bookSign;

    private int bookType;

    private int finish;

    private String catalogMan;

    /**
     * The Date fields are set only through setters; saveBook and buildJSON leave them out.
     */
    private Date catalogTime;

    private String checkMan;

    private Date checkTime;

    private Date createtime;

    private String createMan;

    private String bookjpgs;

    private String bookjpgb;

    /**
     * Filled by saveDetailInfo from "commentsCount", and 0 when that key is absent.
     */
    private int commentCount;

    /**
     * Set by saveDetailInfo from the "canloanType" key; optString turns a missing key into an
     * empty string.
     */
    private String allowBorrowReader;//允许借该书的读者类型

    private String notForBorrowMsg;//不可借原因

    /**
     * No JSON method here sets it, so it stays false unless setShowHoldinfo is called.
     */
    private boolean showHoldinfo;//是否显示馆藏信息

    /**
     * Null until saveDetailInfo runs. Each call replaces it with a new LibInfo, so a reference
     * held to the old one stops reflecting updates.
     */
    private LibInfo libInfo = null;

    /**
     * Created eagerly so getOfflineHoldingInfoList never returns null on a constructed Book;
     * saveOfflineHoldingInfo only appends to it.
     */
    private List<OfflineHoldingInfo> offlineHoldingInfoList = new ArrayList<OfflineHoldingInfo>();

    /**
     * Separate from bookRecNo. saveBook sets it from "bookid", and saveDetailInfo may fill it from
     * the libinfo object when it is still null or 0.
     */
    private Long bookid;

    public Book() {
    }

    /**
     * Ignores saveBook's boolean result, so a failed read leaves a Book with unset fields rather
     * than reporting an error.
     */
    public Book(JSONObject jo) {
        saveBook(jo);
    }

    public LibInfo getLibInfo() {
        return libInfo;
    }

    public void setLibInfo(LibInfo libInfo) {
        this.libInfo = libInfo;
    }

    public Long getBookRecNo() {
        return bookRecNo;
    }

    public void setBookRecNo(Long recno) {
        this.bookRecNo = recno;
    }

    public Long getMarcContent() {
        return marcContent;
    }

    public void setMarcContent(Long marcContent) {
        this.marcContent = marcContent;
    }

    public int getBookState() {
        return bookState;
    }

    public void setBookState(int bookState) {
        this.bookState = bookState;
    }

    public Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    public String getCreateMan() {
        return createMan;
    }

    public void setCreateMan(String createMan) {
        this.createMan = createMan;
    }

    public int getBookSign() {
        return bookSign;
    }

    public void setBookSign(int bookSign) {
        this.bookSign = bookSign;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public int getFinish() {
        return finish;
    }

    public void setFinish(int finish) {
        this.finish = finish;
    }

    public String getCatalogMan() {
        return catalogMan;
    }

    public void setCatalogMan(String catalogMan) {
        this.catalogMan = catalogMan;
    }

    public Date getCatalogTime() {
        return catalogTime;
    }

    public void setCatalogTime(Date catalogTime) {
        this.catalogTime = catalogTime;
    }

    public String getCheckMan() {
        return checkMan;
    }

    public void setCheckMan(String checkMan) {
        this.checkMan = checkMan;
    }

    public Date getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(Date checkTime) {
        this.checkTime = checkTime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getClassno() {
        return classno;
    }

    public void setClassno(String classno) {
        this.classno = classno;
    }

    public String getControlNo() {
        return controlNo;
    }

    public void setControlNo(String controlNo) {
        this.controlNo = controlNo;
    }

    public String getPubdate() {
        return pubdate;
    }

    public void setPubdate(String pubdate) {
        this.pubdate = pubdate;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getIssn() {
        return issn;
    }

    public void setIssn(String issn) {
        this.issn = issn;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderfor() {
        return orderfor;
    }

    public void setOrderfor(String orderfor) {
        this.orderfor = orderfor;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getBooksize() {
        return booksize;
    }

    public void setBooksize(String booksize) {
        this.booksize = booksize;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUnionno() {
        return unionno;
    }

    public void setUnionno(String unionno) {
        this.unionno = unionno;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getMarcformat() {
        return marcformat;
    }

    public void setMarcformat(String marcformat) {
        this.marcformat = marcformat;
    }

    public String getLibcode() {
        return libcode;
    }

    public void setLibcode(String libcode) {
        this.libcode = libcode;
    }

    public int getBibstate() {
        return bibstate;
    }

    public void setBibstate(int bibstate) {
        this.bibstate = bibstate;
    }

    public String getBookjpgs() {
        return bookjpgs;
    }

    public void setBookjpgs(String bookjpgs) {
        this.bookjpgs = bookjpgs;
    }

    public String getBookjpgb() {
        return bookjpgb;
    }

    public void setBookjpgb(String bookjpgb) {
        this.bookjpgb = bookjpgb;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int count) {
        this.commentCount = count;
    }

    public String getAllowBorrowReader() {
        return allowBorrowReader;
    }

    public void setAllowBorrowReader(String allowBorrowReader) {
        this.allowBorrowReader = allowBorrowReader;
    }

    public String getNotForBorrowMsg() {
        return notForBorrowMsg;
    }

    public void setNotForBorrowMsg(String notForBorrowMsg) {
        this.notForBorrowMsg = notForBorrowMsg;
    }

    public boolean isShowHoldinfo() {
        return showHoldinfo;
    }

    public void setShowHoldinfo(boolean showHoldinfo) {
        this.showHoldinfo = showHoldinfo;
    }

    public Long getBookId() {
        return bookid;
    }

    public void setBookId(Long bookid) {
        this.bookid = bookid;
    }


    /**
     * 浅克隆
     */
    @Override
    public Book clone() {
        Book o = null;
        try {
            // Object.clone copies every field by reference. The copy therefore shares libInfo and
            // offlineHoldingInfoList with the original, and appending holdings through one shows
            // in both. The method returns null only if the superclass clone throws
            // CloneNotSupportedException.
            o = (Book) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Reads the core catalogue fields. optString and optLong give "" and 0 for absent keys, so
     * afterwards no string field read here is null, and bookRecNo and bookid are 0 rather than
     * null. Returns false only when an exception escapes, for instance from a null argument, after
     * printing its stack trace; fields set before the failure keep their new values.
     */
    public boolean saveBook(JSONObject jo) {
        try {
            setBookRecNo(jo.optLong("bookRecNo", 0));
            setTitle(jo.optString("title", ""));
            setAuthor(jo.optString("author", ""));
            // Accepts either spelling of the key. For {"classNo":"TP31"} the lowercase lookup
            // yields "", StringUtils.isEmpty reports it empty, and classno becomes "TP31". When
            // both keys are present, the lowercase one wins.
            if (StringUtils.isEmpty(jo.optString("classno", ""))) {
                setClassno(jo.optString("classNo", ""));
            } else {
                setClassno(jo.optString("classno", ""));
            }
            setPubdate(jo.optString("pubdate", ""));
            setIsbn(jo.optString("isbn", ""));
            setIssn(jo.optString("issn", ""));
            setBooksize(jo.optString("booksize", ""));
            setPublisher(jo.optString("publisher", ""));
            setSummary(jo.optString("summary", ""));
            setEdition(jo.optString("edition", ""));
            setLibcode(jo.optString("libcode", ""));
            setPage(jo.optString("page", ""));
            setSubject(jo.optString("subject", ""));
            setBookjpgs(jo.optString("bookjpgs", ""));
            setBookjpgb(jo.optString("bookjpgb", ""));
            setBookId(jo.optLong("bookid", 0));
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

    }

    /**
     * putOpt skips null values, so fields never set are left out rather than written as JSON null;
     * after saveBook every string field is at least "" and is therefore present. classno is
     * written under "classNo", which saveBook reads through its fallback, so this output can be
     * fed back into saveBook. Returns null if putOpt throws JSONException.
     */
    public JSONObject buildJSON() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("bookRecNo", bookRecNo);
            json.putOpt("title", title);
            json.putOpt("author", author);
            json.putOpt("classNo", classno);
            json.putOpt("pubdate", pubdate);
            json.putOpt("isbn", isbn);
            json.putOpt("edition", edition);
            json.putOpt("booksize", booksize);
            json.putOpt("publisher", publisher);
            json.putOpt("summary", summary);
            json.putOpt("libcode", libcode);
            json.putOpt("page", page);
            json.putOpt("subject", subject);
            json.putOpt("issn", issn);
            json.putOpt("bookjpgs", bookjpgs);
            json.putOpt("bookjpgb", bookjpgb);
            json.putOpt("bookid", bookid);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    /**
     * Should run after saveBook if the book's own bookid is to win, because the libinfo bookid is
     * used only when bookid is null or 0. For example, a record parsed with no "bookid" key holds
     * 0 and takes libinfo's value, while one holding 12 keeps 12.
     */
    public void saveDetailInfo(JSONObject json) {
        // Created before the try, so when "libinfo" is missing the book still gets a LibInfo with
        // zero counts, and the comment count and loan type are still stored.
        libInfo = new LibInfo();
        setCommentCount(json.optInt("commentsCount", 0));
        setAllowBorrowReader(json.optString("canloanType"));

        try {
            JSONObject jlib = json.getJSONObject("libinfo");
            libInfo.totalNumber = jlib.optInt("totalnumber", 0);
            libInfo.availableNumber = jlib.optInt("available", 0);
            libInfo.reservation = jlib.optInt("reservation", 0);
            // The null test must come first, because comparing a null Long with 0 would unbox it
            // and throw NullPointerException.
            if ((bookid == null) || (bookid == 0)) {
                bookid = jlib.optLong("bookid", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends without clearing, so calling it twice with the same JSON lists every holding twice.
     * A missing or empty "offlineHoldingInfo" array leaves the list untouched.
     */
    public void saveOfflineHoldingInfo(JSONObject json) {
        JSONArray jsonArray = json.optJSONArray("offlineHoldingInfo");
        if ((jsonArray == null) || (jsonArray.length() == 0)) {
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            offlineHoldingInfoList.add(new OfflineHoldingInfo(jsonArray.optJSONObject(i)));
        }
    }

    public List<OfflineHoldingInfo> getOfflineHoldingInfoList() {
        return offlineHoldingInfoList;
    }

    /**
     * An inner, non-static class, so each LibInfo keeps a reference to the Book that created it,
     * and serializing a LibInfo also serializes that Book. saveDetailInfo writes the counts
     * directly, and each one starts at 0.
     */
    public class LibInfo implements Serializable {
        public int totalNumber = 0;
        public int availableNumber = 0;
        public int reservation;
        public List<String> libAddress = new ArrayList<String>();

        public LibInfo() {

        }

    }

	public String getId() {
		return id;
	}
}
