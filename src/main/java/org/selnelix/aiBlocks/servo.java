/*
 * Defines a statement block that sets a servo on a chosen pin to an angle. The angle comes either
 * from an inline number or from a nested value block (blockType 4) dropped into its slot. Touches
 * go through moveCheck, which opens a pin selector or an angle regulator, and on(), which sends
 * input to whichever popup is open. prog() emits one write call and flags the pin in aiView.basic.
 * PinCmd sends the same setting as live commands through aiView.iarduino. After deserialization,
 * Load must run to reattach the nested block to this parent and to the view's scroll list.
 */
package org.selnelix.aiBlocks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import org.simpleframework.xml.Element;

public class servo extends Rect{

    /**
     * Nested value block supplying the angle, or null when the inline number is used. It is
     * serialized with the block.
     */
    @Element (required = false)
    private Rect angleRect;
    @Element (required = false)
    private String angleStr=new String();
    /**
     * Size of the angle slot. It is either the inline box size or the nested block's size, as
     * chosen in blocksize().
     */
    @Element
    private float angleWidth,angleHeight;
    private float pinNoSize=38;
    @Element
    private int angle;
    private Paint pinRim = new Paint();
    private Paint angleRim = new Paint();
    /**
     * angleDraw is true when the inline angle box is drawn instead of the nested block.
     * angleHighLight marks the empty slot as a drop target during a drag.
     */
    private boolean angleDraw,angleHighLight;

    /**
     * Popups for picking the pin number and for adjusting the angle. While one is non-null, on()
     * sends touches to it.
     */
    public pinNoSelect ps;
    public analogRegulator ar;


    public servo(float posx, float posy,aiBlocksView aiView){
        super(posx, posy, aiView);

        set();

        pinNoSize=40;
        angleWidth=40;
        angleHeight=40;
        // The defaults give 40+40+190 = 270.
        blockWide=pinNoSize+angleWidth+190;
        pinNo=9;
        angle=90;
        angleStr=String.valueOf(angle);
    }

    public servo(){
        set();
        angleStr=String.valueOf(angle);
    }

    public void Load(aiBlocksView aiView){
        this.aiView=aiView;

        if (angleRect != null){
            angleRect.Load(aiView);
            angleRect.parentRect=this;
            aiView.scrollList.add(angleRect);
            // A loaded nested block is drawn in the slot instead of the inline box.
            angleDraw=false;
        }
    }

    private void set(){
        block=18;
        blockType=1;
        ps=null;

        pinRim.setStrokeWidth(2);
        pinRim.setStyle(Paint.Style.STROKE);
        angleRim.setStrokeWidth(2);
        angleRim.setStyle(Paint.Style.STROKE);

        // Inherited bounds, set to 2 and 13, which matches the pin range that prog() flags.
        min=2;
        max=13;

        angleDraw=true;
    }

    public String prog(){
        String prog1=new String();
        String prog2=new String();
        String pinProg;
        String angleProg;

        // The servo index is the pin number minus 2. For example, pin 9 at 90 degrees emits
        // "servo7.write(90);\n".
        pinProg=String.valueOf(pinNo -2);

        if (angleRect == null) {
            angleProg=angleStr;
        }else {
            angleProg=angleRect.prog();
        }
        programStr="";

        // Marks the chosen pin with 3 in the shared basic settings. Pins outside 2..13 are not
        // marked.
        if (pinNo == 2) {
            aiView.basic.d2 = 3;
        }
        if (pinNo == 3) {
            aiView.basic.d3 = 3;

        }
        if (pinNo == 4) {
            aiView.basic.d4 = 3;

        }
        if (pinNo == 5) {
            aiView.basic.d5 = 3;

        }
        if (pinNo == 6) {
            aiView.basic.d6 = 3;

        }
        if (pinNo == 7) {
            aiView.basic.d7 = 3;

        }
        if (pinNo == 8) {
            aiView.basic.d8 = 3;

        }
        if (pinNo == 9) {
            aiView.basic.d9 = 3;

        }
        if (pinNo == 10) {
            aiView.basic.d10 = 3;

        }
        if (pinNo == 11) {
            aiView.basic.d11 = 3;

        }
        if (pinNo == 12) {
            aiView.basic.d12 = 3;

        }
        if (pinNo == 13) {

            aiView.basic.d13 = 3;

        }
        programStr+="servo"+pinProg+".write("+angleProg+");\n";

        progL= programStr.length();
        return programStr;
    }

