/*
 * Defines a value block whose generated code picks a random integer between two numbers the user
 * types in. The user taps either number box, and moveCheck opens a numeric keypad for it. While a
 * keypad is open, on() sends touches to it and copies the inherited integer field into min or max.
 * blocksize() then derives the box widths and the block width from the digit counts, and passes
 * the resize on to any enclosing block. prog() emits the expression text in the same order as the
 * two boxes, with the smaller number as the offset.
 */
package org.selnelix.aiBlocks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import org.simpleframework.xml.Element;

public class rand extends Rect {

    /**
     * Widths of the min and max boxes and the common height of both boxes. These are serialized so
     * a loaded block keeps its layout until blocksize() recomputes them.
     */
    @Element(required = false)
    public float minWidth,maxWidth,noHeight;
    @Element(required = false)
    public int min,max;
    /**
     * Decimal text of min and max, cached by set() and blocksize() so draw can measure digit
     * counts.
     */
    String minstr,maxstr;

    private Paint numRim = new Paint();

    /**
     * Keypad currently open for editing min or max. At most one is non-null, and while one is
     * non-null it receives every touch.
     */
    noKeyBoard minKeyBoard,maxKeyBoard;

    public rand(float posx, float posy,aiBlocksView aiView){
        super(posx, posy, aiView);
        set();
        blockWide=235;
        blockHeight=50;
        minWidth=38;
        maxWidth=38;
        noHeight=40;
        min=0;
        max=10;
    }

    public rand() {
        set();
    }

    private void set(){
        block=21;
        blockType=4;
        minKeyBoard=null;
        maxKeyBoard=null;

        numRim.setStrokeWidth(2);
        numRim.setStyle(Paint.Style.STROKE);

        // With the no-argument constructor min and max are still 0 here. The cached strings are
        // refreshed on the next blocksize().
        minstr= String.valueOf(min);
        maxstr=String.valueOf(max);
    }

    public String prog(){
        String prog = new String();

        // Orders the bounds so the modulus is always positive. For example, min=10 and max=3 gives
        // "(rand()%8+3)", covering 3..10, while the defaults 0 and 10 give "(rand()%11+0)".
        if (min >= max){
            String rand1= String.valueOf(min - max + 1);
            prog="(rand()%"+rand1+"+"+ String.valueOf(max)+")";
        }else {
            String rand1= String.valueOf(max - min + 1);
            prog="(rand()%"+rand1+"+"+ String.valueOf(min)+")";
        }

        progL=prog.length();
        return prog;
    }

    @Override
    public boolean on(float touchX,float touchY) {
        onInt=0;

        this.touchX=touchX;
        this.touchY=touchY;

        // While a keypad is open it takes the touch. When the view's touchRect has been cleared
        // the keypad is dropped and the cursor hidden. In either case the current integer becomes
        // the edited bound and the width is recomputed.
        if (minKeyBoard != null){
            minKeyBoard.keyCheck(touchX,touchY);
            if (aiView.touchRect == null){
                minKeyBoard=null;
                Cursor = false ;
            }
            min=integer;
            blocksize();
        }else if (maxKeyBoard != null){
            maxKeyBoard.keyCheck(touchX,touchY);
            if (aiView.touchRect == null) {
                maxKeyBoard = null;
                Cursor = false ;
            }
            max=integer;
            blocksize();
        }else if (touchX >= posx && touchX <= posx+blockWide && touchY >= posy && touchY <= posy+blockHeight ){
            onInt=1;
            if (programArea == 1 && parentRect == null ){
                addDragList(touchX,touchY);
            }
        }

        return onInt != 0;
    }

    @Override
    public void take() {
        parentRect.remove();
        parentRect=null;
        position(touchX-posx,touchY-posy);
    }

    @Override
    public boolean check(float rectPosX,float rectPosY){
        boolean checkFlag=false;
        checkInt=0;

        return checkFlag;
    }

    public void moveCheck(float touchX,float touchY){
        float moveKeyPosX,moveKeyPosY;

        // Keypads are not opened while a drag is in progress. The two hit areas match the boxes
        // that draw paints.
        if (!aiView.dragFlag) {
            if (touchX >= posx + 15 && touchX <= posx + 15 + minWidth && touchY >= posy + blockHeight / 2 - noHeight / 2 && touchY <= posy + blockHeight / 2 + noHeight / 2) {
                moveKeyPosX = posx - 90;
                moveKeyPosY = posy + blockHeight + 10;
                aiView.touchRect = this;
                // The keypad normally opens below the block and to the left. Near the right edge
                // it is pinned 220 from the display width, and near the bottom it is moved 300
                // above the block.
                if (posx + blockWide + 120 >= aiView.dispwidth) {
                    moveKeyPosX = aiView.dispwidth -220;
                }
                if (posy + blockHeight + 300 >= aiView.dispheight) {
                    moveKeyPosY = posy - 300;
                }
                minKeyBoard = new noKeyBoard(moveKeyPosX, moveKeyPosY, aiView, 0, 9999);
                Cursor = true;
            } else if (touchX >= posx+ 75 + minWidth && touchX <= posx+ 75 + minWidth + maxWidth && touchY >= posy + blockHeight / 2 - noHeight / 2 && touchY <= posy + blockHeight / 2 + noHeight / 2) {
                moveKeyPosX = posx + blockWide - 170;
                moveKeyPosY = posy + blockHeight + 10;
                aiView.touchRect = this;
                if (posx + blockWide + 50 >= aiView.dispwidth) {
                    moveKeyPosX = aiView.dispwidth -220;
                }
                if (posy + blockHeight + 300 >= aiView.dispheight) {
                    moveKeyPosY = posy - 300;
                }
                maxKeyBoard = new noKeyBoard(moveKeyPosX, moveKeyPosY, aiView, 0, 9999);
                Cursor = true;
            }
        }
    }

