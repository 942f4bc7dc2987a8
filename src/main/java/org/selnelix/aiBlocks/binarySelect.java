/*
 * Draws a two-by-two keypad of arithmetic operator keys on an Android canvas and turns touch
 * coordinates into a key number for the owning view. A touch inside a key writes that key's number
 * into the view's touchRect.integer and then sets touchRect to null. A touch anywhere else only
 * sets touchRect to null. Both keyCheck and draw build each key rectangle from the same origin,
 * key size and gap, so the touch areas match the drawn keys.
 */
package org.selnelix.aiBlocks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

@SuppressWarnings(value = "unused")
public class binarySelect {
	private aiBlocksView aiView;
	private float windowx;
	private float windowy;
	private float keysize;
	private float width;
	private float height;
	private float gap;
	private Paint Rim;
	private Paint key;
	private Paint Font;
	private int keycheck;
	
	public binarySelect(float x, float y, aiBlocksView canvas){
		windowx=x;
		windowy=y;
		keysize=60.0f;
		
		// The pad is two keys wide and two keys high, so width and height must stay at twice
		// keysize or the rim will not line up with the keys.
		width = 120.0f;
		height = 120.0f;
		
		gap=2.0f;
		
		Rim = new Paint();
		key = new Paint();
		Font = new Paint();
		keycheck=0;
		aiView=canvas;
	}
	
	// Keys: 1 = plus (top left), 2 = minus (bottom left), 3 = multiply (top right), 4 = divide (bottom right)
	public void keyCheck(float x, float y){
		// For example, with the origin at (100,100), a touch at (130,130) lies within 102..158 on
		// both axes and selects key 1. A touch in the seam between keys (158..162) matches no key
		// and falls to the else branch.
		if((x>=(windowx+gap)) && (x<=(windowx+keysize-gap)) && (y>=(windowy+gap)) && (y<=(windowy+keysize-gap))){
			returnkey(1);
		}
		else if((x>=(windowx+gap)) && (x<=(windowx+keysize-gap)) && (y>=(windowy+keysize+gap)) && (y<=(windowy+(keysize*2.0f)-gap))){
			returnkey(2);
		}
		else if((x>=(windowx+keysize+gap)) && (x<=(windowx+(keysize*2.0f)-gap)) && (y>=(windowy+gap)) && (y<=(windowy+keysize-gap))){
			returnkey(3);
		}
		else if((x>=(windowx+keysize+gap)) && (x<=(windowx+(keysize*2.0f)-gap)) && (y>=(windowy+keysize+gap)) && (y<=(windowy+(keysize*2.0f)-gap))){
			returnkey(4);
		}
		else{
			aiView.touchRect = null;
		}
	}
	
	private void returnkey(int value){
		keycheck = value;
		// touchRect must not be null when a key matches, or this line throws a
		// NullPointerException.
		aiView.touchRect.integer = keycheck;
		keycheck = 0;
		aiView.touchRect = null;
	}
	
	public void draw(Canvas cs){
		Rim.setColor(Color.BLACK);
		Rim.setStyle(Paint.Style.FILL);
		
		key.setColor(Color.WHITE);
		key.setStyle(Paint.Style.FILL);
		
		Font.setColor(Color.BLACK);
		Font.setTextSize(45);
		
		// The rim reaches gap past the pad on every side, and each key is inset by gap, so black
		// borders and seams show around the white keys.
		RectF keyboard = new RectF((windowx-gap), (windowy-gap), (windowx+width+gap), (windowy+height+gap));
		cs.drawRoundRect(keyboard, 10, 10, Rim);
		
		RectF plus = new RectF((windowx+gap), (windowy+gap), (windowx+keysize-gap), (windowy+keysize-gap));
		cs.drawRoundRect(plus, 10, 10, key);
		cs.drawText("＋", (windowx+8), (windowy+45), Font);
		
		RectF minus = new RectF((windowx+gap), (windowy+keysize+gap), (windowx+keysize-gap), (windowy+(keysize*2.0f)-gap));
		cs.drawRoundRect(minus, 10, 10, key);
		// Labels on the lower row add keysize to the baseline so they sit in the second row of
		// keys.
		cs.drawText("−", (windowx+ 8), (windowy+45+keysize), Font);
		
		RectF multiply = new RectF((windowx+keysize+gap), (windowy+gap), (windowx+(keysize*2.0f)-gap), (windowy+keysize-gap));
		cs.drawRoundRect(multiply, 10, 10, key);
		cs.drawText("＊", (windowx+keysize+8), (windowy+47), Font);
		
		RectF divide = new RectF((windowx+keysize+gap), (windowy+keysize+gap), (windowx+(keysize*2.0f)-gap), (windowy+(keysize*2.0f)-gap));
		cs.drawRoundRect(divide, 10, 10, key);
		cs.drawText("／", (windowx+keysize+10), (windowy+keysize+47), Font);
	}
	
}
