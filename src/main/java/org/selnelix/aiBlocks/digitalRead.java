/*
 * Models a value block that reads a digital pin, drawn as a pointed six-sided shape whose slot
 * holds either a pin number chosen from a pop-up selector or a nested value block. Its program
 * text is digitalRead( followed by the pin text and a closing parenthesis, with no semicolon, so
 * it can sit inside other blocks' slots. Each time it is drawn it also shows the pin's current
 * state from the view's pin table as H or L. blocksize keeps its size in step with the slot and
 * passes the change up to its parent.
 */
package org.selnelix.aiBlocks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/** digitalRead
 * 
 * デジタル入力のブロック
 */
@Root
public class digitalRead extends Rect {

	/** pinNoStr テーブル設計：文字列　文字列のデータを入れる
	 * 
	 */
	@Element
	private String pinNoStr =new String();
	/** value テーブル設計：文字列　’デジタル入力の値　[ value] ’の表示処理用
	 * 
	 */
	private String value =new String();
	/** pinRim テーブル設計：ペイント　ピン番号の枠の表示
	 * 
	 */
	private Paint pinRim =new Paint();
	private boolean pinNoHighLight;
	private boolean pinNoSelect;
	@Element(required = false)
	private Rect pinNoRect;
	@Element
	private float pinNoRectWidth;
	@Element
	private float pinNoRectHeight;
	private pinNoSelect ps;
	Path path;
	Path path2;
	Path valueArea;

	public digitalRead() {
		//!<コンストラクタ　deskTop保存のため
		set();
	}

	public digitalRead(float x, float y, aiBlocksView aiBlocksView) {
		//!<コンストラクタ　実動作
		super(x, y, aiBlocksView);
		set();
		// Defaults: pin 2 and a 40-pixel box give a block 255 wide and 50 high, the same result
		// blocksize produces for an empty slot.
		blockHeight = 50;
		blockWide = 255;
		pinNo=2;
		pinNoStr = String.valueOf(pinNo);
		pinNoRectWidth = 40;
		pinNoRectHeight = 40;
	}

	public void Load(aiBlocksView aiView) {
		this.aiView = aiView;
		if (pinNoRect != null) {
			pinNoRect.Load(aiView);
			pinNoRect.parentRect = this;
			aiView.scrollList.add(pinNoRect);
		}
	}

	public void set() {
		//!<共通部分の変数の初期化
		block = 15;
		blockType = 4;
		ps = null;
		pinRim.setStrokeWidth(2);
		pinRim.setStyle(Paint.Style.STROKE);
		min=2;
		max=13;
	}

	public String prog() {
		//!<プログラムの生成
		String progPinNo = new String();
		
		if(pinNoRect != null)
			progPinNo = pinNoRect.prog();
		else
			progPinNo = pinNoStr;
		programStr = "digitalRead(" + progPinNo + ")";
		progL = programStr.length();
		return programStr;
	}

	/**
	 * While the selector is open, touches go to noCheck and pinNoStr is refreshed from pinNo; the
	 * selector closes once touchRect becomes null. The block starts its own drag only when it has
	 * no parent, because a nested one is detached by its parent through take.
	 */
	public boolean on(float x, float y) {
		//!<各リストの条件判定
		onInt = 0;
		touchX = x;
		touchY = y;
		
		if(ps != null){
			ps.noCheck(x, y);
			pinNoStr = String.valueOf(pinNo);
			if(aiView.touchRect == null){
				ps = null;
				pinNoSelect = false;
			}
			blocksize();
		}
		else
			if ((x >= posx) && (x <= posx + blockWide) && (y >= posy) && (y <= posy + blockHeight)) {
				onInt = 1;
				if (programArea == 1) {
					if (pinNoRect != null && pinNoRect.on(x, y)) {
						if (aiView.dragRect == null) {
							pinNoRect.take();
						}
					} else if (parentRect == null) {
						addDragList(x, y);
					}
				}
			}
		return onInt == 1 ? true : false; //ＯＮのブロックのみＯＮがＯＮのブロックではＯＦＦ
	}

	public void take() {
		parentRect.remove();
		parentRect = null;
		position(touchX - posx, touchY - posy);
	}

	public void remove() {
		//!<ブロックが削除されるときブロックを動かす
		aiView.dragRect = pinNoRect;
		aiView.dragList.add(aiView.dragRect);
		pinNoRect = null;
	}

	/**
	 * The selector normally sits 200 pixels left of the block. The right-edge rule is applied
	 * first and the left-edge rule can override it: with posx 100, 100-200 = -100 is below 0, so
	 * the selector moves to x 20. Vertically it sits 20 below the block, or 80 above it near the
	 * bottom.
	 */
	public void moveCheck(float x, float y){
	//!<キーパッドの表示
		float selectWindowx;
		float selectWindowy;
		if(aiView.dragFlag !=true){
			if ((x >= (posx+10)) && (x <= (posx+45)) && (y >= (posy + 8)) && (y <= (posy + 42)) && pinNoRect == null){
				selectWindowx = posx -200;
				if(posx + 520 > aiView.dispwidth)
					selectWindowx = aiView.dispwidth - 750;
				if(posx -200 < 0)
					selectWindowx = 20;
				selectWindowy = posy + blockHeight + 20;
				if(posy + blockHeight + 100 >= aiView.dispheight)
					selectWindowy = posy - 80;
				ps = new pinNoSelect(selectWindowx, selectWindowy, aiView);
				aiView.touchRect = this;
				pinNoSelect = true;
			}
		}
	}

