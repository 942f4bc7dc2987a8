/*
 * Draws a 3-by-4 grid of letter keys and writes the touched letter into the view's current
 * touchRect as its variable name. keyCheck maps a touch to a row and column, then calls variable
 * with a number from 1 to 12 counted row by row, which sets the name and variableMode. tabMode
 * decides how long the grid stays: when it is 1, a chosen key or a touch outside the window clears
 * aiView.touchRect, and otherwise the grid stays open. keyCheck returns whether a key was hit.
 */
package org.selnelix.aiBlocks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;

public class variableSelect {

	private float windowx, windowy;
	private float keysize;
	private float windowwidth, windowheight;
	Paint Rim = new Paint();

	Paint key = new Paint();
	Paint Font = new Paint();

	/**
	 * Inset in pixels on every side of a key, so a touch in this margin between keys hits nothing.
	 */
	private float gap;

	/**
	 * Only the value 1 is tested, and it turns on closing after a pick and closing on an outside
	 * touch.
	 */
	public int tabMode;

	private String name;
	private aiBlocksView aiView;

	public variableSelect(float x, float y, aiBlocksView view) {
		windowx = x;
		windowy = y;
		keysize = 70;
		windowwidth = 210;
		windowheight = 280;
		gap = 2;
		name = new String();
		name = null;
		tabMode = 0;
		aiView = view;

	}

	public boolean keyCheck(float x, float y) {
		boolean on = false;

		// Each branch selects one 70 px row narrowed by gap; for example, y = windowy + 100 lies
		// in row two (72..138) and x = windowx + 150 in column three (142..208), which gives
		// variable(6), the letter f.
		if (y >= windowy + gap && y <= windowy + keysize - gap) {
			for (int i = 0; i < 3; i++) {
				if (x >= windowx + gap + keysize * i
						&& x <= windowx + keysize * (i + 1) - gap) {
					variable(i + 1);
					on = true;
				}
			}
		} else if (y >= windowy + gap + keysize
				&& y <= windowy + keysize * 2 - gap) {
			for (int i = 0; i < 3; i++) {
				if (x >= windowx + gap + keysize * i
						&& x <= windowx + keysize * (i + 1) - gap) {
					variable(i + 4);
					on = true;
				}
			}
		} else if (y >= windowy + gap + keysize * 2
				&& y <= windowy + keysize * 3 - gap) {
			for (int i = 0; i < 3; i++) {
				if (x >= windowx + gap + keysize * i
						&& x <= windowx + keysize * (i + 1) - gap) {
					variable(i + 7);
					on = true;
				}
			}
		} else if (y >= windowy + gap + keysize * 3
				&& y <= windowy + keysize * 4 - gap) {
			for (int i = 0; i < 3; i++) {
				if (x >= windowx + gap + keysize * i
						&& x <= windowx + keysize * (i + 1) - gap) {
					variable(i + 10);
					on = true;
				}
			}
		}

		// a touch outside the window closes it
		if (tabMode == 1) {
			// The bottom edge uses a strict bound, so a touch exactly on windowy + windowheight
			// counts as outside.
			if ((x >= windowx && x <= windowx + windowwidth && y >= windowy && y < windowy
					+ windowheight)) {
			} else {
				aiView.touchRect = null;
			}
		}
		if (on != true) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Expects touchRect to be non-null; a v outside 1..12 would leave name at its previous value,
	 * but keyCheck only passes 1..12.
	 */
	private void variable(int v) {

		if (v == 1) {
			name = "a";
		}
		if (v == 2) {
			name = "b";
		}
		if (v == 3) {
			name = "c";
		}
		if (v == 4) {
			name = "d";
		}
		if (v == 5) {
			name = "e";
		}
		if (v == 6) {
			name = "f";
		}
		if (v == 7) {
			name = "g";
		}
		if (v == 8) {
			name = "h";
		}
		if (v == 9) {
			name = "i";
		}
		if (v == 10) {
			name = "j";
		}
		if (v == 11) {
			name = "k";
		}
		if (v == 12) {
			name = "m";
		}

		aiView.touchRect.variableMode = 2;
		aiView.touchRect.variable = name;

		if (tabMode == 1) {
			aiView.touchRect = null;
		}

	}

	public void draw(Canvas c) {
		Rim.setStyle(Style.FILL);
		Rim.setColor(Color.BLACK);

		key.setStyle(Style.FILL);
		key.setColor(Color.WHITE);

		Font.setTextSize(40);
		// Black backdrop grown by gap on each side, so the margins around the white keys show as
		// black borders.
		RectF Window = new RectF(windowx - gap, windowy - gap, windowx
				+ windowwidth + gap, windowy + windowheight + gap);
		c.drawRoundRect(Window, 10, 10, Rim);

		for (int j = 0; j < 4; j++) {
			for (int i = 0; i < 3; i++) {
				RectF Key = new RectF(windowx + gap + keysize * (i), windowy
						+ gap + keysize * (j), windowx + keysize * (i + 1)
						- gap, windowy + keysize * (j + 1) - gap);

				if (j == 4 && i == 2) {
					RectF Key1 = new RectF(windowx + gap + keysize * (i - 1),
							windowy + gap + keysize * (j), windowx + keysize
									* (i + 1) - gap, windowy + keysize
									* (j + 1) - gap);

					c.drawRoundRect(Key1, 10, 10, key);
				}
				c.drawRoundRect(Key, 10, 10, key);
			}
		}

		// Letter positions are fixed pixel offsets tuned for each glyph and do not depend on gap.
		c.drawText("a", windowx + 25 + keysize * 0, windowy + 45, Font);
		c.drawText("b", windowx + 25 + keysize * 1, windowy + 48, Font);
		c.drawText("c", windowx + 25 + keysize * 2, windowy + 45, Font);
		c.drawText("d", windowx + 25 + keysize * 0, windowy + 48 + keysize * 1,
				Font);
		c.drawText("e", windowx + 25 + keysize * 1, windowy + 45 + keysize * 1,
				Font);
		c.drawText("f", windowx + 30 + keysize * 2, windowy + 48 + keysize * 1,
				Font);
		c.drawText("g", windowx + 25 + keysize * 0, windowy + 43 + keysize * 2,
				Font);
		c.drawText("h", windowx + 25 + keysize * 1, windowy + 48 + keysize * 2,
				Font);
		c.drawText("i", windowx + 30 + keysize * 2, windowy + 48 + keysize * 2,
				Font);
		c.drawText("j", windowx + 30 + keysize * 0, windowy + 45 + keysize * 3,
				Font);
		c.drawText("k", windowx + 25 + keysize * 1, windowy + 45 + keysize * 3,
				Font);
		c.drawText("m", windowx + 21 + keysize * 2, windowy + 45 + keysize * 3,
				Font);
	}

}
