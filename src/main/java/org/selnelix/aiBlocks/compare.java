/*
 * Implements a comparison block that holds a left operand, an operator and a right operand, and
 * emits them as a parenthesised expression through prog(). Each operand is either a typed literal
 * entered on a tab keypad or a nested block dropped into the slot through check(). moveCheck opens
 * at most one popup, either a compareSelect for the operator or a tab for one literal, and claims
 * aiView.touchRect; later on() calls are sent to that popup until aiView.touchRect becomes null,
 * and then the chosen value is copied back. blocksize() rebuilds the block's width and height from
 * its operands and passes the change up the parentRect chain, and draw() lays everything out from
 * those sizes.
 */
package org.selnelix.aiBlocks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class compare extends Rect {

	/**
	 * Keypads for the left and right literals. moveCheck opens one only while leftTab, rightTab
	 * and CS are all null, so at most one popup exists at a time.
	 */
	private tab leftTab;
	private tab rightTab;

	/**
	 * True when the slot shows its literal outline and text, false when a nested block fills the
	 * slot instead.
	 */
	private boolean leftDraw;
	private boolean rightDraw;

	@Element(required=false)
	private Rect leftRect;
	@Element(required=false)
	private Rect rightRect;
	/**
	 * Slot sizes, stored with the block. Each is a literal width from blocksize() or a nested
	 * block's size minus 5.
	 */
	@Element
	private float rightheight;
	@Element
	private float leftheight;
	@Element
	private float rightwidth;
	@Element
	private float leftwidth;

	/**
	 * compareStr is the symbol drawn in the operator box, and progcompare is the operator text
	 * that prog() emits.
	 */
	@Element(required=false)
	private String compareStr = new String();
	@Element(required=false)
	private String leftStr = new String();
	@Element(required=false)
	private String rightStr = new String();
	@Element(required=false)
	private String progcompare = new String();

	@Element(required=false)
	private int leftinteger;
	@Element(required=false)
	private int rightinteger;
	/**
	 * 1 means the slot holds a number taken from leftinteger or rightinteger, 2 means it holds the
	 * text in variable.
	 */
	@Element(required=false)
	private int leftVariableMode;
	@Element(required=false)
	private int rightVariableMode;

	/**
	 * Width of the operator box between the two slots, used in every x offset to the right of the
	 * left slot.
	 */
	private float compareSize = 30;

	private compareSelect CS;

	private String progleft = new String();
	private String progright = new String();

	private Paint leftRim = new Paint();
	private Paint rightRim = new Paint();
	private Paint compareRim = new Paint();

	private boolean leftHighLight;
	private boolean rightHighLight;

	/**
	 * Child block being picked up by a touch. remove() reads it when the child calls back through
	 * take().
	 */
	private Rect touchrect;

	private boolean leftCursor;
	private boolean rightCursor;

	/**
	 * Sets up the paints and shows both literal slots; stored fields keep their defaults until
	 * they are filled in, and Load() then attaches any nested blocks.
	 */
	public compare(){
		set();
		leftDraw = true;
		rightDraw = true;
	}

	public compare(float x, float y, aiBlocksView view ){
		super(x, y, view);
		set();
		rightheight = 35;
		leftheight = 35;
		rightwidth = 35;
		leftwidth = 35;
		// 35 + 35 + 30 + 65 gives a starting width of 165; the height of 50 is the 35 slot height
		// plus the 15 margin blocksize() uses.
		blockWide = leftwidth + rightwidth + compareSize + 65;
		blockHeight = 50;
		leftinteger = 0;
		rightinteger = 0;
		integer = 0;
		variableMode = 1;
		compareStr = "＝";
		leftStr = "";
		rightStr = "";
		progcompare = "==";
		variableMode = 1;
		leftVariableMode = 1;
		rightVariableMode = 1;
		leftDraw = true;
		rightDraw = true;
	}

	/**
	 * Shared setup for both constructors. It makes the three outline paints stroke-only at width
	 * 2, clears any popups and highlights, and gives the keypads the full int range.
	 */
	public void set(){
		block = 11;
		blockType = 5;
		leftTab = null;
		rightTab = null;
		leftRim.setStrokeWidth(2);
		leftRim.setStyle(Style.STROKE);
		rightRim.setStrokeWidth(2);
		rightRim.setStyle(Style.STROKE);
		compareRim.setStrokeWidth(2);
		compareRim.setStyle(Style.STROKE);
		rightHighLight = false;
		leftHighLight = false;
		min = Integer.MIN_VALUE;
		max = Integer.MAX_VALUE;
	}

	@Override
	public void Load(aiBlocksView v) {
		aiView = v;
		if(leftRect != null){
			leftRect.Load(aiView);
			leftRect.parentRect = this;
			v.scrollList.add(leftRect);
			leftDraw = false;
		}
		if(rightRect != null){
			rightRect.Load(aiView);
			rightRect.parentRect = this;
			v.scrollList.add(rightRect);
			rightDraw = false;
		}
	}

	/**
	 * A nested block takes precedence over the literal. For example, leftStr "5", the operator "<"
	 * and a right block whose prog() returns "x" give "(5<x)".
	 */
	public String prog(){
		if(leftRect == null){
			progleft = leftStr;
		}
		if(rightRect == null){
			progright = rightStr;
		}
		if(leftRect != null){
			progleft = leftRect.prog();
		}
		if(rightRect != null){
			progright = rightRect.prog();
		}

		programStr = ("(" + progleft + progcompare + progright + ")");

		return programStr;
	}

	/**
	 * Returns true only when no popup is open and the touch falls inside the block bounds; touches
	 * sent to a popup return false.
	 */
	public boolean on(float x, float y){
		onInt = 0;
		touchX = x;
		touchY = y;

		if(CS != null){
			// The popup closes once aiView.touchRect is null, and only then is the operator code
			// in integer applied.
			CS.keyCheck(x, y);
			//タッチ反応無し
			if(aiView.touchRect == null){
				CS = null;
				// Codes 1 to 6 map to <, <=, ==, !=, >, >=. Any other value leaves the operator
				// unchanged, and integer is set back to 0 afterwards.
				if (integer == 1) {
					compareStr = "＜";
					progcompare = "<";}
				if (integer == 2) {
					compareStr = "≦";
					progcompare = "<=";}
				if (integer == 3) {
					compareStr = "＝";
					progcompare = "==";}
				if (integer == 4) {
					compareStr = "!=";
					progcompare = "!=";}
				if (integer == 5) {
					compareStr = "＞";
					progcompare = ">";}
				if (integer == 6) {
					compareStr = "≧";
					progcompare = ">=";}
				integer = 0;
			}
		}else if(leftTab != null){
			// After the keypad handles the touch, the mode and the integer or variable text are
			// read back into the left slot on every call, so the block resizes as the user types.
			leftTab.keyTouch(x, y);
			leftVariableMode = variableMode;
			if(leftVariableMode == 1){
				leftinteger = integer;
				leftStr = String.valueOf(leftinteger);
			}
			if (leftVariableMode == 2){
				leftStr = variable;
			}
			if(aiView.touchRect == null){
				leftTab = null;
				Cursor = false;
				leftCursor = false;
			}

			blocksize();
		}else if(rightTab != null){
			rightTab.keyTouch(x, y);
			rightVariableMode = variableMode;
			if(rightVariableMode == 1){
				rightinteger = integer;
				rightStr = String.valueOf(rightinteger);
			}
			if (rightVariableMode == 2){
				rightStr = variable;
			}
			if(aiView.touchRect == null){
				rightTab = null;
				Cursor = false;
				rightCursor = false;
			}

			blocksize();
		}else {
			if ((x >= posx && x <= (posx + blockWide) && y >= posy && y <= (posy + blockHeight))) {
				onInt = 1;
				if (programArea == 1) {
					// A touch on a nested operand picks that child up only when nothing is already
					// being dragged. The child's take() calls back into remove() here, which reads
					// touchrect, so touchrect has to be set first.
					if (leftRect != null && leftRect.on(x, y)) {
						if (aiView.dragRect == null) {
							touchrect = leftRect;
							leftRect.take();
						}
					} else if (rightRect != null && rightRect.on(x, y)) {
						if (aiView.dragRect == null) {
							touchrect = rightRect;
							rightRect.take();
						}
					} else if (parentRect == null) {
						addDragList(x, y);
					}
				}
			}
		}
		if(onInt != 0){
			return true;
		}
		return false;
	}

	@Override
	public void moveCheck(float x, float y){
		if(!aiView.dragFlag){
			if(rightTab == null && leftTab == null && CS == null && (x >= (this.posx + 33 + leftwidth) && x <= (this.posx + 33 + leftwidth + compareSize) && y >= (this.posy + 5) && y <= (this.posy + this.blockHeight - 5))){ //位置判定のみ行う(処理は中の関数で行う)
				aiView.touchRect = this;
				float boardx = this.posx  + blockWide - 180;
				float boardy = this.posy + this.blockHeight + 20;
				// The operator popup is moved above the block when the 190 pixels below would
				// reach the display height. For example, posy 900, height 50 and dispheight 1100
				// give 1140, which is at least 1100, so boardy becomes 710.
				if(this.posy + this.blockHeight + 190 >= aiView.dispheight){
					boardy = this.posy - 190;
				}
				CS = new compareSelect(boardx, boardy, aiView); //新しい要素を生成し初期化
			}else if(rightTab == null && leftTab == null && CS == null && leftRect == null && (x >= (this.posx + 10) && x <= (this.posx + 20 + leftwidth) && y >= (this.posy + 5) && y <= (this.posy + this.blockHeight - 5))){ //位置判定のみ行う(処理は中の関数で行う)
				// The keypad is centred 115 to the left of the slot's right edge and shifted to
				// dispwidth - 250 if its right side would pass the display edge.
				float boardx = this.posx + 15 + leftwidth - 3 -115;
				float boardy = this.posy + this.blockHeight + 40;
				aiView.touchRect = this;
				// Loads the slot's current value into the inherited fields that on() reads back
				// after the keypad handles each touch.
				variableMode = leftVariableMode;
				if(variableMode == 1){
					integer = leftinteger;
				}
				if(variableMode == 2){
					variable = leftStr;
				}
				if(this.posx + 15 + leftwidth - 3 + 115 >= aiView.dispwidth){
					boardx = aiView.dispwidth - 250;;
				}
				if(this.posy + this.blockHeight + 370 >= aiView.dispheight){
					boardy = this.posy - 370;
				}
				leftTab = new tab(boardx, boardy, aiView, Integer.MIN_VALUE, Integer.MAX_VALUE); //新しい要素を生成し初期化
				Cursor = true;
				leftCursor = true;
			}else if(rightTab == null && leftTab == null && CS == null &&  rightRect == null && (x >= (this.posx + compareSize + 50 + leftwidth) && x <= (this.posx + blockWide - 5) && y >= (this.posy + 5) && y <= (this.posy + this.blockHeight - 5))){ //位置判定のみ行う(処理は中の関数で行う)
				float boardx = this.posx + 65 + leftwidth + rightwidth - 3 -115;
				float boardy = this.posy + this.blockHeight + 40;
				aiView.touchRect = this;
				variableMode = rightVariableMode;
				if(variableMode == 1){
					integer = rightinteger;
				}
				if(variableMode == 2){
					variable = rightStr;
				}
				if(this.posx + 65 + leftwidth + rightwidth - 3 + 115 >= aiView.dispwidth){
					boardx = aiView.dispwidth - 250;
				}
				if(this.posy + this.blockHeight + 370 >= aiView.dispheight){
					boardy = this.posy - 370;
				}
				rightTab = new tab(boardx, boardy, aiView, Integer.MIN_VALUE, Integer.MAX_VALUE); //新しい要素を生成し初期化
				Cursor = true;
				rightCursor = true;
			}
		}
	}

	/**
	 * Detaches this block from its parent for dragging. parentRect.remove() must run before
	 * parentRect is cleared, and the touch offset keeps the block under the finger.
	 */
	public void take(){
		parentRect.remove();
		parentRect = null;
		position(touchX - posx, touchY - posy);
	}

	 /**
	  * Hands the picked child to the view as the dragged block and clears whichever slot held it.
	  */
	 protected void remove(){
		 aiView.dragRect = touchrect;
		 aiView.dragList.add(aiView.dragRect);
		 if (touchrect == leftRect){
			 leftRect = null;}
		 if (touchrect == rightRect){
			 rightRect = null; }
	 }

	/**
	 * Needs aiView.dragRect to be non-null. Only blockType 4 blocks are accepted; a filled slot
	 * first offers the drop to its child, and an empty slot takes the dragged block. The left zone
	 * is tested first, so it wins where the two zones overlap.
	 */
	public boolean check(float x, float y){
		boolean checkInt = false;
		if (aiView.dragRect.blockType == 4){
			if ((x >= (posx - aiView.dragRect.blockWide / 2) && x <= (posx + leftwidth + 20) && y >= (posy - 10) && y <= ((posy + blockHeight  - 10)))) {
				if (leftRect != null && leftRect.check(x, y)) {
					checkInt = true;
				}
				if (leftRect == null) {
					leftRect = aiView.dragRect;
					leftRect.parentRect = this;
					checkInt = true;
				}
			}else if ((x > (posx + blockWide - rightwidth - 30 -  aiView.dragRect.blockWide / 2) && x <= (posx + blockWide - 10) && y >= (posy - 10) && y <= ((posy + blockHeight  - 10)))) {
				if (rightRect != null && rightRect.check(x, y)) {
					checkInt = true;
				}
				if (rightRect == null) {
					rightRect = aiView.dragRect;
					rightRect.parentRect = this;
					checkInt = true;
				}
			}
		}

		// Runs whether or not anything was attached, so the sizes always match the current slots.
		blocksize();
		if (checkInt){
			return true;
		}
		return false;
}

	public boolean dragNumHighLight(float x, float y){
		// The highlight flags are cleared on every call, so only the zone under the current point
		// stays lit. Dragging this block or its parent highlights nothing here.
		boolean highlighted = false;
		rightHighLight = false;
		leftHighLight = false;
		if (aiView.dragRect != this && aiView.dragRect != parentRect && (aiView.dragRect.blockType == 4 || aiView.dragRect.blockType == 5)) {
			if ((x >= (posx - aiView.dragRect.blockWide / 2) && x <= (posx + leftwidth + 20) && y >= (posy - 10) && y <= (posy + blockHeight - 10))) {
				if (leftRect == null && aiView.dragRect.blockType == 4) {
					highlighted = true;
					leftHighLight = true;
				}
			} else if ((x > (posx + blockWide - rightwidth - 30 - aiView.dragRect.blockWide / 2) && x <= (posx + blockWide - 10) && y >= (posy - 10) && y <= (posy + blockHeight - 10))) {
				if (rightRect == null && aiView.dragRect.blockType == 4) {
					highlighted = true;
					rightHighLight = true;
				}
			}
			// Nested operands are asked too, so a drop target deep inside the expression can light
			// up.
			if(leftRect != null){
				if(leftRect.dragNumHighLight(x, y)){
					highlighted =true;
				}
				if(leftRect.dragComHighLight(x, y)){
					highlighted =true;
				}
			}
			if(rightRect != null){
				if(rightRect.dragNumHighLight(x, y)){
					highlighted =true;
				}
				if(rightRect.dragComHighLight(x, y)){
					highlighted =true;
				}
			}
		}
		return highlighted;
	}

	/**
	 * Literal widths grow by 14 for each character: 35 for length 0 or 1, up to 147 for 9. A
	 * longer string keeps the previous width.
	 */
	public void blocksize(){

		if(leftRect != null){
			leftwidth = leftRect.blockWide - 5;
			leftheight = leftRect.blockHeight - 5;
			leftDraw = false;
		}
		if (leftRect == null&& leftStr != null) {
			if (leftStr.length() == 1 || leftStr.length() == 0) {
				leftwidth = 35;
			}
			if (leftStr.length() ==2) {
				leftwidth = 49;
			}
			if (leftStr.length() == 3) {
				leftwidth = 63;
			}
			if (leftStr.length() == 4) {
				leftwidth = 77;
			}
			if (leftStr.length() == 5) {
				leftwidth = 91;
			}
			if (leftStr.length() == 6) {
				leftwidth = 105;
			}
			if (leftStr.length() == 7) {
				leftwidth = 119;
			}
			if (leftStr.length() == 8) {
				leftwidth = 133;
			}
			if (leftStr.length() == 9) {
				leftwidth = 147;
			}
			leftheight = 35;
			leftDraw = true;
		}

		if(rightRect != null){
			rightwidth = rightRect.blockWide - 5;
			rightheight = rightRect.blockHeight - 5;
			rightDraw = false;
		}
		if (rightRect == null && rightStr != null) {
			if (rightStr.length() == 1 || rightStr.length() == 0) {
				rightwidth = 35;
			}
			if (rightStr.length() ==2) {
				rightwidth = 49;
			}
			if (rightStr.length() == 3) {
				rightwidth = 63;
			}
			if (rightStr.length() == 4) {
				rightwidth = 77;
			}
			if (rightStr.length() == 5) {
				rightwidth = 91;
			}
			if (rightStr.length() == 6) {
				rightwidth = 105;
			}
			if (rightStr.length() == 7) {
				rightwidth = 119;
			}
			if (rightStr.length() == 8) {
				rightwidth = 133;
			}
			if (rightStr.length() == 9) {
				rightwidth = 147;
			}
			rightheight = 35;
			rightDraw = true;
		}

		// For example, leftStr "123" (width 63) and an empty right (width 35) give 63 + 35 + 30 +
		// 65 = 193. The taller slot plus 15 sets the height, 35 + 15 = 50.
		blockWide = leftwidth + rightwidth + compareSize + 65;

		if (leftheight >= rightheight){
			blockHeight = leftheight + 15;
		}else blockHeight = rightheight + 15;

		// The change is passed upward so every enclosing block resizes too.
		if(parentRect != null){
			parentRect.blocksize();
		}
	}

	public void draw(Canvas canvas){
		// The cursor is placed at the right end of whichever literal is being edited.
		if(Cursor){
			if (leftCursor){
				cursorPosX = this.posx + 15 + leftwidth - 3;
				cursorPosY =  this.posy + blockHeight / 2 +17;
			}
			if (rightCursor){
				cursorPosX = this.posx + 40 + leftwidth + rightwidth + compareSize;
				cursorPosY =  this.posy + blockHeight / 2 +17;
			}
		}

		super.draw(canvas);

		//比較ブロックの背景
		canvas.drawRect(this.posx + 18, this.posy, this.posx + blockWide - 18, this.posy + blockHeight, aiView.comparePaint);
		canvas.drawRect(this.posx + 18, this.posy, this.posx + blockWide - 18, this.posy + blockHeight, rectRim);

		// 40-wide half-ovals at each end round off the rectangle, which is inset by 18.
		RectF leftoval = new RectF(this.posx, this.posy, this.posx + 40, this.posy + blockHeight);
		canvas.drawArc(leftoval, 90, 180, false, aiView.comparePaint);
		canvas.drawArc(leftoval, 90, 180, false, rectRim);
		RectF rightoval = new RectF(this.posx + blockWide - 40, this.posy, this.posx + blockWide, this.posy + blockHeight);
		canvas.drawArc(rightoval, 270, 180, false, aiView.comparePaint);
		canvas.drawArc(rightoval, 270, 180, false, rectRim);

		if(leftDraw){
			Path leftpath = new Path();
			leftpath.moveTo(this.posx + 20, this.posy + (blockHeight / 2) - 20);
			leftpath.lineTo(this.posx + 15 + leftwidth , this.posy + (blockHeight / 2) - 20);
			leftpath.lineTo(this.posx + 25 + leftwidth, this.posy + (blockHeight / 2));
			leftpath.lineTo(this.posx + 15 + leftwidth, this.posy + (blockHeight / 2) + 20);
			leftpath.lineTo(this.posx + 20, this.posy + (blockHeight / 2) + 20);
			leftpath.lineTo(this.posx + 10, this.posy + (blockHeight / 2));
			leftpath.close();

			// The highlight recolours the view's shared white and text paints, so both are set
			// back right after drawing and other blocks keep their normal colours.
			if(leftHighLight){		 //フリック時に文字をハイライトさせるか
				leftRim.setStrokeWidth(3);
				aiView.white.setColor(Color.GRAY);
				aiView.strPaint.setColor(Color.WHITE);
			}else {
				leftRim.setStrokeWidth(2);
			}
			canvas.drawPath(leftpath, aiView.white);
			canvas.drawPath(leftpath, leftRim);
			aiView.white.setColor(Color.WHITE);

			if(leftStr != null){
				// A literal "m" is drawn 4 pixels further left than other text.
				if(!"m".equals(leftStr)){
					canvas.drawText( leftStr, this.posx + 28, this.posy + (blockHeight / 2) + 10, aiView.strPaint);
				}else canvas.drawText( leftStr, this.posx + 24, this.posy + (blockHeight / 2) + 10, aiView.strPaint);
			}
			aiView.strPaint.setColor(Color.BLACK);
		}
		if(leftRect != null){
			// Nested blocks are moved to their slot on every draw and centred vertically, so they
			// follow this block as it moves or resizes.
			leftRect.shift(this.posx + 10, this.posy + (blockHeight / 2) - leftRect.blockHeight / 2);
			leftRect.draw(canvas);
		}

		if(rightDraw){
			Path rightpath = new Path();
			rightpath.moveTo(this.posx + compareSize + 50 + leftwidth, this.posy + (blockHeight / 2) - 20);
			rightpath.lineTo(this.posx + compareSize + 45 + leftwidth + rightwidth, this.posy + (blockHeight / 2) - 20);
			rightpath.lineTo(this.posx + compareSize + 55 + leftwidth + rightwidth, this.posy + (blockHeight / 2));
			rightpath.lineTo(this.posx + compareSize + 45 + leftwidth + rightwidth, this.posy + (blockHeight / 2) + 20);
			rightpath.lineTo(this.posx + compareSize + 50 + leftwidth, this.posy + (blockHeight / 2) + 20);
			rightpath.lineTo(this.posx + compareSize + 40 + leftwidth, this.posy + (blockHeight / 2));
			rightpath.close();

			if(rightHighLight){
				aiView.white.setColor(Color.GRAY);
				aiView.strPaint.setColor(Color.WHITE);
				rightRim.setStrokeWidth(3);
			}else {
				rightRim.setStrokeWidth(2);
			}

			canvas.drawPath(rightpath, aiView.white);
			canvas.drawPath(rightpath, rightRim);
			aiView.white.setColor(Color.WHITE);

			if(rightStr != null){
				if(!"m".equals(rightStr)){
					canvas.drawText( rightStr, this.posx + leftwidth + compareSize + 57, this.posy + (blockHeight / 2) + 10, aiView.strPaint);
				}else canvas.drawText( rightStr, this.posx + leftwidth + compareSize + 52, this.posy + (blockHeight / 2) + 10, aiView.strPaint);
			}
			aiView.strPaint.setColor(Color.BLACK);
		}
		if(rightRect != null){
			rightRect.shift(this.posx + 25 + leftwidth + compareSize + 15, this.posy + (blockHeight / 2) - rightRect.blockHeight / 2);
			rightRect.draw(canvas);
		}
		if(Cursor){
			canvas.drawLine(cursorPosX, cursorPosY -1, cursorPosX, cursorPosY - 31, rectRim);
			canvas.drawPath(cursor, cursor1);
			canvas.drawRect(cursorRect, cursor2);
		}

		// The operator box is drawn after the operands. While the operator popup is open, it gets
		// the turnOver fill and white text.
		canvas.drawRect(this.posx + 33 + leftwidth, this.posy + (blockHeight / 2) - 15, this.posx + 33 + leftwidth + compareSize, this.posy + (blockHeight / 2) + 15, aiView.white);
		canvas.drawRect(this.posx + 33 + leftwidth, this.posy + (blockHeight / 2) - 15, this.posx + 33 + leftwidth + compareSize, this.posy + (blockHeight / 2) + 15, compareRim);

		if(CS != null){
			canvas.drawRect(this.posx + 35 + leftwidth, this.posy + (blockHeight / 2) - 12, this.posx + 31 + leftwidth + compareSize, this.posy + (blockHeight / 2) + 12, aiView.turnOver);
			aiView.strPaint.setColor(Color.WHITE);
		}
		canvas.drawText(compareStr, this.posx + 10 + leftwidth + 25, this.posy + (blockHeight / 2) + 10, aiView.strPaint);
		aiView.strPaint.setColor(Color.BLACK);

		//キーパッド描画
		if(CS != null){
			CS.draw(canvas);
		}

		if(leftTab != null){
			leftTab.draw(canvas);
		}
		if(rightTab != null){
			rightTab.draw(canvas);
		}
	}
}
