/*
 * Models a statement block that waits a number of seconds, drawn as a stackable piece whose slot
 * holds either an inline number box or a nested value block. The inline value lives in time and is
 * edited through a keypad that moveCheck opens and on feeds. A block in timeRect replaces the box,
 * and check, remove and take move value blocks into and out of that slot during drags. blocksize
 * recomputes the size from whatever fills the slot, and prog turns the seconds into a delay call
 * in milliseconds by appending three zeros; Load rebuilds the view links after the saved fields
 * are read back.
 */
package org.selnelix.aiBlocks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/** delay
* 
* delay(数字)　のブロック
*/
@Root
public class delay extends Rect {

	/** time テーブル設計：文字列　文字列のデータを入れる
	 * 
	 */
	@Element
	protected String time =new String();
	/** delaytimeStr テーブル設計：文字列　動作時のプログラムでの処理用に使う
	 * 
	 */
	protected String delaytimeStr =new String();
	/** timeStr テーブル設計：文字列　表示時の処理用
	 * 
	 */
	protected String timeStr =new String();
	/** timeRect テーブル設計：保存時normal以外 番号・テキスト等のブロックと一致　基本変数が入る
	 * 
	 */
	@Element(required = false)
	protected Rect timeRect;
	/** timeRim テーブル設計：ペイント　時間の数字の枠の表示
	 * 
	 */
	private Paint timeRim =new Paint();
	/** timeHighLight テーブル設計：真偽　時間の数字の枠の光る処理判定
	 * 
	 */
	protected boolean timeHighLight;
	/** timeDraw テーブル設計：真偽　時間の数字の枠の表示判定
	 * 
	 */
	protected boolean timeDraw;
	/** timeheight テーブル設計：数字　時間の数字の枠の高さ
	 * 
	 */
	@Element
	protected float timeheight;
	/** timewidth テーブル設計：数字　時間の数字の枠の幅
	 * 
	 */
	@Element
	protected float timewidth;
	/** tab テーブル設計：クラス　タブ
	 * 
	 */
	private tab tab;
	
	/**
	 * No-argument constructor for the XML library to build the block on load; the view is attached
	 * later through Load.
	 */
	public delay() {
		//!<コンストラクタ　deskTop保存のため
		set();
		timeDraw = true;
	}

	public delay(float x, float y, aiBlocksView aiBlocksView) {
		//!<コンストラクタ　実動作
		super(x, y, aiBlocksView);
		set();
		// Default size: a 40-pixel box gives a block 150 wide and 60 high, and time starts as "1".
		timeheight = 40;
		timewidth = 40;
		blockWide = timewidth + 110;
		blockHeight = timeheight + 20;
		integer = 1;
		time = String.valueOf(integer);
		timeDraw = true;
		variableMode = 1;
	}

	public void set() {
		//!<共通部分の変数の初期化
		block = 3;
		blockType = 1;
		tab = null;
		timeRim.setStrokeWidth(2);
		timeRim.setStyle(Paint.Style.STROKE);
		timeStr = "秒待つ";
		timeHighLight = false;
		min=0;
		max=Integer.MAX_VALUE;
	}

	/**
	 * Must run after loading and before use: it rebinds the view, registers the nested block in
	 * scrollList and hides the inline box, because the slot is filled.
	 */
	public void Load(aiBlocksView aiView) {
		this.aiView = aiView;
		if (timeRect != null) {
			timeRect.Load(aiView);
			timeRect.parentRect = this;
			aiView.scrollList.add(timeRect);
			timeDraw = false;

		}
	}

	/**
	 * Converts seconds to milliseconds as text: time "3" gives "delay(3000);\n", and progL records
	 * that string's length.
	 */
	public String prog() {
		//!<プログラムの生成
		if (timeRect == null) {
			delaytimeStr = time + "000";
		}
		if (timeRect != null)
			delaytimeStr = timeRect.prog() + "000";

		programStr = "delay(" + delaytimeStr + ");" + "\n";
		progL = programStr.length();
		return programStr;
	}

	/**
	 * Fills the slot with a number block set to 1 and centres it vertically; with the default
	 * sizes it lands at posx+10, posy+10.
	 */
	public void newInstance() {
		//!<コンストラクタ　ドラッグしたときにつかう
		timeRect = new number(posx + 10, posy + blockHeight / 2 - timeheight/2, aiView);
		aiView.scrollList.add(timeRect);
		timeRect.programArea = 1;
		timeRect.parentRect = this;
		timeRect.integer = 1;
	}
	
