/*
 * Shows a strip of twelve touch cells labelled 2 to 13 and turns a tap into a pin number. draw
 * paints the strip. noCheck then handles the next tap by writing the chosen number into
 * aiView.touchRect.pinNo and clearing aiView.touchRect. aiView.touchRect must be non-null whenever
 * a cell is hit.
 */
package org.selnelix.aiBlocks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;

public class pinNoSelect {
	private float windowPosX;
	private float windowPosY;
	private float pinNosize;
	private float gap;
	private float windowWidth;
	private float windowHeight;
	private aiBlocksView aiView;
	Paint Rim;
	Paint no;
	private String pinNoStr;
	public pinNoSelect(float x, float y, aiBlocksView aiBlocksView){
		windowPosX = x;
		windowPosY = y;
		pinNosize = 60;
		// Twelve cells of 60 make a 720-wide strip.
		windowWidth = 12*pinNosize;
		windowHeight = 60;
		gap = 2;
		aiView = aiBlocksView;
	}
	public void noCheck(float x, float y) {
		// A tap above or below the strip just closes the selection. A tap level with the strip but
		// left or right of it leaves touchRect set.
		if ((y >= windowPosY)&&(y <= windowPosY + windowHeight)){
			for (int i = 0; i <= 11; i++) {
				// Cells are half-open, and the number is the index plus 2; for example, x =
				// windowPosX + 130 falls in cell 2 and gives pin 4.
				if ((x >= windowPosX + pinNosize*i)&&(x < windowPosX + pinNosize*(i+1))){
					aiView.touchRect.pinNo = i+2;
					aiView.touchRect = null;
				}
			}
		} else {
			aiView.touchRect = null;
		}
	}
	public void draw(Canvas cs){
		pinNoStr = new String();
		Rim = new Paint();
		Rim.setStyle(Style.FILL);
		Rim.setColor(Color.BLACK);
		no = new Paint();
		no.setStyle(Style.FILL);
		no.setColor(Color.WHITE);
		Rim.setTextSize(35);
		RectF selectWindow = new RectF(windowPosX-gap,windowPosY-gap,windowPosX+windowWidth+gap,windowPosY+windowHeight+gap);
		cs.drawRoundRect(selectWindow,10, 10,Rim);	
		for (int i = 1; i <= 12; i++) {
			RectF pinNo = new RectF(windowPosX+pinNosize*(i-1)+gap,windowPosY+gap,windowPosX+pinNosize*i-gap,windowPosY+pinNosize-gap);
			cs.drawRoundRect(pinNo, 10, 10,no);
			pinNoStr = String.valueOf(i+1);
			// Two-digit labels start 10 further left than single-digit ones so both sit roughly
			// centred in the cell.
			if (i+1 < 10){
				cs.drawText(pinNoStr,windowPosX+pinNosize*i-40,windowPosY+42,Rim);
			}
			if (i+1 >= 10){
				cs.drawText(pinNoStr,windowPosX+pinNosize*i-50,windowPosY+42,Rim);
			}
		}
	}
}
