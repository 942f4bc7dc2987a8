/*
 * Models one arithmetic expression block on a touch-driven block-programming canvas, with an
 * operator between a left and a right operand slot. Each slot holds either text typed through a
 * keypad (tab) or a nested type-4 block dropped into it. moveCheck opens the operator selector or
 * a keypad, and on() then sends each touch to whichever popup is open. When aiView.touchRect is
 * cleared, on() keeps the popup's result. check() and dragNumHighLight() serve as drop targets
 * while dragging. prog() and blocksize() recurse into nested blocks, and blocksize() climbs
 * parentRect so enclosing blocks resize. After deserialization, Load() must run to reattach the
 * children.
 */
package org.selnelix.aiBlocks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class binary extends Rect {

	
	//class level variables
	private binarySelect select;
	/**
	 * moveCheck opens at most one of select, leftTab and rightTab, since each of its branches
	 * requires all three to be null.
	 */
	private tab rightTab;
	private tab leftTab;
	
	//xml variables
	@Element(required=false)	private String binaryStr = new String();
	@Element(required=false)	private String leftStr = new String();
	@Element(required=false)	private String rightStr = new String();
	/**
	 * When set, a nested block fills the left slot, and prog() and blocksize() use it instead of
	 * leftStr.
	 */
	@Element(required=false)	private Rect leftRect;
	@Element(required=false)	private Rect rightRect;
	
	/**
	 * ASCII operator that prog() emits and blocksize() evaluates; binaryStr holds the full-width
	 * glyph that is drawn.
	 */
	@Element(required=false)	private String progbinary = new String();
	/**
	 * Not serialized; prog() rebuilds it on every call.
	 */
	private String progleft = new String();
	private String progright = new String();
	
	//local variables
	private Paint leftRim = new Paint();
	private Paint rightRim = new Paint();
	private Paint binaryRim = new Paint();
	
	/**
	 * Slot sizes are serialized so the layout is right before the first blocksize() call after
	 * loading.
	 */
	@Element private float rightheight;
	@Element private float leftheight;
	@Element private float rightwidth;
	@Element private float leftwidth;
	private float binarySize = 30;

	private boolean rightHighLight;
	private boolean leftHighLight;
	private boolean rightDraw;
	private boolean leftDraw;
	/**
	 * Numeric values of the slots, used by blocksize() as operands when a slot has no nested
	 * block.
	 */
	@Element(required=false)	private int leftinteger;
	@Element(required=false)	private int rightinteger;
	
	/**
	 * Slot mode as the code treats it: 1 means the slot shows its integer, 2 means it shows the
	 * variable text.
	 */
	@Element(required=false)	private int leftVariableMode;
	@Element(required=false)	private int rightVariableMode;
	
	/**
	 * Child that on() picked to pull out; remove() reads it when that child's take() calls back.
	 */
	private Rect touchrect;	
	private boolean leftCursor;
	private boolean rightCursor;
	
	/**
	 * Used by the XML deserializer; sizes and strings come from the file, then Load() attaches
	 * children.
	 */
	public binary()
	{
		set();
	}

	/**
	 * Default layout: blockWide = 35 + 35 + 30 + 45 = 145 and height 50, with "+" as the operator.
	 */
	public binary(float x, float y, aiBlocksView aiBlocksView) {
		super(x, y, aiBlocksView);
		set();
		rightheight = 35;
		leftheight = 35;
		rightwidth = 35;
		leftwidth = 35; 
		blockWide = leftwidth + rightwidth + binarySize + 45 ;
		blockHeight = 50;
		leftinteger = 0;
		rightinteger = 0;
		integer = 0;
		variableMode = 1;
		
		binaryStr = "＋";
		leftStr = "";
		rightStr = "";
		
		progbinary = "+";
		leftVariableMode = 1;
		rightVariableMode = 1;
		
	}
	
	/**
	 * Shared setup for both constructors; blockType 4 is the only type that check() accepts into a
	 * slot.
	 */
	private void set(){
		block = 20;//名前
		blockType = 4;
		leftRim.setStrokeWidth(2);
		leftRim.setStyle(Paint.Style.STROKE);
		rightRim.setStrokeWidth(2);
		rightRim.setStyle(Paint.Style.STROKE);
		binaryRim.setStrokeWidth(2);
		binaryRim.setStyle(Paint.Style.STROKE);
		rightHighLight = false;
		leftHighLight = false;
		leftTab = null;
		rightTab = null;	
		
		rightDraw = true;
		leftDraw = true;
		
		min = Integer.MIN_VALUE;
		max = Integer.MAX_VALUE;
	}
	
	/**
	 * Each loaded child gets its parent link and joins scrollList, and its slot box is hidden
	 * because the child is drawn in its place.
	 */
	public void Load(aiBlocksView aiView){
		this.aiView = aiView;
		if(leftRect!=null){
			leftRect.Load(aiView);
			leftRect.parentRect = this;
			aiView.scrollList.add(leftRect);
			leftDraw = false;
		}
		if(rightRect!=null){
			rightRect.Load(aiView);
			rightRect.parentRect = this;
			aiView.scrollList.add(rightRect);
			rightDraw = false;
		}
	}

	/**
	 * Slot text or the child's own prog() fills each side; e.g. left "3", operator "-" and a right
	 * child giving "(a*2)" yield "(3-(a*2))".
	 */
	public String prog(){
		if(leftRect==null){
			progleft = leftStr;
		}
		if(rightRect==null){
			progright = rightStr;
		}
		if(leftRect!=null){
			progleft = leftRect.prog();
		}
		if(rightRect!=null){
			progright = rightRect.prog();
		}
		programStr = "("+progleft+progbinary +progright+")";
		return programStr;
	}

	/**
	 * Returns true only from the hit-test branch; while a popup is open, touches are consumed but
	 * false is returned.
	 */
	public boolean on(float x, float y)
	{
		onInt = 0;
		touchX = x;
		touchY = y;
		
		if(select!=null){
			select.keyCheck(x, y);
			// A null touchRect means the selector has closed, so its chosen code is applied now.
			if(aiView.touchRect==null){
				select = null;
				// Codes 1 to 4 map to + − * /; any other code leaves the operator as it was, and
				// integer is reset to 0 afterwards.
				if(integer == 1){
					binaryStr = "＋";
					progbinary = "+";
				}
				if(integer == 2){
					binaryStr = "−";
					progbinary = "-";
				}
				if(integer == 3){
					binaryStr = "＊";
					progbinary = "*";
				}
				if(integer == 4){
					binaryStr = "／";
					progbinary = "/";
				}//int・計算記号
				integer = 0;
			}
		}else if(leftTab!=null){
			// After keyTouch, the inherited variableMode, integer and variable fields are copied
			// on every touch, so the slot tracks the keypad live.
			leftTab.keyTouch(x, y);
			leftVariableMode = variableMode;
			if(leftVariableMode == 1){
				leftinteger = integer;
				leftStr = String.valueOf(leftinteger);				
			}
			if(leftVariableMode == 2){
				leftStr = variable;
			}
			if(aiView.touchRect==null){
				leftTab = null;
				Cursor = false;
				leftCursor = false;
			}
			// Recomputes the width so the box grows as digits are typed.
			blocksize();
		}else if(rightTab!=null){
			rightTab.keyTouch(x, y);
			rightVariableMode = variableMode;
			if(rightVariableMode == 1){
				rightinteger = integer;
				rightStr = String.valueOf(rightinteger);
			}
			if(rightVariableMode == 2){
				rightStr = variable;
			}
			if(aiView.touchRect==null){
				Cursor = false;
				rightCursor = false;
				rightTab = null;
			}
			blocksize();
		}else{
			// Only touches inside the block's own bounds can grab a child or start a drag.
			if(x >= posx && x <= posx + blockWide && y >= posy && y <= posy + blockHeight){
				onInt = 1;				
				if(programArea == 1){
					if(leftRect!=null && leftRect.on(x, y)){
							// A child is detached only when nothing is being dragged yet;
							// touchrect must be set before take(), because the child's take()
							// calls this.remove().
							if(aiView.dragRect == null){
								touchrect = leftRect;
								leftRect.take();
							}
					}else if(rightRect!=null && rightRect.on(x, y)){
							if(aiView.dragRect == null){
								touchrect = rightRect;
								rightRect.take();
							}
					}else if(parentRect==null){
							// A top-level block drags itself; a nested block just reports the hit,
							// and its parent's branch detaches it.
							addDragList(x,y);
					}
				}
			}
		}//end if else
		if(onInt!=0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Order matters: parentRect.remove() uses this block as the parent's touchrect, then the link
	 * is cleared and the block is positioned by its touch offset.
	 */
	public void take(){
		parentRect.remove();
		parentRect = null;	
		position(touchX - posx, touchY - posy);
	}

	public void moveCheck(float x, float y) {
		//キーボード表示はここです。

		if(aiView.dragFlag == false){
			// The operator hit box matches the square drawn in draw(); with leftwidth 35 it spans
			// posx+62 to posx+92.
			if(rightTab==null && leftTab==null && select==null && x>=posx + 27 + leftwidth && x<=posx + 27 + leftwidth + 30 && y>=posy + 5 && y<=posy + blockHeight - 5){//符号
				aiView.touchRect = this;
				float x1;
				float y1;
				x1 = posx + blockWide -120;
				y1 = posy + blockHeight + 20;
				  // Opens the selector above the block when 190 px below would run past the
				  // display height.
				  if (posy + blockHeight + 190 >= aiView.dispheight)
				  {
					  y1 = posy - 190;
				  }
				select = new binarySelect(x1, y1, aiView);//代入
			}else if(rightTab==null && leftTab == null && select == null && leftRect == null && x>=posx + 10 && x<=posx + 20 + leftwidth && y>=posy + 5 && y<=posy + blockHeight - 5){//左辺
				float x1;
				float y1;
				x1 = posx + 15 + leftwidth - 3 - 115;
				y1 = posy + blockHeight / 2 + 17 + 40;
				aiView.touchRect = this;
				variableMode = leftVariableMode;
				if(variableMode == 1){
					integer = leftinteger;
				}
				if(variableMode == 2){
					variable = leftStr;
				}//変数mode
				
				  if (posx + 15 + leftwidth - 3 - 115 >= aiView.dispwidth){
					  x1 = posx + blockWide - 250;
				  }
				  if (posy + blockHeight + 370 >= aiView.dispheight)
				  {
					  y1 = posy - 370;
				  }
				// The keypad accepts the full int range.
				leftTab = new tab(x1,y1,aiView,Integer.MIN_VALUE, Integer.MAX_VALUE);
				Cursor = true;
				leftCursor = true;
			}else if(rightTab==null && leftTab == null && select == null && rightRect == null && x>=posx + binarySize + 42 + leftwidth && x<=posx + blockWide - 5 && y>=posy + 5 && y<=posy + blockHeight - 5){//右辺
				float x1;
				float y1;
				x1 = posx + 55 + leftwidth + rightwidth - 3 - 115;
				y1 = posy + blockHeight / 2 + 17 + 40;
				aiView.touchRect = this;
				variableMode = rightVariableMode;
				if(variableMode == 1){
					integer = rightinteger;
				}
				if(variableMode == 2){
					variable = rightStr;
				}//変数mode
				
				  // The keypad is moved left and up when its default spot would fall off the
				  // display.
				  if (posx + 55 + leftwidth + rightwidth - 3 - 115 >= aiView.dispwidth)
					  x1 = aiView.dispwidth - 250;
				  if (posy + blockHeight + 370 >= aiView.dispheight)
					  y1 = posy - 370;
				rightTab = new tab(x1,y1,aiView,Integer.MIN_VALUE, Integer.MAX_VALUE);
				Cursor = true;
				rightCursor = true;
			}		
		}
	}


	/**
	 * Called from a child's take(): the child becomes aiView's drag object and its slot is
	 * emptied.
	 */
	protected void remove() {
		aiView.dragRect = touchrect;
		aiView.dragList.add(aiView.dragRect); 	
		if(touchrect == leftRect){
			leftRect = null;
		} 
		if(touchrect == rightRect){
			rightRect = null;  
		}
	}

	/**
	 * Drop test, run only for type-4 blocks; an existing child gets the first chance to accept,
	 * otherwise an empty slot takes the dragged block. For example, with posx 100, leftwidth 35
	 * and a dragged width of 145, the left zone is x 27.5 to 155.
	 */
	public boolean check(float x, float y){
		int checkInt = 0;
		//Rectの中に入った場合。
		if(aiView.dragRect.blockType==4){
			if(x >= (posx - aiView.dragRect.blockWide / 2) && x <= (posx + leftwidth + 20) && y >= (posy - 10) && y <= (posy + blockHeight - 10)){
				if(leftRect!= null && leftRect.check(x, y) == true){
					checkInt = 1;
				}
				if(leftRect == null){
					leftRect = aiView.dragRect;
					leftRect.parentRect = this;
					checkInt = 1;
				}
			}else if(x > posx + blockWide - rightwidth - 30 - aiView.dragRect.blockWide / 2 && x <= (posx + blockWide - 10) && y >= (posy - 10) && y <= (posy + blockHeight - 10)){
				if(rightRect!= null && rightRect.check(x, y) == true){
					checkInt = 1;
				}
				if(rightRect == null){
					rightRect = aiView.dragRect;
					rightRect.parentRect = this;
					checkInt = 1;
				}
			}
		}//dragRect


		// Runs even when nothing was accepted, so sizes and the value stay current.
		blocksize();
		if(checkInt != 0){
			return true;
		}else{
			return false;
		}	
	}

	/**
	 * Flags are reset on every call, so only the slot under the pointer stays lit; this block and
	 * its own parent are never targets.
	 */
	public boolean dragNumHighLight(float x, float y){
		boolean highlighted = false;
		rightHighLight = false;
		leftHighLight = false;
		
		if(aiView.dragRect != this && aiView.dragRect != parentRect && (aiView.dragRect.blockType == 4 || aiView.dragRect.blockType ==5)){
			if(x >= (posx - aiView.dragRect.blockWide / 2) && x <= (posx + leftwidth + 20) && y >= (posy - 10) && y <= (posy + blockHeight - 10)){
				if(leftRect == null){
					// A type-5 drag passes the outer test but lights no slot here; nested blocks
					// are still asked below.
					if(aiView.dragRect.blockType == 4){
						highlighted = true;
						leftHighLight = true;
					}
				}
			}else if(x > posx + blockWide - rightwidth - 30 - aiView.dragRect.blockWide / 2 && x <= (posx + blockWide - 10) && y >= (posy - 10) && y <= (posy + blockHeight - 10)){
				if(rightRect == null && aiView.dragRect.blockType == 4){
					highlighted = true;
					rightHighLight = true;
				}
			}
			if(leftRect != null){
				if(leftRect.dragNumHighLight(x, y)){
					highlighted = true;
				}
				if(leftRect.dragComHighLight(x, y)){
					highlighted = true;              
				}				
			}
			if(rightRect != null){
				if(rightRect.dragNumHighLight(x, y)){
					highlighted = true;
				}
				if(rightRect.dragComHighLight(x, y)){
					highlighted = true;              
				}				
			}

		}
		// True only when this block or a nested one highlighted a slot.
		return highlighted;
	}

	
	/**
	 * Each empty slot's width is 35 + 14 per extra character up to 9, so "123" gives 63; an empty
	 * string gives 35, and longer text keeps the previous width. A child slot takes the child's
	 * size minus 5.
	 */
	public void blocksize(){
		int leftInt = 0;
		int rightInt = 0;
		
		if(leftRect!=null){
			leftDraw = false;
			leftwidth = leftRect.blockWide - 5;
			leftheight = leftRect.blockHeight - 5;
			leftInt = leftRect.setProgInt;
		}
		if(leftRect==null){
			leftDraw = true;
			if(leftStr != null){
				if(leftStr.length() == 1 || leftStr.length() == 0){
					leftwidth = 35;
				}
				if(leftStr.length() == 2 ){
					leftwidth = 49;
				}
				if(leftStr.length() == 3){
					leftwidth = 63;
				}
				if(leftStr.length() == 4){
					leftwidth = 77;
				}
				if(leftStr.length() == 5){
					leftwidth = 91;
				}
				if(leftStr.length() == 6){
					leftwidth = 105;
				}
				if(leftStr.length() == 7){
					leftwidth = 119;
				}
				if(leftStr.length() == 8){
					leftwidth = 133;
				}
				if(leftStr.length() == 9){
					leftwidth = 147;
				}                
			}
			leftheight = 35;
			leftInt = leftinteger;
		}
		if(rightRect!=null){
			rightDraw = false;
			rightwidth = rightRect.blockWide - 5;
			rightheight = rightRect.blockHeight - 5;
			rightInt = rightRect.setProgInt;
		}
		if(rightRect==null){
			rightDraw = true;
			if(rightStr != null){
				if(rightStr.length() == 1 || rightStr.length() == 0){
					rightwidth = 35;
				}
				
				if(rightStr.length() == 2 ){
					rightwidth = 49;
				}
				if(rightStr.length() == 3){
					rightwidth = 63;
				}
				if(rightStr.length() == 4){
					rightwidth = 77;
				}
				if(rightStr.length() == 5){
					rightwidth = 91;
				}
				if(rightStr.length() == 6){
					rightwidth = 105;
				}
				if(rightStr.length() == 7){
					rightwidth = 119;
				}
				if(rightStr.length() == 8){
					rightwidth = 133;
				}
				if(rightStr.length() == 9){
					rightwidth = 147;
				}                
			}
			rightheight = 35;
			rightInt = rightinteger;
		}
		
		// The block's value comes from the operand values; int overflow wraps, and division by
		// zero leaves setProgInt unchanged.
		if("+".equals(progbinary)){
			setProgInt = (leftInt + rightInt);
		}
		if("-".equals(progbinary)){
			setProgInt = (leftInt - rightInt);
		}
		if("*".equals(progbinary)){
			setProgInt = (leftInt * rightInt);
		}
		if("/".equals(progbinary)&&rightInt!=0){
			setProgInt = (leftInt / rightInt);
		}
		
		// For example, left "123" (63) with a 145-wide right child (140) gives 63 + 140 + 30 + 45
		// = 278; the height is the taller slot plus 15.
		blockWide = (leftwidth + rightwidth + binarySize + 45);	
		if(leftheight >= rightheight){
			blockHeight = leftheight + 15;
		}else{            
			blockHeight = rightheight + 15;
		}
		// Resizing moves up the chain so every enclosing block refits around this one.
		if(parentRect!=null){
			parentRect.blocksize();
		}
	}	
	

	
	public void draw(Canvas cs)
	{

		// Places the cursor anchor at the right edge of whichever slot is being edited.
		if(Cursor){
			if(leftCursor){
				cursorPosX = posx + 12 + leftwidth - 3;
				cursorPosY = posy + blockHeight / 2 + 17;
			}
			if(rightCursor){
				cursorPosX = posx + binarySize + leftwidth + rightwidth + 30 + 3;
				cursorPosY = posy + blockHeight / 2 + 17;
			}
		}//cursor
		
		super.draw(cs);
		Path p2 = new Path();

		// Block outline: a hexagon pointed at both ends, filled and then stroked.
		p2.moveTo( posx + 12 + 1, posy);//左上
		p2.lineTo(posx + blockWide - 3, posy);//右上
		p2.lineTo(posx + blockWide + 10, posy + blockHeight/2);//右中
		p2.lineTo(posx + blockWide - 3, posy + blockHeight);//右下
		p2.lineTo(posx + 12 + 1, posy + blockHeight);//左下
		p2.lineTo(posx, posy + blockHeight / 2);//左中
		p2.close();

		cs.drawPath(p2, aiView.additionPaint);
		cs.drawPath(p2, rectRim);

		if(leftDraw){//足す　左辺の四角
			Path p = new Path();
			p.moveTo( posx + 12 + 5, posy + blockHeight / 2 - 20);//左上                  
			p.lineTo(posx + 12 + leftwidth, posy + blockHeight / 2 - 20);//右上
			p.lineTo(posx + 12 + 10 + leftwidth, posy + blockHeight / 2);//右中
			p.lineTo(posx + 12 + leftwidth, posy + blockHeight / 2 + 20 );//右下
			p.lineTo( posx + 12 + 5, posy + blockHeight / 2 + 20);//左下
			p.lineTo(posx + 12 - 5, posy + blockHeight/2);//左中
			p.close();

			// aiView's paints are shared, so the highlight colors are set only for this slot and
			// restored right after drawing it.
			if(leftHighLight){
				leftRim.setStrokeWidth(3);
				aiView.white.setColor(Color.GRAY);
				aiView.strPaint.setColor(Color.WHITE);
			}else{
				leftRim.setStrokeWidth(2);
			}
			cs.drawPath(p, aiView.white);//左辺の四角
			cs.drawPath(p, leftRim);//外枠

			aiView.white.setColor(Color.WHITE);//白色
			if(leftStr != null){
				if("m".equals(leftStr)){
					cs.drawText(leftStr, posx + 20, posy + blockHeight / 2 + 10, aiView.strPaint);
				}else{
					cs.drawText(leftStr, posx + 24, posy + blockHeight / 2 + 10, aiView.strPaint);
				}                
			}
			
			aiView.strPaint.setColor(Color.BLACK);
		}
		if(leftRect!=null){
			// The child is moved into the slot and centred vertically before it draws, so its
			// position follows this block's.
			leftRect.shift((posx + 12 - 5), (posy + blockHeight/2 - leftRect.blockHeight/2));
			leftRect.draw(cs);
		}
		if(rightDraw){//足す　右辺の四角
			Path p3 = new Path();
			p3.moveTo( posx + 12 + binarySize + leftwidth + 30, posy + blockHeight / 2 - 20);//左上                  
			p3.lineTo(posx + 12 + binarySize + leftwidth + rightwidth + 25, posy + blockHeight / 2 - 20);//右上
			p3.lineTo(posx + 12 + binarySize + leftwidth + rightwidth + 35, posy + blockHeight / 2);//右中
			p3.lineTo(posx + 12 + binarySize + leftwidth + rightwidth + 25, posy + blockHeight / 2 + 20 );//右下
			p3.lineTo( posx + 12 + binarySize + leftwidth + 30, posy + blockHeight / 2 + 20);//左下
			p3.lineTo(posx + 12 + binarySize + leftwidth + 20, posy + blockHeight/2);//左中
			p3.close();
			if( rightHighLight){                
				aiView.white.setColor(Color.GRAY);
				aiView.strPaint.setColor(Color.WHITE);
				rightRim.setStrokeWidth(3);              
			}else{
				rightRim.setStrokeWidth(2);                
			}

			cs.drawPath(p3, aiView.white);//右辺の四角
			cs.drawPath(p3, rightRim);//外枠

			aiView.white.setColor(Color.WHITE); 
			if(rightStr != null){
				if("m".equals(rightStr)){
					cs.drawText(rightStr, posx + leftwidth + binarySize + 45, posy + blockHeight / 2 + 10, aiView.strPaint);
				}else{
					cs.drawText(rightStr, posx + leftwidth + binarySize + 50, posy + blockHeight / 2 + 10, aiView.strPaint);
				}                
			}
			
			aiView.strPaint.setColor(Color.BLACK);
		}
		if(rightRect!=null){
			rightRect.shift((posx + 7 + leftwidth + binarySize + 25), ( posy + blockHeight/2 - rightRect.blockHeight /2));
			rightRect.draw(cs);
		}

		if(Cursor){
			cs.drawLine(cursorPosX, cursorPosY - 1  , cursorPosX, cursorPosY - 31, rectRim);
			cs.drawPath(cursor, cursor1);
			cs.drawRect(cursorRect,cursor2);
		}//cursor

		
		// Operator square, at the same place that moveCheck tests for taps.
		cs.drawRect(posx + 27 + leftwidth, posy + blockHeight/2 - 15, posx + 27 + leftwidth + 30, posy + blockHeight/2 + 15, aiView.white);
		cs.drawRect(posx + 27 + leftwidth, posy + blockHeight/2 - 15, posx + 27 + leftwidth + 30, posy + blockHeight/2 + 15, binaryRim);

		if(select != null){
			// Marks the operator while the selector is open and draws its glyph in white.
			cs.drawRect(posx + 30 + leftwidth, posy + blockHeight/2 - 12, posx + 27 + leftwidth + 27, posy + blockHeight/2 + 12, aiView.turnOver);
			aiView.strPaint.setColor(Color.WHITE);
		}

		cs.drawText(binaryStr, posx + 29 + leftwidth, posy + blockHeight / 2 + 10, aiView.strPaint);

		aiView.strPaint.setColor(Color.BLACK);

		// Popups are drawn last so they lie over the block and its children.
		if(select != null){
			select.draw(cs);
		}
		if(leftTab != null){
			leftTab.draw(cs);
		}
		if(rightTab != null){
			rightTab.draw(cs);
		}
		// Thicker rims mark the slot whose keypad is open.
		if(leftTab!=null){
			leftRim.setStrokeWidth(4);                
		}else{
			leftRim.setStrokeWidth(2);                     
		}
		if(rightTab!=null){
			rightRim.setStrokeWidth(4);
		}else{
			rightRim.setStrokeWidth(2);      
		}
	}//Draw


		


}
