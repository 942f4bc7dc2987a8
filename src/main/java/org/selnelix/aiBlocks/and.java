/*
 * A logical AND block for the block editor that holds up to two child blocks in left and right
 * slots and turns them into the expression "(left&&right)". A touch goes to on(), which hit-tests
 * the block and its children. Touching a child saves it in touchrect and calls its take(), which
 * calls back into this block's remove(). Dropping a block runs check() and dragComHighLight(),
 * which test the same left and right zones. blocksize() resizes the block around its children and
 * passes the change up the parentRect chain.
 */
package org.selnelix.aiBlocks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Persisted through Simple XML: the four slot sizes are always written, and the children only when
 * present.
 */
@Root
public class and extends Rect{
	/**
	 * A null child means an empty slot, drawn as a placeholder outline.
	 */
	@Element (required = false)
	private Rect leftRect;
	@Element (required = false)
	private Rect rightRect;
	/**
	 * Outline paints for the empty slots, widened from 2 to 3 while a slot is highlighted.
	 */
	private Paint leftRim = new Paint();
	private Paint rightRim = new Paint();
	private boolean leftHighLight;
	private boolean rightHighLight;
	@Element
	private float leftwidth;
	@Element
	private float rightwidth;
	@Element
	private float leftheight;
	@Element
	private float rightheight;
	/**
	 * The child picked up in on(); remove() reads it to know which slot to empty, so it must be
	 * set before that child's take() runs.
	 */
	private Rect touchrect;
	
