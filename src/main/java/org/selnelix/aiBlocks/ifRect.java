/*
 * Models an if statement block in a drag-and-drop block editor: a C-shaped frame with an optional
 * condition block in its top slot and an ordered list of child blocks in its arm. blocksize
 * restacks the children via ifsort, then derives the frame width and heights from the condition
 * and children. Touches go through on, the highlight methods while dragging, and check on drop;
 * these read the view's dragRect and dragList and set its checkList and RectIndex before
 * delegating to each child. prog emits text recursively with child offsets. After XML restore,
 * Load must run to reattach the view and nested blocks.
 */
package org.selnelix.aiBlocks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.Iterator;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/* ----------------------------------------------------------------
	名前 :  ifRect

	機能 :  判断文(BlockType=2)
			条件ブロック(ifConditionRect)と中身のブロックリスト(ifList)を持つ
-----------------------------------------------------------------*/ 
@Root
public class ifRect extends Rect {
	//判断文の条件ブロックと中身のブロックリスト(BlockList)
	@Element(required=false)
	private Rect ifConditionRect;
	@Element(required=false)
	private BlockList ifList = new BlockList();	
	
	/**
	 * No-argument constructor used when restoring from XML; it sets no view, so Load must supply
	 * one before drawing or touch handling.
	 */
	public ifRect() {
		thickness=40;	//頂部の厚さ
		underheight=25;
		sortheight=0;
		set();
		conditionHighLight=false;
		conditionDraw = true;	//if条件ブロックの描画をするかどうか
	}
	
	/**
	 * Starting sizes match an empty if with no condition: 55 + 60 + 25 gives blockHeight 140, and
	 * blocksize later recomputes blockWide as 40 + 150 = 190.
	 */
	public ifRect(float dx,float dy,aiBlocksView aiv){	//コンストラクター
		super(dx,dy,aiv);
		// Both constructors must assign the final fields thickness and underheight.
		thickness=40;
		underheight=25;
		sortheight=0;
		set();
		topheight=55;
		ifListheight=60;
		blockHeight=topheight+ifListheight+underheight;
		ifConditionwidth=40;	//iftag:(if){かた
		ifConditionheight=40;	//iftag:(if)とかた
		blockWide=192;

		conditionDraw = true;	//if条件ブロックの描画をするかどうか
	}
	
	/**
	 * Shared by both constructors; blockType 2 is what the statement branches of check and
	 * dragHighLight accept alongside type 1.
	 */
	private void set(){
		block=9;        //矩形の識別
		blockType=2; 	//ifRectをset
		conditionHighLight=false;
	}
	
	/**
	 * Recursively restores the condition and every child and adds each to the view's scrollList;
	 * conditionDraw is cleared so the empty-slot capsule is not drawn under a restored condition.
	 */
	@Override
	public void Load(aiBlocksView aiView){	//XMLからオブジェクトを復元したとき
		this.aiView = aiView;

		if (ifConditionRect != null){
			ifConditionRect.Load(aiView);
			ifConditionRect.parentRect=this;
			aiView.scrollList.add(ifConditionRect);
			conditionDraw = false;
		}

		if(ifList.List.size()!=0){
			for(Rect rect:ifList.List){
				rect.Load(aiView);
				aiView.scrollList.add(rect);
			}
		}
	}
	
	/**
	 * debug and stop forward only to the child list, not to the condition block.
	 */
	@Override
	public void debug(int i,int j){		
		for(Rect progRect:ifList.List){
			progRect.debug(i,j);
		}
	}
	
	@Override
	public void stop(){
		for(Rect progRect:ifList.List){
			progRect.stop();
		}
	}
		
	/**
	 * The output is "if", then the condition's text ("()" for an empty slot), then "{\n", then each
	 * child's text in list order, then "}\n". progL keeps the length of the whole string.
	 */
	@Override
	public String prog(){
		// Example: with an empty slot, "if()" plus "{\n" is 6 characters, so the first child's
		// progS is progS + 6 and each later child starts after all preceding text.
		programStr = "if"+(ifConditionRect != null ? ifConditionRect.prog() : "()")+"{\n";
		
		if( ifList.List.size() > 0){
			for(Rect progRect:ifList.List){
				// The offset is set before calling the child's prog, since nested blocks compute
				// their own children's offsets from it.
				progRect.progS = progS + programStr.length();
				programStr+= progRect.prog();
			}
		}
		programStr +="}\n";
		progL=programStr.length();
		return programStr; 
	}
	
