/*
 * Implements one assignment block for a drag-and-drop block editor drawn on an Android Canvas: it
 * emits a line of the form target=value; and lays out, hit-tests and paints itself. The value
 * comes either from a typed literal or variable (assignmentvariable2) or from a nested block of
 * blockType 4 dropped into the value slot (numRect). Touches flow from on() into whichever popup
 * is open (variableChooser or tab), otherwise into the block body, while moveCheck() opens those
 * popups. Every change of content ends in blocksize(), which resizes this block and then its
 * parentRect chain, so draw() and the hit boxes stay consistent.
 */
package org.selnelix.aiBlocks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class assignment extends Rect {
	/**
	 * 1 means the value slot holds integer text, 2 means a variable name; it is copied from
	 * variableMode in on() and copied back before a tab opens.
	 */
	@Element
	private int numMode;
	/**
	 * Target variable name shown in the left box and written before "=".
	 */
	@Element(required=false)
	private String assignmentvariable1 = new String();
	/**
	 * Literal value text used only while numRect is null; in mode 1 its length sets the slot
	 * width.
	 */
	@Element(required=false)
	private String assignmentvariable2 = new String();
	/**
	 * Box sizes are persisted but blocksize() recomputes all four from content.
	 */
	@Element
	private float variableRectwidth;
	@Element
	private float variableRectheight;
	@Element
	private float numRectwidth;
	@Element
	private float numRectheight;
	
	/**
	 * Nested value block; while set, its prog() replaces assignmentvariable2 and the empty-slot
	 * shape is not drawn.
	 */
	@Element(required = false)
	private Rect numRect;
	
	/**
	 * Remembers the nested block taken by a touch so remove() can hand it to the drag list.
	 */
	private Rect onTouchRect;

	/**
	 * Non-null exactly while the variable popup is open; on() routes touches to it first.
	 */
	private variableSelect variableChooser;
	private tab tab;
	
	private String prog1 = new String();
	private String prog2 = new String();

	private Paint pinRim = new Paint();
	private Paint numRim = new Paint();

	/**
	 * True when the empty value slot and its text must be painted, false while numRect fills the
	 * slot.
	 */
	private boolean numDraw;
	/**
	 * Inverts the colours of the variable box while the variable popup is open.
	 */
	private boolean valSelect;

	private boolean numHighLight;

	/**
	 * Builds a block without view or position; Load() must attach the view and any stored numRect
	 * before use.
	 */
	public assignment() {
		super();
		set();
		numDraw = true;
	}

	public assignment(float x, float y, aiBlocksView aiBlocksView) {
		super(x, y, aiBlocksView);

		set();

		// 50 + 50 + 190 gives the 290 width that blocksize() would compute for one-character
		// content.
		numRectwidth = 50.0f;
		variableRectwidth = 50.0f;
		numRectheight = 40.0f;
		variableRectheight = 40.0f;
		blockWide = 290.0f;
		blockHeight = 60.0f;

		variableMode = 1;
		variable = "a";
		assignmentvariable1 = "a";
		assignmentvariable2 = String.valueOf(integer);
		numMode = 1;

		numDraw = true;
	}
	
	/**
	 * Shared setup for both constructors; min and max span the full int range.
	 */
	private void set() {
		block = 19;
		blockType = 1;
		figureselect = 0;
		
		variableChooser = null;
		tab = null;

		pinRim.setStrokeWidth(2.0f);
		pinRim.setStyle(Paint.Style.STROKE);
		numRim.setStrokeWidth(2.0f);
		numRim.setStyle(Paint.Style.STROKE);

		numHighLight = false;
		
		min = Integer.MIN_VALUE;
		max = Integer.MAX_VALUE;
	}
	
	/**
	 * Re-links a stored nested block to this block and the view and registers it for scrolling, so
	 * the slot shape is hidden.
	 */
	@Override
	public void Load(aiBlocksView aiView) {
		this.aiView = aiView;
		if (numRect != null) {
			numRect.Load(aiView);
			numRect.parentRect = this;
			this.aiView.scrollList.add(numRect);
			numDraw = false;
		}
	}

	/**
	 * Example: target "a", no numRect, literal "5" gives "a=5;\n" and progL 5; with numRect its
	 * own program text replaces "5".
	 */
	@Override
	public String prog() {
		prog1 = assignmentvariable1;
		
		if (numRect == null) {
			prog2 = assignmentvariable2;
		}
		
		if (numRect != null) {
			prog2 = numRect.prog();
		}
		
		programStr = prog1 + "=" + prog2 + ";" + "\n";	
		progL = programStr.length();
		
		return programStr;
	}

	@Override
	public boolean on(float x, float y) {
		onInt = 0;

		touchX = x;
		touchY = y;

		// The tab branch below is an else-if with the body test, but this branch is not, so the
		// body can still be hit while the variable popup is open.
		if (variableChooser != null) {
			variableChooser.keyCheck(x, y);
			assignmentvariable1 = variable;

			// The popup is closed only once aiView.touchRect has become null after handling this
			// touch.
			if (aiView.touchRect == null) {
				variableChooser = null;

				valSelect = false;
			}
			blocksize();
		}

		if (tab != null) {
			tab.keyTouch(x, y);
			
			// The tab's mode decides whether the slot shows the entered integer or the chosen
			// variable name.
			if (variableMode == 1) {
				assignmentvariable2 = String.valueOf(integer);
				numMode = 1;
			}
			if (variableMode == 2) {
				assignmentvariable2 = variable;
				numMode = 2;
			}

			if (aiView.touchRect == null) {
				tab = null;

				Cursor = false;
			}
			blocksize();
		}
		else if (x >= posx && x <= posx + blockWide) {
			if (y >= posy && y <= posy + blockHeight) {
				onInt = 1;

				// Taking the nested block or starting a drag happens only when programArea is 1.
				if (programArea == 1) {
					if (numRect != null && numRect.on(x, y)) {
						// The nested block is taken only when no other drag is in progress.
						if (aiView.dragRect == null) {
							onTouchRect = numRect;
							numRect.take();
						}
					}
					else {
						addDragList(x, y);
					}
				}
			}
		}

		return onInt != 0;
	}

	@Override
	public void moveCheck(float x, float y) {
		// Popups open only when no drag is running.
		if (!aiView.dragFlag) {
			if (x >= posx + 65.0f && x <= posx + 65.0f + variableRectwidth && y >= posy + 10.0f
					&& y <= posy + 10.0f + variableRectheight) {
				float boardx = posx - 30.0f;
				float boardy = posy + blockHeight + 10.0f;
				aiView.touchRect = this;

				// Near the bottom edge the variable popup moves above the block: with blockHeight
				// 60 it flips once posy + 360 reaches dispheight.
				if (posy + blockHeight + 300.0f >= aiView.dispheight) {
					boardy = posy - 200.0f;
				}
				if (posx + 280.0f > aiView.dispwidth) {
					boardx = aiView.dispwidth - 300;
				}

				variableChooser = new variableSelect(boardx, boardy,
						aiView);

				variableChooser.tabMode = 1;

				valSelect = true;
			}

			// With default widths the value slot is hit between posx + 160 and posx + 210.
			if (x >= posx + 110.0f + variableRectwidth
					&& x <= posx + 110.0f + variableRectwidth + numRectwidth) {
				if (y >= posy + blockHeight / 2.0f - numRectheight / 2.0f
						&& y <= posy + blockHeight / 2.0f + numRectheight / 2.0f) {
					aiView.touchRect = this;

					// With both widths at 50 this places the tab at posx + 72.
					float boardx = posx + 90.0f + numRectwidth
							+ variableRectwidth - 3.0f - 115;
					float boardy = posy + blockHeight / 2.0f
							+ numRectheight / 2.0f - 3.0f + 40;

					// Opening the tab in the slot's current mode keeps integer and variable entry
					// apart.
					variableMode = numMode;

					if (posx + 90.0f + numRectwidth + variableRectwidth - 3.0f
							- 115 > aiView.dispwidth) {
						boardx = aiView.dispwidth - 250;
					}
					if (posy + blockHeight + 370.0f >= aiView.dispheight) {
						boardy = posy - 370.0f;
					}

					tab = new tab(boardx, boardy, aiView, Integer.MIN_VALUE, Integer.MAX_VALUE);

					Cursor = true;
				}
			}
		}
	}

	@Override
	public boolean check(float x, float y) {
		int checkInt = 0;
		// Accepts only blockType 4 blocks, with the left edge widened by half the dragged block's
		// width.
		if (aiView.dragRect.blockType == 4
				&& x > posx + variableRectwidth + 100.0f - aiView.dragRect.blockWide / 2.0f
				&& x <= posx + variableRectwidth + 100.0f + numRectwidth
				&& y > posy - 10.0f && y <= posy + numRectheight + 20.0f) {

			// An occupied slot passes the drop to its nested block, so values can nest deeper.
			if (numRect != null && numRect.check(x, y)) {
				checkInt = 1;
			}

			if (numRect == null) {
				numRect = aiView.dragRect;
				numRect.parentRect = this;
				checkInt = 1;
			}
		}
		
		if (releaseCheck(x,y)) {
			checkInt = 1;
			insertion(1);
		}

		// Runs on every check so any adopted block resizes this block and its parents.
		blocksize();

		return checkInt != 0;
	}

	/**
	 * Uses the same region as check(), but lights this slot only when empty; a nested block is
	 * asked first.
	 */
	@Override
	public boolean dragNumHighLight(float x, float y) {
		int highlighted = 0;

		numHighLight = false;

		if (aiView.dragRect.blockType == 4) {
			if (numRect != null && numRect.dragNumHighLight(x, y)) {
				highlighted = 1;
			}

			if (x > posx + variableRectwidth + 100.0f - aiView.dragRect.blockWide / 2.0f
					&& x <= posx + variableRectwidth + 100.0f + numRectwidth
					&& y > posy - 10.0f && y <= posy + numRectheight + 20.0f
					&& numRect == null) {
				highlighted = 1;
				numHighLight = true;
			}
		}

		return highlighted == 1;
	}

	/**
	 * Detaches the taken nested block and makes it the view's drag block, emptying the slot.
	 */
	@Override
	public void remove() {
		if (onTouchRect == numRect) {
			aiView.dragRect = numRect;
			aiView.dragList.add(numRect);

			numRect = null;
		}
	}

	@Override
	public void blocksize() {
		variableRectwidth = 50.0f;
		variableRectheight = 40.0f;
		
		if (numRect != null) {
			numDraw = false;

			numRectwidth = numRect.blockWide + 10.0f;
			numRectheight = numRect.blockHeight;
		}

		if (numRect == null) {
			numDraw = true;

			if (numMode == 1) {
				// Literal widths grow by 14 per character from 50: "123" gives 78. Lengths outside
				// 1 to 9 keep the previous width.
				if (assignmentvariable2.length() == 1) {
					numRectwidth = 50.0f;
				}
				
				if (assignmentvariable2.length() == 2) {
					numRectwidth = 64.0f;
				}
				
				if (assignmentvariable2.length() == 3) {
					numRectwidth = 78.0f;
				}
				
				if (assignmentvariable2.length() == 4) {
					numRectwidth = 92.0f;
				}
				
				if (assignmentvariable2.length() == 5) {
					numRectwidth = 106.0f;
				}
				
				if (assignmentvariable2.length() == 6) {
					numRectwidth = 120.0f;
				}
				
				if (assignmentvariable2.length() == 7) {
					numRectwidth = 134.0f;
				}
				
				if (assignmentvariable2.length() == 8) {
					numRectwidth = 148.0f;
				}
				
				if (assignmentvariable2.length() == 9) {
					numRectwidth = 162.0f;
				}
			}
			else {
				numRectwidth = 50.0f;
			}

			numRectheight = 40.0f;
		}

		// Width is both boxes plus 190: "123" gives 78 + 50 + 190 = 318.
		blockWide = numRectwidth + variableRectwidth + 50.0f + 80 + 60.0f;

		// Height is the taller box plus 20.
		if (variableRectheight >= numRectheight) {
			blockHeight = variableRectheight + 20.0f;
		}

		if (variableRectheight < numRectheight) {
			blockHeight = numRectheight + 20.0f;
		}

		// Resizing bubbles up so containing blocks re-lay out around this one.
		if (parentRect != null) {
			parentRect.blocksize();
		}
	}

	@Override
	public void draw(Canvas cs) {
		if (Cursor) {
			// The tab's cursor sits at the right end of the value slot, 3 units in from its edges.
			cursorPosX = posx + 90.0f + numRectwidth + variableRectwidth - 3.0f;
			cursorPosY = posy + blockHeight / 2.0f + numRectheight / 2.0f
					- 3.0f;
		}

		super.draw(cs);

		// Outline with a notch cut into the top and a matching tab jutting below the bottom, both
		// 7 units deep, so blocks stack.
		Path path = new Path();
		path.moveTo(posx, posy);
		path.lineTo(posx + 10.0f, posy);
		path.lineTo(posx + 10.0f + 5.0f, posy + 7.0f);
		path.lineTo(posx + 10.0f + 5.0f + 12.0f, posy + 7.0f);
		path.lineTo(posx + 10.0f + 5.0f + 12.0f + 5.0f, posy);
		path.lineTo(posx + blockWide, posy);
		path.lineTo(posx + blockWide, posy + blockHeight);
		path.lineTo(posx + 10.0f + 5.0f + 12.0f + 5.0f, posy + blockHeight);
		path.lineTo(posx + 10.0f + 5.0f + 12.0f, posy + blockHeight + 7.0f);
		path.lineTo(posx + 10.0f + 5.0f, posy + blockHeight + 7.0f);
		path.lineTo(posx + 10.0f, posy + blockHeight);
		path.lineTo(posx, posy + blockHeight);
		path.lineTo(posx, posy);
		cs.drawPath(path, aiView.assignPaint);

		cs.drawPath(path, highLightRim1);

		cs.drawRect(posx + 70.0f, posy + blockHeight / 2.0f - variableRectheight / 2.0f,
				posx + 60.0f + variableRectwidth, posy + blockHeight / 2.0f + variableRectheight / 2.0f,
				aiView.white);
		cs.drawRect(posx + 70.0f, posy + blockHeight / 2.0f - variableRectheight / 2.0f,
				posx + 60.0f + variableRectwidth, posy + blockHeight / 2.0f + variableRectheight / 2.0f,
				pinRim);

		if (valSelect) {
			cs.drawRect(posx + 72.0f, posy + blockHeight / 2.0f - variableRectheight / 2.0f + 5.0f,
					posx + 58.0f + variableRectwidth, posy + blockHeight / 2.0f + variableRectheight / 2.0f - 5.0f,
					aiView.turnOver);
			// White text only for the inverted box; the shared paint is reset to black right
			// after.
			aiView.strPaint.setColor(Color.WHITE);
		}

		cs.drawText(assignmentvariable1, posx + 70.0f + 14.0f, posy + blockHeight /2.0f + 7.0f,
				aiView.strPaint);
		aiView.strPaint.setColor(Color.BLACK);

		if (numDraw) {
			Path p = new Path();
			// Value slot drawn as a hexagon with pointed left and right ends.
			p.moveTo(posx + 80 + 30.0f + variableRectwidth, posy + blockHeight
					/ 2.0f - numRectheight / 2.0f);
			p.lineTo(posx + 80.0f + 10.0f + numRectwidth + variableRectwidth, posy
					+ blockHeight / 2.0f - numRectheight / 2.0f);
			p.lineTo(posx + 80.0f + 20.0f + numRectwidth + variableRectwidth, posy
					+ blockHeight / 2.0f);
			p.lineTo(posx + 80.0f + 10.0f + numRectwidth + variableRectwidth, posy
					+ blockHeight / 2.0f + numRectheight / 2.0f);
			p.lineTo(posx + 80.0f + 30.0f + variableRectwidth, posy + blockHeight
					/ 2.0f + numRectheight / 2.0f);
			p.lineTo(posx + 80.0f + 20.0f + variableRectwidth, posy + blockHeight
					/ 2.0f);
			p.close();

			// The shared aiView.white paint is turned gray here and restored below so other blocks
			// still paint white.
			if (numHighLight) {
				numRim.setStrokeWidth(3.0f);
				aiView.white.setColor(Color.GRAY);
				aiView.strPaint.setColor(Color.WHITE);
			}
			else {
				numRim.setStrokeWidth(2.0f);
			}

			cs.drawPath(p, aiView.white);
			cs.drawPath(p, numRim);

			aiView.white.setColor(Color.WHITE);

			if (Cursor) {
				cs.drawLine(cursorPosX, cursorPosY - 1.0f, cursorPosX,
						cursorPosY - 31.0f, rectRim);
				cs.drawPath(cursor, cursor1);
				cs.drawRect(cursorRect, cursor2);
			}

			// The text "m" starts 4 units further left than any other value text.
			if ("m".equals(assignmentvariable2)) {
				cs.drawText(assignmentvariable2, posx + 80 + 33.0f + variableRectwidth, posy
						+ blockHeight / 2.0f + 8.0f, aiView.strPaint);
			}
			else {
				cs.drawText(assignmentvariable2, posx + 80 + 37.0f + variableRectwidth, posy
						+ blockHeight / 2.0f + 8.0f, aiView.strPaint);
			}

			aiView.strPaint.setColor(Color.BLACK);
		}

		if (numRect != null) {
			// The nested block is moved into the slot on every draw so it follows this block.
			numRect.shift(posx + 20 + 80 + variableRectwidth,
					posy + blockHeight / 2.0f - numRectheight / 2.0f);
			numRect.draw(cs);
		}

		cs.drawText("変数", posx + 10, posy + blockHeight / 2.0f + 8.0f,
				aiView.rectFont);

		cs.drawText("に", posx + 70.0f + variableRectwidth, posy + blockHeight / 2.0f + 8.0f,
				aiView.rectFont);

		cs.drawText("を代入", posx + variableRectwidth + numRectwidth + 105.0f, posy
				+ blockHeight / 2.0f + 8.0f, aiView.rectFont);

		// Popups are painted last so they lie over the block.
		if (variableChooser != null) {
			variableChooser.draw(cs);
		}

		if (tab != null) {
			tab.draw(cs);
		}
	}
}
