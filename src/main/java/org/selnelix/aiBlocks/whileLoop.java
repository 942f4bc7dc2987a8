package org.selnelix.aiBlocks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.Iterator;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Visual "while" block: a C-shaped frame whose top band holds a condition slot and whose inner
 * column holds a list of child blocks. It builds the text `while(<condition>){ ...children... }`,
 * resizes itself around its contents, and routes touches, drops and drag highlights to the
 * condition or the children.
 */
@Root public class whileLoop extends Rect {

	/**
	 * Condition block shown in the top slot; it is null when the slot is empty, and then an empty
	 * placeholder is drawn instead.
	 */
	@ Element(required = false) private Rect loopConditionRect; //繰り返し条件
	@ Element(required = false) private BlockList loopList = new BlockList(); //繰り返し中のブロック
	/**
	 * The fixed frame sizes here, together with topheight and loopListheight, define the three
	 * touchable bands in on() and the outline in draw().
	 */
	private final float underheight=25; //下枠の高さ
	private final float thickness=40; //枠の厚み
	/**
	 * Running total that loopsort() builds while it stacks the children; blocksize() reads it
	 * afterwards.
	 */
	private float sortheight=0; //カウント用の高さ
	@ Element private float topheight; //上辺の高さ
	@ Element private float loopListheight; //繰り返し部分の高さ
	@ Element private float loopConditionwidth;//繰り返し条件の横幅
	@ Element private float loopConditionheight;//繰り返し条件の高さ
	private boolean conditionDraw; //繰り返し条件の描画フラグ

	private boolean conditionHighLight; //繰り返し条件に重なっているかのフラグ

	/**
	 * Used by both constructors, so deserialized instances get the same block and type codes and
	 * start with the placeholder visible and not highlighted.
	 */
	public void set(){
		block = 8;
		blockType = 2;
		conditionHighLight=false;
		conditionDraw=true;
	}

	public whileLoop(){
		set();
	}

	public whileLoop(float defX,float defY,aiBlocksView aiView){
		super(defX, defY, aiView);
		set();
		// Starting size before any condition or child exists: topheight 55, loopListheight 60,
		// blockWide 230, so blockHeight = 55 + 60 + 25 = 140.
		topheight = 35 + 20;
		loopListheight = 55 + 5;
		blockWide = 200 + 30;
		blockHeight = topheight + loopListheight + underheight;
		loopConditionwidth=50;
		loopConditionheight=40;
	}

	@Override
	public void Load(aiBlocksView aiView) {
		// Called after deserialization, because the view and parent links are not stored. The
		// condition and the children are re-registered in the view's scroll list, and the
		// placeholder is hidden if a condition was restored.
		this.aiView = aiView;
		if(loopConditionRect!=null){
			loopConditionRect.Load(aiView);
            loopConditionRect.parentRect = this;
            aiView.scrollList.add(loopConditionRect);
            conditionDraw=false;
		}
		if(loopList.List.size()!=0){
            for (Rect rt : loopList.List) {
                rt.Load(aiView);
                aiView.scrollList.add(rt);
            }
		}
	}

	@Override
	public void debug(int d, int line) {
		    for (Rect rt : loopList.List) {
		      rt.debug(d, line);
		    }
	}

	@Override
	public void stop() {
	    for (Rect rt : loopList.List) {
	      rt.stop();
	    }
	}


	@Override
	public void progLength(int PinModeLength) {
		// Shifts this block's text offset and, recursively, the offsets of all children by the
		// same amount.
		progS += PinModeLength;
		for (Rect rt : loopList.List) {
			rt.progLength(PinModeLength);
		}
	}

	@Override
	public String prog() {
		// Each child's progS is set to this block's offset plus the text built so far. With progS
		// 0, the header "while(x){\n" has length 10, so the first child starts at 10.
		programStr = "while(" + (loopConditionRect!=null ? loopConditionRect.prog() : "") + "){" + "\n";
		if(loopList.List.size() > 0){
			for(Rect rt: loopList.List){
				rt.progS = progS + programStr.length();
				programStr += rt.prog();
			}
		}
		programStr += "}" + "\n";
		// progL includes the closing brace, so it covers the block's whole text span.
		progL = programStr.length();
		return programStr;
	}

