/*
 * A block that keeps a nested BlockList of child blocks, wraps their generated code in an endless
 * for(;;) loop, and draws a C-shaped outline around them. Touch, drop and highlight handlers first
 * test the loop's own top bar, left arm and bottom bar, then pass the event to each child in list
 * order. A drop into the mouth moves the blocks from aiView.dragList into loopList. blocksize()
 * then re-stacks the children through loopsort() and derives the height from their sum. After XML
 * deserialization, Load must run to reattach aiView and append the children to aiView.scrollList.
 */
package org.selnelix.aiBlocks;

import android.graphics.Canvas;
import android.graphics.Path;

import java.util.Iterator;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class loop extends Rect {
	/**
	 * Optional in XML, so a loop saved with no element for it still starts with a fresh empty
	 * list.
	 */
	@Element(required = false)
	private BlockList loopList = new BlockList();
	/**
	 * Fixed layout: top bar height, bottom bar height, and the left arm width, which is also the x
	 * offset of every child.
	 */
	private final float topheight = 50;
	private final float underheight = 25;
	private final float thickness = 40;
	/**
	 * Serialized height of the mouth between the bars; blocksize sets it to the children's stacked
	 * height plus 10.
	 */
	@Element
	private float loopListheight;
	/**
	 * Running total of child heights, written only by loopsort and read by blocksize.
	 */
	private float sortheight = 0;

	/**
	 * No-argument constructor for deserialization; it sets only the type codes and leaves geometry
	 * to serialized fields and Load.
	 */
	public loop() {

		block = 6;
		blockType = 2;

	}

	public loop(float x, float y, aiBlocksView aiView) {
		super(x, y, aiView);
		this.sortheight = 0;
		this.block = 6;
		this.blockType = 2;

		// A fresh loop gets a 60-high mouth, so blockHeight = 60 + 50 + 25 = 135.
		this.loopListheight = 60;
		this.blockWide = 190;
		this.blockHeight = this.loopListheight + topheight + underheight;
	}

	/**
	 * Gives aiView only to this block's direct children, calling Load on each and appending it to
	 * aiView.scrollList in list order.
	 */
	@Override
	public void Load(aiBlocksView aiView) {
		this.aiView = aiView;
		if (loopList.List.size() != 0) {
			Iterator<Rect> loadIterator = loopList.List.iterator();
			while (loadIterator.hasNext()) {
				Rect loopRect = loadIterator.next();
				loopRect.Load(aiView);
				aiView.scrollList.add(loopRect);
			}
		}

	}

	@Override
	public void debug(int programLeft, int y) {
		Iterator<Rect> progIterator = loopList.List.iterator();
		while (progIterator.hasNext()) {
			Rect progRect = progIterator.next();

			progRect.debug(programLeft, y);
		}
	}

	@Override
	public void stop() {
		Iterator<Rect> progIterator = loopList.List.iterator();
		while (progIterator.hasNext()) {
			Rect progRect = progIterator.next();

			progRect.stop();
		}
	}

	/**
	 * Child offsets run on from the loop header. For example, with progS = 100 the first child
	 * gets progS 109 (after the 9 characters of "for(;;){\n"). The next child gets 109 plus the
	 * first child's progL, so each child's prog must set its own progL.
	 */
	@Override
	public String prog() {
		programStr = "for(;;){\n";
		int loopProgS = progS + programStr.length();

		if (loopList.List.size() > 0) {
			Iterator<Rect> progIterator = loopList.List.iterator();

			while (progIterator.hasNext()) {
				Rect progRect = progIterator.next();

				progRect.progS = loopProgS;
				programStr += progRect.prog();
				loopProgS = loopProgS + progRect.progL;

			}
		}
		programStr += "}\n";
		// progL counts the header, all child text and the closing "}\n".
		this.progL = programStr.length();
		return programStr;
	}

	/**
	 * Shifts this block's start offset and every child's offset by the same pinModeLength.
	 * Children recurse into their own descendants.
	 */
	@Override
	public void progLength(int pinModeLength) {
		progS = progS + pinModeLength;
		Iterator<Rect> progIterator = loopList.List.iterator();
		while (progIterator.hasNext()) {
			Rect progRect = progIterator.next();

			progRect.progLength(pinModeLength);
		}

	}

	@Override
	public boolean on(float touchX, float touchY) {
		int exit = 0;
		BlockList touchEventCheckList = aiView.checkList;

		this.touchX = touchX;
		this.touchY = touchY;
		onInt = 0;
		// The hit area is the C shape only: the full-width top bar, the left arm (just thickness
		// wide) and the full-width bottom bar. Touches inside the mouth to the right of the arm
		// fall through to the children.
		if ((this.onInt == 0 && touchX >= this.posx
				&& touchX <= this.posx + this.blockWide && touchY >= this.posy && touchY <= this.posy
				+ topheight)
				|| (touchX >= this.posx && touchX <= this.posx + thickness
						&& touchY >= this.posy + topheight && touchY <= this.posy
						+ topheight + this.loopListheight)
				|| (touchX >= this.posx && touchX <= this.posx + this.blockWide
						&& touchY >= this.posy + topheight + this.loopListheight && touchY <= this.posy
						+ topheight + this.loopListheight + underheight)) {
			// Both branches mark the hit, but only outside programArea 0 does the block also start
			// a drag through addDragList.
			if (this.programArea == 0)
				onInt = 1;
			else {
				onInt = 1;
				addDragList(touchX, touchY);
			}
		}

		else
		{
			if (loopList.List.size() > 0) {
				Iterator<Rect> loopListIterator = loopList.List.iterator();

				while (loopListIterator.hasNext()) {
					// checkList, RectIndex and onRect are set before each child is tested, so on a
					// match they still point at that child and at this loopList.
					aiView.checkList = loopList;

					Rect loopRect = loopListIterator.next();
					aiView.RectIndex = loopList.List.indexOf(loopRect);
					aiView.onRect = loopRect;

					if (loopRect.on(touchX, touchY)) {
						onInt = 1;
						break;
					}

				}
			}
		}
				// On a miss, checkList goes back to the list saved on entry. RectIndex and onRect
				// keep the last child tested.
				if (onInt == 0) {
			aiView.checkList = touchEventCheckList;
			exit = 0;
		} else
			exit = 1;

		if (exit == 1)
			return true;
		return false;
	}

	/**
	 * Drop test. Only blocks with blockType 1 or 2 attach here: within 30 of the bottom edge they
	 * go after the loop through insertion(1). Between posy + 10 and posy + 70 they go into the
	 * mouth. Either way x must lie within half the block width of posx.
	 */
	@Override
	public boolean check(float cX, float cY) {
		int exit = 0;
		checkInt = 0;

		if (aiView.dragRect.blockType == 1 || aiView.dragRect.blockType == 2) {

			if (cX >= posx - blockWide / 2 && cX <= posx + blockWide / 2
					&& cY > posy + blockHeight - 30
					&& cY <= posy + blockHeight + 30) {

				this.checkInt = 1;
				insertion(1);
			}

			else if (cX >= posx - blockWide / 2 && cX <= posx + blockWide / 2
					&& cY >= posy + topheight - 40
					&& cY <= posy + topheight + 20) {
				// Moves every block in dragList to the front of loopList, keeping their order
				// ahead of the existing children. dragList must hold at least one block, because
				// getFirst runs before the size test.
				int loopindex = 0;

				do {
					checkInt = 1;
					Rect addRect = aiView.dragList.getFirst();

					loopList.List.add(loopindex, addRect);
					loopindex++;
					aiView.dragList.remove();
				} while (aiView.dragList.size() != 0);
			}

		}

		// No zone of this loop matched, so the drop is offered to each child until one accepts.
		// With an empty loop, the left half of the body from posy + 25 down also accepts.
		if (checkInt == 0) {
			if (loopList.List.size() != 0) {

				Iterator<Rect> loopListIterator = loopList.List.iterator();
				aiView.checkList = loopList;

				while (loopListIterator.hasNext()) {

					aiView.checkList = loopList;

					Rect loopRect = loopListIterator.next();
					aiView.RectIndex = loopList.List.indexOf(loopRect);

					if (loopRect.check(cX, cY)) {
						checkInt = 1;
						break;
					}
				}
			} else if (loopList.List.size() == 0) {
				if (aiView.dragRect.blockType == 1
						|| aiView.dragRect.blockType == 2) {
					if (cX >= posx && cX <= posx + blockWide / 2
							&& cY >= posy + underheight
							&& cY <= posy + blockHeight) {

						checkInt = 1;

						do {

							Rect addRect = aiView.dragList.getFirst();

							loopList.add(addRect);

							aiView.dragList.remove();
						} while (aiView.dragList.size() != 0);

					}
				}
			}
		}
		// Runs even on a miss, so the height follows any change made inside a child.
		blocksize();

		if (checkInt != 0)
			exit = 1;

		if (exit == 1)
			return true;
		return false;

	}

	/**
	 * Uses the same zones as check, but only reports where the drop marker goes. Below the bottom
	 * it goes at (posx, posy + blockHeight); in the mouth it goes at (posx + thickness, posy +
	 * topheight). With no break among the children, the last child that matches sets the marker.
	 */
	@Override
	public boolean dragHighLight(float dragX, float dragY) {
		int exit = 0;

		if (aiView.dragRect.blockType == 1 || aiView.dragRect.blockType == 2) {
			if (dragX >= posx - blockWide / 2 && dragX <= posx + blockWide / 2
					&& dragY > posy + blockHeight - 30
					&& dragY <= posy + blockHeight + 30) {
				exit = 1;
				highLightX = posx;
				highLightY = posy + blockHeight;
			}

			else if ((dragX >= posx - blockWide / 2
					&& dragX <= posx + blockWide / 2
					&& dragY >= posy + topheight - 40 && dragY <= posy
					+ topheight + 20)
					|| (loopList.List.size() == 0 && dragX >= posx
							&& dragX <= posx + blockWide / 2
							&& dragY >= posy + underheight && dragY <= posy
							+ blockHeight)) {
				exit = 1;
				highLightX = posx + thickness;
				highLightY = posy + topheight;
			}

			else if (loopList.List.size() != 0) {

				Iterator<Rect> loopListIterator = loopList.List.iterator();

				while (loopListIterator.hasNext()) {
					Rect loopRect = loopListIterator.next();

					if (loopRect.dragHighLight(dragX, dragY)) {
						exit = 1;
						highLightX = loopRect.highLightX;
						highLightY = loopRect.highLightY;
					}
				}
			}
		}

		if (exit == 1)
			return true;
		return false;
	}

	@Override
	public boolean dragComHighLight(float dragX, float dragY) {
		int exit = 0;
		// Only blockType 5 is forwarded to the children; blockType 4 passes the outer test but
		// always returns false. The first child that matches becomes aiView.highLightRect.
		if (aiView.dragRect.blockType == 4 || aiView.dragRect.blockType == 5) {
			if (aiView.dragRect.blockType == 5) {
				if (loopList.List.size() != 0) {

					Iterator<Rect> loopListIterator = loopList.List.iterator();

					while (loopListIterator.hasNext()) {
						Rect loopRect = loopListIterator.next();

						if (loopRect.dragComHighLight(dragX, dragY)) {
							exit = 1;
							aiView.highLightRect = loopRect;
							break;
						}
					}
				}
			}
		}

		if (exit == 1)
			return true;
		return false;
	}

	@Override
	public boolean dragNumHighLight(float dragX, float dragY) {
		int exit = 0;
		// For blockType 4, each child is tried first for a number slot and then for the other
		// kind, and the first match is stored.
		if (aiView.dragRect.blockType == 4) {
			if (loopList.List.size() != 0) {

				Iterator<Rect> loopListIterator = loopList.List.iterator();

				while (loopListIterator.hasNext()) {

					Rect loopRect = loopListIterator.next();

					if (loopRect.dragNumHighLight(dragX, dragY)) {
						exit = 1;
						aiView.highLightRect = loopRect;
						break;
					}

					if (loopRect.dragComHighLight(dragX, dragY)) {
						exit = 1;
						aiView.highLightRect = loopRect;
						break;
					}
				}
			}
		}

		if (exit == 1)
			return true;
		return false;
	}

	/**
	 * Stacks the children from the top of the mouth at x = posx + thickness. For example, heights
	 * 60 and 80 put them at posy + 50 and posy + 110, leaving sortheight 140. An empty list sets
	 * sortheight to topheight, 50.
	 */
	private void loopsort() {
		float listHeight = 0;

		sortheight = 0;

		if (loopList.List.size() > 0) {
			Iterator<Rect> loopListIterator = loopList.List.iterator();

			while (loopListIterator.hasNext()) {
				Rect loopRect = loopListIterator.next();

				loopRect.shift(posx + thickness, posy + topheight + sortheight);
				listHeight = loopRect.blockHeight;

				sortheight = sortheight + listHeight;

			}

		}

		if (loopList.List.size() == 0) {
			sortheight = topheight;
		}

	}

	@Override
	public void blocksize() {
		loopsort();
		// With sortheight 140, loopListheight is 150 and blockHeight is 225. An empty loop gives
		// 60 and 135, matching the constructor.
		this.loopListheight = sortheight + 10;
		this.blockHeight = topheight + loopListheight + underheight;
	}

	@Override
	public void draw(Canvas cs) {
		super.draw(cs);

		Path pathloop = new Path();
		final float notchwidth = 10;
		final float notchbase = 12;
		final float notchheight = 7;
		final float notchslope = 5;
		// The outline runs along the top edge with a 7-deep notch from posx + 10 to posx + 32. It
		// goes down the top bar, back along its underside with the same notch offset by the arm
		// width, and down the arm. It then crosses the bottom bar and ends with a 7-deep tab
		// hanging below it.
		pathloop.moveTo(posx, posy);
		pathloop.lineTo(posx + notchwidth, posy);
		pathloop.lineTo(posx + notchwidth + notchslope, posy + notchheight);
		pathloop.lineTo(posx + notchwidth + notchslope + notchbase, posy
				+ notchheight);
		pathloop.lineTo(posx + notchwidth + notchslope + notchbase
				+ notchslope, posy);
		pathloop.lineTo(posx + blockWide, posy);
		pathloop.lineTo(posx + blockWide, posy + topheight);
		pathloop.lineTo(posx + thickness + notchwidth + notchslope + notchbase
				+ notchslope, posy + topheight);
		pathloop.lineTo(posx + thickness + notchwidth + notchslope + notchbase,
				posy + topheight + notchheight);
		pathloop.lineTo(posx + thickness + notchwidth + notchslope, posy
				+ topheight + notchheight);
		pathloop.lineTo(posx + thickness + notchwidth, posy + topheight);

		pathloop.lineTo(posx + thickness, posy + topheight);

		pathloop.lineTo(posx + thickness, posy + topheight + loopListheight);
		pathloop.lineTo(posx + blockWide, posy + topheight + loopListheight);
		pathloop.lineTo(posx + blockWide, posy + topheight + loopListheight
				+ underheight);
		pathloop.lineTo(posx + notchwidth + notchslope + notchbase
				+ notchslope, posy + topheight + loopListheight + underheight);
		pathloop.lineTo(posx + notchwidth + notchslope + notchbase, posy
				+ topheight + loopListheight + underheight + notchheight);
		pathloop.lineTo(posx + notchwidth + notchslope, posy + topheight
				+ loopListheight + underheight + notchheight);
		pathloop.lineTo(posx + notchwidth, posy + topheight + loopListheight
				+ underheight);
		pathloop.lineTo(posx, posy + topheight + loopListheight + underheight);
		pathloop.lineTo(posx, posy);

		// The path is filled with loopPaint and then stroked with rectRim on top.
		cs.drawPath(pathloop, aiView.loopPaint);
		cs.drawPath(pathloop, rectRim);
		cs.drawText("ずっとくり返す", posx + 15, posy + 35, aiView.rectFont);

		// Children are re-stacked before drawing so they follow the loop's current posx and posy
		// after a move.
		loopsort();
		if (loopList.List.size() > 0) {
			Iterator<Rect> loopListIterator = loopList.List.iterator();

			while (loopListIterator.hasNext()) {
				Rect loopRect = loopListIterator.next();

				loopRect.draw(cs);

			}
		}
	}

	/**
	 * Returns the larger of the loop's own width and each child's right edge measured from posx.
	 * For example, a child at posx + 40 with width 200 gives 240, wider than 190.
	 */
	@Override
	public int Width() {
		int maxLayer = (int) blockWide;
		int listLayer = 0;
		loopsort();

		if (loopList.List.size() > 0) {
			Iterator<Rect> blkList = loopList.List.iterator();
			while (blkList.hasNext()) {
				Rect blk = blkList.next();
				listLayer = (int) (blk.posx - posx + blk.Width());
				maxLayer = Math.max(listLayer, maxLayer);
			}

		}

		return maxLayer;
	}

	@Override
	public int Height() {

		// Uses the stored loopListheight, so it is only current after blocksize has run.
		return (int) (topheight + loopListheight + underheight);
	}
}
