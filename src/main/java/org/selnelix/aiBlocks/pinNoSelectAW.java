/*
 * Shows six touch cells for the fixed pin set 3, 5, 6, 9, 10 and 11. noCheck translates the tapped
 * cell into that pin number, stores it in aiView.touchRect.pinNo, and clears touchRect. draw
 * paints the same numbers as literal labels, so the table in noCheck and the labels in draw must
 * be kept in the same order.
 */
package org.selnelix.aiBlocks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;

public class pinNoSelectAW {
	private float windowPosX;
	private float windowPosY;
	private float pinNosize;
	private float gap;
	private float windowWidth;
	private float windowHeight;
	private aiBlocksView aiView;
	Paint Rim;
	Paint no;
	public pinNoSelectAW(float x, float y, aiBlocksView aiBlocksView){
		windowPosX = x;
		windowPosY = y;
		pinNosize = 60;
		windowWidth = 6*pinNosize;
		windowHeight = 60;
		gap = 2;
		aiView = aiBlocksView;
	}
	public void noCheck(float x, float y) {
		// A tap above or below the strip clears touchRect. A tap level with it but outside the
		// 360-wide range, including x exactly at the right edge, leaves touchRect set.
		if ((y >= windowPosY)&&(y <= windowPosY + windowHeight)){
			for (int i = 0; i <= 5; i++) {
				if ((x >= windowPosX + pinNosize*i)&&(x < windowPosX + pinNosize*(i+1))){
					// map the touched cell to its pin number
					int pin = 0;
					// Cell index to pin: 0 to 3, 1 to 5, 2 to 6, 3 to 9, 4 to 10 and 5 to 11,
					// matching the labels drawn for i = index + 1.
					if (i == 0){
						pin = 3;
					}
					if (i == 1){
						pin = 5;
					}
					if (i == 2){
						pin = 6;
					}
					if (i == 3){
						pin = 9;
					}
					if (i == 4){
						pin = 10;
					}
					if (i == 5){
						pin = 11;
					}
					aiView.touchRect.pinNo = pin;
					aiView.touchRect = null;
				}
			}
		} else {
			aiView.touchRect = null;
		}
	}
	public void draw(Canvas cs){
		Rim = new Paint();
		Rim.setStyle(Style.FILL);
		Rim.setColor(Color.BLACK);
		no = new Paint();
		no.setStyle(Style.FILL);
		no.setColor(Color.WHITE);
		Rim.setTextSize(35);
		RectF selectWindow = new RectF(windowPosX-gap,windowPosY-gap,windowPosX+windowWidth+gap,windowPosY+windowHeight+gap);
		cs.drawRoundRect(selectWindow,10, 10,Rim);	
		for (int i = 1; i <= 6; i++) {
			RectF pinNoRect = new RectF(windowPosX+pinNosize*(i-1)+gap,windowPosY+gap,windowPosX+pinNosize*i-gap,windowPosY+pinNosize-gap);
			cs.drawRoundRect(pinNoRect, 10, 10,no);
			if (i == 1){
				cs.drawText("3",windowPosX+pinNosize*i-40,windowPosY+40,Rim);
			}
			if (i == 2){
				cs.drawText("5",windowPosX+pinNosize*i-40,windowPosY+40,Rim);
			}
			if (i == 3){
				cs.drawText("6",windowPosX+pinNosize*i-40,windowPosY+40,Rim);
			}
			if (i == 4){
				cs.drawText("9",windowPosX+pinNosize*i-40,windowPosY+40,Rim);
			}
			if (i == 5){
				// Two-digit labels start 8 further left than single-digit ones to stay roughly
				// centred.
				cs.drawText("10",windowPosX+pinNosize*i-48,windowPosY+40,Rim);
			}
			if (i == 6){
				cs.drawText("11",windowPosX+pinNosize*i-48,windowPosY+40,Rim);
			}
		}
	}	
}