	@Override
	public void newInstance(){
		// Starts the block with a default comparison condition at the slot position (10, 10),
		// marked as part of the program area. blocksize() then widens the frame to fit it.
		loopConditionRect = new compare(this.posx+10, this.posy+10, this.aiView);
		aiView.scrollList.add(loopConditionRect);
		loopConditionRect.programArea = 1;
		loopConditionRect.parentRect = this;
		loopConditionRect.newInstance();
        blocksize();
	}

    @Override
    public boolean on(float motionXpt, float motionYpt) {

        // onInt records whether the frame or any child was hit. A frame hit still lets the
        // children loop run, so a child hit can also set the flag.
        onInt = 0;
        boolean ret = false;
        BlockList beforeCheck = aiView.checkList;

        // The three bands are the full-width top, the left column of width thickness, and the
        // full-width bottom. The open interior to the right of the column is not part of this
        // block.
        if((motionXpt>=posx && motionXpt<=posx+blockWide && motionYpt>=posy && motionYpt<=posy+topheight) ||    //上枠に触れたか
           (motionXpt>=posx && motionXpt<=posx+thickness && motionYpt>=posy+topheight && motionYpt<=topheight+posy+loopListheight) || //左枠に触れたか
           (motionXpt>=posx && motionXpt<=posx+blockWide && motionYpt>=posy+topheight+loopListheight && motionYpt<=posy+topheight+loopListheight+underheight) //下枠に触れたかどうか
           ){
            onInt = 1;
            if(programArea==1) {
			    // A touch on the condition picks up only the condition, and only when no drag is
			    // already in progress. A touch elsewhere on the frame starts dragging this block.
			    if(loopConditionRect!=null&&loopConditionRect.on(motionXpt,motionYpt)){
				    if(aiView.dragRect == null){
					    loopConditionRect.take();
				    }
			    }else{			//何もない部分を押されたらそのドラッグリストに加える
                    addDragList(motionXpt, motionYpt);
                }
            }
		}

        if (loopList.List.size() > 0) {
            for (Rect re: loopList.List) {
                // checkList and RectIndex are set before each child is tested, so a child that is
                // hit can tell which list and position it sits at.
                aiView.checkList = loopList;
                aiView.RectIndex = loopList.List.indexOf(re);
                aiView.onRect = re;
                if(re.on(motionXpt,motionYpt)){
                	onInt = 1;
                	break;
                }
            }
        }

        if(onInt == 0){
        	// On a miss, the checkList that was in place before the call is restored.
        	aiView.checkList = beforeCheck;
        }else{
        	ret = true;
        }
        return ret;

    }

	@Override
	public void remove() {
		// Detaches the condition and makes it the dragged block, leaving the slot empty.
		aiView.dragRect = loopConditionRect;
		aiView.dragList.add(aiView.dragRect);
		loopConditionRect = null;
	}

