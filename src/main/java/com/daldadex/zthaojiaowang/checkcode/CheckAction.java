package com.daldadex.zthaojiaowang.checkcode;

/**
 * 数学验证码Action
 * 
 */
public interface CheckAction {

	/**
	 * 设置验证码的运算结果
	 * 
	 * @param num
	 */
	public void setCheckNum(int[] num);

	/**
	 * 获取验证码的运算结果
	 */
	public int[] getCheckNum();

	/** 使验证码运算在无验证下通过 */
	public void invaliChenkNum();

}
