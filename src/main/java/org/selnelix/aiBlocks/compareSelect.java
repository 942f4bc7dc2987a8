/*
 * Draws a pop-up keypad of six comparison keys in a grid of three columns and two rows, and turns
 * a tap into a key code. keyCheck tests the tap against each key's rectangle and, through
 * returnkey, writes the code into the integer of the view's touchRect block. Whatever is tapped,
 * touchRect is left null afterwards. draw builds the same rectangles from windowx, windowy,
 * keysize and gap, so hit areas and drawn keys line up only while both keep the same arithmetic.
 */
package org.selnelix.aiBlocks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class compareSelect {
	//変数の宣言
	private float windowx, windowy;	//ウィンドウのＸ、Ｙ座標
	/**
	 * Each key is a keysize square; gap insets both the hit area and the drawn face by 2 pixels on
	 * every side, and width and height (three keys by two) size the background.
	 */
	private float keysize, width, height, gap; //それぞれのキーのサイズ
	private Paint rimPaint; //背景のペイント
	private Paint key, Font; //キーとフォントのペイント
	/**
	 * Holds a code only for the moment inside returnkey, and is back at 0 outside it.
	 */
	private int keycheck; //それぞれのキーが押されているかの判別
	private aiBlocksView aiView; //ビューの宣言
	
	public compareSelect(float x, float y, aiBlocksView aiBlocksView) {
		//コンストラクタ、変数の初期化
		windowx= x;
		windowy =y;
		keysize= 60;
		width =180;
		height =120;
		gap= 2;
		rimPaint = new Paint();
		key= new Paint();
		Font= new Paint();
		keycheck= 0;
		aiView =aiBlocksView;
	}

	/**
	 * Codes run down the columns: left column 1 (top) and 2 (bottom), middle 3 and 4, right 5 and
	 * 6. With windowx 100 and windowy 200, a touch at (170, 270) lies in x 162..218 and y
	 * 262..318, so code 4 is sent. A touch in the 4-pixel strip between keys, such as x 160,
	 * matches no key and only clears touchRect.
	 */
	public void keyCheck(float x, float y) {
		//!<キーの選択
		if ((x >= (windowx + gap)) && (x <= (windowx + keysize - gap)) && (y >= (windowy + gap)) && (y <= (windowy + keysize - gap))) {
			returnkey(1);	//＜，1をreturnkey呼び出す
			} else if ((x >= (windowx + gap)) && (x <= (windowx + keysize - gap)) && (y >= (windowy + keysize + gap)) && (y <= (windowy + (keysize *2)- gap))) {
					returnkey(2);	//≦，2をreturnkey呼び出す
					} else if ((x >= windowx + keysize + gap) && (x <= (windowx + (keysize *2) - gap)) && (y >= (windowy + gap)) && (y <= (windowy + keysize -gap))) {
						returnkey(3);	//＝，3をreturnkey呼び出す
						} else if ((x >= (windowx + keysize + gap)) && (x <= (windowx + (keysize *2)- gap)) && (y >= (windowy + keysize + gap)) && (y <= (windowy + (keysize * 2) - gap))) {
							returnkey(4);	//!=，4をreturnkey呼び出す
							} else if ((x >= (windowx + (keysize *2) + gap)) && (x <= (windowx + (keysize * 3)- gap)) && (y >= (windowy + gap)) && (y <= (windowy + keysize - gap))) {
								returnkey(5);	//＞，5をreturnkey呼び出す
								} else if ((x>= (windowx + (keysize *2) + gap)) && (x <= (windowx + (keysize * 3)- gap)) && (y >= (windowy + keysize + gap)) && (y <= (windowy + (keysize * 2) - gap))) {
									returnkey(6);	//≧，6をreturnkey呼び出す
									} else {
										aiView.touchRect = null;
										}
		}
	
	/**
	 * Precondition: aiView.touchRect must be non-null, because its integer is written before the
	 * reference is cleared.
	 */
	private void returnkey(int i) {
	//!<キーのreturn
		keycheck= i;
		aiView.touchRect.integer= keycheck;
		keycheck= 0;
		aiView.touchRect =null;
	}
			
	public void draw(Canvas cs) {
	//!<ペイントの設定および描画
		//背景セット
		rimPaint.setColor(Color.BLACK);
		rimPaint.setStyle(Paint.Style.FILL);
		//キーセット
		key.setColor(Color.WHITE);
		key.setStyle(Paint.Style.FILL);
		//フォントセット
		Font.setColor(Color.BLACK);
		Font.setTextSize(45);
		
		//背景描画
		RectF window= new RectF((windowx - gap), (windowy - gap), windowx + width + gap, windowy + height + gap);
		cs.drawRoundRect(window, 10, 10, rimPaint);
		
		// "<" キー描画
		RectF key1= new RectF((windowx + gap), (windowy + gap), windowx + keysize - gap, windowy + keysize - gap);
		cs.drawRoundRect(key1, 10, 10, key);
		// Labels sit at fixed pixel offsets chosen for text size 45, so changing keysize or the
		// text size means moving these offsets as well.
		cs.drawText("＜", windowx + 8, (windowy) + 45, Font);
		
		// "<=" キー描画
		RectF key2= new RectF((windowx + gap), windowy + keysize + gap, windowx + keysize - gap, windowy + (keysize *2)- gap);
		cs.drawRoundRect(key2, 10, 10, key);
		cs.drawText("≦", windowx + 8, (windowy + 45) + keysize, Font);
		
		// "=" キー描画
		RectF key3= new RectF(windowx + keysize + gap, windowy + gap, windowx + (keysize *2) - gap, windowy + keysize -gap);
		cs.drawRoundRect(key3, 10, 10, key);
		cs.drawText("＝", windowx + keysize + 8, windowy + 47, Font);
		
		// "!=" キー描画
		RectF key4 = new RectF(windowx + keysize + gap, windowy + keysize + gap, windowx + (keysize *2)- gap, windowy + (keysize * 2) - gap);
		cs.drawRoundRect(key4, 10, 10, key);
		cs.drawText("!=", windowx + keysize + 13, (windowy + keysize) + 45, Font);
		
		// ">" キー描画
		RectF key5 = new RectF(windowx + (keysize *2) + gap, windowy + gap, windowx + (keysize * 3)- gap, windowy + keysize - gap);
		cs.drawRoundRect(key5, 10, 10, key);
		cs.drawText("＞", windowx + (keysize *2) + 8, windowy + 45, Font);
		
		// ">=" キー描画
		RectF key6 = new RectF(windowx + (keysize *2) + gap, windowy + keysize + gap, windowx + (keysize * 3)- gap, windowy + (keysize * 2) - gap);
		cs.drawRoundRect(key6, 10, 10, key);
		cs.drawText("≧", windowx + (keysize *2) + 8, (windowy + keysize) + 45, Font);

		
	}
}