	/**
	 * Shifts this block's start offset and, recursively, every child's by the same amount.
	 */
	@Override
	public void progLength(int pinModeLength){
		progS += pinModeLength;			
		for(Rect progRect:ifList.List){
			progRect.progLength(pinModeLength);        
		}
	}
	
	/**
	 * Gives a fresh if block a default compare condition 10 units inside its top-left corner,
	 * marked as in the program area and parented here; blocksize then widens the frame to fit it.
	 */
	@Override
	public void newInstance(){
		ifConditionRect = new compare(posx+10,posy+10,aiView);
		aiView.scrollList.add(ifConditionRect);
		ifConditionRect.programArea=1; //プログラムエリアに１
		ifConditionRect.parentRect=this;	
		ifConditionRect.newInstance();
		
		blocksize();	
	}
	
	@Override
	public boolean on(float x,float y){
		boolean result=false;
		onInt=0;
		BlockList touchEventCheckList = aiView.checkList;
		// Hit area is the C shape only: the top band, the 40-wide left arm and the bottom band;
		// the space right of the arm is not a hit, so touches there fall to the children.
		if( x>=posx && x<=posx+blockWide && y>=posy && y<=posy+topheight        ||
				x>=posx && x<=posx+40 && y>=posy+topheight && y<=posy+topheight+ifListheight ||
				x>=posx && x<=posx+blockWide && y>=posy+topheight+ifListheight && y<=posy+topheight+ifListheight+underheight ){
			onInt=1;
			// Inside the program area a touch on the condition picks it up unless a drag is
			// already in progress; any other frame touch starts dragging this block via
			// addDragList.
			if(programArea == 1){
				if(ifConditionRect != null && ifConditionRect.on(x, y)){
					if(aiView.dragRect == null)
						ifConditionRect.take();
				}else
					addDragList(x,y);
			}
		}
		// Children are tested even when the frame was hit; before each test the view's checkList,
		// RectIndex and onRect point at that child so it can act on its own list position.
		if(ifList.List.size() > 0){
			aiView.checkList = ifList;
			for(Rect rect:ifList.List){	//イベント待機list
				aiView.RectIndex = ifList.List.indexOf(rect);
				aiView.onRect = rect;
				if(rect.on(x, y)){
					onInt=1;
					break;
				}
			}
		}
		
		// The caller's checkList is restored only when neither the frame nor any child reported a
		// hit.
		if(onInt == 0 )
			aiView.checkList = touchEventCheckList;	//もとにもどす
		
		if(onInt != 0)result=true;
		
		return result;	
	}
	
	@Override
	public void remove(){
		// Detaches the condition into the drag state; with the slot empty, the next blocksize
		// shrinks it back to the 40-wide placeholder.
		aiView.dragRect = ifConditionRect;
		aiView.dragList.add(aiView.dragRect);
		ifConditionRect = null;				
	}	
	
