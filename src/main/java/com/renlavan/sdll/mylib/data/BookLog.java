/*
 * Holds one operation-log entry for a book, filled from JSON by saveBookLog and read through plain
 * getters.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 书籍操作日志实体类
 */
public class BookLog extends Data {

    private static final long serialVersionUID = 1L;

    private int logtype;

    private String opuser;

    private String optime;

    private String logname;

    public int getLogtype() {
        return logtype;
    }

    public void setLogtype(int logtype) {
        this.logtype = logtype;
    }

    public String getOpuser() {
        return opuser;
    }

    public void setOpuser(String opuser) {
        this.opuser = opuser;
    }

    public String getOptime() {
        return optime;
    }

    public void setOptime(String optime) {
        this.optime = optime;
    }

    public String getLogname() {
        return logname;
    }

    public void setLogname(String logname) {
        this.logname = logname;
    }

    /**
     * Missing keys give a logtype of 0 and empty strings rather than null. Returns false only when
     * an exception is raised, such as from a null argument, and in that case no field has changed
     * because the first read fails.
     */
    public boolean saveBookLog(JSONObject json) {
        try {
            setLogtype(json.optInt("logtype"));
            setOpuser(json.optString("opuser"));
            setOptime(json.optString("optime"));
            setLogname(json.optString("logname"));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }


}
