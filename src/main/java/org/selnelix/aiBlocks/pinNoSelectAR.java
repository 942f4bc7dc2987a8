/*
 * Shows six touch cells labelled A0 to A5 and stores the tapped index, 0 to 5, in
 * aiView.touchRect.pinNo. noCheck clears aiView.touchRect after every tap, so any tap, hit or
 * miss, closes the selection. It must therefore run while touchRect is non-null.
 */
package org.selnelix.aiBlocks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;

public class pinNoSelectAR {
	private float pinNosize;
	private float windowx;
	private float windowy;
	private float gap;
	private aiBlocksView aiView;
	Paint Rim;
	Paint no;
	private float windowWidth;
	private float windowHeight;
	private String pinNoStr;
	public pinNoSelectAR(float x, float y, aiBlocksView aiBlocksView){
		windowx = x;
		windowy = y;
		windowWidth = 360;
		windowHeight = 60;
		pinNosize = 60;
		gap = 2;
		aiView = aiBlocksView;
	}
	public void noCheck(float x, float y) {
		// Each cell is tested with a 2-pixel inset, matching the white boxes drawn by draw, so a
		// tap on the border between cells selects nothing. For example, x = windowx + 70 falls in
		// the second cell (62 to 118) and gives pin 1.
		if ((x >= windowx + gap)&&(x <= windowx + pinNosize - gap)&&(y >= windowy + gap)&&(y <= windowy + pinNosize - gap)){
			aiView.touchRect.pinNo = 0;
		}
		if ((x >= windowx + gap + pinNosize)&&(x <= windowx + pinNosize*2 - gap)&&(y >= windowy + gap)&&(y <= windowy + pinNosize - gap)) {
				aiView.touchRect.pinNo = 1;
		}
		if ((x >= windowx + gap + pinNosize*2)&&(x <= windowx + pinNosize*3 - gap)&&(y >= windowy + gap)&&(y <= windowy + pinNosize - gap)) {
			aiView.touchRect.pinNo = 2;
		}
		if ((x >= windowx + gap + pinNosize*3)&&(x <= windowx + pinNosize*4 - gap)&&(y >= windowy + gap)&&(y <= windowy + pinNosize - gap)) {
			aiView.touchRect.pinNo = 3;
		}
		if ((x >= windowx + gap + pinNosize*4)&&(x <= windowx + pinNosize*5 - gap)&&(y >= windowy + gap)&&(y <= windowy + pinNosize - gap)) {
			aiView.touchRect.pinNo = 4;
		}
		if ((x >= windowx + gap + pinNosize*5)&&(x <= windowx + pinNosize*6 - gap)&&(y >= windowy + gap)&&(y <= windowy + pinNosize - gap)) {
			aiView.touchRect.pinNo = 5;
		}
		// This runs whether or not a cell matched, so a miss closes the selection without changing
		// the pin.
		aiView.touchRect = null;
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
		RectF selectWindow = new RectF(windowx-gap,windowy-gap,windowx+windowWidth+gap,windowy+windowHeight+gap);
		cs.drawRoundRect(selectWindow,10, 10,Rim);	
		for (int i = 1; i <= 6; i++) {
			RectF pinNo = new RectF(windowx+pinNosize*(i-1)+gap,windowy+gap,windowx+pinNosize*i-gap,windowy+pinNosize-gap);
			cs.drawRoundRect(pinNo, 10, 10,no);
			// The label number is i - 1, which matches the index noCheck stores for the same cell.
			pinNoStr = String.valueOf(i-1);
			cs.drawText("A" + pinNoStr,windowx+pinNosize*i-50,windowy+40,Rim);
		}
	}
}