	//プログラム制御ブロックの入れ子
	@Override
	public boolean check(float x,float y){
		boolean result=false;
		checkInt=0;

		//ドラッグ中のブロックが数値・条件ブロックのとき
		if(aiView.dragRect.blockType==4||aiView.dragRect.blockType==5){													
			//ブロックパラメータ領域内でのtouch位置(パラメータ変更　算術式もふくむ)
			if( x>=posx+50-aiView.dragRect.blockWide/2&&x<=posx+ifConditionwidth+90&&
				y>=posy-10 && y<=posy+topheight-10){	
				// Example: with an empty slot (width 40), topheight 55 and a dragged block 60
				// wide, the zone spans x from posx+20 to posx+130 and y from posy-10 to posy+45.
				if(ifConditionRect != null && ifConditionRect.check(x, y)){	//ifConditionパラメータに渡す
					checkInt=1;
				}
				// Only a condition block (type 5) fills an empty slot, so a number block (type 4)
				// dropped there falls through to the children.
				if(ifConditionRect==null && aiView.dragRect.blockType==5){	//ifConditionパラメータになる
					ifConditionRect = aiView.dragRect;
					aiView.dragRect.parentRect=this;
					checkInt=1;
				}
			}
			// Children are tried in order and the first to accept ends the search, leaving
			// checkList and RectIndex pointing at it.
			if(checkInt==0 && ifList.List.size()>0){
				for(Rect rect:ifList.List){
					aiView.checkList = ifList;
					aiView.RectIndex = ifList.List.indexOf(rect);
					if(rect.check(x, y)){
						checkInt=1;
						break;
					}
				}				
			}
		}
		
		
		// Statement zones are tested in order bottom edge, top band, children, empty arm, so a
		// drop near the top band goes to the front of the list even when children exist.
		if(aiView.dragRect.blockType==1||aiView.dragRect.blockType==2){							
			
			// Bottom zone spans 30 above and below the lower edge; insertion(1) places the dragged
			// blocks after this one.
			if(x>=posx-blockWide/2&&x<=posx+blockWide/2&&
					y>posy+blockHeight-30&&y<=posy+blockHeight+30){
				checkInt=1;
				insertion(1);		//自分の後ろに追加
			}else if(x>=posx-blockWide/2&&x<=posx+blockWide/2&&
					y>=posy+topheight-40&&y<=posy+topheight+20){	//頂部
				// Moves every block in dragList to the front of ifList, keeping drag order by
				// inserting at increasing indexes; the do-while assumes dragList holds at least
				// one block.
				int no=0;	
				do{
					checkInt=1;
					Rect addRect = aiView.dragList.getFirst();
					ifList.List.add(no, addRect);		//ifListの最初に追加
					no++;
					aiView.dragList.remove();
				}while(aiView.dragList.size()!=0);
			}else if(ifList.List.size()!=0){						//内部の子供にタッチしたとき
				for(Rect rect:ifList.List){
					aiView.checkList = ifList;
					aiView.RectIndex = ifList.List.indexOf(rect);
					if(rect.check(x, y)){
						checkInt=1;
						break;
					}
				}
			}else if(ifList.List.size()==0){				//dragRectを空のifListに落とす
				// Empty arm zone is the left half of the frame from half the top band down to the
				// bottom; blocks are appended in drag order.
				if(x>=posx&&x<=posx+blockWide/2&&
						y>=posy+topheight/2&&y<=posy+blockHeight){	
					checkInt=1;
					do{
						Rect addRect = aiView.dragList.getFirst();
						ifList.add(addRect);
						aiView.dragList.remove();
					}while(aiView.dragList.size()!=0);
				}
			}	
		}
		// Recomputed on every drop attempt, hit or not, so the frame tracks any change to the
		// condition or children.
		blocksize();  
		if(checkInt!=0)result=true;			
		return result;
	}
	
	/**
	 * conditionHighLight is set only for an empty slot under a condition block, and draw then
	 * greys the placeholder.
	 */
	@Override
	public boolean dragComHighLight(float x,float y){
		boolean result=true;
		boolean allif=false;
		conditionHighLight=false;
		//ifConditionRectをブロックに見立ててドラッグしているブロックが反応
		if(aiView.dragRect.blockType==4||aiView.dragRect.blockType==5){			
			if( x>=posx+50-aiView.dragRect.blockWide/2&&x<=posx+ifConditionwidth+90&&
					y>=posy-10 && y<=posy+topheight-10){									//算術領域内に
				if(ifConditionRect != null){
					if(ifConditionRect.dragNumHighLight(x,y))allif=true;
					if(ifConditionRect.dragComHighLight(x,y))allif=true;
					
				}
				if(ifConditionRect==null && aiView.dragRect.blockType==5){	
					allif=true;
					conditionHighLight=true;
				}	
			}else if(aiView.dragRect.blockType==5 && ifList.List.size()!=0){	//内部の子供にタッチしたとき
				for(Rect rect:ifList.List){
					if(rect.dragComHighLight(x,y)){
						allif=true;
						aiView.highLightRect=rect;
						break;
					}
				}
			}
		}			
		if(!allif)result=false;
		return result;
	}

	//ifConditionパラメータ以外
	@Override
	public boolean dragNumHighLight(float x,float y){
		boolean allif=false;
		if(aiView.dragRect.blockType==4){								
			if(ifList.List.size()!=0){										//内部の子供にタッチしたとき
				for(Rect rect:ifList.List){
					if(rect.dragNumHighLight(x,y)){
						allif=true;
						aiView.highLightRect=rect;
						break;
					}else if(rect.dragComHighLight(x,y)){
						allif=true;
						aiView.highLightRect=rect;
						break;
					}
				}
			}	
		}			

		return allif;
	}

	
	