	/**
	 * Takes no arguments; Load(view) later attaches the view and the children.
	 */
	@SuppressWarnings("unused")
	public and() {
		set();
		if(leftRect!=null)leftRect.aiView=aiView;
		if(rightRect!=null)rightRect.aiView=aiView;
	}
	/**
	 * Both slots start empty at 35 by 35, so the block is 115 + 35 + 35 = 185 wide and 50 high.
	 */
	public and(float x,float y,aiBlocksView view){
		super(x,y,view);
		set();
		
		rightheight = 35;
		leftheight = 35;
		leftwidth=35;
		rightwidth=35;
		blockWide = 115f + leftwidth +rightwidth;
		blockHeight = 50;
		integer = 0;
	}
	/**
	 * Shared by both constructors; blockType 5 is the only type check() will place into an empty
	 * slot, so AND blocks can nest in one another.
	 */
	private void set(){
		block = 12;
		blockType = 5;
		leftRim.setStyle(Style.STROKE);
        leftRim.setColor(Color.BLACK);
        leftRim.setStrokeWidth(2);
        rightRim.setStyle(Style.STROKE);
        rightRim.setColor(Color.BLACK);
        rightRim.setStrokeWidth(2);
		rightHighLight= false;
        leftHighLight= false;
	}
	/**
	 * Re-links a loaded tree: each child gets the view and this block as parent, is loaded
	 * recursively and is added to the view's scrollList.
	 */
	public void Load(aiBlocksView view){
		aiView = view;
		if(leftRect != null){
			leftRect.Load(view);
			leftRect.parentRect = this;
			view.scrollList.add(leftRect);
		}
		if(rightRect != null){
			rightRect.Load(view);
			rightRect.parentRect = this;
			view.scrollList.add(rightRect);
		}
	}
	/**
	 * Example: children giving "a" and "b" yield "(a&&b)". If either slot is empty, the previous
	 * programStr is returned unchanged.
	 */
	public String prog(){
		if(leftRect != null && rightRect != null)
			programStr = "(" + leftRect.prog() + "&&" + rightRect.prog() + ")";
		return programStr;
	}
	/**
	 * Children get the touch first. A child is picked up only when nothing is being dragged, and
	 * this block starts its own drag only when it has no parent.
	 */
	public boolean on(float x,float y){
		onInt = 0;
		touchX = x;
		touchY = y;
		if(x >= posx && x <= posx + blockWide && y >= posy && y <= posy + blockHeight){
			onInt = 1;
			if(programArea == 1){
				if(leftRect != null && leftRect.on(x, y)){
					if(aiView.dragRect == null){
						touchrect = leftRect;
						leftRect.take();
					}
				}
				else if(rightRect != null && rightRect.on(x, y)){
					if(aiView.dragRect == null){
						touchrect = rightRect;
						rightRect.take();
					}
				}
				else{
					if(parentRect == null)
						addDragList(x,y);
				}
			}
		}
		if (onInt != 0)return true;
		else return false;
	}
	/**
	 * Needs a non-null parentRect. The touch offset keeps the block at the same spot under the
	 * finger.
	 */
	public void take(){				//取り出したとき
		parentRect.remove();
		parentRect = null;
		position(touchX-posx,touchY-posy);
	}
	/**
	 * Moves the touched child into the view's drag state and clears the slot that held it.
	 */
	protected void remove(){
		aiView.dragRect = touchrect;					//ドラッグに追加
		aiView.dragList.add(aiView.dragRect);
		if(touchrect == leftRect)leftRect = null;
		if(touchrect == rightRect)rightRect = null;
	}
	/**
	 * Left zone: x from posx - dragWide/2 to posx + leftwidth + 30. At default size the right zone
	 * is x from posx + 110 - dragWide/2 to posx + 165, and both zones cover y from posy - 10 to
	 * posy + blockHeight - 10. An occupied slot passes the drop on to its child. A type 4 block is
	 * never placed directly into a slot.
	 */
	public boolean check(float x, float y){
		int checkInt = 0;
		if(aiView.dragRect.blockType == 4 || aiView.dragRect.blockType == 5){
			if(x >= posx - aiView.dragRect.blockWide/2 && x <= posx + leftwidth + 30 && y >= posy -10 && y <= posy + blockHeight -10){
				if(leftRect != null){
					if(leftRect.check(x, y))checkInt = 1;
				}
				if(leftRect == null && aiView.dragRect.blockType == 5){
					leftRect = aiView.dragRect;
					leftRect.parentRect = this;
					checkInt = 1;
				}
			}
			else if(x > posx + blockWide - rightwidth - 40 - aiView.dragRect.blockWide/2 && x <= posx + blockWide - 20 && y >= posy - 10 && y <= posy + blockHeight -10){
				if(rightRect != null){
					if(rightRect.check(x,y))checkInt = 1;
				}
				if(rightRect == null && aiView.dragRect.blockType == 5){
					rightRect = aiView.dragRect;
					rightRect.parentRect = this;
					checkInt = 1;
				}
			}
		}
		// Runs whether or not the drop landed, and clears both highlights afterwards.
		blocksize();
		rightHighLight = false;
        leftHighLight= false;
		if (checkInt != 0)return true;
		else return false;
	}
	/**
	 * Uses the same zones as check() but changes no children. It skips the block being dragged and
	 * that block's own child, then asks both children whether they highlight too.
	 */
	public boolean dragComHighLight(float x,float y){						//ドラッグしているものを乗せた時、ドラッグに対して出る接続箇所の表示
		rightHighLight = false;
		leftHighLight= false;
		boolean highlighted = false;
		if(aiView.dragRect != this && aiView.dragRect != parentRect && (aiView.dragRect.blockType == 4 || aiView.dragRect.blockType == 5)){
			if(x >= posx - aiView.dragRect.blockWide/2 && x <= posx + leftwidth + 30 && y >= posy -10 && y <= posy + blockHeight -10){
				if(leftRect == null && aiView.dragRect.blockType == 5){
					highlighted = true;
					leftHighLight= true;
				}
			}
			else if(x > posx + blockWide - rightwidth - 40-aiView.dragRect.blockWide/2 && x <= posx + blockWide - 20 && y >= posy -10 && y <= posy + blockHeight -10){
				if(rightRect == null && aiView.dragRect.blockType == 5){
					highlighted = true;
					rightHighLight = true;
				}
			}
			if (leftRect != null){
				if(leftRect.dragNumHighLight(x, y))highlighted = true;
				if(leftRect.dragComHighLight(x, y))highlighted = true;
			}
			if (rightRect != null){
				if(rightRect.dragNumHighLight(x, y))highlighted = true;
				if(rightRect.dragComHighLight(x, y))highlighted = true;
			}
		}
		return highlighted;
	}
	/**
	 * Example: a left child 100 wide and 40 high gives leftwidth 90 and leftheight 40. With the
	 * right slot empty, the block is 115 + 90 + 35 = 240 wide and 15 + 40 = 55 high.
	 */
	public void blocksize(){			//ブロックのサイズ設定
		if(leftRect != null){
			leftwidth = leftRect.blockWide - 10;
			leftheight = leftRect.blockHeight;
		}
		if(leftRect == null){
			leftwidth = 35;
			leftheight = 35;
		}
		if(rightRect != null){
			rightwidth = rightRect.blockWide - 10;
			rightheight = rightRect.blockHeight;
		}
		if(rightRect == null){
			rightwidth = 35;
			rightheight = 35;
		}	
		blockWide = 115f + leftwidth +rightwidth;
		if(leftheight >= rightheight)blockHeight = 15 + leftheight;
		else blockHeight = 15 + rightheight;
		// Resizes each ancestor in turn, up to the root.
		if(parentRect != null)parentRect.blocksize();
	}
	/**
	 * Draws a middle rectangle with two half-circle ends, then each slot, then the label.
	 */
	public void draw(Canvas canvas){
		super.draw(canvas);
		inRectRim.setColor(Color.BLACK);
        inRectRim.setStyle(Style.STROKE);
        inRectRim.setStrokeWidth(2);
        canvas.drawRect(posx + 18, posy, posx + blockWide -18, posy +blockHeight, aiView.comparePaint);			//中
        canvas.drawRect(posx + 18, posy, posx + blockWide -18, posy + blockHeight, rectRim);
        
        RectF oval10 = new RectF(posx,posy,posx + 40,posy + blockHeight);
        canvas.drawArc(oval10, 90, 180, false, aiView.comparePaint);								//左
        canvas.drawArc(oval10, 90, 180, false, rectRim);
        
        RectF oval11 = new RectF(posx + blockWide -40,posy,posx + blockWide ,posy+ blockHeight);
        canvas.drawArc(oval11, 270, 180, false, aiView.comparePaint);								//右
        canvas.drawArc(oval11, 270, 180, false, rectRim);

        // The empty slot is a small pill centred vertically; highlighting turns the shared white
        // fill gray.
        if(leftRect == null)													//左の空き枠の表示
        {
	        if(leftHighLight){
	        	leftRim.setStrokeWidth(3);
	        	aiView.white.setColor(Color.GRAY);
	        }
	        else{
	        	leftRim.setStrokeWidth(2);
	        	aiView.white.setColor(Color.WHITE);
	        }
	        RectF oval2 = new RectF(posx +10,posy + blockHeight/2 -leftheight/2, posx + 40, posy+ blockHeight/2 +leftheight/2);
	        canvas.drawArc(oval2, 90, 180, false, aiView.white);
	        canvas.drawArc(oval2, 90, 180, false, leftRim);
	        
	        RectF oval3 = new RectF(posx+35,posy + blockHeight/2-leftheight/2, posx + 65, posy + blockHeight/2 +leftheight/2);
	        canvas.drawArc(oval3, 270, 180, false, aiView.white);
	        canvas.drawArc(oval3, 270, 180, false, leftRim);
	        canvas.drawRect (posx+25, posy + blockHeight/2 - leftheight/2-1,posx + 50, posy + blockHeight/2 +leftheight/2, aiView.white);
	        canvas.drawLine(posx+25,posy + blockHeight/2 - leftheight/2-1,posx + 50, posy + blockHeight/2 - leftheight/2-1, leftRim);
	        canvas.drawLine(posx+25,posy + blockHeight/2 + leftheight/2,posx + 50, posy + blockHeight/2 + leftheight/2, leftRim);
        }
        if(leftRect != null){
        	aiView.white.setColor(Color.WHITE);
        	// Moves the child to 10 past the left edge, centred vertically, before it is drawn.
        	leftRect.shift(posx+10,posy+ blockHeight/2-leftheight/2);
        	leftRect.draw(canvas);
        }
        // aiView.white is shared with other blocks, so it is set back to white after any gray
        // highlight.
        aiView.white.setColor(Color.WHITE);
        if(rightRect == null){									//右の空き枠の表示
	        if(rightHighLight){
	        	rightRim.setStrokeWidth(3);
	        	aiView.white.setColor(Color.GRAY);
	        }
	        else{
	        	rightRim.setStrokeWidth(2);
	        	aiView.white.setColor(Color.WHITE);
	        }
        	RectF oval5 = new RectF(posx+blockWide-65,posy + blockHeight/2-rightheight/2, posx + blockWide -35, posy + blockHeight/2+rightheight/2);
	        canvas.drawArc(oval5, 90, 180, false, aiView.white);
	        canvas.drawArc(oval5, 90, 180, false, rightRim);
	        
	        RectF oval6 = new RectF(posx+blockWide-40,posy + blockHeight/2-rightheight/2, posx + blockWide -10, posy + blockHeight/2+rightheight/2);
	        canvas.drawArc(oval6, 270, 180, false, aiView.white);
	        canvas.drawArc(oval6, 270, 180, false, rightRim);
	        canvas.drawRect (posx+blockWide-50, posy + blockHeight/2 - rightheight/2-1,posx + blockWide -25, posy + blockHeight/2 +rightheight/2, aiView.white);
	        canvas.drawLine(posx+blockWide-50,posy + blockHeight/2 - rightheight/2-1,posx + blockWide -25, posy + blockHeight/2 - rightheight/2-1, rightRim);
	        canvas.drawLine(posx+blockWide-50,posy + blockHeight/2 + rightheight/2,posx + blockWide -25, posy + blockHeight/2 + rightheight/2, rightRim);
        	aiView.white.setColor(Color.WHITE);
        }
        if(rightRect != null){
        	aiView.white.setColor(Color.WHITE);
        	// Puts the right child so it ends 10 before the right end, given width blockWide - 10.
        	rightRect.shift(posx+blockWide-rightwidth-20,posy + blockHeight/2-rightheight/2);
        	rightRect.draw(canvas);
        }
        // The label sits just past the left slot, so it moves as leftwidth grows.
        canvas.drawText("かつ", posx + leftwidth + 32, posy + blockHeight/2 + 10, aiView.rectFont);
        aiView.white.setColor(Color.WHITE);
	}
}