    @Override
    public boolean check(float motionXpt, float motionYpt) {

        checkInt = 0;
        boolean ret = true;

        // Types 4 and 5 are the condition-like blocks. Only type 5 may fill an empty slot
        // directly; an existing condition is offered the drop first.
        if(aiView.dragRect.blockType==4||aiView.dragRect.blockType==5){
		    if(motionXpt>=posx+10-aiView.dragRect.blockWide/2 && motionXpt<=posx+loopConditionwidth+20 && motionYpt>=posy-10 && motionYpt<=posy+topheight-10) { //繰り返し条件を作る
                if(loopConditionRect!=null&&loopConditionRect.check(motionXpt, motionYpt)){	//繰り返し条件の親になる
                    checkInt = 1;
			    }
                if(loopConditionRect==null&&aiView.dragRect.blockType==5){
				    loopConditionRect=aiView.dragRect;
				    aiView.dragRect.parentRect = this;
                    checkInt = 1;
			    }
            }
            // When the condition slot did not take the drop, the dragged block is offered to each
            // child in turn.
            if(checkInt==0&&loopList.List.size()>0){					//繰り返し中ブロックの親になる
                for (Rect re: loopList.List) {
                    aiView.checkList = loopList;
                    aiView.RectIndex = loopList.List.indexOf(re);
                    if(re.check(motionXpt, motionYpt)){
                        checkInt = 1;
                        break;
				    }
			    }
		    }
        }

        if(aiView.dragRect.blockType == 1 || aiView.dragRect.blockType == 2){
            // A drop within 30 px above or below the bottom edge is placed right after this whole
            // block through insertion(1).
            if(motionXpt>=posx-blockWide/2 && motionXpt<=posx+blockWide/2 && motionYpt>posy+blockHeight-30 && motionYpt<=posy+blockHeight+30){	//下枠と重なった場合(直下に置く)
                checkInt = 1;
                insertion(1);
            }else if(motionXpt>=posx-blockWide/2 && motionXpt<=posx+blockWide/2 && motionYpt>=posy+topheight-40 && motionYpt<=posy+topheight+20){ //上枠に置いた時(先頭に挿入する)
                // Moves every dragged block to the front of the loop body. Because i advances, the
                // dragged group keeps its order. The do-while needs at least one entry in
                // dragList.
                int i=0;
                do{
                    checkInt = 1;
                    Rect R;
                    R = aiView.dragList.getFirst();
                    loopList.List.add(i, R);
                    i++;
                    aiView.dragList.remove();
                }while(aiView.dragList.size()!=0);

                //中身の場合
            }else if(loopList.List.size()!=0){			//loopListの中のどれかの親になるかどうか
                for (Rect re: loopList.List) {
                    aiView.checkList = loopList;
                    aiView.RectIndex = loopList.List.indexOf(re);
                    if(re.check(motionXpt, motionYpt)){
                        checkInt = 1;
                        break;
                    }
                }
            }else if(loopList.List.size()==0&&(aiView.dragRect.blockType==1 || aiView.dragRect.blockType==2) && motionXpt>=posx && motionXpt<=posx+blockWide/2 && motionYpt>=posy+topheight/2 && motionYpt<=posy+blockHeight) {
                checkInt = 1;
                do{
                    Rect R;
                    R = aiView.dragList.getFirst();
                    loopList.add(R);
                    aiView.dragList.remove();
                }while(aiView.dragList.size()!=0);
            }

        }
        // The frame is resized after every check, because any branch may have changed the
        // condition or the body.
        blocksize();

        if(checkInt==0){
        	ret = false;
        }

        return ret;
    }

	@Override
    public boolean dragComHighLight(float motionXpt, float motionYpt){
        boolean ret = false;
		// The flag is reset on every call, so the placeholder highlight lasts only while the
		// pointer stays over an empty slot.
		conditionHighLight = false;
        if(aiView.dragRect.blockType == 4 || aiView.dragRect.blockType == 5) {
            if (motionXpt >= posx + 10 - aiView.dragRect.blockWide / 2 && motionXpt <= posx + loopConditionwidth + 20 && motionYpt >= posy - 10 && motionYpt <= posy + topheight - 10) { //繰り返し条件を作る
                if(loopConditionRect!=null){
                    if(loopConditionRect.dragComHighLight(motionXpt,motionYpt)) {
                    	ret = true;
                    }
                    if(loopConditionRect.dragNumHighLight(motionXpt,motionYpt)) {
                    	ret = true;
                    }
                }
			    if(loopConditionRect==null&&aiView.dragRect.blockType==5){
                    ret = true;
				    conditionHighLight=true;
			    }
            }else if(aiView.dragRect.blockType == 5&&loopList.List.size()!=0){				//loopListの中のどれかの親になるかどうか
                for (Rect re: loopList.List) {
                    if(re.dragComHighLight(motionXpt,motionYpt)){
                    	ret = true;
                        aiView.highLightRect = re;
                        return ret;
                    }
                }
            }
        }
        return ret;
    }

