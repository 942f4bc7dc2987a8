/*
 * A logical-negation block with one slot that can hold a condition block (blockType 5). prog()
 * wraps the child's program text as (!(child)), and blocksize() grows the block around the child
 * and passes the resize up the parent chain. check() accepts a dragged condition into the empty
 * slot; on(), take() and remove() let the user pull the child back out into a drag. The slot size
 * and the child are serialized with Simple XML, and Load() restores the view link and the child's
 * parent link afterwards.
 */
package org.selnelix.aiBlocks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class not extends Rect {
    /**
     * Size of the slot: 35 by 35 when empty, otherwise taken from the child.
     */
    @Element
    private float leftwidth,leftheight;
    @Element(required = false)
    private Rect leftRect;

    /**
     * Set while a dragged condition hovers over the empty slot; it makes draw() fill the slot
     * grey.
     */
    private boolean conditionHighLight;
    /**
     * The child that is being pulled out; remove() hands it to aiView as the dragged block.
     */
    private Rect touchrect;
    private Paint inRectRim = new Paint();

    /**
     * Used for deserialization; the slot size comes from the XML and aiView from Load().
     */
    public not() { set(); }

    public not(float x,float y, aiBlocksView aiView) {
        super(x, y, aiView);
        set();
        leftheight = 35; leftwidth = 35;
        // Empty-slot width: 35 + 102 + 38 = 175 wide and 50 tall.
        blockWide = leftwidth + 102f + 38f; blockHeight = 50f;
        integer = 0;
    }

    private void set() {
        block = 14;
        // This block reports the same type it accepts, so one negation can be nested inside
        // another.
        blockType = 5;

        conditionHighLight = false;
    }

    public void Load(aiBlocksView aiView) {
        this.aiView = aiView;

        // The child is re-linked to this block and added to the scroll list so that it moves with
        // the canvas.
        if(leftRect != null) { leftRect.Load(aiView); leftRect.parentRect = this;
            aiView.scrollList.add(leftRect); }
    }

    public String prog() {
        // With an empty slot the previous programStr is returned as is; with a child whose text is
        // a>b, the result is (!(a>b)).
        if(leftRect != null) { programStr = "(!(" + leftRect.prog() + "))"; } return programStr;
    }

    public boolean on(float x, float y) {
        onInt = 0; touchX = x; touchY = y;
        if((x >= posx && x <= posx + blockWide && y >= posy && y <= posy + blockHeight)) {
            onInt = 1;
            if(programArea == 1) {
                // Touching the child, when nothing is being dragged, detaches it through the
                // child's take(), which calls back into this block's remove().
                if(leftRect != null && leftRect.on(x, y)) {
                    if (aiView.dragRect == null) { touchrect = leftRect; leftRect.take(); }
                }
                else { if(parentRect == null) { addDragList(x, y); } }
            }
        } return onInt != 0;
    }

    /**
     * The parent releases this block into the drag first, and then the link is cut; the touch
     * offset keeps the grab point under the finger.
     */
    public void take() { parentRect.remove(); parentRect = null; position(touchX - posx, touchY - posy); }

    protected void remove() {
        aiView.dragRect = touchrect; aiView.dragList.add(aiView.dragRect); if(touchrect == leftRect) { leftRect = null; }
    }

    /**
     * The drop zone runs from half the dragged width left of posx to posx + leftwidth + 30, and
     * from posy - 10 to the bottom - 10. A number block (type 4) passes this gate but can only
     * land inside a child; an empty slot takes only type 5.
     */
    public boolean check(float x, float y) {
        int checkInt = 0;
        if(aiView.dragRect.blockType == 4 || aiView.dragRect.blockType == 5) {
            if (x >= posx - aiView.dragRect.blockWide / 2 && x <= posx + leftwidth + 60 / 2 && y >= posy - 20 / 2 && y <= posy + blockHeight - 20 / 2) {
                if(leftRect != null && leftRect.check(x, y)) { checkInt = 1; }
                if (leftRect == null) { if(aiView.dragRect.blockType == 5) {
                    leftRect = aiView.dragRect; leftRect.parentRect = this; checkInt = 1; } }
            }
        }
        // The highlight is cleared and the size recomputed whether or not the drop landed.
        conditionHighLight = false; blocksize(); return checkInt != 0;
    }

    public boolean dragComHighLight(float x, float y) {
        boolean highlighted = false;
        conditionHighLight  = false;
        // Ignores a drag of this block itself or of its parent, so a block is never offered into
        // its own slot.
        if(aiView.dragRect != this && aiView.dragRect != parentRect) {
            if (aiView.dragRect.blockType == 4 || aiView.dragRect.blockType == 5) {
                if (x >= posx - aiView.dragRect.blockWide / 2 && x <= posx + leftwidth + 60 / 2 && y >= posy - 20 / 2 && y <= posy + blockHeight - 20 / 2) {
                    if(leftRect == null) { if(aiView.dragRect.blockType == 5) { highlighted = true; conditionHighLight = true; } }
                }
                if (leftRect != null) {
                    if (leftRect.dragNumHighLight(x, y)) {
                        highlighted = true;
                    }
                    if (leftRect.dragComHighLight(x, y)) {
                        highlighted = true;
                    }
                }
            }
        }
        return  highlighted;
    }

    public void blocksize() {
        // For a child 120 wide and 40 tall, leftwidth is 110, giving a block 250 wide and 55 tall.
        if(leftRect != null) { leftwidth = leftRect.blockWide - 10; leftheight = leftRect.blockHeight; }
        if(leftRect == null) { leftwidth = 35; leftheight = 35; }
        blockWide = leftwidth + 102f + 38f; blockHeight = leftheight + 15f;
        if(parentRect != null) { parentRect.blocksize(); }
    }

    public void draw(Canvas cs) {
        super.draw(cs);
        inRectRim.setColor(Color.BLACK);
        inRectRim.setStyle(Paint.Style.STROKE);
        inRectRim.setStrokeWidth(2);

        // The body is a rectangle inset 18 pixels from each side, closed by half-ellipses 40
        // pixels wide at each end.
        cs.drawRect(posx + 18, posy, posx + blockWide - 18, blockHeight + posy, aiView.comparePaint);
        cs.drawRect(posx + 18, posy, posx + blockWide - 18, blockHeight + posy, rectRim);
        RectF leftoval = new RectF(posx, posy, posx + 40, posy + blockHeight);
        cs.drawArc(leftoval,90,180,false,aiView.comparePaint);
        cs.drawArc(leftoval,90,180,false,rectRim);
        RectF rightoval = new RectF(posx + blockWide - 40, posy, posx + blockWide, posy + blockHeight);
        cs.drawArc(rightoval,270,180,false,aiView.comparePaint);
        cs.drawArc(rightoval,270,180,false,rectRim);
        // empty slot for a condition block
        if(leftRect == null) {
            if(conditionHighLight) { inRectRim.setStrokeWidth(3); aiView.white.setColor(Color.GRAY); }
            else { inRectRim.setStrokeWidth(2); aiView.white.setColor(Color.WHITE); }
            RectF leftleft = new RectF(posx + 10, posy + blockHeight /2 - leftheight /2, posx + 40, posy + blockHeight /2 + leftheight /2);
            cs.drawArc(leftleft,90,180,false,aiView.white);
            cs.drawArc(leftleft,90,180,false,inRectRim);
            RectF leftright = new RectF(posx + 25 +10, posy + blockHeight /2 - leftheight /2, posx + 25 +40, posy + blockHeight/2 + leftheight /2);
            cs.drawArc(leftright,270,180,false,aiView.white);
            cs.drawArc(leftright,270,180,false,inRectRim);
            cs.drawRect(posx + 25, posy + blockHeight /2 - leftheight /2 -1,  posx + 25 +10 + 15,posy + blockHeight /2 + leftheight /2,aiView.white);
            cs.drawLine(posx + 25, posy + blockHeight /2 - leftheight /2 -1,  posx + 25 +10 + 15,posy + blockHeight /2 - leftheight /2 -1,inRectRim);
            cs.drawLine(posx + 25, posy + blockHeight /2 + leftheight /2,  posx + 25 +10 + 15,posy + blockHeight /2 + leftheight /2,inRectRim);
            aiView.white.setColor(Color.WHITE);
        }

        if(leftRect != null) {
            // The child is moved into the slot before it is drawn, so it follows this block
            // whenever the block moves.
            aiView.white.setColor(Color.WHITE); leftRect.shift(posx + 10, posy + blockHeight/2 - leftheight /2); leftRect.draw(cs);
        }

        aiView.white.setColor(Color.WHITE);
        // The label is placed just after the slot, so it shifts right as the child grows.
        cs.drawText("ではない",posx + leftwidth + 38 - 6,posy + blockHeight /2 +10,aiView.rectFont);
    }
}
