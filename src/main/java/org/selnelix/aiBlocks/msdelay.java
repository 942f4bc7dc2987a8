/*
 * A delay block whose generated code is delay(value);, where value comes from an attached timeRect
 * block's prog() if one exists and from the literal time string otherwise. Load reattaches aiView
 * and a deserialized timeRect, and blocksize sizes the block around whichever source is present.
 */
package org.selnelix.aiBlocks;

import android.graphics.Canvas;

import org.simpleframework.xml.Root;

@Root
public class msdelay extends delay {

	public msdelay(float posx, float posy, aiBlocksView aiView) {
		super(posx, posy, aiView);
		block = 4;
		blockWide = 195;

		timeStr = "ミリ秒待つ";
		timeDraw = true;
	}

	/**
	 * The deserialization constructor leaves timeDraw unset; Load or blocksize settles it.
	 */
	public msdelay() {
		block = 4;

		timeStr = "ミリ秒待つ";
	}

	@Override
	public void Load(aiBlocksView aiView) {
		this.aiView = aiView;

		if (timeRect != null) {
			timeRect.Load(aiView);
			timeRect.parentRect = this;
			aiView.scrollList.add(timeRect);
			timeDraw = false;
		}
	}

	@Override
	public String prog() {
		if (timeRect == null)
			delaytimeStr = time;
		if (timeRect != null)
			delaytimeStr = timeRect.prog();
		programStr = "delay(" + delaytimeStr + ");\n";
		progL = programStr.length();
		return programStr;
	}

	@Override
	public void blocksize() {
		if (timeRect != null) {
			timewidth = timeRect.blockWide;
			timeheight = timeRect.blockHeight;
			timeDraw = false;
		}

		// A literal's width is 40 plus 14 per character, for 1 to 9 characters; other lengths keep
		// the previous timewidth. For example, "1000" gives 82, so blockWide = 115 + 82 + 40 = 237
		// and blockHeight = 60.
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
		blockWide = 115 + timewidth + 40;
		blockHeight = timeheight + 20;

	}

	@Override
	public void draw(Canvas cs) {
		super.draw(cs);
	}

}