	/**
	 * While the keypad is open every touch goes to it and the block never reports a hit. Then
	 * variableMode 1 copies the typed integer into time and mode 2 copies the variable name. Once
	 * the keypad has cleared touchRect, the cursor and keypad are dropped.
	 */
	public boolean on(float x, float y) {
		//!<各リストの条件判定
		onInt = 0;
		touchX = x;
		touchY = y;
		if(tab !=null){
			tab.keyTouch(x, y);
			if(variableMode == 1){
				time = String.valueOf(integer);
			}
			if(variableMode == 2){
				time = variable;
			}
			if (aiView.touchRect == null) {
				Cursor = false;
				tab = null;
			}
			blocksize();
		}
		else if ((x >= posx) && (x <= posx + blockWide) && (y >= posy)
				&& (y <= posy + blockHeight)) {
			onInt = 1;
			if (programArea == 1) {
				// A touch on the nested block detaches it only when nothing is being dragged yet;
				// a touch anywhere else on the block starts dragging the whole block.
				if (timeRect != null && timeRect.on(x, y)) {
					if (aiView.dragRect == null) {
						timeRect.take();
					}
				} else {
					addDragList(x, y);
				}
			}
		}
		return onInt == 1 ? true : false; //ＯＮのブロックのみＯＮがＯＮのブロックではＯＦＦ
	}

	/**
	 * Runs on a block inside a slot: the parent's remove hands it to the view as the dragged
	 * block, and position receives the touch offset within this block.
	 */
	public void take() {
		parentRect.remove();
		parentRect = null;
		position(touchX - posx, touchY - posy);
	}
	
	/**
	 * The keypad opens only when no drag is in progress, the slot holds no nested block and the
	 * tap falls on the inline box.
	 */
	public void moveCheck(float x, float y){
	//!<キーパッドの表示
		if(aiView.dragFlag !=true && timeRect == null){
			if((x >= posx + 10) && (x <= posx + 10 + timewidth) && (y >= posy + 10) && (y <= posy + 50)){
				float boardx = posx - 65;
				float boardy = posy + blockHeight + 35;
				aiView.touchRect = this;
				// The keypad normally sits 65 pixels left of and 35 below the block, and flips
				// near the edges. With posy 500, blockHeight 60 and dispheight 900, 500+60+405 =
				// 965 reaches 900, so boardy becomes 120.
				if(posx + 155 >= aiView.dispwidth)
					boardx = posx + blockWide - 250;
				if(posy + blockHeight + 405 >= aiView.dispheight)
					boardy = posy - 380;
				tab = new tab(boardx, boardy, aiView, 1, Integer.MAX_VALUE);
				Cursor = true;
			}
		}
	}

	/**
	 * Requires aiView.dragRect to be non-null. Only blockType 4 enters the slot, and the target
	 * area reaches left by half the dragged block's width. An empty slot adopts the dragged block;
	 * a filled one defers to the nested block's own check.
	 */
	public boolean check(float x, float y) { 
	//!<各リストの条件判定
		checkInt = 0;
		if (aiView.dragRect.blockType == 4
				&& (x >= (posx - (aiView.dragRect.blockWide / 2)))
				&& (x <= (posx + timewidth + 30)) && (y >= posy)
				&& (y <= posy + timeheight + 20)) { //数値部分
			if (timeRect != null && timeRect.check(x, y)) {
				checkInt = 1;
			}
			if (timeRect == null) { //中に何も入っていない場合の挿入処理
				timeRect = aiView.dragRect;
				timeRect.parentRect = this;
				checkInt = 1;
			}
		}
		// Independently of the slot test, a releaseCheck hit also counts as accepted and calls
		// insertion(1).
		if (releaseCheck(x, y)) {
			checkInt = 1;
			insertion(1);
		}
		blocksize();

		return checkInt == 1 ? true : false; //ＯＮのブロックのみＯＮがＯＮのブロックではＯＦＦ
	}
	
	public boolean dragNumHighLight(float x, float y){
	//!<数値、変数１のぶろっくリストへのハイライト効果
		int highlighted = 0;
		timeHighLight = false;
		if (aiView.dragRect.blockType == 4
				&& (x >= (posx - (aiView.dragRect.blockWide / 2)))
				&& (x <= (posx + timewidth + 30)) && (y >= posy)
				&& (y <= posy + timeheight + 20)){
			if(timeRect != null && timeRect.dragNumHighLight(x, y))
				highlighted = 1;
			if(timeRect == null){
				highlighted = 1;
				timeHighLight = true;
			}
		}
		return highlighted == 1;
	}

	/**
	 * Counterpart of take: the nested block becomes the view's dragged block and is added to
	 * dragList, leaving the slot empty.
	 */
	public void remove() {
		//!<ブロックが削除されるときブロックを動かす
		aiView.dragRect = timeRect;
		aiView.dragList.add(timeRect);
		timeRect = null;
	}