	@Override
    public boolean dragNumHighLight(float motionXpt, float motionYpt){
        boolean ret = false;
        // Only type 4 is passed on. Each child is asked for a number target first and then a
        // comparison target, and the first child that accepts stops the loop.
        if(aiView.dragRect.blockType == 4){
            if(loopList.List.size()!=0){				//loopListの中のどれかの親になるかどうか
                for (Rect re: loopList.List) {
                    if(re.dragNumHighLight(motionXpt,motionYpt)){
                    ret = true;
                    aiView.highLightRect = re;
                    break;
                    }else if(re.dragComHighLight(motionXpt,motionYpt)){
                    	ret = true;
                        aiView.highLightRect = re;
                        break;
                    }
                }
            }
        }
        return ret;
    }

	@Override
	public boolean dragHighLight(float motionXpt, float motionYpt) {
        int ret = 0;
        if(aiView.dragRect.blockType == 1 || aiView.dragRect.blockType == 2){
            if(motionXpt>=posx-blockWide/2 && motionXpt<=posx+blockWide/2 && motionYpt>posy+blockHeight-30 && motionYpt<=posy+blockHeight+30){		//下枠と重なった場合(直下に置く)
                ret = 1;
                // Marks the spot right below the block for the insertion done by the matching
                // branch in check().
                highLightX = posx;
                highLightY = posy + blockHeight;
            }else if((motionXpt>=posx-blockWide/2 && motionXpt<=posx+blockWide/2 && motionYpt>=posy+topheight-40 && motionYpt<=posy+topheight+20)
            		||(loopList.List.size()==0&&(aiView.dragRect.blockType==1 || aiView.dragRect.blockType==2) && motionXpt>=posx && motionXpt<=posx+blockWide/2 && motionYpt>=posy+topheight/2 && motionYpt<=posy+blockHeight)){ //上枠に置いた時(先頭に挿入する)

                    ret = 1;
                    // Marks the top of the body (inside the left column) for the front-insert and
                    // empty-body cases.
                    highLightX = posx + thickness;
                    highLightY = posy +  topheight;
                    //中身の場合
            }else if(loopList.List.size()!=0){			//loopListの中のどれかの親になるかどうか
                // There is no break here, so if several children report a target, the last one
                // decides the highlight position.
                for (Rect re: loopList.List) {
                    if(re.dragHighLight(motionXpt,motionYpt)){
                        ret = 1;
                        highLightX = re.highLightX;
                        highLightY = re.highLightY;
                    }
                }
            }
        }
        boolean retbool = true;
        if(ret == 1){
            retbool = true;
        }else{
            retbool = false;
        }
        return retbool;
    }

	/*繰り返し部分の大きさをリストから設定*/
	private void loopsort(){
		// Children are laid out top to bottom from the inner corner (posx + thickness, posy +
		// topheight). An empty body is given height 50 so the frame still shows a gap.
		sortheight = 0;
		if(loopList.List.size() > 0){
			for(Rect rt: loopList.List){
			rt.shift(posx + thickness, posy + topheight + sortheight);
			sortheight += rt.blockHeight;
			}
		}
		if(loopList.List.size() == 0){
			sortheight = 50;
		}
	}

	@Override
	public	void blocksize(){
		loopsort();
		// Example: an empty body gives sortheight 50, so loopListheight is 60. With no condition
		// the slot is 60x40, so blockWide = 240, topheight = 55 and blockHeight = 55 + 60 + 25 =
		// 140.
		loopListheight = sortheight + 10;
		if(loopConditionRect!=null){
			// With a condition present, the frame grows with it: each extra pixel of condition
			// width or height adds one pixel to blockWide or topheight.
			loopConditionwidth=loopConditionRect.blockWide;
			loopConditionheight=loopConditionRect.blockHeight;
			conditionDraw=false;
		}
		if(loopConditionRect==null){
			loopConditionwidth=60;
			loopConditionheight=40;
			conditionDraw=true;
		}
		blockWide = 200 + loopConditionwidth-20;
		topheight = 35 + loopConditionheight-20;
		blockHeight = topheight + loopListheight + underheight;
	}


