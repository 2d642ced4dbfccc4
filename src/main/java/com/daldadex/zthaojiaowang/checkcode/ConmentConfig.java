/*
 * Shared constants for drawing the check code and its timing, plus the server base URL, which the
 * ServerIp system property overrides.
 */
package com.daldadex.zthaojiaowang.checkcode;

public class ConmentConfig {
	
	/**初始化的画线数目*/
	public static final int LINE_NUM = 4;
	/**初始化的画点数目*/
	public static final int POINT_NUM = 200;
	/**生成验证码的间隔时间*/
	public static final int PTEDE_TIME = 1200;
	
	/**服务器地址，可由系统属性ServerIp设置*/
	public static final String ServerIp = System.getProperty("ServerIp", "http://192.168.10.132:8080/");
}