	/**
	 * The inline width grows 14 pixels per character, 40 + 14*(length-1) for 1 to 9 characters.
	 * For "123" that gives 68 and a block of 178 by 60. An empty time or one longer than 9 leaves
	 * the width unchanged.
	 */
	public void blocksize() {
		//!<各ブロックのサイズを変更します
		if (timeRect != null) {
			timewidth = timeRect.blockWide;
			timeheight = timeRect.blockHeight;
			timeDraw = false;
		}
		if (timeRect == null) {
			if (time.length() == 1)
				timewidth = 40;
			if (time.length() == 2)
				timewidth = 54;
			if (time.length() == 3)
				timewidth = 68;
			if (time.length() == 4)
				timewidth = 82;
			if (time.length() == 5)
				timewidth = 96;
			if (time.length() == 6)
				timewidth = 110;
			if (time.length() == 7)
				timewidth = 124;
			if (time.length() == 8)
				timewidth = 138;
			if (time.length() == 9)
				timewidth = 152;
			timeheight = 40;
			timeDraw = true;
		}

		blockWide = timewidth + 110;
		blockHeight = timeheight + 20;
	}

	public void draw(Canvas cs) {
		//!<描画
		if(Cursor){
			// The cursor sits at the right end of the inline box and is updated before super.draw
			// runs.
			cursorPosX =posx+10 +timewidth-3;
			cursorPosY =posy +46;
		}
		
		super.draw(cs);
		Path path = new Path();
		Path path2 = new Path();
		
		//ブロック描画
		path.moveTo(posx, posy);
		path.lineTo(posx + 10, posy);
		path.lineTo(posx + 10 + 5, posy + 7);
		path.lineTo(posx + 10 + 5 + 12, posy + 7);
		path.lineTo(posx + 10 + 5 + 12 + 5, posy);
		path.lineTo(posx + blockWide, posy);
		path.lineTo(posx + blockWide, posy + blockHeight);
		path.lineTo(posx + 10 + 5 + 12 + 5, posy + blockHeight);
		path.lineTo(posx + 10 + 5 + 12, posy + blockHeight + 7);
		path.lineTo(posx + 10 + 5, posy + blockHeight + 7);
		path.lineTo(posx + 10, posy + blockHeight);
		path.lineTo(posx, posy + blockHeight);
		path.lineTo(posx, posy);
		
		cs.drawPath(path, aiView.waitPaint);
		cs.drawPath(path, rectRim);
		cs.drawPath(path, highLightRim1);
		
		//時間の数字の枠を描画します。
		if (timeDraw) {
			path2.moveTo(posx + 20, posy + 10);
			path2.lineTo(posx + timewidth + 10, posy + 10);
			path2.lineTo(posx + 20 + timewidth, posy + 30);
			path2.lineTo(posx + timewidth + 10, posy + 50);
			path2.lineTo(posx + 20, posy + 50);
			path2.lineTo(posx + 10, posy + 30);
			path2.close();

			//隣に文字数入力用のリストがセットされた時の反応処理
			if(timeHighLight){
				timeRim.setStrokeWidth(3);
				aiView.white.setColor(Color.GRAY);
				aiView.strPaint.setColor(Color.WHITE);
			}else{
				timeRim.setStrokeWidth(2);
			}
			
			cs.drawPath(path2, aiView.white);
			cs.drawPath(path2, timeRim);
			
			aiView.white.setColor(Color.WHITE);
			if ("m".equals(time)) { //秒'm'は位置が違う
				cs.drawText(time, posx + 24, posy + 38, aiView.strPaint);
			} else {
				cs.drawText(time, posx + 28, posy + 38, aiView.strPaint);
			}
			aiView.strPaint.setColor(Color.BLACK);
			
			//カーソル描画
			if(Cursor){
				cs.drawLine(cursorPosX, cursorPosY-1, cursorPosX, cursorPosY-31, rectRim);
				cs.drawPath(cursor, cursor1);
				cs.drawRect(cursorRect, cursor2);
			}
		}
		if (timeRect != null) {
			// The nested block is moved every frame so it follows this block.
			timeRect.shift(posx + 10, posy + blockHeight / 2- timeheight/2);//数値部分
			timeRect.draw(cs);
		}
		
		//文字列の表示
		cs.drawText(timeStr, posx + timewidth + 25, posy +blockHeight / 2+ 10, aiView.rectFont);

		// The keypad is drawn last so it appears above the block.
		if(tab != null){
			timeRim.setStrokeWidth(4);
			tab.draw(cs);
		}else{
			timeRim.setStrokeWidth(2);
		}
	}
}