    @Override
    public void blocksize() {
        minstr= String.valueOf(min);
        maxstr= String.valueOf(max);

        // One or two digits share the minimum width of 38, and each further digit adds 14, so 3
        // digits give 66 and 9 give 150. The defaults 0 and 10 give blockWide = 155+38+38 = 231.
        if (minstr.length() == 1 || minstr.length() == 2){
            minWidth=38;
        }else if (minstr.length()==3){
            minWidth=66;
        }else if (minstr.length()==4){
            minWidth=80;
        }else if (minstr.length()==5){
            minWidth=94;
        }else if (minstr.length()==6){
            minWidth=108;
        }else if (minstr.length()==7){
            minWidth=122;
        }else if (minstr.length()==8){
            minWidth=136;
        }else if (minstr.length()==9){
            minWidth=150;
        }

        if (maxstr.length() == 1 || maxstr.length() == 2){
            maxWidth=38;
        }else if (maxstr.length()==3){
            maxWidth=66;
        }else if (maxstr.length()==4){
            maxWidth=80;
        }else if (maxstr.length()==5){
            maxWidth=94;
        }else if (maxstr.length()==6){
            maxWidth=108;
        }else if (maxstr.length()==7){
            maxWidth=122;
        }else if (maxstr.length()==8){
            maxWidth=136;
        }else if (maxstr.length()==9){
            maxWidth=150;
        }

        blockWide=155+minWidth+maxWidth;

        // A parent that embeds this block sizes its slot from blockWide, so the change has to
        // travel upward.
        if (parentRect != null) {
            parentRect.blocksize();
        }
    }

    @Override
    public void draw(Canvas cs){

        super.draw(cs);

        // Sizes are recomputed on every frame, so the layout follows min and max even when they
        // were changed without a touch.
        blocksize();

        // Hexagon with pointed left and right ends, marking a value block that can be dropped into
        // a slot.
        Path shape=new Path();
        shape.moveTo(posx+10,posy);
        shape.lineTo(posx+blockWide,posy);
        shape.lineTo(posx+blockWide+10,posy+blockHeight/2);
        shape.lineTo(posx+blockWide,posy+blockHeight);
        shape.lineTo(posx+10,posy+blockHeight);
        shape.lineTo(posx,posy+blockHeight/2);
        shape.close();
        cs.drawPath(shape, aiView.numPaint);
        cs.drawPath(shape, rectRim);

        cs.drawRect(posx+15,posy+blockHeight/2-noHeight/2,posx+15+minWidth,posy+blockHeight/2+noHeight/2,aiView.white);
        cs.drawRect(posx + 15, posy + blockHeight / 2 - noHeight / 2, posx + 15 + minWidth, posy + blockHeight / 2 + noHeight / 2, numRim);

        // While editing, the box gets an inner highlight and white text. The paint is switched
        // back to black after the label so other drawing is not affected.
        if (minKeyBoard != null){
            cs.drawRect(posx+13+4,posy+blockHeight/2-noHeight/2+4,posx+13+minWidth,posy+blockHeight/2+noHeight/2-4,aiView.turnOver);
            aiView.strPaint.setColor(Color.WHITE);
            minKeyBoard.draw(cs);
        }
        // Two-digit numbers start 7 pixels further left to stay centred in the same 38-wide box.
        if (minstr.length() == 2){
            cs.drawText(String.valueOf(min),posx+27-7,posy+35,aiView.strPaint);
        }else {
            cs.drawText(String.valueOf(min), posx + 27, posy + 35, aiView.strPaint);
        }

        aiView.strPaint.setColor(Color.BLACK);
        cs.drawText("から",posx+27-7+minWidth,posy+35,aiView.rectFont);

        cs.drawRect(posx+75+minWidth,posy+blockHeight/2-noHeight/2,posx+75+minWidth+maxWidth,posy+blockHeight/2+noHeight/2,aiView.white);
        cs.drawRect(posx+75+minWidth,posy+blockHeight/2-noHeight/2,posx+75+minWidth+maxWidth,posy+blockHeight/2+noHeight/2,numRim);

        if (maxKeyBoard != null){
            cs.drawRect(posx+73+4+minWidth,posy+blockHeight/2-noHeight/2+4,posx+73+minWidth+maxWidth,posy+blockHeight/2+noHeight/2-4,aiView.turnOver);
            aiView.strPaint.setColor(Color.WHITE);
            maxKeyBoard.draw(cs);
        }
        if(maxstr.length() == 2){
            cs.drawText(String.valueOf(max), posx + 85 + minWidth-5, posy + 35, aiView.strPaint);
        }else {
            cs.drawText(String.valueOf(max), posx + 86 + minWidth, posy + 35, aiView.strPaint);
        }

        aiView.strPaint.setColor(Color.BLACK);
        cs.drawText("の乱数",posx+85+minWidth-5+maxWidth,posy+35,aiView.rectFont);
    }
}
