/*
 * Builds the signed query string for the periodical service. getSign hashes the login name, a
 * static key and the current UTC hour. getParms appends the login name and any non-blank optional
 * fields, each prefixed with an ampersand so they can follow serviceid directly.
 */
package com.renlavan.sdll.mylib.util;

import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.DateUtils;
import com.renlavan.sdll.mylib.config.PeriodicalConfig;
import com.renlavan.sdll.mylib.push.MD5;
import com.renlavan.sdll.mylib.push.StringUtils;

/**
 * <p>Title: PeriodicalUtil</p> 
 * <p>Description:期刊 URL生成器</p>
 */
public class PeriodicalUtil {
    
    /**
     * 
     *签名   UPPER(MD5(loginname+STATICKEY+UTC时间(到小时)))           yyyyMMddHH
     * @return String 
     */
    public static String getSign(){
        // Falls back to "0" when no user is set, matching getParms.
        String loginname="0";
        if(AppUtility.user!=null){
            loginname=AppUtility.user.getCardNumber();
        }
        // The hour-level UTC stamp makes the sign change every hour, so a sign built late in one
        // hour no longer matches in the next.
        String sign=loginname+PeriodicalConfig.STATICKEY+DateUtils.getUTCDate("yyyyMMddHH");
        return  MD5.getHashStringMD5(sign).toUpperCase();
    }
    
    /**
     * 
     *完整URL生成
     * @return String 
     */
    @Deprecated
    public static String getUrl(){
       // Of the optional fields, only loginurl is non-empty here, so the query ends with loginname
       // and loginurl.
       return PeriodicalConfig.URL+"?signkey="+getSign()+"&serviceid="+PeriodicalConfig.SERVICEID+getParms("","","","","http://portal.example/cloudils/myHome","");
    }
    /**
     * 
     * 组装参数方法
     * @return String 
     */
    public static String getParms(){
        // Passes null for all six optional fields; loginname is still appended.
        return getParms(null,null,null,null,null,null);
    }
    
    /**
     * 
     * 组装参数方法
     * @param nickname 昵称
     * @param realname 真实姓名
     * @param email 邮箱
     * @param redirecturl 重定向URL
     * @param loginurl 登陆
     * @param logouturl 登陆退出返回地址
     * @return String 
     */
    public static String getParms(String nickname,String realname,String email,String redirecturl,String loginurl,String logouturl){
        StringBuffer parms=new  StringBuffer();
        String loginname="0";
        // An exception here returns whatever was appended before it.
        try{
             if(AppUtility.user!=null){
                 loginname=AppUtility.user.getCardNumber();
                 parms.append("&loginname=").append(loginname);
             }else{
                 parms.append("&loginname=").append(loginname);
             }
             
             // Fields are appended as given in a fixed order; with no user and only nickname "n",
             // the result is "&loginname=0&nickname=n".
             if(!StringUtils.isBlank(nickname)){
                 parms.append("&nickname=").append(nickname);
             }
             if(!StringUtils.isBlank(realname)){
                 parms.append("&realname=").append(realname);
             }
             if(!StringUtils.isBlank(email)){
                 parms.append("&email=").append(email);
             }
             if(!StringUtils.isBlank(redirecturl)){
                 parms.append("&redirecturl=").append(redirecturl);
             }
             if(!StringUtils.isBlank(loginurl)){
                 parms.append("&loginurl=").append(loginurl);
             }
             if(!StringUtils.isBlank(logouturl)){
                 parms.append("&logouturl=").append(logouturl);
             }
             
         }catch(Exception e){
             e.printStackTrace();
        }
        return parms.toString();
    }
}