    @Override
    public boolean on(float touchX,float touchY) {
        onInt=0;
        this.touchX=touchX;
        this.touchY=touchY;

        if (ps != null){
            ps.noCheck(touchX,touchY);

            if (aiView.touchRect == null){
                ps=null;
            }
        }else if (ar != null) {
            ar.onRegurate(touchX, touchY);

            angle = integer;
            angleStr = String.valueOf(angle);
            if (aiView.touchRect == null) {
                ar = null;
            }
            blocksize();
        }else if (touchX >= posx && touchX <= posx+blockWide && touchY >= posy && touchY <= posy+blockHeight ){
            onInt=1;

            // In the program area, a touch on the nested block detaches it with take() only when
            // nothing is being dragged. Any other touch on the block starts dragging the whole
            // servo block.
            if (programArea == 1){
                if (angleRect != null && angleRect.on(touchX,touchY) ){
                    if (aiView.dragRect == null){
                        angleRect.take();
                    }
                }else {
                    addDragList(touchX,touchY);
                }
            }

        }

        return onInt != 0;
    }

    public boolean check(float rectPosX,float rectPosY){
        boolean checkFlag=false;

        // A value block counts as dropped on the slot when its x position lies between the slot's
        // left edge less half the dragged width less 20 and the block's right edge. An occupied
        // slot lets the nested block decide first. An empty slot adopts the dragged block.
        if (aiView.dragRect.blockType == 4 && rectPosX >= posx+blockWide-angleWidth-aiView.dragRect.blockWide/2-20 && rectPosX <= posx+blockWide && rectPosY > posy && rectPosY <= posy+blockHeight ){
            if (angleRect != null && angleRect.check(rectPosX,rectPosY)){
                checkFlag=true;
            }
            if (angleRect == null){
                angleRect=aiView.dragRect;
                angleRect.parentRect=this;
                checkFlag=true;
            }
        }

        // A drop on the statement connectors is handled by the inherited release check, which then
        // inserts the block.
        if (releaseCheck(rectPosX,rectPosY)){
            checkFlag=true;

            insertion(1);
        }

        // Resizes immediately, so a newly adopted nested block changes the slot size before the
        // next frame.
        blocksize();

        return checkFlag;
    }

    public void moveCheck(float touchX,float touchY){
        float moveKeyPosX,moveKeyPosY;
        if (!aiView.dragFlag){
            // A tap on the pin box opens the selector 200 to the left of the block. The selector
            // is clamped near the right edge and at the left edge, and it is placed above the
            // block when there is too little room below.
            if (touchX >= posx && touchX <= posx+5+pinNoSize && touchY >= posy && touchY <= posy+blockHeight) {
                moveKeyPosX=posx-200;
                if (posx+520 > aiView.dispwidth){
                    moveKeyPosX=aiView.dispwidth-750;
                }
                if (posx-200<0){
                    moveKeyPosX=20;
                }
                if (posy+blockHeight+100 >= aiView.dispheight){
                    moveKeyPosY = posy - 80;
                }else {
                    moveKeyPosY = posy + blockHeight + 20;
                }
                ps = new pinNoSelect(moveKeyPosX,moveKeyPosY,aiView);
                aiView.touchRect = this;
            }else if (angleRect == null && touchX >= posx+blockWide-angleWidth-10 && touchX <= posx+blockWide && touchY >= posy && touchY <= posy+blockHeight){

                moveKeyPosX = posx + blockWide - 170;
                moveKeyPosY = posy + blockHeight + 20;
                if (posx + blockWide + 80 >= aiView.dispwidth) {
                    moveKeyPosX = aiView.dispwidth - 270;
                }
                if (posy + blockHeight + 110 >= aiView.dispheight) {
                    moveKeyPosY = posy - 110;
                }
                integer = angle;
                ar = new analogRegulator(moveKeyPosX, moveKeyPosY,angle,aiView,180);
                aiView.touchRect = this;

                aiView.iarduino.iArduinoCmdAttachServo(0,pinNo);
            }else {
                PinCmd();
            }
        }
    }

