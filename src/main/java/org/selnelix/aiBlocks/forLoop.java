/*
 * A draggable loop block on the block canvas: a header with a count slot, a left arm and a footer
 * that wrap a list of child blocks. The count is either typed text edited through a tab object or
 * a nested block dropped into the slot, and prog() turns both into a for-statement around the
 * children's generated text. Touch and drop handling shares state with aiView (checkList,
 * RectIndex, dragRect, dragList, touchRect). After any change, blocksize() restacks the children
 * through loopsort() and recomputes the block's width and height, and draw() restacks again on
 * every frame.
 */
package org.selnelix.aiBlocks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class forLoop extends Rect{
	/**
	 * When non-null, this nested block supplies the count through its prog() and is drawn in the
	 * slot instead of loopCount; remove() sets it back to null.
	 */
	@Element(required = false) private Rect loopCountRect; //回数ブロック
	@Element(required = false) private BlockList loopList = new BlockList();//中身
	/**
	 * Count text used while no nested block is present; its length also picks the slot width in
	 * blocksize().
	 */
	@Element(required = false) private String loopCount = new String(); //回数
	@Element(required = false) private String intStr = new String();
	@Element(required = false) private String progLoop = new String();
	/**
	 * Total body height from the last loopsort(), or 50 when the body is empty.
	 */
	float sortheight = 0;	

	/**
	 * Derived in blocksize() as loopCountheight + 15, e.g. 40 + 15 = 55, the same value the
	 * constructor starts with.
	 */
	@Element private float topheight; //上のやつの高さ
	@Element private float loopListheight; //中身
	/**
	 * Width of the left arm; children are offset right by it, and it is also the default slot
	 * width and height.
	 */
	private final float thickness = 40; //厚さ
	private final float underheight = 25; //下の高さ
	@Element private float loopCountwidth;
	@Element private float loopCountheight;

	private tab tab;
	/**
	 * True while loopCount text is drawn in the slot, false while loopCountRect fills it.
	 */
	private boolean countDraw;
	
	private Paint countRim = new Paint();
	private boolean countHighLight;

	/**
	 * Only sets defaults; aiView stays unset until Load() is called.
	 */
	public forLoop(){
		//xml専用
		set();
		countDraw = true;
	}

	/**
	 * Starting height is 55 + 60 + 25 = 140.
	 */
	public forLoop(float posx, float posy, aiBlocksView mCharaXY) {
		super(posx, posy, mCharaXY);
		set();
		
		topheight = 55;
		loopListheight = 60;
		
		blockWide = 190;
		blockHeight = topheight + loopListheight + underheight;
		loopCountwidth = thickness;
		loopCountheight = thickness;
		integer = 1;
		loopCount = String.valueOf(integer);
		
		countDraw = true;
		variableMode = 1;
	}

	private void set(){
		block = 7;//ブロックの種類判別
		blockType = 2;// for
		tab = null;
				
		countRim.setStrokeWidth(2);
		countRim.setStyle(Paint.Style.STROKE);
		
		countHighLight = false;
		min = 1;
		max = Integer.MAX_VALUE;
	}
	
	/**
	 * Reattaches a deserialized block to the view: the nested count block and every child are
	 * loaded and added to scrollList, and the slot switches to drawing the nested block.
	 */
	public void Load(aiBlocksView ai_PORAView){
		aiView =  ai_PORAView;
		if(loopCountRect != null){
			loopCountRect.Load(ai_PORAView);
			loopCountRect.parentRect  = this;
			ai_PORAView.scrollList.add(loopCountRect);
			countDraw = false;
		}
		if(loopList.List.size() !=0){
			for(Rect button : loopList.List){
				button.Load(ai_PORAView);
				ai_PORAView.scrollList.add(button);
			}
		}
		
	}
	
	/**
	 * Shifts the start offset of this block and, recursively, of every child by the same amount.
	 */
	public void progLength(int length){
		progS +=length;
		for(Rect button :loopList.List){
			button.progLength(length);
		}
	}
	
	public void debug(int No,int length){
		for(Rect button :loopList.List){
			button.debug(No,length);
		}
	}
	
	public void stop(){
		for(Rect button :loopList.List){
			button.stop();
		}
	}

	/**
	 * Creates a number block placed in the slot at offset (10, 10), registers it with the view and
	 * makes this loop its parent.
	 */
	public void newInstance() {
		loopCountRect = new number(posx + 10, posy + 10, aiView);
		aiView.scrollList.add(loopCountRect);
		loopCountRect.programArea = 1;
		loopCountRect.parentRect = this;
		loopCountRect.integer = 1;
	}

	/**
	 * forint values 1 to 13 map to the letters n to z; any other value leaves intStr unchanged.
	 * forint is incremented on every call, so loops generated later, including nested ones, take
	 * the next letter. E.g. forint 1, count "3" and one child whose text is X gives
	 * "for(n=0;n<3;n=n+1){\n" + X + "}\n".
	 */
	public String prog(){
		if(aiView.forint == 1 ) intStr = "n";
		if(aiView.forint == 2 ) intStr = "o";
		if(aiView.forint == 3 ) intStr = "p";
		if(aiView.forint == 4 ) intStr = "q";
		if(aiView.forint == 5 ) intStr = "r";
		if(aiView.forint == 6 ) intStr = "s";
		if(aiView.forint == 7 ) intStr = "t";
		if(aiView.forint == 8 ) intStr = "u";
		if(aiView.forint == 9 ) intStr = "v";
		if(aiView.forint == 10 ) intStr = "w";
		if(aiView.forint == 11 ) intStr = "x";
		if(aiView.forint == 12 ) intStr = "y";
		if(aiView.forint == 13 ) intStr = "z";
		aiView.forint ++;
		if(loopCountRect == null){
			progLoop = loopCount;
		}
		if(loopCountRect != null){
			progLoop = loopCountRect.prog();
		}
		programStr = "for("+intStr+"=0;"+intStr+"<"+progLoop+";"+intStr+"="+intStr+"+1){\n";
	
			if(loopList.List.size() > 0){
				for(Rect button : loopList.List){
					// A child's start offset is this block's start plus everything generated so
					// far; with the header above (20 characters), the first child starts at progS
					// + 20.
					button.progS = progS + programStr.length();
					programStr = programStr + button.prog();
				}
			}
			programStr = programStr + "}\n";
		
		// progL includes the closing brace, so it covers the whole loop text.
		progL = programStr.length();
		return programStr;
	}

	/**
	 * Returns true when the touch hits this block or a child. While tab is open, every touch goes
	 * to it instead, and loopCount is refreshed from integer (variableMode 1) or variable
	 * (variableMode 2); tab closes once aiView.touchRect becomes null.
	 */
	public boolean on(float TouchX, float TouchY){
		boolean onCheck = false;
		BlockList checkList = aiView.checkList;
		touchX = TouchX;
		touchY = TouchY;
		onInt = 0;
	if(tab != null){
			
			tab.keyTouch(TouchX,TouchY);
			if(variableMode == 1) loopCount = String.valueOf(integer);
			if(variableMode == 2) loopCount = variable;
			if(aiView.touchRect == null){
				tab = null;
				Cursor = false;
			}
			blocksize();
	}else{
		// Hit zones are the full-width header, the left arm along the body, and the full-width
		// footer; the inside of the body is left out so those touches reach the children.
		if( (TouchX >= posx && TouchX <= posx + blockWide && TouchY >= posy && TouchY <= posy + topheight) ||
				(TouchX >= posx && TouchX <= posx + thickness && TouchY >= posy+topheight && TouchY <= posy + topheight + loopListheight)||
				(TouchX >= posx && TouchX <= posx + blockWide && TouchY >= posy + topheight + loopListheight && TouchY <= posy + topheight + loopListheight + underheight )
		){
			onInt = 1;
			// Dragging happens only when programArea is 1: a touch on the nested count block takes
			// that block, any other hit drags the whole loop.
			if(programArea == 1 ){
				if(loopCountRect != null && loopCountRect.on(TouchX,TouchY)){
					if(aiView.dragRect == null) loopCountRect.take();
				}else{
					addDragList(TouchX, TouchY);
				}
			}
		}else{	
			if(loopList.List.size() >0 ){
				for(Rect button : loopList.List) {
					// checkList, RectIndex and onRect are set before each child's on() so the
					// child that reacts is known with its list and index.
					aiView.checkList = loopList;
					aiView.RectIndex = loopList.List.indexOf(button);
					aiView.onRect = button;
					onCheck = button.on(TouchX,TouchY);
					if(onCheck){
						onInt  = 1;
						break;
					}	
				}
			}		
		}
	 }
		// With no hit, the caller's checkList is restored.
		if(onInt == 0){
			aiView.checkList = checkList;
		}else{
			onCheck = true;
		}
	return onCheck;
	}
	/**
	 * With no drag in progress, a touch on the empty slot opens tab. The board goes 70 left and 40
	 * below the header, moves to posx + blockWide - 250 when posx + 180 reaches the display width,
	 * and moves 370 above when it would run past the bottom.
	 */
	public void moveCheck(float touchX, float touchY) {
		if(!aiView.dragFlag){
			if(loopCountRect == null && touchX >= posx + 10 && touchX <= posx + 10 + loopCountwidth && touchY >= posy + 10 && touchY <= posy + 10 + loopCountheight){
				float boardx =  posx -70;
				float boardy  = posy + topheight + 40;
				aiView.touchRect = this;
				 if(posx + 180 >= aiView.dispwidth) boardx = posx + blockWide -250;
				 if(posy + topheight + 370 >= aiView.dispheight) boardy  = posy - 370;
				 tab  = new tab(boardx,boardy ,aiView,1,Integer.MAX_VALUE);
				 Cursor = true;
			}
		}
	}

	/**
	 * Detaches the nested count block and makes it the block being dragged.
	 */
	public void remove() {
		aiView.dragRect = loopCountRect;
		aiView.dragList.add(aiView.dragRect);
		loopCountRect = null;
	}
	/**
	 * Tries drop targets in order, each later one only while checkInt is still 0: the count slot
	 * (blockType 4), the strip 30 above and below the bottom edge, the top of the body, a child,
	 * and finally the empty body. blocksize() always runs afterwards.
	 */
	public boolean check(float x, float y){
		checkInt = 0;
		if(aiView.dragRect.blockType == 4){
			if(x >= posx + 10 - aiView.dragRect.blockWide / 2 && x <= (posx + loopCountwidth + 20) &&
				y >= posy && y <= posy + topheight){
				// An occupied slot passes the drop to its nested block; an empty slot takes the
				// dragged block itself.
				if(loopCountRect != null && loopCountRect.check(x,y)){
					checkInt = 1;
				}
				if(loopCountRect == null){
					loopCountRect = aiView.dragRect;
					aiView.dragRect.parentRect = this;
					checkInt  = 1; 
				}
			}
		}
		
		if((aiView.dragRect.blockType == 1) || (aiView.dragRect.blockType == 2)){
			if(x >= posx - blockWide /2 && x <= posx + blockWide / 2 && 
					y > posy + blockHeight - 30 && y <= posy + blockHeight + 30){
						checkInt = 1;
						insertion(1);
			}
		}
		
		if(((aiView.dragRect.blockType == 1) || (aiView.dragRect.blockType == 2)) && checkInt == 0){
			if(x >= posx - blockWide /2 && x <= posx + blockWide / 2 && 
					y >= posy + topheight - 40 && y <= posy + topheight + 20){
						int no = 0;
						// Moves every dragged block from the head of dragList to increasing
						// indices, so a group [A, B] lands in front of the existing children as
						// [A, B, ...]; the do-while runs at least once, so it expects a non-empty
						// dragList.
						do{
							checkInt = 1;
							Rect addRect = aiView.dragList.getFirst();
							loopList.List.add(no,addRect);
							no++;
							aiView.dragList.remove();
						}while(aiView.dragList.size() != 0);	
			}
		}
	
		if(loopList.List.size() != 0 && checkInt == 0){
				for(Rect button : loopList.List){
					aiView.checkList = loopList;
					aiView.RectIndex = loopList.List.indexOf(button);
					if(button.check(x, y)){
						checkInt = 1;
						break;
					}			
				}
		}

		// An empty body accepts drops anywhere in the left half, from half the header height down
		// to the bottom.
		if(loopList.List.size() == 0 && checkInt == 0){
			if((aiView.dragRect.blockType == 1) || (aiView.dragRect.blockType == 2)){
				if(x >= posx && x <= posx + blockWide/2 && 
						y >= posy + topheight / 2 && y <= posy + blockHeight){
							checkInt = 1;
							do{
								Rect addRect = aiView.dragList.getFirst();
								loopList.add(addRect);
								aiView.dragList.remove();
							}while(aiView.dragList.size() != 0);	
				}
			}
		}
		blocksize();
		if(checkInt ==0) return false;
		return true;
	}
	
	/**
	 * Uses the same zones as check() but changes no lists; it only sets highLightX/Y to the attach
	 * point: posy + blockHeight below the loop, or (posx + thickness, posy + topheight) for the
	 * body. Among children there is no break, so the last matching child wins.
	 */
	public boolean dragHighLight(float x, float y) {
		int checkInt = 0;
		
		if((aiView.dragRect.blockType == 1) || (aiView.dragRect.blockType == 2)){
			if(x >= posx - blockWide /2 && x <= posx + blockWide / 2 && 
					y > posy + blockHeight - 30 && y <= posy + blockHeight + 30){
						checkInt = 1;
						highLightX = posx;
						highLightY = posy +blockHeight ;
			}else if(x >= posx - blockWide /2 && x <= posx + blockWide / 2 && 
					y >= posy + topheight  - 40 && y <= posy + topheight + 20 ||
					(loopList.List.size()== 0 && x >= posx && x <= posx + blockWide/2 && y >= posy + topheight /2 && y <= posy + blockHeight)){
				checkInt = 1;
				highLightX = posx + thickness;
				highLightY = posy + topheight ;
			}else if(loopList.List.size() != 0 && checkInt == 0){
				for(Rect button : loopList.List){
					if(button.dragHighLight(x, y)){
						highLightX = button.highLightX;
						highLightY = button.highLightY;
						checkInt = 1;
					}
				}
			}
		}
		
		if(checkInt ==0) return false;
		return true;
	}

	/**
	 * Sets countHighLight when the empty slot would accept the dragged block; draw() reads it to
	 * emphasise the slot.
	 */
	public boolean dragNumHighLight(float x, float y){
		int checkInt = 0;
		countHighLight = false;
		if(aiView.dragRect.blockType == 4){
			if(x >= posx + 10 - aiView.dragRect.blockWide / 2 && x <= (posx + loopCountwidth + 20) &&
				y >= posy && y <= posy + topheight){
				if(loopCountRect != null && loopCountRect.dragNumHighLight(x, y)){
					checkInt  = 1;
				}
				if(loopCountRect == null){
					checkInt  = 1;
					countHighLight = true;
				}
			}
				
			if(checkInt == 0 && loopList.List.size() != 0){
				for(Rect button : loopList.List){
					if(button.dragNumHighLight(x, y)){
						checkInt = 1;
						aiView.highLightRect = button;
						break;
					}			
				}
			}
		}
		if(checkInt ==0) return false;
		return true;
	}
	
	/**
	 * Only children are searched; this block itself never matches.
	 */
	@Override
	public boolean dragComHighLight(float x, float y){
		int checkInt = 0;
		if(aiView.dragRect.blockType == 5){
			if(checkInt == 0 && loopList.List.size() != 0){
				for(Rect button : loopList.List){
					if(button.dragComHighLight(x, y)){
						checkInt = 1;
						aiView.highLightRect = button;
						break;
					}	
				}
			}
		}
		if(checkInt ==0) return false;
		return true;
	}

	/**
	 * Stacks children downward from (posx + thickness, posy + topheight); heights 40 and 60 place
	 * them at offsets 0 and 40 and leave sortheight at 100.
	 */
	private void loopsort() {
		sortheight = 0;
		if(loopList.List.size() > 0){
			for(Rect button:loopList.List){
				button.shift(posx + thickness, posy + topheight + sortheight);
				sortheight += button.blockHeight;
			}
		}
		if(loopList.List.size() == 0) sortheight = 50; 
	}

	/**
	 * The empty body becomes 50 + 10 = 60. Without a nested block the slot is 40 wide for one
	 * character and 14 wider per extra character up to nine (152); longer text keeps the previous
	 * width. Two characters give 54, so blockWide = 110 + 54 + 40 = 204.
	 */
	public void blocksize() {
		loopsort();
		loopListheight = sortheight + 10;
		
		if(loopCountRect != null){
			loopCountwidth = loopCountRect.blockWide;
			loopCountheight = loopCountRect.blockHeight;		
			countDraw = false;
		}
		if(loopCountRect == null){	
			if(loopCount.length() == 1) loopCountwidth = thickness;
			if(loopCount.length() == 2) loopCountwidth = 54;
			if(loopCount.length() == 3) loopCountwidth = 68;
			if(loopCount.length() == 4) loopCountwidth = 82;
			if(loopCount.length() == 5) loopCountwidth = 96;
			if(loopCount.length() == 6) loopCountwidth = 110;
			if(loopCount.length() == 7) loopCountwidth = 124;
			if(loopCount.length() == 8) loopCountwidth = 138;
			if(loopCount.length() == 9) loopCountwidth = 152;
			loopCountheight = thickness;
			countDraw = true;
		}
		
		blockWide = 110 + loopCountwidth + thickness;
		topheight = loopCountheight + 15;
		blockHeight = Height();
	}

	/**
	 * The outline has a notch in the top edge, below the header and in the bottom edge: 10 in, 5
	 * sloped, 12 flat, 5 sloped, 7 deep.
	 */
	public void draw(Canvas cs) {
		
		if(Cursor){
			cursorPosX = posx +loopCountwidth + 7;
			cursorPosY = posy + 46;	
		}
			
		super.draw(cs);
		
		Path path = new Path();
		path.moveTo(posx, posy);
		path.lineTo(posx + (40/4) , posy );
		path.lineTo(posx + (40/4) + 5 , posy  + 7);
		path.lineTo(posx + (40/4) + 5 + 12 , posy  + 7);
		path.lineTo(posx + (40/4) + 5 + 12 + 5 , posy );
		path.lineTo(posx + blockWide , posy );
		path.lineTo(posx + blockWide , posy + topheight);
		path.lineTo(posx + thickness + (40/4) + 5 + 12 + 5 , posy + topheight );
		path.lineTo(posx + thickness + (40/4) + 5 + 12 , posy  + topheight + 7);
		path.lineTo(posx + thickness + (40/4) + 5 , posy  + topheight + 7);
		path.lineTo(posx + thickness + (40/4), posy  + topheight);
		path.lineTo(posx + thickness, posy + topheight );
		path.lineTo(posx + thickness, posy + topheight + loopListheight);
		path.lineTo(posx + blockWide , posy + topheight + loopListheight );
		path.lineTo(posx + blockWide , posy + topheight + loopListheight+ underheight );
		path.lineTo(posx + (40/4) + 5 + 12 + 5 , posy + topheight + loopListheight+ underheight );
		path.lineTo(posx + (40/4) + 5 + 12 , posy  + topheight + loopListheight+ underheight + 7);
		path.lineTo(posx + (40/4)  + 5 , posy  + topheight + loopListheight+ underheight + 7);
		path.lineTo(posx + (40/4), posy + topheight  + loopListheight+ underheight );
		path.lineTo(posx , posy + topheight  + loopListheight+ underheight );
		path.lineTo(posx, posy );
		cs.drawPath(path, aiView.loopPaint);
		cs.drawPath(path, rectRim);
		if(countDraw == true){
			Path path2 = new Path();
			// The slot is inset by thickness/4 = 10 and is thickness = 40 tall, with pointed ends
			// half that height.
			path2.moveTo(posx + (thickness/4)*2, posy + (thickness/4));
			path2.lineTo(posx + loopCountwidth + (thickness/4) , posy + (thickness/4) );
			path2.lineTo(posx + loopCountwidth + (thickness/4)*2 , posy + (thickness/4) +(thickness/2) );
			path2.lineTo(posx + loopCountwidth + (thickness/4) , posy + (thickness/4) + thickness );
			path2.lineTo(posx + (thickness/4)*2 , posy + (thickness/4) + thickness );
			path2.lineTo(posx + (thickness/4) , posy + (thickness/4) + (thickness/2) );
			path2.close();
			
			// Highlighting recolours the view's shared strPaint and white; the resets after the
			// text is drawn restore black and white for other blocks.
			if(countHighLight ){
				countRim.setStrokeWidth(3);
				aiView.strPaint.setColor(Color.WHITE);
				aiView.white.setColor(Color.GRAY);
			}else{
				countRim.setStrokeWidth(2);
			}
			cs.drawPath(path2, aiView.white);
			cs.drawPath(path2, countRim);
			
			// The text "m" is drawn 4 pixels further left than other counts.
			if("m".equals(loopCount))cs.drawText(loopCount, posx + 24, posy + 38 , aiView.strPaint);
			else cs.drawText(loopCount, posx + 28, posy + 38, aiView.strPaint);
			
			if(Cursor){
			cs.drawLine(cursorPosX, cursorPosY - 1, cursorPosX, cursorPosY - 31, rectRim);
			cs.drawPath(cursor, cursor1);
			cs.drawRect(cursorRect, cursor2);
			}
			aiView.strPaint.setColor(Color.BLACK);
			aiView.white.setColor(Color.WHITE);
		}	
			
				if(loopCountRect != null ) {
					// The nested block is moved into the slot on every frame so it follows the
					// loop.
					loopCountRect.shift(posx + (thickness/4), posy + (thickness/4));
					loopCountRect.draw(cs);				//中身の描画
				}
			
			cs.drawText("回くり返す",posx + loopCountwidth + thickness/2 , posy + topheight - loopCountheight/2 + 3, aiView.rectFont);	
			
			// Children are restacked before drawing so they follow the loop's current position.
			loopsort();
			if(loopList.List.size() > 0) 
				for(Rect button:loopList.List)button.draw(cs); //中身の描画
			
			// tab is drawn after the children so it stays on top.
			if(tab != null){
				countRim.setStrokeWidth(4);
				tab.draw(cs);
			}else countRim.setStrokeWidth(2);
	}
	
	/**
	 * Takes the larger of this block's width and each child's right edge measured from posx.
	 */
	public int Width(){
		int width = (int) blockWide;
		loopsort();
		if(loopList.List.size() > 0){
			for(Rect button : loopList.List){
				width = (int) Math.max(button.posx - posx + button.Width(),width);
			}
		}
		return width;
	}
	
	/**
	 * Sums header, body and footer; blocksize() stores the result in blockHeight.
	 */
	public int Height(){
		return (int)(topheight + loopListheight + underheight);
	}

}