	@Override
	public void draw(Canvas cs) {
		super.draw(cs);
		Path p = new Path();
		// The outline runs clockwise. A 7 px notch sits in the top edge, a matching tab hangs
		// under the inner corner of the top band, and a tab sticks out 7 px below the bottom edge,
		// so stacked blocks interlock.
		p.moveTo(posx,posy);  //ブロックの外枠を描いていく
		p.lineTo(posx+10,posy);
		p.lineTo(posx+10+5,posy+7);
		p.lineTo(posx+10+5+12,posy+7);
		p.lineTo(posx+10+5+12+5,posy);
		p.lineTo(posx+blockWide,posy);
		p.lineTo(posx+blockWide,posy+topheight);
		p.lineTo(posx + thickness + 10 +5 +12 + 5,posy+topheight);
		p.lineTo(posx + thickness + 10 +5 +12,posy+topheight+7);
		p.lineTo(posx + thickness + 10 +5,posy+topheight+7);
		p.lineTo(posx + thickness + 10,posy+topheight);
		p.lineTo(posx + thickness,posy+topheight);
		p.lineTo(posx + thickness,posy+topheight+loopListheight);
		p.lineTo(posx+blockWide,posy+topheight+loopListheight);
		p.lineTo(posx+blockWide,posy+topheight+loopListheight+underheight);
		p.lineTo(posx+10+5+12+5,posy+topheight+loopListheight+underheight);
		p.lineTo(posx+10+5+12,posy+topheight+loopListheight+underheight+7);
		p.lineTo(posx+10+5,posy+topheight+loopListheight+underheight+7);
		p.lineTo(posx + 10,posy+topheight+loopListheight+underheight);
		p.lineTo(posx,posy+topheight+loopListheight+underheight);
		p.lineTo(posx,posy);
		cs.drawPath(p, aiView.loopPaint);
		cs.drawPath(p, rectRim);

		if(conditionDraw){
			if(conditionHighLight){
				// While highlighted, the placeholder is drawn with a thicker rim on a gray fill.
				// The shared white paint is set back to white after drawing, but the rim width
				// stays until the next call changes it.
				inRectRim.setStrokeWidth(3);
				aiView.white.setColor(Color.GRAY);
			}else{
				inRectRim.setStrokeWidth(2);
			}
			// The placeholder is a pill shape: two half circles of diameter 40, joined by a filled
			// rectangle whose right end follows loopConditionwidth.
			RectF l = new RectF(posx+10, posy+10, posx+50,posy+50);
			cs.drawArc(l, 90, 180, false, aiView.white);
			cs.drawArc(l, 90, 180, false, inRectRim);
			RectF r = new RectF(posx-20+loopConditionwidth,posy+10,posx+20+loopConditionwidth,posy+50);
			cs.drawArc(r, 270, 180, false, aiView.white);cs.drawArc(r, 270, 180, false, inRectRim);
			cs.drawRect(posx+30,posy+10,posx+loopConditionwidth,posy+50,aiView.white);
			cs.drawLine(posx+30,posy+10,posx+loopConditionwidth,posy+10,inRectRim);
			cs.drawLine(posx+30,posy+50,posx+loopConditionwidth,posy+50,inRectRim);
			aiView.white.setColor(Color.WHITE);
		}
		if(loopConditionRect != null){
			// The condition is moved to the slot on every frame, so it follows the block when the
			// block is dragged.
			loopConditionRect.shift(posx+10, posy+10);
			loopConditionRect.draw(cs);
		}

		String str = "の間くり返す";
		// The label starts 20 px right of the condition and is centred vertically on it.
		cs.drawText(str, posx + loopConditionwidth+20, posy + topheight-loopConditionheight/2  + 3, aiView.rectFont);
		// Children are re-stacked before drawing, so they follow this block's current position.
		loopsort();


		if(loopList.List.size() > 0){
			for(Rect rt: loopList.List){
			rt.draw(cs);
			}
		}
	}

	@Override
	public int Width() {
		int maxWidth = (int)blockWide;
		loopsort();
		if(loopList.List.size() > 0){
			for(Rect re: loopList.List){
				// The reported width is the widest of the frame and every child's right edge
				// measured from this block's left edge, so nested blocks that stick out are
				// included.
				maxWidth = (int)Math.max(re.posx - posx + re.Width(), maxWidth);
			}
		}
		return maxWidth;
	}

	@Override
	public int Height(){
		// Returns the same sum as blockHeight, but computed from the current band heights each
		// time.
		return (int)(topheight + loopListheight + underheight);
	}

}