	/**
	 * Sets highLightX/Y to where a dropped statement would land, using the same zones as check:
	 * below this block, or at the arm's top for front insertion or an empty list.
	 */
	@Override
	public boolean dragHighLight(float x,float y){
		boolean result=true;
		boolean allif=false;
		if(aiView.dragRect.blockType==1||aiView.dragRect.blockType==2){							
			if(x>=posx-blockWide/2&&x<=posx+blockWide/2&&
					y>posy+blockHeight-30&&y<=posy+blockHeight+30){
				allif=true;
				highLightX=posx;
				highLightY=posy+blockHeight;
			}else if(x>=posx-blockWide/2&&x<=posx+blockWide/2&&
					y>=posy+topheight-40&&y<=posy+topheight+20){
				allif=true;
				highLightX=posx+40;
				highLightY=posy+topheight;
			}else if(ifList.List.size()==0){				//空のifListに落とすとき
				if(x>=posx&&x<=posx+blockWide/2&&
						y>=posy+topheight/2&&y<=posy+blockHeight){		
					allif=true;
					highLightX=posx+40;
					highLightY=posy+topheight;
				}
			}else if(ifList.List.size()!=0){						//内部の子供にタッチしたとき
				// The loop does not stop at a match, so when several children report a hit the
				// last one's marker wins.
				for(Rect rect:ifList.List){
					if(rect.dragHighLight(x, y)){
						allif=true;
						highLightX=rect.highLightX;
						highLightY=rect.highLightY;
					}
				}
			}	
		}
		if(!allif)result=false;
		return result;
	}
	
	//いずれも並びかえ→描画→サイズ直し
	private void ifsort() {
		sortheight=0;								//if次ブロックの縦の長さ確定
		if( ifList.List.size() > 0 ){
			for(Rect rect:ifList.List){
				rect.shift(posx+40,posy+topheight+sortheight);
				sortheight += rect.blockHeight;
			}
		}
		if(ifList.List.size()==0)sortheight=50;
	}

	/**
	 * Example: a condition 120 wide and 50 high gives ifConditionwidth 100, blockWide 250 and
	 * topheight 65; with an empty list ifListheight is 60 and blockHeight 65+60+25 = 150.
	 */
	@Override
	public void blocksize(){
		ifsort();											//次のブロックを並べ直してからサイズ測る
		ifListheight=sortheight+10;        					//弾力性をもたせる
		
		if(ifConditionRect!=null) {
			ifConditionwidth=ifConditionRect.blockWide-20;		//枠のせいで拡がる
			ifConditionheight=ifConditionRect.blockHeight;
			conditionDraw = false;
		}
			
		if(ifConditionRect == null){
			ifConditionwidth=40;	//iftag:(if){かた
			ifConditionheight=40;	//iftag:(if)とかた
			conditionDraw = true;
		}
		blockWide=ifConditionwidth+150;
		topheight=ifConditionheight+15;
		blockHeight=topheight+ifListheight+underheight;             
	}
	