	/**
	 * Requires aiView.dragRect to be non-null; only a blockType 4 block dropped in the slot area
	 * is accepted.
	 */
	public boolean check(float x, float y) { 
	//!<各リストの条件判定
		checkInt = 0;
		if (aiView.dragRect.blockType == 4
				&& (x >= (posx - (aiView.dragRect.blockWide / 2) + 10))
				&& (x <= (posx + pinNoRectWidth + 30)) && (y >= posy)
				&& (y <= posy + pinNoRectHeight)) { //数値部分
			if (pinNoRect != null && pinNoRect.check(x, y)) {
				checkInt = 1;
			}
			if (pinNoRect == null) { //中に何も入っていない場合の挿入処理
				pinNoRect = aiView.dragRect;
				pinNoRect.parentRect = this;
				checkInt = 1;
			}
		}

		blocksize();

		return checkInt == 1 ? true : false; //ＯＮのブロックのみＯＮがＯＮのブロックではＯＦＦ
	}
	
	public boolean dragNumHighLight(float x, float y){
	//!<数値、変数１のぶろっくリストへのハイライト効果
		int highlighted = 0;
		pinNoHighLight = false;
		// The nested block is asked first, so its own highlight works even for points outside this
		// block's slot area.
		if(pinNoRect != null && pinNoRect.dragNumHighLight(x, y))
			highlighted = 1;
		if (aiView.dragRect.blockType == 4
				&& (x >= (posx - (aiView.dragRect.blockWide / 2) + 10))
				&& (x <= (posx + pinNoRectWidth + 30)) && (y >= posy)
				&& (y <= posy + pinNoRectHeight)){
			if(pinNoRect == null){
				pinNoHighLight = true;
				highlighted = 1;
			}
		}
		return highlighted == 1;
	}

	/**
	 * For example, a nested block 80 by 40 makes this block 295 by 50; calling the parent's
	 * blocksize lets an enclosing block grow to fit.
	 */
	public void blocksize() {
		//!<各ブロックのサイズを変更します
		if (pinNoRect != null) {
			pinNoRectWidth = pinNoRect.blockWide;
			pinNoRectHeight = pinNoRect.blockHeight;
		} else {
			pinNoRectWidth = 40;
			pinNoRectHeight = 40;
		}
		blockWide = pinNoRectWidth + 215;
		blockHeight = pinNoRectHeight + 10;
		
		if(parentRect !=null)
			parentRect.blocksize();
	}

	public void draw(Canvas cs) {
		//!<描画
		super.draw(cs);
			
		path = new Path();
		path.moveTo(posx + 12, posy);
		path.lineTo(posx + blockWide - 2, posy);
		path.lineTo(posx + blockWide + 10, posy + blockHeight / 2);
		path.lineTo(posx + blockWide - 2, posy + blockHeight);
		path.lineTo(posx + 12, posy + blockHeight);
		path.lineTo(posx, posy + blockHeight / 2);
		path.close();
		cs.drawPath(path, aiView.inputPaint);
		cs.drawPath(path, rectRim);
			
		if (pinNoRect == null) {
			//変数番号の枠描画
			path2 = new Path();
			path2.moveTo(posx + 15, posy + 5);
			path2.lineTo(posx + pinNoRectWidth + 5, posy + 5);
			path2.lineTo(posx + pinNoRectWidth + 15, posy + blockHeight / 2);
			path2.lineTo(posx + pinNoRectWidth + 5, posy + 45);
			path2.lineTo(posx + 15, posy + 45);
			path2.lineTo(posx + 5, posy + blockHeight / 2);
			path2.close();

			// The highlight recolours the view's shared paints; white is reset after the box is
			// filled and strPaint after the text is drawn.
			if(pinNoHighLight){
				pinRim.setStrokeWidth(3);
				aiView.white.setColor(Color.GRAY);
				aiView.strPaint.setColor(Color.WHITE);
			}else{
				pinRim.setStrokeWidth(2);
			}
				
			cs.drawPath(path2, aiView.white);	
			cs.drawPath(path2, pinRim);
				
			aiView.white.setColor(Color.WHITE);
			//選択範囲
			if(pinNoSelect){
				cs.drawRect(posx + 15, 10 + posy, posx + 45, 40 + posy, aiView.turnOver);
				aiView.strPaint.setColor(Color.WHITE);
			}				
			//文字列表示
			if(pinNo < 10){
				cs.drawText(pinNoStr, posx + 23, posy +blockHeight / 2+ 8, aiView.strPaint);
			}
			if(pinNo >= 10){
				cs.drawText(pinNoStr, posx + 17, posy +blockHeight / 2+ 8, aiView.strPaint);
			}
			aiView.strPaint.setColor(Color.BLACK);	
				
			//デジタル入力の値
			if(aiView.iarduino.Pins[pinNo].Input == 1)
				value = "H";
			else
				value = "L";
		}

		if (pinNoRect != null) {
			pinNoRect.shift(posx + 5, posy + 5);
			pinNoRect.draw(cs);
			// With a nested block the state is shown only for a fixed number from 2 to 13; a
			// variable or an out-of-range number leaves the value blank.
			if(pinNoRect.variableMode==1 && pinNoRect.setProgInt>=2 && pinNoRect.setProgInt<=13){
				if(aiView.iarduino.Pins[pinNoRect.setProgInt].Input == 1)
					value = "H";
				else
					value = "L";
			}else
				value = " ";
		}			
		//文字列表示
		aiView.rectFont.setTextSize(20);
		cs.drawText("番のデジタル入力 [ " + value + " ]", posx + pinNoRectWidth + 18, posy +blockHeight / 2+ 8, aiView.rectFont);
		aiView.rectFont.setTextSize(25);
			
		// The selector is drawn last so it appears above the block.
		if(ps != null)
			ps.draw(cs);

	}
}