    public boolean dragNumHighLight(float rectPosX,float rectPosY){
        boolean dragRectFlag=false;
        angleHighLight=false;

        // Only value blocks can fill the slot. The x and y test matches check(), so the highlight
        // shows exactly where a drop would be accepted.
        if (aiView.dragRect.blockType == 4){
            if (angleRect != null && angleRect.dragNumHighLight(rectPosX,rectPosY)) {
                dragRectFlag = true;
            }

            if (rectPosX >= posx+blockWide-angleWidth-aiView.dragRect.blockWide/2-20 && rectPosX <= posx+blockWide && rectPosY > posy && rectPosY <= posy+blockHeight && angleRect == null ){
                dragRectFlag=true;
                angleHighLight = true;
            }
        }

        return dragRectFlag;
    }

    public void PinCmd(){
        int progangle=0;

        if (angleRect == null){
            progangle=angle;
        }

        // With a nested block, the live angle is read from its setProgInt field instead of the
        // inline value.
        if (angleRect != null){
            progangle= angleRect.setProgInt;
        }
        aiView.iarduino.iArduinoCmdAttachServo(pinNo -2,pinNo);
        aiView.iarduino.iArduinoCmdSetServo(pinNo -2,progangle);
    }

    /**
     * Called by the nested block's take(). The nested block becomes the view's dragged block, and
     * the slot reverts to the inline box.
     */
    public void remove(){
        aiView.dragRect=angleRect;
        aiView.dragList.add(angleRect);
        angleRect=null;
        angleDraw=true;
    }

    public void blocksize(){

        // While the regulator is open, the displayed text and the angle follow the inherited
        // integer.
        if (ar != null){
            angleStr=String.valueOf(integer);
            angle=integer;
        }

        if (angleRect == null){
            angleDraw=true;
            // One or two digits use width 40 and three digits use 54.
            if (angleStr.length()==1 || angleStr.length()==2){
                angleWidth=40;
            }
            if (angleStr.length()==3){
                angleWidth=54;
            }
            angleHeight=40;
        }else {
            angleDraw=false;
            angleWidth=angleRect.blockWide;
            angleHeight=angleRect.blockHeight;
        }

        // The block's size is derived from the slot. For example, a nested rand block 231 wide and
        // 50 high makes this block 40+231+190 = 461 wide and 70 high.
        blockWide=pinNoSize+angleWidth+190;
        blockHeight=angleHeight+20;

    }

