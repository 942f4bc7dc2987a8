/*
 * Draws and drives a popup slider whose knob runs along a 200-pixel track and maps its position to
 * a value from 0 to max. onRegurate makes this instance the view's AR when the knob is touched and
 * clears the view's touchRect on a touch outside the window. regulate then moves the knob, writes
 * the value into touchRect's integer, resizes that block, and sends the value to the board as PWM
 * when max is 255 or as a servo value when max is 180. draw paints the window, track, ticks and
 * knob from barposition.
 */
package org.selnelix.aiBlocks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class analogRegulator {

	private float windowx, windowy;
	private Paint Window, Bar, Line, Font;
	private aiBlocksView aiView;
	private float line, height, width, button;
	private int pwm, max;
	private float barposition;

	public analogRegulator(float x, float y, int init, aiBlocksView aiBlocksView, int p) {
		aiView = aiBlocksView;
		Window = new Paint();
		Bar = new Paint();
		Line = new Paint();
		Font = new Paint();
		windowx = x;
		windowy = y;
		width = 250;
		height = 90;
		line = 200;
		button = 15;
		pwm = init;
		max = p;
		// Example: init 128 with max 255 puts the knob at 128*200/255 = 100, using integer
		// division.
		barposition = pwm * 200 / max;
	}

	//つまみに触れたら操作対象にし、ウィンドウの外に触れたらタッチを解除する
	public void onRegurate(float touchx, float touchy) {
		// The grab box extends 15 pixels, the knob's radius, beyond a 20-pixel span that starts at
		// windowx + 15 + barposition.
		if (touchx >= windowx + 15 + barposition - button && touchx <= windowx + 20 + 15 + barposition + button
				&& touchy >= windowy + 40 - button && touchy <= windowy + 40 + 20 + button) {
			aiView.AR = this;
		}
		if (touchx > windowx && touchx < windowx+width && touchy > windowy && touchy < windowy+height) {
		} else {
			aiView.touchRect = null;
		}
	}

	/**
	 * Requires aiView.touchRect to be set. Example: with max 255, a touch 125 right of windowx +
	 * 25 gives 125*255/200 = 159; touches past either end are clamped to 0 or 200.
	 */
	public void regulate(float touchx) {
		barposition = touchx - (windowx + 25);
		if (barposition <= 0) barposition = 0;
		if (barposition >= 200) barposition = 200;
		pwm = (int) (barposition * max / 200);
		aiView.touchRect.integer = pwm;
		if (pwm==180) pwm=179;
				
		aiView.touchRect.blocksize();

		if (max == 255) aiView.iarduino.iArduinoCmdSetPwm(aiView.touchRect.setProgInt, pwm);
		if (max ==180)
		{
			aiView.iarduino.iArduinoCmdSetServo(0, pwm);
		}
	}

	public void draw(Canvas cs) {
		Window.setColor(Color.LTGRAY);
		Window.setStyle(Paint.Style.FILL);
		Bar.setColor(Color.BLACK);
		Bar.setStyle(Paint.Style.FILL);
		Line.setColor(Color.BLACK);
		Line.setStyle(Paint.Style.STROKE);
		Line.setStrokeWidth(3);
		Font.setTextSize(25);

		RectF window = new RectF(windowx, windowy, windowx + width, windowy
				+ height);
		cs.drawRoundRect(window, 10, 10, aiView.white);
		cs.drawRoundRect(window, 10, 10, Line);
		cs.drawLine(windowx + 25, windowy + 40, windowx + 25 + line, windowy + 40, Line);
		cs.drawLine(windowx + 25, windowy + 30, windowx + 25, windowy + 50, Line);
		cs.drawLine(windowx + 25 + line, windowy + 30, windowx + 25 + line,
				windowy + 50, Line);
		cs.drawLine(windowx + 25 + line / 2, windowy + 35, windowx + 25
				+ line / 2, windowy + 45, Line);
		cs.drawCircle(windowx + 25 + barposition, windowy + 40, button, Bar);
		Bar.setColor(Color.WHITE);
		cs.drawCircle(windowx + 25 + barposition, windowy + 40, 10, Bar);
		Bar.setColor(Color.BLACK);
		cs.drawCircle(windowx + 25 + barposition, windowy + 40, 8, Bar);
		Font.setColor(Color.WHITE);
		Font.setColor(Color.BLACK);
		Font.setTextSize(20);
		cs.drawText("0%             50%          100%", windowx + 20,
				windowy + 75, Font);
	}
}
