/*
 * Models one programming block that emits an Arduino analogWrite call. It has a pin slot and a PWM
 * value slot, and each slot holds either a typed literal or a nested block of blockType 4.
 * moveCheck opens a pin picker or a value regulator and sets aiView.touchRect. on() then forwards
 * each later touch to the open window until touchRect becomes null again. check and
 * dragNumHighLight test a dragged block against the two slot zones, and blocksize recomputes the
 * slot and block sizes that draw and the hit tests read. prog builds the source text from the
 * literals or from the nested blocks.
 */
package org.selnelix.aiBlocks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class analogWrite extends Rect{
	/**
	 * required=false lets a document without these values still load, while the four float slot
	 * sizes must be present.
	 */
	@Element(required=false)
	private String pinNoStr = new String();//スライドバーとボックスに表示するピン番号
	@Element
	private float pinNoRectwidth;//realwide
	@Element
	private float pinNoRectheight;//realheight
	@Element(required=false)
	private int pwm;//PWMを指示するためのint
	@Element(required=false)
	private String pwmStr = new String();//スライドバーとボックスに表示するPWM生成値
	@Element(required=false)
	private Rect pinNoRect;//ピン番号を入れるReg
	@Element(required=false)
	private Rect conditionRect;//演算式を入れるReg
	@Element
	private float conditionRectwidth;//realwide
	@Element
	private float conditionRectheight;//realheight
	
	/**
	 * Outline paints for the two slots; draw thickens them from 2 to 3 while that slot is
	 * highlighted.
	 */
	private Paint pinRim = new Paint();//ピン番号部分のふち
	private Paint conditionRim = new Paint();//PWM値部分のふち
	
	/**
	 * True while the pin window is open; draw then fills the pin slot with aiView.turnOver and
	 * writes the number in white.
	 */
	private boolean pinNoSelect;//ピン指定画面の選択
	private boolean conditionSelect;//PWM指定画面の選択
	
	private pinNoSelectAW psa;//ピン選択画面
	private analogRegulator ar;//PWM指定画面
	
	private boolean pinNoHighLight,conditionHighLight;
				
	/**
	 * When true, draw paints the literal value hexagon; it is false while conditionRect holds a
	 * block.
	 */
	private boolean conditionDraw;
	
	/**
	 * Child grabbed by the last touch; remove compares it by identity with each slot to decide
	 * which one to empty.
	 */
	private Rect inRect;//取り出し対象のReg
	private String progpinNo = new String();//プログラム用ピン番号文字列
	private String progPWM = new String();//プログラム用PWM値文字列
	private int progpinMode;//プログラム用ピン番号
		
	/**
	 * No-argument constructor for deserialization; the sizes come from the XML, so only set() runs
	 * here.
	 */
	public analogWrite(){
		set();
		conditionDraw = true;
	}
	
	/**
	 * The defaults give a 335 by 60 block at pin 3, the same size blocksize computes: 255 + 40 +
	 * 40 wide and 40 + 20 high.
	 */
	public analogWrite(float initX, float initY,aiBlocksView aiView){
		super(initX,initY,aiView);

		set();

		pinNoRectwidth = 40;
		pinNoRectheight = 40;
		
		blockWide = 335;
		conditionRectwidth = 40;
		conditionRectheight = 40;
		blockHeight = 60;
		pinNo=3;
		pinNoStr = String.valueOf(pinNo);
		// pwm starts from the inherited integer, the same field that on() and blocksize read back
		// while the regulator is open.
		pwm = integer;
		pwmStr = String.valueOf(pwm);
		progpinMode=3;
		conditionDraw = true;
	}
	
	/**
	 * Runs after deserialization. Each nested slot gets the view, its parent link and a place in
	 * aiView.scrollList, and a filled value slot hides the literal hexagon.
	 */
	public void Load(aiBlocksView aiView){
		this.aiView = aiView;
		
		if(pinNoRect != null){
			pinNoRect.Load(aiView);
			pinNoRect.parentRect = this;

			aiView.scrollList.add(pinNoRect);
		}
		if(conditionRect != null){
			conditionRect.Load(aiView);
			conditionRect.parentRect = this;

			aiView.scrollList.add(conditionRect);
			conditionDraw=false;
		}
	}
	/**
	 * Setup shared by both constructors: block code 2, blockType 1, stroke paints, both windows
	 * closed, and the range 0..255 in the inherited min and max.
	 */
	public void set(){
		block = 2;//アナログ出力命令の値は２
		blockType = 1;
		
		conditionRim.setStrokeWidth(2);
		conditionRim.setStyle(Paint.Style.STROKE);
		
		pinNoHighLight = false; 
		conditionHighLight = false; 
					
		psa = null;//初期化
		ar = null;//初期化
			
		pinRim.setStrokeWidth(2);
		pinRim.setStyle(Paint.Style.STROKE);
		
		min=0;
		max=255;
	}
	/**
	 * Pin and value text come from the literal strings or from the nested block's prog(). With pin
	 * 5, value 128 and no nested blocks, it returns analogWrite(5,128); and sets aiView.basic.d5
	 * to 1.
	 */
	public String prog(){
		//まずピン番号のプログラム文字列を取得、ReferenceBoxならばprogramArea内をすべて参照
		if(pinNoRect == null){
			progpinMode = pinNo;
			progpinNo = pinNoStr;
		}
		if(pinNoRect != null){
			progpinMode = pinNoRect.integer; 
			progpinNo = pinNoRect.prog();
		}
		//PWM値のプログラム文字列を取得、ReferenceBoxならばprogramArea内をすべて参照
		if(conditionRect == null){
			progPWM = pwmStr;
		}
		if(conditionRect != null){
			progPWM = conditionRect.prog();
		}
		
		//ピン番号がReference Boxの場合はpinModeを出力、それ以外は使用ピンを登録
		programStr = "";
		// A nested pin block emits its own pinMode line unless it is block 17 with variableMode 1.
		// Otherwise the pin number sets one flag in aiView.basic, and numbers outside 2..13 set
		// none.
		if(pinNoRect != null && (pinNoRect.block != 17 || pinNoRect.variableMode != 1)){
			programStr += "pinMode("+pinNoRect.prog()+",OUTPUT);"+"\n";
		}
		else {
		if(progpinMode == 2){aiView.basic.d2 = 1;}
		if(progpinMode == 3){aiView.basic.d3 = 1;}
		if(progpinMode == 4){aiView.basic.d4 = 1;}
		if(progpinMode == 5){aiView.basic.d5 = 1;}
		if(progpinMode == 6){aiView.basic.d6 = 1;}
		if(progpinMode == 7){aiView.basic.d7 = 1;}
		if(progpinMode == 8){aiView.basic.d8 = 1;}
		if(progpinMode == 9){aiView.basic.d9 = 1;}
		if(progpinMode == 10){aiView.basic.d10 = 1;}
		if(progpinMode == 11){aiView.basic.d11 = 1;}
		if(progpinMode == 12){aiView.basic.d12 = 1;}
		if(progpinMode == 13){aiView.basic.d13 = 1;}
		}
		//ソースの組み立て
		programStr += "analogWrite"+"("+progpinNo+","+progPWM+");"+"\n";
		
		
		// progL records the length of the text just built.
		progL = programStr.length();
		return programStr;
	}
	
	/**
	 * Returns true only when the touch lands inside the block. While a window is open, every touch
	 * goes to that window and the result is false.
	 */
	public boolean on(float touchx, float touchy){
		boolean colisionDetected = false;
		onInt = 0;
		touchX = touchx;
		touchY = touchy;

		if(aiView.touchRect != null){
			//ピン指定の操作
			if(psa != null){
				psa.noCheck(touchx, touchy);
				pinNoStr = String.valueOf(pinNo);
				// The picker path waits for aiView.touchRect to become null. Only then is the
				// window dropped and the pin sent, together with the current value, through
				// iArduinoCmdSetPwm.
				if(aiView.touchRect == null){
					psa = null;
					pinNoSelect = false;

					//当該ピンのモード設定処理
					int pin = 0,progpwm = 0;
					if(pinNoRect == null){pin = pinNo;}
					if(pinNoRect != null){pin = pinNoRect.setProgInt;}
					if(conditionRect == null){progpwm = pwm;}
					if(conditionRect != null){progpwm = conditionRect.setProgInt;}
					aiView.iarduino.iArduinoCmdSetPwm(pin, progpwm);
				}
				blocksize();
			}
			//PWM指定の操作
			if(ar != null){
				ar.onRegurate(touchx, touchy);
				// pwm and its text are refreshed from the inherited integer on each forwarded
				// touch.
				pwm = integer;
				pwmStr = String.valueOf(pwm);

				if(aiView.touchRect == null){
					ar = null;
					conditionSelect = false;
				}
				blocksize();
			}
		}
		else if(touchx >= posx && touchx <= posx + blockWide && touchy >= posy && touchy <= posy + blockHeight){
			onInt = 1;
			// Nested slots can be grabbed only when programArea is 1. A hit on a filled slot lifts
			// that child with take() unless a drag is already running, and any other hit adds the
			// whole block to the drag list.
			if(programArea == 1){
				if(pinNoRect != null && pinNoRect.on(touchx,touchy)){
					if(aiView.dragRect == null){
						inRect = pinNoRect;
						pinNoRect.take();
					}
				}
				else if(conditionRect != null && conditionRect.on(touchx,touchy)){
					if(aiView.dragRect == null){
						inRect = conditionRect;
						conditionRect.take();
					}
				}
				else addDragList(touchx,touchy);
			}
		}
		if(onInt != 0) colisionDetected = true;
		return colisionDetected;
	}
	
	/**
	 * Acts only when no drag is running. The pin window opens at posx - 50, moves to dispwidth -
	 * 390 near the right edge or to 210 when posx - 60 < 200, and sits below the block unless the
	 * block is within 160 + blockHeight of the bottom.
	 */
	public void moveCheck(float touchx, float touchy){
		if(aiView.dragFlag == false){
			if(pinNoRect == null &&
					touchx >= posx + 20 && touchx <= posx + 20 + pinNoRectwidth && touchy >= posy + 15 && touchy <= posy + 55){//ピン指定画面
				float selectWindowx = posx - 50;
				if(posx + 220 > aiView.dispwidth ){selectWindowx = aiView.dispwidth - 390;}//Left buttom
				if(posx - 60 < 200){selectWindowx = 210;}//Right buttom
				
				float selectWindowy;
				if(posy  >= aiView.dispheight - 160 - blockHeight){selectWindowy = posy - 70;}//Up 
				else selectWindowy = posy + blockHeight + 20;//Buttom
				
				psa = new pinNoSelectAW(selectWindowx, selectWindowy,aiView);
				aiView.touchRect = this;
				pinNoSelect = true;
			}
			// The value slot spans its current width from posx + 245 + pinNoRectwidth, and opening
			// the regulator also sends pin mode 1. The else below pairs only with this test, so
			// any other tap, including one that opened the pin window, runs PinCmd.
			if(conditionRect == null && 
					touchx >= posx + 245 + pinNoRectwidth && touchx <= posx + 245 + pinNoRectwidth + conditionRectwidth && touchy >= posy + blockHeight/2 - conditionRectheight/2 && touchy <= posy + blockHeight/2 + conditionRectheight/2){//演算指定画面
				aiView.touchRect = this;
				float arWindowx = posx - 170 + blockWide; float arWindowy = posy  + blockHeight + 20;//右下配置
				if(posx + blockWide + 80 >= aiView.dispwidth){
					arWindowx = aiView.dispwidth - 270;//右下
				}
				if(posy + blockHeight + 110 >= aiView.dispheight){
					arWindowy = posy - 110;//上に配置
				}
				ar = new analogRegulator(arWindowx, arWindowy,pwm,aiView,255);
 
				if(pinNoRect == null){
					aiView.iarduino.iArduinoCmdSetPinMode(pinNo, 1);
				}			
				if(pinNoRect != null){
					aiView.iarduino.iArduinoCmdSetPinMode(pinNoRect.setProgInt, 1);
				}
				conditionSelect = true;
			}
			
			else PinCmd();
		}
	}
	
	/**
	 * Takes setProgInt from a nested block in place of each literal, then sends pin mode 1
	 * followed by the PWM value.
	 */
	public void PinCmd(){
		//ピン指定
		int pin = 0,progpwm = 0;
		if(pinNoRect == null){pin = pinNo;}
		if(pinNoRect != null){pin = pinNoRect.setProgInt;}
		if(conditionRect == null){progpwm = pwm;}
		if(conditionRect != null){progpwm = conditionRect.setProgInt;}
		
		aiView.iarduino.iArduinoCmdSetPinMode(pin, 1);
		aiView.iarduino.iArduinoCmdSetPwm(pin, progpwm);
	}
	/**
	 * Hands the child selected by inRect to aiView.dragRect and dragList and empties its slot, so
	 * the next blocksize falls back to the literal slot size.
	 */
	public void remove(){
		if(inRect == pinNoRect){
			aiView.dragRect = pinNoRect;//dragRectでpinNoRectをdragRectListsに入れる処理に使おう
			aiView.dragList.add(aiView.dragRect);
			pinNoRect = null;
		}
		if(inRect == conditionRect){
			aiView.dragRect = conditionRect;//dragRectでconditionRectをdragRectListsに入れる処理に使おう
			aiView.dragList.add(aiView.dragRect);
			conditionRect = null;
		}
	}
	//↓ここでaiView.dragRect.parentRect = thisになる
	public boolean check(float checkX, float checkY){
		boolean success = false;
		int checkInt=0;
		if(aiView.dragRect.blockType == 4){
			if(checkX >= posx - aiView.dragRect.blockWide/2 && checkX <= posx + pinNoRectwidth +30 && checkY >= posy  && checkY <=  posy + pinNoRectheight + 20){
				if(pinNoRect != null && pinNoRect.check(checkX, checkY)) {
					checkInt = 1;
				}
				if(pinNoRect == null) {
					pinNoRect = aiView.dragRect;
					pinNoRect.parentRect = this;
					checkInt = 1;
				}
			} 
			else if(checkX >= posx + 230 + pinNoRectwidth - aiView.dragRect.blockWide/2 && checkX <= posx + 200 + pinNoRectwidth + conditionRectwidth && checkY >= posy + blockHeight/2 - conditionRectheight/2 -20 && checkY <= posy + blockHeight/2 + conditionRectheight/2 +20){
				if(conditionRect != null && conditionRect.check(checkX, checkY)) {
					checkInt = 1;
				}
				if(conditionRect == null) {
					conditionRect = aiView.dragRect;
					conditionRect.parentRect = this;
					checkInt = 1;
				}
			}
		}
		// A release that releaseCheck accepts also counts as success, and insertion(1) is called
		// for it.
		if(releaseCheck(checkX, checkY)){
			checkInt = 1;
			insertion(1);//insertCheckType = 1　表示されているブロックのX,Y値をとる
		}
		blocksize();
		if(checkInt != 0) success = true;
		return success;
	}
	/**
	 * Uses the same zones as check but only flags an empty slot for highlighting. Both flags are
	 * reset first, so a slot stops glowing once the drag leaves it.
	 */
	public boolean dragNumHighLight(float checkX, float checkY){
		int highLightInt = 0;
		
		conditionHighLight = false; pinNoHighLight = false;
		if(aiView.dragRect.blockType == 4){
			if(checkX >= posx - aiView.dragRect.blockWide/2 && checkX <= posx + pinNoRectwidth + 30 && checkY >= posy  && checkY <=  posy + pinNoRectheight + 20){
				if(pinNoRect != null && pinNoRect.dragNumHighLight(checkX, checkY)) {
					highLightInt = 1;
				}
				if(pinNoRect == null) {
					pinNoHighLight = true;
					highLightInt = 1;
				}
			} 
			else if(checkX >= posx + 230 + pinNoRectwidth - aiView.dragRect.blockWide/2 && checkX <= posx + 200 + pinNoRectwidth + conditionRectwidth && checkY >= posy + blockHeight/2 - conditionRectheight/2 -20 && checkY <= posy + blockHeight/2 + conditionRectheight/2 +20){
				if(conditionRect != null && conditionRect.dragNumHighLight(checkX, checkY)) {
					highLightInt = 1;
				}
				if(conditionRect == null) {
					highLightInt = 1;
					conditionHighLight = true;
				}
			}
		}
		return highLightInt == 1;
	}
	/**
	 * A three-digit value widens the literal slot from 40 to 54, so value 200 gives blockWide 255
	 * + 40 + 54 = 349. The height is the taller slot plus 20.
	 */
	public void blocksize(){
		// While the regulator is open, the value is taken from the inherited integer.
		if(ar != null) {pwmStr = String.valueOf(integer); pwm = integer;}
		if(pinNoRect != null){
			pinNoRectwidth = pinNoRect.blockWide;
			pinNoRectheight = pinNoRect.blockHeight;
			// setProgInt follows the pin: the nested block's own setProgInt, or the literal pinNo
			// when the slot is empty.
			setProgInt = pinNoRect.setProgInt;
		}
		else {
			pinNoRectwidth = 40;//realWide
			pinNoRectheight = 40;//realHeight
			setProgInt = pinNo;
		}
		
		if(conditionRect != null){
			conditionRectwidth = conditionRect.blockWide;
			conditionRectheight = conditionRect.blockHeight;
			conditionDraw=false;//正方形の表示を消す 
		}
		else {
			if(pwmStr.length() == 1 || pwmStr.length() == 2)conditionRectwidth = 40;
			if(pwmStr.length() == 3)conditionRectwidth = 54;
			conditionRectheight = 40;
			conditionDraw=true;
		}

		//全体ReferenceBoxの大きさ
		blockWide = 255+pinNoRectwidth+conditionRectwidth;
		if(pinNoRectheight >= conditionRectheight) blockHeight = pinNoRectheight+20;
		else blockHeight = conditionRectheight+20;
	}
	
	/**
	 * The outline has a notch 7 deep on top and a matching tab 7 deep below, both spanning posx +
	 * 10 to posx + 32.
	 */
	public void draw(Canvas cs){
		super.draw(cs);
		
		Path p = new Path();
		p.moveTo(posx, posy);
		p.lineTo(posx + 10, posy);
		p.lineTo(posx + 10 + 5, posy + 7);
		p.lineTo(posx + 10 + 5 + 12, posy + 7);
		p.lineTo(posx + 10 + 5 + 12 + 5,posy);
		p.lineTo(posx + blockWide, posy);
		p.lineTo(posx + blockWide, posy + blockHeight);
		p.lineTo(posx + 10 + 5 + 12 + 5,posy + blockHeight);
		p.lineTo(posx + 10 + 5 + 12, posy + blockHeight + 7);
		p.lineTo(posx + 10 + 5, posy + blockHeight + 7);
		p.lineTo(posx + 10, posy + blockHeight);
		p.lineTo(posx, posy + blockHeight);
		p.lineTo(posx, posy);
		cs.drawPath(p, aiView.movementPaint);
		cs.drawPath(p, rectRim);
		cs.drawPath(p, highLightRim1);
		
		//ピン指定
		//↓pinNoRectを描画しない場合いのピン番号描画
		if(pinNoRect == null){
			Path leftRegF = new Path();
			leftRegF.moveTo(posx+20, posy + blockHeight/2 -20);
			leftRegF.lineTo(posx+50, posy + blockHeight/2 -20);
			leftRegF.lineTo(posx+60, posy + blockHeight/2);
			leftRegF.lineTo(posx+50, posy + blockHeight/2 + 20);
			leftRegF.lineTo(posx+20, posy + blockHeight/2 + 20);
			leftRegF.lineTo(posx+10, posy + blockHeight/2);
			leftRegF.close();
			
			// aiView.white and aiView.strPaint are shared, so each colour change made for
			// highlight or selection is undone right after use.
			if(pinNoHighLight) {
				pinRim.setStrokeWidth(3);
				aiView.strPaint.setColor(Color.WHITE); aiView.white.setColor(Color.GRAY);
			}
			else pinRim.setStrokeWidth(2);
			cs.drawPath(leftRegF,aiView.white);
			cs.drawPath(leftRegF,pinRim);
			aiView.white.setColor(Color.WHITE);
			
			if(pinNoSelect){
				aiView.strPaint.setColor(Color.WHITE);
				cs.drawRect(posx+20,posy + blockHeight/2-15,posx+50,posy + blockHeight/2+15,aiView.turnOver);
			}
			// The text starts at x + 27 for one digit and at x + 20 for two, to stay centred in
			// the hexagon.
			if(pinNo<10)cs.drawText(pinNoStr, posx+27, posy + blockHeight/2 +10, aiView.strPaint);
			if(pinNo>=10)cs.drawText(pinNoStr, posx+20, posy + blockHeight/2 +10, aiView.strPaint);
			aiView.strPaint.setColor(Color.BLACK);
		}
		
		if(pinNoRect != null){
			// Nested blocks are repositioned on every draw, so they follow this block when it
			// moves or resizes.
			pinNoRect.shift(posx + 10,posy + blockHeight/2 - pinNoRectheight/2);
			pinNoRect.draw(cs);
		}
		
		//PWM値選択
		if(conditionDraw){
			Path rightRegF = new Path();//ReferenceRegisterForm
			rightRegF.moveTo(posx+ 245 + pinNoRectwidth , posy + blockHeight/2 -20);
			rightRegF.lineTo(posx+ 235 + pinNoRectwidth + conditionRectwidth, posy + blockHeight/2 -20);
			rightRegF.lineTo(posx+ 245 + pinNoRectwidth + conditionRectwidth, posy + blockHeight/2);
			rightRegF.lineTo(posx+ 235 + pinNoRectwidth + conditionRectwidth, posy + blockHeight/2 + 20);
			rightRegF.lineTo(posx+ 245 + pinNoRectwidth, posy + blockHeight/2 + 20);
			rightRegF.lineTo(posx+ 235 + pinNoRectwidth, posy + blockHeight/2);
			rightRegF.close();
		
			if(conditionHighLight) {
				conditionRim.setStrokeWidth(3);
				aiView.white.setColor(Color.GRAY); aiView.strPaint.setColor(Color.WHITE);
			}
			else conditionRim.setStrokeWidth(2);
			cs.drawPath(rightRegF,aiView.white);
			cs.drawPath(rightRegF,conditionRim);
			aiView.white.setColor(Color.WHITE);

			if(conditionSelect){
				float left =posx+ 245 + pinNoRectwidth,top = posy + blockHeight/2 -15,right = posx+ 235 + pinNoRectwidth + conditionRectwidth,bottom = posy + blockHeight/2 +15;
				cs.drawRect(left,top,right,bottom,aiView.turnOver);
				aiView.strPaint.setColor(Color.WHITE);
			}
			// Three start offsets keep one-, two- and three-digit values roughly centred in the
			// slot.
			if(pwm<10)cs.drawText(pwmStr, posx+ 253 + pinNoRectwidth, posy + blockHeight/2 +10, aiView.strPaint);
			if(pwm>=10&&pwm<100)cs.drawText(pwmStr, posx+ 247 + pinNoRectwidth, posy + blockHeight/2 +10, aiView.strPaint);
			if(pwm>=100)cs.drawText(pwmStr, posx+ 245 + pinNoRectwidth, posy + blockHeight/2 +10, aiView.strPaint);
			aiView.strPaint.setColor(Color.BLACK);
		} 
		if(conditionRect != null ){
			conditionRect.shift(posx + 235 + pinNoRectwidth,posy + blockHeight/2 - conditionRectheight/2);
			conditionRect.draw(cs);
		}
	
		//固定文字
		cs.drawText("番にアナログ出力", posx + 25 + pinNoRectwidth, posy + blockHeight/2 +10, aiView.rectFont);
		//2つのSelectWindow
		if(psa != null) psa.draw(cs);
		// The value window, like the pin window drawn just before it, is drawn last so it appears
		// over the block.
		if(ar != null) ar.draw(cs);
	}
}
