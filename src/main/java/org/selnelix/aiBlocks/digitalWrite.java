/*
 * A visual programming block that builds an Arduino-style digitalWrite statement for a pin and a
 * HIGH/LOW level, and on a tap sends the same output live through aiView.iarduino. Each of its two
 * slots holds either an inline value or a nested argument block dropped into it. The inline pin
 * comes from a picker window, and the inline level toggles between 1 and -1. Load reattaches
 * nested blocks after XML loading, check and dragNumHighLight accept or highlight a dragged block,
 * blocksize recomputes dimensions from the slot contents, and draw lays everything out from those
 * sizes.
 */
package org.selnelix.aiBlocks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class digitalWrite extends Rect{
	
	/**
	 * Nested block in the pin slot; while null, the inline pinNo and pinNoStr are used instead.
	 */
	@Element(required=false)
	private Rect pinNoRect;

	@Element(required=false)
	private String pinNoStr = new String();
		
	/**
	 * Nested block in the level slot; while null, the inline condition decides HIGH or LOW.
	 */
	@Element(required=false)
	private Rect conditionRect;
	
	@Element(required=false)
	private String conditionStr = new String();
	
	/**
	 * Slot sizes are serialized so a loaded block keeps its layout; blocksize resets them to 40x40
	 * for the pin and 60x40 for the level when a slot is empty.
	 */
	@Element
	private float pinNoRectwidth;
	
	@Element
	private float pinNoRectheight;
	
	@Element
	private float conditionRectWidth;
	
	@Element
	private float conditionRectHeight;
	
	/**
	 * Inline level: 1 is HIGH and -1 is LOW, so a tap flips it by multiplying by -1; any other
	 * value draws no text and sends no digital value.
	 */
	@Element
	private int condition;
	
	/**
	 * Created in moveCheck when the inline pin is tapped, cleared in on once aiView.touchRect
	 * becomes null, and drawn last in draw.
	 */
	public pinNoSelect ps;
	
	/**
	 * Remembers which nested block on grabbed, so remove knows which slot to empty.
	 */
	private Rect inRect;
	
	private boolean pinNoHighLight;
	
	/**
	 * True while the picker is open; draw then overlays the number with aiView.turnOver.
	 */
	private boolean pinNoSelect;

	private boolean conditionHighLight;
	
	/**
	 * True when the level slot is empty and the inline HIGH/LOW shape must be drawn.
	 */
	private boolean conditionDraw;
	
	private String progpinNo = new String();		
	
	private String progCondition = new String();
	
	private int progpinMode;
	
	private Paint pinRim = new Paint();	
	
	/**
	 * Leaves sizes and condition to the serialized fields.
	 */
	public digitalWrite(){
		set();
		conditionDraw = true;
	}
	
	/**
	 * A new block starts as pin 13, HIGH, 350 wide and 60 tall (the 40 pin slot height plus 20).
	 */
	public digitalWrite(float touchX,float touchY,aiBlocksView aiView){
		super(touchX, touchY,aiView);
		set();
		progpinMode = 2;
		pinNoRectwidth = 40;
		pinNoRectheight = 40;
		conditionRectWidth = 60;
		conditionRectHeight = 40;
		blockWide = 350;
		blockHeight = pinNoRectheight + 20;
		condition = 1;
		pinNo = 13;
		pinNoStr = String.valueOf(pinNo);
		conditionStr = "HIGH";
		conditionDraw = true;
	}
	
	/**
	 * Shared by both constructors: marks block kind 1, resets picker state and limits the inline
	 * pin to min 2 through max 13.
	 */
	private void set(){
		block = 1;
		blockType = 1;
		ps = null;
		pinRim.setStrokeWidth(2.0f);
		pinRim.setStyle(Paint.Style.STROKE);
		pinNoHighLight = false;
		pinNoSelect = false;
		min = 2;
		max = 13;
	}
	//パラメータ初期設定
	//ブロックの大きさ、条件を形成するための変数取得

	public void Load(aiBlocksView aiView){
		// Each nested block is loaded, registered in aiView.scrollList and linked back to this
		// block as its parent; a loaded level block hides the inline HIGH/LOW shape.
		this.aiView = aiView;
		if(pinNoRect != null){//データの読み込み
			pinNoRect.Load(aiView);
            aiView.scrollList.add(pinNoRect);
            pinNoRect.parentRect = this;
        }
        if(conditionRect != null){
        	conditionRect.Load(aiView);
            aiView.scrollList.add(conditionRect);
            conditionRect.parentRect = this;
            conditionDraw = false;
        }
	}
	//ここでは、pinNoRect、conditionRect　の読み込み

	public String prog(){
		if(pinNoRect == null){
			progpinMode = pinNo;
			progpinNo = pinNoStr;
		}
		else{
			progpinNo = pinNoRect.prog();
			progpinMode = pinNoRect.setProgInt;
		}
		if(conditionRect == null){
			// conditionStr is rewritten only in draw, so the emitted level follows the latest
			// draw.
			progCondition = conditionStr;
		}else{
			progCondition = conditionRect.prog();
		}
		programStr = "";
		// A fixed pin (inline, or block 17 in variableMode 1) only raises the matching
		// aiView.basic flag, and a pin outside 2..13 raises none; any other pin block emits its
		// own pinMode line. Example: inline pin 13 at HIGH sets d13 = 1 and returns
		// "digitalWrite(13,HIGH);\n".
		if((pinNoRect == null)||(pinNoRect.block == 17&&pinNoRect.variableMode == 1)){//ピン番号が決まっている時はフラグを立て、それ以外はpinModeを出力
            if(progpinMode==2){aiView.basic.d2 = 1;}							
            if(progpinMode==3){aiView.basic.d3 = 1;}
            if(progpinMode==4){aiView.basic.d4 = 1;}	
            if(progpinMode==5){aiView.basic.d5 = 1;}	
            if(progpinMode==6){aiView.basic.d6 = 1;}
            if(progpinMode==7){aiView.basic.d7 = 1;}
            if(progpinMode==8){aiView.basic.d8 = 1;}	
            if(progpinMode==9){aiView.basic.d9 = 1;}	
            if(progpinMode==10){aiView.basic.d10 = 1;}	
            if(progpinMode==11){aiView.basic.d11 = 1;}	
            if(progpinMode==12){aiView.basic.d12 = 1;}
            if(progpinMode==13){aiView.basic.d13 = 1;}	
		}else{
			programStr += "pinMode(" + pinNoRect.prog() + ",OUTPUT);\n";
		}
		programStr += "digitalWrite(" + progpinNo + "," + progCondition + ");\n";
		progL = programStr.length();
		return programStr;
	}
	//プログラム作成

	public boolean on(float touchX,float touchY){
		onInt = 0;
		this.touchX = touchX;
		this.touchY = touchY;
		// While the picker is open every touch goes to it; when it clears aiView.touchRect, the
		// chosen pin is set to output and driven at once, and onInt stays 0 so the call returns
		// false.
		if(aiView.touchRect != null){
			ps.noCheck(touchX, touchY);
			pinNoStr = String.valueOf(pinNo);		//入力された数字を保存
			if(aiView.touchRect==null){
				ps = null;
				pinNoSelect = false;
			    aiView.iarduino.iArduinoCmdSetPinMode(pinNo, 1);
			    if(condition==1){aiView.iarduino.iArduinoCmdSetDigital(pinNo, 1);}
			    if(condition==-1){aiView.iarduino.iArduinoCmdSetDigital(pinNo, 0);}
			}
		}else{		
			if((touchX>=posx)&&(touchX<=(posx+blockWide))&&(touchY>=posy)&&(touchY<=(posy+blockHeight))){//ブロック内をタッチしたか判定
				onInt = 1;
			}
		}
		
		// In the program area, a tap on a nested block pulls it out when nothing is being dragged;
		// otherwise the whole block joins the drag list.
		if((!(onInt == 0))&&(programArea == 1)){
	         if((pinNoRect != null)&&(pinNoRect.on(touchX, touchY))){//分岐1
	             if(aiView.dragRect == null){
	                 inRect = pinNoRect;
	                 pinNoRect.take();
	             }
	         }else{
	             if((conditionRect != null)&&(conditionRect.on(touchX, touchY))){//分岐2
	                 if(aiView.dragRect == null){
	                 	inRect = conditionRect;
	                     conditionRect.take();
	                 }
	             }else{
	            	 addDragList(touchX,touchY);
	             }
	         }
	     }
	     return onInt != 0;
	}
	//onInt = 1 : ブロック内がタッチされた
	//引数ブロックに触れていればそれを取り出し、それ以外はブロックごとドラッグ
	
	public void moveCheck(float touchX,float touchY){
		if(!aiView.dragFlag){
			// The toggle zone spans posx+230+pinNoRectwidth to posx+300+pinNoRectwidth, 40 tall
			// around the middle; with a 40-wide pin slot that is posx+270 to posx+340. The same
			// tap then reaches the else branch below, so the new level is sent immediately.
			if((conditionRect == null)&&(touchX >= (posx+230+pinNoRectwidth)&&touchX <= (posx+300+pinNoRectwidth)&&touchY >= (posy+blockHeight/2-20)&&touchY <= (posy+blockHeight/2+20))){//HIGH、LOWの切り替え
				condition = condition * (-1);
			}
			if(pinNoRect==null&&(touchX>=posx+20&&touchX<=posx+20+pinNoRectwidth&&touchY>=posy+15&&touchY<=(posy+15+40))){
				float selectWindowx;
				float selectWindowy;
				// The picker sits 200 left of the block, moves to dispwidth-750 near the right
				// edge, and is pinned at 20 if it would go off the left edge; that later check
				// wins.
				selectWindowx = posx-200;			//pinNoSelectウィンドウのx座標
				if(posx+520 > aiView.dispwidth)selectWindowx = aiView.dispwidth-750;//pinNoSelectウィンドウの表示画面制限
				if((posx-200) < 0)selectWindowx = 20;
				// Placed 20 below the block unless within 100 of the bottom edge, then 80 above
				// posy.
				if((posy+blockHeight+100) >= aiView.dispheight){//y軸の表示画面制限
					selectWindowy = (posy-80);
				}else{
					selectWindowy = (posy+blockHeight+20);
				}
				ps = new pinNoSelect(selectWindowx,selectWindowy,aiView);
				aiView.touchRect = this;
				pinNoSelect = true;		
			}else{
				// Any other tap drives the pin, whether inline or from the pin block's setProgInt;
				// a level block's setProgInt is passed through unchanged.
				int setDigitalPinNo;
				if(pinNoRect==null){
					setDigitalPinNo = pinNo;
				}else{
					setDigitalPinNo = pinNoRect.setProgInt;
				}
			    aiView.iarduino.iArduinoCmdSetPinMode(setDigitalPinNo, 1);
			    if(conditionRect == null){
					if(condition==1){aiView.iarduino.iArduinoCmdSetDigital(setDigitalPinNo, 1);}			//HIGHかLOWか判断して送信
					if(condition==-1){aiView.iarduino.iArduinoCmdSetDigital(setDigitalPinNo, 0);}
			    }
			    if(conditionRect!=null){
			    	aiView.iarduino.iArduinoCmdSetDigital(setDigitalPinNo, conditionRect.setProgInt);
			    }
			}
		}
	}
	//ピン番号に触れた時、数字選択ウィンドウ表示(窓自体はpinNoSelect)
	//それ以外に触れた時は、現在の設定で出力を送信

	public void remove(){
		// Empties the slot whose block was grabbed and hands that block to aiView as the drag
		// target.
		if(inRect == pinNoRect){
			aiView.dragRect = pinNoRect; 	
            aiView.dragList.add(aiView.dragRect);
            pinNoRect = null;
		}
		if(inRect == conditionRect){
			aiView.dragRect = conditionRect;
            aiView.dragList.add(aiView.dragRect);
			conditionRect = null;
		}
	}
	//取り出した引数ブロックをドラッグ対象にする処理

	public boolean check(float checkX, float checkY){//物が入るかゾーン
		int checkInt = 0;
		pinNoHighLight = false;
		// Argument blocks (blockType 4) are tested first against the pin zone, then the level
		// zone. An occupied slot forwards the check so drops can nest deeper, and an empty slot
		// adopts the dragged block. Other types try to stack via releaseCheck.
		if(aiView.dragRect.blockType==4){
			if(checkX>=posx-aiView.dragRect.blockWide/2&&checkX<=posx+pinNoRectwidth+30&&checkY>=posy&&checkY<=posy+pinNoRectheight+20){
				if(pinNoRect != null){
					if(pinNoRect.check(checkX, checkY)){
						checkInt = 1;
					}
				}
				if(pinNoRect == null){
					pinNoRect = aiView.dragRect; checkInt = 1; pinNoRect.parentRect = this;
				}
			}else if(checkX>=posx+blockWide-conditionRectWidth-aiView.dragRect.blockWide/2&&checkX<=posx+blockWide
					&&checkY>=posy+blockHeight/2-conditionRectHeight/2-30&&checkY<=posy+blockHeight/2+conditionRectHeight/2){
				if(conditionRect != null){
					if(conditionRect.check(checkX, checkY)){
						checkInt = 1;
					}
				}
				if(conditionRect == null){
					conditionRect = aiView.dragRect; checkInt = 1; conditionRect.parentRect = this;
				}
			}
		}else{
			if(releaseCheck(checkX,checkY)){				//上や下に繋ぐことの出来るブロックの処理
				checkInt = 1;
				insertion(1);
			}
		}		
		// Sizes are recomputed after every check, so a drop immediately widens the block.
		blocksize();
		return checkInt != 0;
	}
	
	/**
	 * Uses the same zones as check but changes no slots, only setting the highlight flags that
	 * draw reads.
	 */
	public boolean dragNumHighLight(float checkX, float checkY){
	    int hit = 0;
	    conditionHighLight = false;
	    pinNoHighLight = false;
		if(aiView.dragRect.blockType==4){
			if(checkX>=posx-aiView.dragRect.blockWide/2&&checkX<=posx+pinNoRectwidth+30&&checkY>=posy&&checkY<=posy+pinNoRectheight+20){
				if(pinNoRect != null){
					if(pinNoRect.dragNumHighLight(checkX, checkY)){
						hit=1;
					}
				}
				if((pinNoRect == null)){hit = 1; pinNoHighLight = true;}
			}else if(checkX>=posx+blockWide-conditionRectWidth-aiView.dragRect.blockWide/2&&checkX<=posx+blockWide
					&&checkY>=posy+blockHeight/2-conditionRectHeight/2-30&&checkY<=posy+blockHeight/2+conditionRectHeight/2){
				if(conditionRect != null){
					if(conditionRect.dragNumHighLight(checkX, checkY)){
						hit = 1;
					}
				}
				if((conditionRect == null)){hit = 1; conditionHighLight = true;}
			}
		}
		return hit == 1;
	}
	//物を入れる場所をハイライトする処理
	
	public void blocksize(){
		// Example: an 80x50 pin block with an empty level slot gives blockWide 80+60+250 = 390 and
		// blockHeight 50+20 = 70.
		if(pinNoRect != null){
			pinNoRectwidth = pinNoRect.blockWide;
			pinNoRectheight = pinNoRect.blockHeight;
			setProgInt = pinNoRect.setProgInt;
		}else{
			pinNoRectwidth = 40;
			pinNoRectheight = 40;
			setProgInt = pinNo;
		}
		if(conditionRect != null){
			conditionRectWidth = conditionRect.blockWide;
			conditionRectHeight = conditionRect.blockHeight;
			conditionDraw = false;
		}else{
			conditionRectWidth = 60;
			conditionRectHeight = 40;
			conditionDraw = true;
		}
		blockWide = pinNoRectwidth + conditionRectWidth + 250;
		if(pinNoRectheight >= conditionRectHeight)blockHeight = pinNoRectheight+20;
		if(pinNoRectheight < conditionRectHeight)blockHeight = conditionRectHeight+20;
	}
	//ブロック全体のサイズ変更を行う
	
	public void draw(Canvas cs){
		super.draw(cs);
		Path draw = new Path();
		// The outline has a 7-deep notch at the top between x+15 and x+27 and a matching tab at
		// the bottom, so stacked blocks interlock.
		draw.moveTo(posx,posy);							//ここから、ブロックのパスを作成
		draw.lineTo(posx+5+5,posy);
		draw.lineTo(posx+5+5+5,posy+7);
		draw.lineTo(posx+5+5+5+12,posy+7);
		draw.lineTo(posx+5+5+5+12+5,posy);
		draw.lineTo(posx+blockWide,posy);
		draw.lineTo(posx+blockWide,posy+blockHeight);
		draw.lineTo(posx+5+5+5+12+5,posy+blockHeight);
		draw.lineTo(posx+5+5+5+12,posy+blockHeight+7);
		draw.lineTo(posx+5+5+5,posy+blockHeight+7);
		draw.lineTo(posx+5+5,posy+blockHeight);
		draw.lineTo(posx,posy+blockHeight);
		draw.lineTo(posx,posy);
		cs.drawPath(draw,aiView.movementPaint);			//movementPaintで上から塗りつぶす
		cs.drawPath(draw, rectRim);						//ここから、アウトラインを書く
		cs.drawPath(draw, highLightRim1);
		
		if(pinNoRect==null){
			Path pinNoOUT = new Path();
			pinNoOUT.moveTo(posx+20, posy+blockHeight/2-20);
			pinNoOUT.lineTo(posx+20+30, posy+blockHeight/2-20);
			pinNoOUT.lineTo(posx+20+30+10, posy+blockHeight/2);
			pinNoOUT.lineTo(posx+20+30,posy+blockHeight/2+20);
			pinNoOUT.lineTo(posx+20,posy+blockHeight/2+20);
			pinNoOUT.lineTo(posx+20-10, posy+blockHeight/2);
			pinNoOUT.close();
			// Highlighting borrows shared aiView paints, so they are restored to white and black
			// afterwards; otherwise other blocks would draw in the wrong colors.
			if(pinNoHighLight){pinRim.setStrokeWidth(3.0f);aiView.white.setColor(0xFF888888);aiView.strPaint.setColor(Color.WHITE);}
			else{pinRim.setStrokeWidth(2.0f);}
			cs.drawPath(pinNoOUT, aiView.white);
			cs.drawPath(pinNoOUT, pinRim);
			aiView.white.setColor(Color.WHITE);
			if(pinNoSelect){cs.drawRect(posx+20,posy+blockHeight/2-15,posx+20+30,posy+blockHeight/2+15,aiView.turnOver);aiView.strPaint.setColor(Color.WHITE);}
			
			// Single-digit numbers are shifted 7 right so they sit near the centre of the slot.
			if (pinNo < 10){cs.drawText(pinNoStr, posx + 27,posy + blockHeight / 2 + 10,aiView.strPaint);}							//ピン番号の表示
			if (pinNo >= 10){cs.drawText(pinNoStr, posx + 20,posy + blockHeight / 2 + 10,aiView.strPaint);}
			aiView.strPaint.setColor(Color.BLACK);
		}
		
		if(pinNoRect != null){						//引数があれば、引数の位置変更、描画
			// Nested blocks are repositioned on every draw, so they follow the block while it is
			// dragged.
			pinNoRect.shift(posx+10,posy+10);
			pinNoRect.draw(cs);
		}
		
		if(conditionDraw){
			Path conditionPath = new Path();
			conditionPath.moveTo(posx+235+pinNoRectwidth,posy+blockHeight/2-20);
			conditionPath.lineTo(posx+235+60+pinNoRectwidth,posy+blockHeight/2-20);
			conditionPath.lineTo(posx+235+60+10+pinNoRectwidth,posy+blockHeight/2);
			conditionPath.lineTo(posx+235+60+pinNoRectwidth,posy+blockHeight/2+20);
			conditionPath.lineTo(posx+235+pinNoRectwidth,posy+blockHeight/2+20);
			conditionPath.lineTo(posx+235-10+pinNoRectwidth,posy+blockHeight/2);
			conditionPath.close();
			if(conditionHighLight){inRectRim.setStrokeWidth(3.0f);aiView.white.setColor(0xFF888888);aiView.strPaint.setColor(Color.WHITE);}
			else{inRectRim.setStrokeWidth(2.0f);}
			cs.drawPath(conditionPath, aiView.white);
			cs.drawPath(conditionPath, inRectRim);
			aiView.white.setColor(Color.WHITE);
		
			if (condition == 1){												//conditionのHIGH、LOW判断
				conditionStr = "HIGH";
				cs.drawText(conditionStr,posx+pinNoRectwidth+235,posy+blockHeight/2+10,aiView.strPaint);
			}
			if (condition == -1){
				conditionStr = "LOW";
				cs.drawText(conditionStr,posx+pinNoRectwidth+235+3,posy+blockHeight/2+10,aiView.strPaint);
			}
			aiView.strPaint.setColor(Color.BLACK);
		}
		if(conditionRect != null){						//引数があれば、引数の位置変更、描画
			// The level block is centred vertically on the block.
			conditionRect.shift(posx+230+pinNoRectwidth,posy+(blockHeight/2)-conditionRect.blockHeight/2);
			conditionRect.draw(cs);
		}
		cs.drawText("番にデジタル出力",posx+pinNoRectwidth+25,posy+blockHeight/2+10,aiView.rectFont);

		// The picker is drawn last so it covers the block.
		if(ps != null)ps.draw(cs);
	}
}
