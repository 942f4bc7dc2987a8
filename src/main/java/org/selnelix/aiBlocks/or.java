/*
 * Defines a block that joins two nested condition blocks into one "(left||right)" expression and
 * draws itself as a capsule with a rounded slot on each side. The nested blocks live in leftRect
 * and rightRect, which are saved through Simple XML. After loading, Load must run to give them the
 * view and link them back to this block. While a block is dragged, dragComHighLight marks an empty
 * slot that could take it, and check drops aiView.dragRect into that slot. The block then resizes
 * through blocksize, which also resizes every enclosing parent. In the other direction, on hands a
 * touched child to the drag by calling take on it, and remove clears the slot that held it.
 */
package org.selnelix.aiBlocks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class or extends Rect {
	/**
	 * Both slots are optional in the XML because a slot may be empty; null means an empty slot
	 * throughout this class.
	 */
	@Element(required = false)
	private Rect leftRect;
	@Element(required = false)
	private Rect rightRect;
	
	/**
	 * Each slot has its own outline paint, so the thicker highlighted outline applies only to the
	 * slot being offered.
	 */
	private Paint leftRim = new Paint();
	private Paint rightRim = new Paint();
	private boolean leftHighLight;
	private boolean rightHighLight;
	/**
	 * Set by on before calling the child's take, so that remove can tell which slot to empty.
	 */
	private Rect touchrect;

	/**
	 * The slot sizes are saved so a loaded block has its layout before blocksize runs; an empty
	 * slot uses 35.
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
	 * No-argument form used when rebuilding from XML; the saved fields are restored afterwards,
	 * and Load must still be called.
	 */
	public or() {
		set();
	}

	public or(float x, float y, aiBlocksView aiView) {
		super(x, y, aiView);
		set();
		rightheight = 35;
		leftheight = 35;
		rightwidth = 35;
		leftwidth = 35;
		// With both slots empty the block is 35 + 35 + 145 = 215 wide; the 145 covers both end
		// caps and the label between the slots.
		blockWide = leftwidth + rightwidth + 145;
		blockHeight = 50;
		integer = 0;
	}

	/**
	 * blockType 5 is the only type check will place into a slot, so blocks of this kind can nest
	 * inside one another.
	 */
	private void set() {
		block = 13;
		blockType = 5;
		leftRim.setStyle(Style.STROKE);
		leftRim.setColor(Color.BLACK);
		leftRim.setStrokeWidth(2);
		rightRim.setStyle(Style.STROKE);
		rightRim.setColor(Color.BLACK);
		rightRim.setStrokeWidth(2);
		rightHighLight = false;
		leftHighLight = false;
	}

	@Override
	public void Load(aiBlocksView aiView) {
		this.aiView = aiView;
		// Each loaded child gets the view and its parent link, and is added to aiView.scrollList
		// so it scrolls with this block.
		if (leftRect != null) {
			leftRect.Load(aiView);			
			leftRect.parentRect = this;
			aiView.scrollList.add(leftRect);
		}
		if (rightRect != null) {
			rightRect.Load(aiView);
			rightRect.parentRect = this;
			aiView.scrollList.add(rightRect);
		}
	}

	@Override
	public String prog() {
		// The text is rebuilt only when both slots are filled; otherwise the last stored
		// programStr is returned unchanged.
		if ((leftRect != null) && (rightRect != null)) {
			programStr = "(" + leftRect.prog() + "||" + rightRect.prog() + ")";
		}
		return programStr;
	}

	@Override
	public boolean on(float x, float y) {
		onInt = 0;
		touchX = x;
		touchY = y;
		if ((x >= posx) && (x <= posx + blockWide) && (y >= posy) && (y <= posy + blockHeight)) {
			onInt=1;
			// Child selection and dragging happen only in the program area; elsewhere the method
			// just reports the hit.
			if (programArea == 1) {
				if ((leftRect != null) && (leftRect.on(x, y))) {
					// A child is taken only if no drag is in progress, so one touch cannot start
					// two drags.
					if (aiView.dragRect == null){
						touchrect = leftRect;
						leftRect.take();
					}
				} else if ((rightRect != null) && (rightRect.on(x, y))) {
					if (aiView.dragRect == null) {
						touchrect = rightRect;
						rightRect.take();
					}
				} else if (parentRect == null){
					addDragList(x, y);
				}
			}
		}
		if (onInt == 1) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void take() {
		// This block must be nested when take runs. The parent clears its slot, and the grab
		// offset becomes the touch point minus the block's corner, so the block stays under the
		// finger.
		parentRect.remove();
		parentRect = null;
		position(touchX - posx, touchY - posy);
	}

	@Override
	protected void remove() {
		// Makes the child chosen in on the block being dragged and empties whichever slot held it.
		aiView.dragRect = touchrect;
		aiView.dragList.add(aiView.dragRect);
		if (touchrect == leftRect){
			leftRect = null;
		}
		if (touchrect == rightRect){
			rightRect = null;
		}
	}

	@Override
	public boolean check(float x, float y) {
		int checkInt = 0;
		// A block cannot be dropped onto itself or onto its own parent. Types 4 and 5 enter the
		// zone tests, but only type 5 fills a slot directly, while either type can be passed down
		// to a child's check first.
		if ((aiView.dragRect != this)&&(aiView.dragRect != parentRect)&&((aiView.dragRect.blockType == 4)||(aiView.dragRect.blockType == 5))) {
			// Left zone example: posx 100, dragged width 215 and leftwidth 35 give x from -7.5 to
			// 165. The y range runs from posy - 10 to posy + blockHeight - 10.
			if ((x >= posx - aiView.dragRect.blockWide / 2)&&(x <= posx+leftwidth+30)&&(y >= posy - 10)&&(y <= posy+blockHeight-10)) {
				if ((leftRect != null) && (leftRect.check(x, y))){
					checkInt = 1;
				}
				if ((leftRect == null)&&(aiView.dragRect.blockType == 5)){
					leftRect = aiView.dragRect;
					leftRect.parentRect = this;
					checkInt = 1;
				}
			} else if ((x > posx+blockWide-rightwidth-40-aiView.dragRect.blockWide/2)&&(x <= posx+blockWide-20)&&(y >= posy - 10)&&(y <= posy+blockHeight-10)) {
				if ((rightRect != null) && (rightRect.check(x, y))){
					checkInt = 1;
				}
				if ((rightRect == null)&&(aiView.dragRect.blockType == 5)){
					rightRect = aiView.dragRect;
					rightRect.parentRect = this;
					checkInt = 1;
				}
			} 
		}
		// Highlights are cleared and sizes recomputed after every drop attempt, whether or not it
		// succeeded.
		rightHighLight = false;
		leftHighLight = false;
		blocksize();
		if (checkInt == 1) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean dragComHighLight(float x, float y) {
		boolean highlighted = false;
		rightHighLight = false;
		leftHighLight = false;
		// Highlights are recomputed from scratch on each call. Nested children are also asked, so
		// one call can mark several slots and return true if any is marked.
		if ((aiView.dragRect.blockType == 4)||(aiView.dragRect.blockType == 5)){
			if ((aiView.dragRect != this)&&(x >= posx - aiView.dragRect.blockWide / 2)&&(x <= posx+leftwidth+30)&&(y >= posy - 10)&&(y <= posy+blockHeight-10)) {
				if ((leftRect == null)&&(aiView.dragRect.blockType == 5)){
					highlighted = true;
					leftHighLight = true;
				}
			} else if ((x > posx+blockWide-rightwidth-40-aiView.dragRect.blockWide/2)&&(x <= posx+blockWide-20)&&(y >= posy - 10)&&(y <= posy+blockHeight-10)) {
				if ((rightRect == null)&&(aiView.dragRect.blockType == 5)){
					highlighted = true;
					rightHighLight = true;
				}
			}
			if (leftRect != null) {
				if (leftRect.dragNumHighLight(x, y)) {
					highlighted = true;
				}
				if (leftRect.dragComHighLight(x, y)) {
					highlighted = true;
				}	
			}
			if (rightRect != null) {
				if (rightRect.dragNumHighLight(x, y)) {
					highlighted = true;
				}
				if (rightRect.dragComHighLight(x, y)) {
					highlighted = true;
				}
			}	
		}	
		return highlighted;
	}

	@Override
	public void blocksize() {
		// A filled slot is 10 narrower than its child. For example, a 215 x 50 child on the left
		// and an empty right slot give 205 + 35 + 145 = 385 wide and 50 + 15 = 65 high.
		if (leftRect != null){
			leftwidth = leftRect.blockWide - 10;
			leftheight = leftRect.blockHeight;
		}
		if (leftRect == null){
			leftwidth = 35;
			leftheight = 35;
		}
		if (rightRect != null){
			rightwidth = rightRect.blockWide - 10;
			rightheight = rightRect.blockHeight;
		}
		if (rightRect == null){
			rightwidth = 35;
			rightheight = 35;
		}
		blockWide = leftwidth + rightwidth + 145;
		if (leftheight >= rightheight){
			blockHeight = leftheight + 15;
		} else {
			blockHeight = rightheight + 15;
		}
		// Propagating upward lets every enclosing block grow or shrink to fit this one.
		if (parentRect != null){
			parentRect.blocksize();
		}
	}

	@Override
	public void draw(Canvas cs) {
		super.draw(cs);
		inRectRim.setColor(Color.BLACK);
		inRectRim.setStyle(Style.STROKE);
		inRectRim.setStrokeWidth(2);
		// The body is inset 18 on each side, and 40-wide half ellipses form the rounded ends; each
		// shape is filled first, then outlined.
		cs.drawRect(posx + 18,posy,posx + blockWide - 18,posy + blockHeight,aiView.comparePaint);
		cs.drawRect(posx + 18,posy,posx + blockWide - 18,posy + blockHeight,rectRim);
		RectF leftoval = new RectF(posx,posy, posx + 40,posy + blockHeight);
		cs.drawArc(leftoval, 90, 180, false, aiView.comparePaint);
		cs.drawArc(leftoval, 90, 180, false, rectRim);	
		RectF rightoval = new RectF(posx + blockWide - 40,posy, posx + blockWide,posy + blockHeight);
		cs.drawArc(rightoval, 270, 180, false, aiView.comparePaint);
		cs.drawArc(rightoval, 270, 180, false, rectRim);
		// An empty slot is drawn as a capsule from two half arcs joined by a filled rectangle with
		// top and bottom lines, centred vertically at height leftheight.
		if (leftRect == null) {
			if (leftHighLight){
				leftRim.setStrokeWidth(3);
				aiView.white.setColor(Color.GRAY);
			} else {
				leftRim.setStrokeWidth(2);
				aiView.white.setColor(Color.WHITE);
			}
			RectF leftleft = new RectF(posx + 10,posy + blockHeight/2 - leftheight/2, posx + 40,posy + blockHeight/2 + leftheight/2);
			cs.drawArc(leftleft, 90, 180, false, aiView.white);
			cs.drawArc(leftleft, 90, 180, false, leftRim);
			RectF leftright = new RectF(posx + 35,posy + blockHeight/2 - leftheight/2, posx + 65,posy + blockHeight/2 + leftheight/2);
			cs.drawArc(leftright, 270, 180, false, aiView.white);
			cs.drawArc(leftright, 270, 180, false, leftRim);
			cs.drawRect(posx + 25,(posy + blockHeight/2 - leftheight/2) - 1,posx + 50,posy + blockHeight/2 + leftheight/2,aiView.white);
			cs.drawLine(posx + 25,(posy + blockHeight/2 - leftheight/2) - 1,posx + 50,(posy + blockHeight/2 - leftheight/2) - 1,leftRim);
			cs.drawLine(posx + 25,posy + blockHeight/2 + leftheight/2,posx + 50,posy + blockHeight/2 + leftheight/2,leftRim);
		}
		if (leftRect != null) {
			aiView.white.setColor(Color.WHITE);
			// The child's position is set from this block's position on every draw, so moving this
			// block moves its children.
			leftRect.shift(posx + 10, posy + blockHeight/2 - leftheight/2);
			leftRect.draw(cs);
		}
		// aiView.white is shared, so it is reset to white after any gray tint to keep later draws
		// unaffected.
		aiView.white.setColor(Color.WHITE);
		if (rightRect == null) {
			if (rightHighLight){
				rightRim.setStrokeWidth(3);
				aiView.white.setColor(Color.GRAY);
			} else {
				aiView.white.setColor(Color.WHITE);
				rightRim.setStrokeWidth(2);
			}
			RectF rightleft = new RectF(posx + blockWide - 65,posy + blockHeight/2 - rightheight/2, posx + blockWide - 35,posy + blockHeight/2 + rightheight/2);
			cs.drawArc(rightleft, 90, 180, false, aiView.white);
			cs.drawArc(rightleft, 90, 180, false, rightRim);
			RectF rightright = new RectF(posx + blockWide - 40,posy + blockHeight/2 - rightheight/2, posx + blockWide - 10,posy + blockHeight/2 + rightheight/2);
			cs.drawArc(rightright, 270, 180, false, aiView.white);
			cs.drawArc(rightright, 270, 180, false, rightRim);
			cs.drawRect(posx + blockWide - 50,(posy + blockHeight/2 - rightheight/2)-1,posx + blockWide - 25,posy + blockHeight/2 + rightheight/2,aiView.white);
			cs.drawLine(posx + blockWide - 50,(posy + blockHeight/2 - rightheight/2)-1,posx + blockWide - 25,(posy + blockHeight/2 - rightheight/2)-1,rightRim);
			cs.drawLine(posx + blockWide - 50,posy + blockHeight/2 + rightheight/2,posx + blockWide - 25,posy + blockHeight/2 + rightheight/2,rightRim);
			aiView.white.setColor(Color.WHITE);
		}
		if (rightRect != null) {
			aiView.white.setColor(Color.WHITE);
			// The child is leftwidth-independent: its width is rightwidth + 10, so its right edge
			// lands 10 inside the block's right end.
			rightRect.shift(posx + blockWide - rightwidth - 20, posy + blockHeight/2 - rightheight/2);
			rightRect.draw(cs);
		}
		aiView.white.setColor(Color.WHITE);
		// The label sits 32 past the end of the left slot, so it moves right as the left child
		// grows.
		cs.drawText("または", posx + leftwidth + 32, posy + blockHeight/2 + 10, aiView.rectFont);
	}
}
