/*
 * Draws a check image: a white background, gray noise lines and points, then the four digits in
 * blue. Noise positions are kept as fractions from 0 to 1 and scaled to the current size at draw
 * time, so a resize keeps them inside the view. invaliChenkNum makes new noise and asks for a
 * redraw, while setCheckNum only swaps the digits.
 */
package com.daldadex.zthaojiaowang.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.daldadex.zthaojiaowang.checkcode.CheckAction;
import com.daldadex.zthaojiaowang.checkcode.ConmentConfig;

import java.util.Random;

/**
 * 图片验证码：四位数字画在随机的线和点上
 */
public class CheckView extends View implements CheckAction {

	private final Random random = new Random();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int[] checkNum = new int[4];
	/**
	 * Four floats per line (start x, start y, end x, end y), each a fraction of the view's width
	 * or height.
	 */
	private float[] lines = new float[ConmentConfig.LINE_NUM * 4];
	private float[] points = new float[ConmentConfig.POINT_NUM * 2];

	public CheckView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setCheckNum(int[] num) {
		checkNum = num;
	}

	@Override
	public int[] getCheckNum() {
		return checkNum;
	}

	/** 重新生成干扰线和点并重画 */
	@Override
	public void invaliChenkNum() {
		for (int i = 0; i < lines.length; i++) {
			lines[i] = random.nextFloat();
		}
		for (int i = 0; i < points.length; i++) {
			points[i] = random.nextFloat();
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		canvas.drawColor(Color.WHITE);
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(2);
		for (int i = 0; i < lines.length; i += 4) {
			canvas.drawLine(lines[i] * width, lines[i + 1] * height,
					lines[i + 2] * width, lines[i + 3] * height, paint);
		}
		for (int i = 0; i < points.length; i += 2) {
			canvas.drawPoint(points[i] * width, points[i + 1] * height, paint);
		}
		paint.setColor(Color.BLUE);
		paint.setTextSize(height * 0.7f);
		for (int i = 0; i < checkNum.length; i++) {
			// Digit i starts at (2i+1)/9 of the width, so on a 180 px view the digits sit at 20,
			// 60, 100 and 140, and the baseline is at three quarters of the height.
			canvas.drawText(String.valueOf(checkNum[i]), width * (i * 2 + 1) / 9f,
					height * 0.75f, paint);
		}
	}
}
