/*
 * Draws a ten-key piano-style picker, with seven black keys laid over the white ones, and turns a
 * touch into a note number on the view's current touchRect. keyCheck tests the black-key strips
 * first and only falls back to the white keys when none matched, so a point where they overlap
 * counts as the black key. Each hit goes through tone, which stores the number and then clears
 * aiView.touchRect. A touch outside the window also clears it.
 */
package org.selnelix.aiBlocks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;

public class toneSelect{		// tone選択画面の描画とキーごとの処理
	private float windowX,windowY;
	private float windowSizeX,windowSizeY;
	private float keySizeX,keySizeY;
	private float sharpSizeX,sharpSizeY;
	private Paint tone,sharp;
	private Paint Rim,Font;
	private aiBlocksView aiView;
	
	public toneSelect(float x, float y, aiBlocksView view){
		windowX = x;  windowY = y;
		keySizeX = 50;			keySizeY = 230;
		sharpSizeX = 40; 		sharpSizeY = 120;
		// The window is exactly ten white keys wide and one key tall, so it measures 500 by 230
		// with these sizes.
		windowSizeX = 10 * keySizeX;  windowSizeY = keySizeY;
		tone = new Paint();  tone.setStyle(Style.FILL);  tone.setColor(Color.WHITE);
		sharp = new Paint();  sharp.setStyle(Style.FILL);  sharp.setColor(Color.BLACK);
		Rim = new Paint();  Rim.setStyle(Style.STROKE);  Rim.setStrokeWidth(2);  Rim.setColor(Color.BLACK);
		Font = new Paint();  Font.setTextSize(25);
		aiView = view;
	}
	
	public void keyCheck(float x, float y){
		boolean on = false ;
		// Black keys cover only the top 120 px, and each strip starts 25 px into white key k and
		// is 40 px wide; for example, x = windowX + 80 falls in k = 1 (75..115) and picks 12.
		if(y >= windowY && y <= windowY + sharpSizeY){
			if(x >= windowX + keySizeX * 0 + 25 && x <= windowX + keySizeX * 0 + 25 + sharpSizeX){
				on = true ;  tone(11);
			}else if(x >= windowX + keySizeX * 1 + 25 && x <= windowX + keySizeX * 1 + 25 + sharpSizeX){
				on = true ;  tone(12);
			}else if(x >= windowX + keySizeX * 3 + 25 && x <= windowX + keySizeX * 3 + 25 + sharpSizeX){
				on = true ;  tone(13);
			}else if(x >= windowX + keySizeX * 4 + 25 && x <= windowX + keySizeX * 4 + 25 + sharpSizeX){
				on = true ;  tone(14);
			}else if(x >= windowX + keySizeX * 5 + 25 && x <= windowX + keySizeX * 5 + 25 + sharpSizeX){
				on = true ;  tone(15);
			}else if(x >= windowX + keySizeX * 7 + 25 && x <= windowX + keySizeX * 7 + 25 + sharpSizeX){
				on = true ;  tone(16);
			}else if(x >= windowX + keySizeX * 8 + 25 && x <= windowX + keySizeX * 8 + 25 + sharpSizeX){
				on = true ;  tone(17);
			}
		}
		// White keys give 1 to 10 from left to right, and the bounds are inclusive, so a point on
		// a divider such as windowX + 100 takes the left key, 2, because the loop stops at its
		// first match.
		if(!on && y >= windowY && y <= windowY + windowSizeY){			
			for(int i = 1; i <= 10; i++){				
				if(x >= windowX + keySizeX * (i - 1) && x <= windowX + keySizeX * i){					
					tone(i);
					break ;
				}
			}
		}
		// Touches inside the window are handled by the branches above, and only touches outside
		// clear touchRect here.
		if(x >= windowX && x <= windowX + windowSizeX && y >= windowY && y <= windowY + windowSizeY){						
		}else{
			aiView.touchRect = null;
		}
	}
	
	/**
	 * Expects touchRect to be non-null, writes n into it, then drops the reference so the picker
	 * closes after one choice.
	 */
	private void tone(int n){
		if(n == 18){
		}else{
			aiView.touchRect.integer = n;
		}
		aiView.touchRect = null;
	}
	
	public void draw(Canvas c){
		c.drawRect(windowX, windowY, windowX + windowSizeX, windowY + windowSizeY, tone);  //	音階選択
		c.drawRect(windowX, windowY, windowX + windowSizeX, windowY + windowSizeY, Rim);
		for(int i = 1; i <= 9; i++){
			c.drawLine(windowX + keySizeX * i, windowY, windowX + keySizeX * i, windowY + keySizeY, Rim);
		}
		c.drawRect(windowX + keySizeX * 0 + 25, windowY, windowX + keySizeX * 0 + 25 + sharpSizeX, windowY + sharpSizeY, sharp);
		c.drawRect(windowX + keySizeX * 1 + 35, windowY, windowX + keySizeX * 1 + 35 + sharpSizeX, windowY + sharpSizeY, sharp);
		c.drawRect(windowX + keySizeX * 3 + 22, windowY, windowX + keySizeX * 3 + 22 + sharpSizeX, windowY + sharpSizeY, sharp);
		c.drawRect(windowX + keySizeX * 4 + 30, windowY, windowX + keySizeX * 4 + 30 + sharpSizeX, windowY + sharpSizeY, sharp);
		c.drawRect(windowX + keySizeX * 5 + 35, windowY, windowX + keySizeX * 5 + 35 + sharpSizeX, windowY + sharpSizeY, sharp);
		c.drawRect(windowX + keySizeX * 7 + 25, windowY, windowX + keySizeX * 7 + 25 + sharpSizeX, windowY + sharpSizeY, sharp);
		c.drawRect(windowX + keySizeX * 8 + 35, windowY, windowX + keySizeX * 8 + 35 + sharpSizeX, windowY + sharpSizeY, sharp);
		// Labels and the short strokes below them use hand-placed pixel offsets, so a change to
		// keySizeX or the text size needs these numbers redone.
		c.drawText("ド     レ    ミ  ファ  ソ    ラ    シ    ド     レ    ミ", windowX + 10, windowY + 210, Font);
		c.drawLine(windowX + 360, windowY + 185, windowX + 385, windowY + 185, Rim);
		c.drawLine(windowX + 413, windowY + 185, windowX + 438, windowY + 185, Rim);
		c.drawLine(windowX + 462, windowY + 185, windowX + 487, windowY + 185, Rim);
	}
}
