/*
 * A numeric-literal block (blockType 4) drawn as a hexagonal tag. moveCheck() opens a tab keypad
 * next to the block and makes the block aiView.touchRect. While the keypad is open, on() forwards
 * every touch to tab.keyTouch and then refreshes str from integer or variable. When touchRect
 * becomes null the keypad is dropped, and a parent with block 2 gets PinCmd(). The width of the
 * tag follows the length of str.
 */
package org.selnelix.aiBlocks;

import android.graphics.Canvas;
import android.graphics.Path;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class number extends Rect {

    @Element
    private String str;

    /**
     * The open keypad, or null when the keypad is closed.
     */
    private tab tab;

    public number() {
        str = new String();
        block = 17; blockType = 4; tab = null;
        // A literal block places no bounds on the keypad, so min and max span the full int range.
        min = Integer.MIN_VALUE; max = Integer.MAX_VALUE;
    }

    public number(float x,float y, aiBlocksView aiView) {
        super(x, y, aiView);
        block = 17; blockType = 4; blockWide = 40; blockHeight = 40; integer = 1; tab = null;
        str = String.valueOf(integer);
        variableMode = 1; setProgInt = 1;
		min = Integer.MIN_VALUE; max = Integer.MAX_VALUE;
    }

    public String prog() {
        String programStr = new String();
        // Negative values are parenthesised, so -5 is emitted as (-5); progL records the emitted
        // length.
        if(integer >= 0) {programStr = str;} else { programStr = "(" + str + ")"; }
        progL = programStr.length();
        return programStr;
    }

    public boolean on(float x, float y) {
        onInt = 0; touchX = x; touchY = y;

        // While the keypad is open, hit-testing is skipped and on() returns false, because onInt
        // stays 0.
        if(tab != null) {
            tab.keyTouch(x,y);
            if(variableMode == 1) { str = String.valueOf(integer); setProgInt = integer;  }
            if(variableMode == 2) { str = variable; setProgInt = 0; }
            if(aiView.touchRect == null) { tab = null; Cursor = false; if(parentRect != null) { if(parentRect.block == 2) { parentRect.PinCmd(); } } }
            blocksize();
        }
        else { if(x >= posx && x <= posx + blockWide && y >= posy && y <= posy + blockHeight) {
            onInt = 1;
            // Only a top-level literal starts a drag here; a nested one is pulled out by its
            // parent's on().
            if(programArea == 1) { if(parentRect == null) { addDragList(x,y); } }
        }} return onInt != 0;
    }

    public void take() { parentRect.remove(); parentRect = null; position(touchX - posx, touchY - posy); }

    public void newInstance() {
        str = String.valueOf(integer);
        blocksize();
    }
	
    public void moveCheck(float x, float y) {
    // The keypad opens only when no drag is in progress, 115 pixels left of the block's right edge
    // and 40 below it. It moves to dispwidth - 250 near the right edge and to 380 above the block
    // near the bottom.
    if(aiView.dragFlag == false) { float boardx = posx + blockWide - 3 - 115; float boardy = posy + blockHeight + 40;
        aiView.touchRect = this;
            if(posx + blockWide - 3 + 115 >= aiView.dispwidth) { boardx = aiView.dispwidth - 250; }
            if(posy + blockHeight + 410 >= aiView.dispheight) { boardy = posy - 380; }
        tab =  new tab(boardx,boardy, aiView, min, max);
        Cursor = true; }
    }
	
	/**
	 * Nothing can be dropped onto a literal.
	 */
	public boolean check(float x, float y) { checkInt = 0; return checkInt != 0; }

    public void blocksize() {
		if(variableMode == 1) {
        // Width is 40 plus 14 per extra character; for example, -123 has 4 characters and gets 82.
        // Strings longer than 9 characters keep the previous width.
        if(str.length() == 1) { blockWide = 40; }
        if(str.length() == 2) { blockWide = 54; }
        if(str.length() == 3) { blockWide = 68; }
        if(str.length() == 4) { blockWide = 82; }
        if(str.length() == 5) { blockWide = 96; }
        if(str.length() == 6) { blockWide = 110; }
        if(str.length() == 7) { blockWide = 124; }
        if(str.length() == 8) { blockWide = 138; }
        if(str.length() == 9) { blockWide = 152; }}
		if(variableMode == 2) { blockWide = 40; }
        if(parentRect != null) { parentRect.blocksize(); }
    }

    public void draw(Canvas cs) {

        if(Cursor) { cursorPosX = posx + blockWide - 3; cursorPosY = posy + blockHeight - 4; }
        super.draw(cs);
        // Resizing on every draw keeps the outline in step with str after each key press.
        blocksize();
        Path Polygon = new Path();
        Polygon.moveTo(posx + 10,posy);
        Polygon.lineTo(posx + blockWide, posy);
        Polygon.lineTo(posx + blockWide + 10, posy + blockHeight / 2);
        Polygon.lineTo(posx + blockWide, posy + blockHeight);
        Polygon.lineTo(posx + 10, posy + blockHeight);
        Polygon.lineTo(posx, posy + blockHeight / 2);
        Polygon.close();
        cs.drawPath(Polygon ,aiView.numPaint);
        cs.drawPath(Polygon ,rectRim);
        if(Cursor) {
            cs.drawLine(cursorPosX,cursorPosY - 1,cursorPosX,cursorPosY - 31,rectRim);
            cs.drawPath(cursor,cursor1); cs.drawRect(cursorRect,cursor2);
        }
        // A lone m is drawn 12 pixels in instead of 18.
        if("m".equals(str)) { cs.drawText(str,posx + 12,posy + 30,aiView.rectFont); } else { cs.drawText(str,posx + 18,posy + 30,aiView.rectFont); }
        // The keypad is drawn last so that it appears above the block.
        if(tab != null) { tab.draw(cs); }
    }
}
