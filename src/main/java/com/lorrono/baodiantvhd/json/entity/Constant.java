/*
 * Shared constants: third-party app ids and keys, the client id sent with requests, the HTTP log
 * tag, the no-network message, the page size, video format names and the local settings file name.
 * pageSize is the only non-final value, so a change to it is seen by every reader.
 */
package com.lorrono.baodiantvhd.json.entity;

public class Constant {

	public final static String BAIDU_PUSH_API_KEY = "";
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WX_APP_KEY = "YOUR_WX_APP_KEY";
	public static final String SINA_APP_ID = "YOUR_SINA_APP_ID";
	public static final String SINA_APP_KEY = "YOUR_SINA_APP_KEY";

	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";
	public final static String USER_LOGIN_SHAREPRE = "user_login_sharepre";

	// 请求接口使用的客户端id
	public static final int CLIENT_ID = 20230302;

	/**
	 * Same text as the prefix of the broadcast actions matched by the receivers in the fragment
	 * package.
	 */
	public static final String UMENG_DESCRIPTOR = "com.lorrono.baodiantv";

	// 提示没有网络连接
	public static final String NONE_NETWORK_TOAST = "请检查网络连接后再试...";

	// log tag 类
	public static final String LOG_TAG_HTTP = "http";
	
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";
	
	//分页大小
	public static int pageSize  = 20;
	
	/**
	 * 视频播放格式
	 */
	static public final class VIDEO_FORMAT { 
		//超清
		final public static String SUPER = "super";
		/**
		 * A second format name beside SUPER, grouped under the same 超清 comment.
		 */
		final public static String SUPER2 = "super2";
		//高清
		final public static String HIGH = "high";
		//标清
		final public static String NORMAL = "normal";
		//原画
		final public static String REAL = "real";
	}
	
	/**
	 * 本地保存配置文件名
	 * */
	public static final String DATA="baodiantv_data";
}
