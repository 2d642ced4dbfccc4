/*
 * Makes four random digits and checks typed text against them in order. For example, {0,4,7,1}
 * accepts only "0471", keeping the leading zero, and a null input fails because equals returns
 * false.
 */
package com.daldadex.zthaojiaowang.checkcode;

import java.util.Random;

/**
 * 生成与校验四位数字验证码
 */
public class CheckGetUtil {

	private static final Random random = new Random();

	/** 生成四位随机数字 */
	public static int[] getCheckNum() {
		int[] checkNum = new int[4];
		for (int i = 0; i < checkNum.length; i++) {
			checkNum[i] = random.nextInt(10);
		}
		return checkNum;
	}

	/** 输入的是否正是这四位数字，顺序相同 */
	public static boolean checkNum(String userCheck, int[] checkNum) {
		StringBuilder expected = new StringBuilder();
		for (int num : checkNum) {
			expected.append(num);
		}
		return expected.toString().equals(userCheck);
	}
}