    public void draw(Canvas cs){

        super.draw(cs);

        // Outline with a notch on the top edge and a tab below the bottom edge at the same x,
        // which lets statement blocks stack.
        Path shape=new Path();
        shape.moveTo(posx,posy);
        shape.lineTo(posx+10,posy);
        shape.lineTo(posx+10+5,posy+7);
        shape.lineTo(posx+10+5+12,posy+7);
        shape.lineTo(posx+10+5+12+5, posy);
        shape.lineTo(posx+blockWide,posy);
        shape.lineTo(posx+blockWide,posy+blockHeight);
        shape.lineTo(posx+10+5+12+5,posy+blockHeight);
        shape.lineTo(posx+10+5+12,posy+blockHeight+7);
        shape.lineTo(posx+10+5,posy+blockHeight+7);
        shape.lineTo(posx+10,posy+blockHeight);
        shape.lineTo(posx,posy+blockHeight);
        shape.lineTo(posx,posy);

        cs.drawPath(shape, aiView.movementPaint);
        cs.drawPath(shape, rectRim);
        cs.drawPath(shape, highLightRim1);

        cs.drawRect(posx+5, posy + blockHeight / 2 - pinNoSize / 2, posx + 5 + pinNoSize , posy + blockHeight / 2 + pinNoSize / 2, aiView.white);
        cs.drawRect(posx+5, posy + blockHeight / 2 - pinNoSize / 2, posx + 5 + pinNoSize , posy + blockHeight / 2 + pinNoSize / 2, pinRim);

        if (ps != null){
            cs.drawRect(posx+3+4, posy + blockHeight / 2 - pinNoSize / 2+5, posx + 3 + pinNoSize , posy + blockHeight / 2 + pinNoSize / 2-5, aiView.turnOver);
            aiView.strPaint.setColor(Color.WHITE);
        }
        if (pinNo < 10) {
            cs.drawText(String.valueOf(pinNo), posx + 17, posy + blockHeight / 2 + 10, aiView.strPaint);
        }if (pinNo >= 10) {
            cs.drawText(String.valueOf(pinNo), posx + 11, posy + blockHeight / 2 + 10, aiView.strPaint);
        }

        aiView.strPaint.setColor(Color.BLACK);
        cs.drawText("番のサーボを",posx+15+pinNoSize,posy+blockHeight/2+10,aiView.rectFont);

        if (angleDraw) {
            Path shape2 = new Path();
            shape2.moveTo(posx + pinNoSize + 180, posy + blockHeight/2-angleHeight/2);
            shape2.lineTo(posx + pinNoSize + 10 + angleWidth + 160, posy + blockHeight/2-angleHeight/2);
            shape2.lineTo(posx + pinNoSize + 10 + angleWidth + 160 + 10, posy + blockHeight / 2);
            shape2.lineTo(posx + pinNoSize + 10 + angleWidth + 160, posy + blockHeight/2+angleHeight/2);
            shape2.lineTo(posx + pinNoSize + 180, posy + blockHeight/2+angleHeight/2);
            shape2.lineTo(posx + pinNoSize + 170, posy + blockHeight / 2);
            shape2.close();

            // The shared white paint is set to gray only for the highlighted slot and is restored
            // right after, so other blocks still fill with white.
            if (angleHighLight){
                angleRim.setStrokeWidth(3);
                aiView.white.setColor(Color.GRAY);
                aiView.strPaint.setColor(Color.WHITE);
            }else {
                angleRim.setStrokeWidth(2);
            }

            cs.drawPath(shape2, aiView.white);
            cs.drawPath(shape2, angleRim);

            aiView.white.setColor(Color.WHITE);

            if (ar != null){
                aiView.strPaint.setColor(Color.WHITE);
                cs.drawRect(180+posx+pinNoSize,posy+blockHeight/2-angleHeight/2+5,posx+pinNoSize+170+angleWidth,posy+blockHeight/2+angleHeight/2-5,aiView.turnOver);
            }

            if (angleStr.length() == 1) {
                cs.drawText(angleStr, posx + pinNoSize + 180 + 8, posy + blockHeight / 2 + 10, aiView.strPaint);
            }
            if (angleStr.length() == 2 || angleStr.length() == 3) {
                cs.drawText(angleStr, posx + pinNoSize +180+1, posy + blockHeight / 2 + 10, aiView.strPaint);
            }

            aiView.strPaint.setColor(Color.BLACK);

        }

        if (!angleDraw) {
            // The nested block is moved into the slot position on every frame before it is drawn,
            // so it follows this block when it moves.
            angleRect.shift(posx + pinNoSize + 170, posy + blockHeight/2-angleHeight/2);
            angleRect.draw(cs);
        }

        // Popups are drawn last so they appear above the block and its nested content.
        if (ps != null) {
            ps.draw(cs);
        }

        if (ar != null){
            ar.draw(cs);
        }
    }
}