	@Override
	public void draw(Canvas cs){
		super.draw(cs);
		// Outline goes clockwise with a notch cut into the top edge, a notch under the top band at
		// posx+50 to posx+72, and a tab below the bottom edge; children sit at posx+40, so their
		// own top notch lines up with the arm notch.
		Path path = new Path();
		path.moveTo(posx, posy);
		path.lineTo(posx+10,posy);
		path.lineTo(posx+10+5,posy+7);
		path.lineTo(posx+10+5+12,posy+7);
		path.lineTo(posx+10+5+12+5,posy);
		path.lineTo(posx+blockWide,posy);
		path.lineTo(posx+blockWide,posy+topheight);
		path.lineTo(posx+40+10+5+12+5,posy+topheight);
		path.lineTo(posx+40+10+5+12,posy+topheight+7);
		path.lineTo(posx+40+10+5,posy+topheight+7);
		path.lineTo(posx+40+10,posy+topheight);
		path.lineTo(posx+40, posy+topheight);
		path.lineTo(posx+40, posy+topheight+ifListheight);
		path.lineTo(posx+blockWide, posy+topheight+ifListheight);
		path.lineTo(posx+blockWide,posy+topheight+ifListheight+underheight);
		path.lineTo(posx+10+5+12+5,posy+topheight+ifListheight+underheight);
		path.lineTo(posx+10+5+12,posy+topheight+ifListheight+underheight+7);
		path.lineTo(posx+10+5,posy+topheight+ifListheight+underheight+7);
		path.lineTo(posx+10, posy+topheight+ifListheight+underheight);
		path.lineTo(posx, posy+topheight+ifListheight+underheight);
		path.lineTo(posx, posy);
		cs.drawPath(path,aiView.ifPaint);
		cs.drawPath(path,rectRim);
		
		// The empty slot is a white capsule: two half circles joined by a rectangle whose length
		// follows ifConditionwidth.
		if(conditionDraw){
			if(conditionHighLight){
				inRectRim.setStrokeWidth(3);
				// The shared white paint is greyed for the highlight and reset to white after
				// drawing, so other blocks using it are unaffected.
				aiView.white.setColor(Color.GRAY);
			}else inRectRim.setStrokeWidth(2);
			
			RectF leftoval=new RectF(posx+65,posy+10,posx+105,posy+50);
			cs.drawArc(leftoval, 90, 180, false, aiView.white);
			cs.drawArc(leftoval, 90, 180, false, inRectRim);
			RectF rightoval=new RectF(posx+55+ifConditionwidth,posy+10,posx+95+ifConditionwidth,posy+50);
			cs.drawArc(rightoval, 270, 180, false, aiView.white);
			cs.drawArc(rightoval, 270, 180, false, inRectRim);
			cs.drawRect(posx+85, posy+10, posx+75+ifConditionwidth, posy+50, aiView.white);
			cs.drawLine(posx+85, posy+10, posx+75+ifConditionwidth, posy+10, inRectRim);
			cs.drawLine(posx+85, posy+50, posx+75+ifConditionwidth, posy+50, inRectRim);
			aiView.white.setColor(Color.WHITE);
		}
	
		// The condition is moved into the slot on every draw before it draws itself.
		if(ifConditionRect != null){
			ifConditionRect.shift(posx+70 , posy+10);
			ifConditionRect.draw(cs);
		}
		// Both labels are vertically centred on the condition's height, one before the slot and
		// one after it.
		cs.drawText("もし",posx+10,posy+topheight-ifConditionheight/2+3,aiView.rectFont);
		cs.drawText("なら",posx+ifConditionwidth+95,posy+topheight-ifConditionheight/2+3,aiView.rectFont);
		
		//中身
		ifsort();                                   //if次ブロックの縦の長さ確定
		// Children are restacked just before drawing so they follow this block's current position.
		if( ifList.List.size() > 0 ){
			for(Rect rect:ifList.List){
				rect.draw(cs);
			}
		}		
	}
	
	
	
	/**
	 * Returns the wider of the frame and the farthest right edge of any child after a restack, so
	 * nested content wider than the frame is counted.
	 */
	@Override
	public int Width(){								//ブロック全体の幅
		int width=(int) blockWide;
		ifsort();                                   //if次ブロックの縦の長さ確定
		if( ifList.List.size() > 0 ){
			for(Rect blk:ifList.List){
				width= (int) Math.max((blk.posx-posx)+blk.Width(), width );
			}
		}
		return width;
	}
	
	/**
	 * Uses the heights cached by the last blocksize without restacking.
	 */
	@Override
	public int Height(){        //ブロック全体の高さ
		return (int) (topheight+ifListheight+underheight);
	}
	
	
	
	/**
	 * Not saved to XML; rebuilt by every ifsort.
	 */
	private float sortheight;	//子供のインスタンスの高さを総和
	@Element
	private float topheight;	//もし〜ならのif条件文の胴体領域以外の高さ
	@Element
	private float ifListheight;
	@Element
	private float ifConditionwidth;
	@Element
	private float ifConditionheight;
	
	//setされる変数
	private final float thickness;		//if条件表示左のやつ
	/**
	 * Final, so every constructor must set it; not saved to XML.
	 */
	private final float underheight;	//胴体(if文の)の
	public boolean conditionHighLight;
	/**
	 * True while the slot is empty, telling draw to paint the placeholder capsule.
	 */
	public boolean conditionDraw;
 }
