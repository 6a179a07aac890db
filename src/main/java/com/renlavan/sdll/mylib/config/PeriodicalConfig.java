/*
 * Holds the periodical service's endpoint, static key and service id as mutable public static
 * strings that any class can read.
 */
package com.renlavan.sdll.mylib.config;

/**
 * 期刊信息接口配置
 */
public class PeriodicalConfig {

    public static String URL = "http://periodical-auth.example/api/Authentification/UnityAuth";//服务器地址

    public static String STATICKEY = "YOUR_STATIC_KEY";//静态key

    public static String SERVICEID = "YOUR_SERVICE_ID";//服务id
}
