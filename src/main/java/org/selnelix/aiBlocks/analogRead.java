/*
 * Models a draggable block whose program text is analogRead(n), where n is the selected pin number
 * or the prog text of a blockType 4 block nested in its pin slot. Touches flow through on,
 * moveCheck, check and dragNumHighLight, which share the view's touchRect, dragRect and dragList.
 * A tap on the pin label opens a pinNoSelectAR window, and on() forwards touches to it until the
 * view clears touchRect. check calls blocksize, which resizes this block from the slot and then
 * asks the parent to resize. draw paints the outline, the slot or its label, the live input value
 * from the board's pin table and any open selection window.
 */
package org.selnelix.aiBlocks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class analogRead extends Rect{
	/**
	 * When set, this block replaces pinNoStr in the program text and in the drawing, and its size
	 * sets this block's size.
	 */
	@Element(required=false) private Rect pinNoRect;                      //A0ピンのRect
	private pinNoSelectAR selectWindow;           //A0ピンの選択ウィンドウ
	private boolean pinNoHighLight;               //A0ピンをハイライトするフラグ
	private boolean pinNoSelect;                  //A0ピンの選択状態を判別するフラグ
	private Path path,path2;                      //ブロックの形
	/**
	 * Holds only the decimal digits of pinNo, and is refreshed after each touch forwarded to the
	 * selection window; the "A" is added only when drawing, so prog emits just the number.
	 */
	@Element(required=false) private String  pinNoStr=new String();  //A0-A5を保持する文字型
	private Paint pinRim=new Paint();                     //A0ピンのふち
	String value=new String();                    //入力値
	/**
	 * Serialized slot size; blocksize resets it to 40 when the slot is empty and derives blockWide
	 * and blockHeight from it.
	 */
	@Element private float pinNoRectWidth;
	@Element private float pinNoRectHeight;
	
	
	/**
	 * Leaves the size and pin fields to the XML elements; the view reference and the nested
	 * block's links are attached afterwards by Load.
	 */
	public analogRead(){
		set();
		programArea=1;
		pinRim.setStrokeWidth(2);
		pinRim.setStyle(Paint.Style.STROKE);
		block=16;
		blockType=4;
	}
	
	/**
	 * Starts on pin 0 with an empty 40x40 slot, giving 280 by 50, the same as blocksize's 240+40
	 * by 10+40.
	 */
	public analogRead(float x,float y,aiBlocksView aiBlocksView){
		super(x,y,aiBlocksView);
		set();
		blockHeight=50;                               //ブロックの高さ
	    blockWide=280;                                //ブロックの横幅
	    pinNo=0;                                      //デフォルトピンA0とする
	    pinNoStr=String.valueOf(pinNo);
	    pinNoRectWidth=40;                            //ピンのRectの横幅
	    pinNoRectHeight=40;                           //ピンのRectの高さ
	}
	
	//初期化
	public void Load(aiBlocksView aiBlocksView){
		this.aiView=aiBlocksView;
		if(pinNoRect!=null){
			pinNoRect.Load(aiBlocksView);
			pinNoRect.parentRect=this;
			aiView.scrollList.add(pinNoRect);
		}
	}
	
	/**
	 * Setup shared by both constructors: fixes the block kind, the slot rim style and the pin
	 * range 0..5 in min and max, and starts with no selection window.
	 */
	private void set(){
		block=16;
		blockType=4;
		pinRim.setStrokeWidth(2);
		pinRim.setStyle(Paint.Style.STROKE);
		selectWindow=null;
		min=0;
		max=5;
	}
	
	//プログラム文字列を返す 引数なし
	 public String prog(){
	        new String();
	        String progPinNo;                //ピンのRectのプログラム文字列を格納するStr
	        if(pinNoRect!=null){             //ピンのRectがnullでない時
	        	progPinNo = pinNoRect.prog();//ピンのRectのプログラムを取得
	        }else{                           //null時
	        	progPinNo=pinNoStr;          //選択中のピン番号とする
	        }
	        
	        programStr="analogRead("+progPinNo+")";
	        progL=programStr.length();
			return programStr;
			
	 }
	 
	//タッチ時に指定された座標がこの他Rectでの処理が必要か返す 引数 タッチx,タッチy
     public boolean on(float x,float y){
	        onInt=0;
	        touchX=x;
	        touchY=y;
	        if(selectWindow!=null){
	        	selectWindow.noCheck(x,y);
	        	pinNoStr=String.valueOf(pinNo);
	        	if(aiView.touchRect==null){
	        		selectWindow=null;
	        		pinNoSelect=false;
	        	}
	        }
	        
	        else if(x>=posx && x<=posx+blockWide
	        && y>=posy && y<=posy+blockHeight){
	        	onInt=1;
	        	// In the program area a touch on the nested block pulls it out unless a drag is
	        	// already running; otherwise a top-level block starts dragging itself.
	        	if(programArea==1){
	        		if(pinNoRect!=null && pinNoRect.on(x,y)){
	        			if(aiView.dragRect==null)pinNoRect.take();
	        		}else if(parentRect==null)addDragList(x,y);
	        	}
	        }
	        return (onInt==1)? true:false;
	 
	 }
     
      //親からRectを取り出す時 引数 無し
        public void take(){
        	parentRect.remove();
        	parentRect=null;
        	position(touchX-posx,touchY-posy);
        }
       
        //親のRectから除くか消す時 引数 無し
        public void remove(){
        	aiView.dragRect=pinNoRect;
	        aiView.dragList.add(aiView.dragRect);
	        pinNoRect=null;
        }
        
        //離した時にピンの選択メニューを選択できるように準備するか
        public void moveCheck(float x,float y){
			if(aiView.dragFlag==false 
			&& x>=posx+10 && x<=posx+55 && y>=posy+8 && y<=posy+42){
				float selectWindowx = posx-50;
				if((posx-60)<200)selectWindowx=210;
				if((posx+330)>aiView.dispwidth)selectWindowx=aiView.dispwidth-390;
				float selectWindowy;
				if(posy+90>=aiView.dispheight)selectWindowy=posy-80;
				else selectWindowy=posy+blockHeight+20;
				selectWindow=new pinNoSelectAR(selectWindowx,selectWindowy,aiView);
				// Claiming touchRect routes later touches to this block; on() closes the window
				// once the view sets touchRect back to null.
				aiView.touchRect=this;
				pinNoSelect=true;
			}
		}
        
        //離したピンのRectの位置に図形があるかチェックする
		public boolean check(float x,float y){
	        checkInt=0;
	        if(aiView.dragRect.blockType==4 && x>=(posx-aiView.dragRect.blockWide/2)+10
	        && x<=posx+(pinNoRectWidth*1)+30 && y>=posy
	        && y<=posy+pinNoRectHeight){
	        	if(pinNoRect!=null && pinNoRect.check(x,y)){
	        		checkInt=1;
	        	}
	        	
	            if(pinNoRect==null){
	            	pinNoRect=aiView.dragRect;
	            	pinNoRect.parentRect=this;
	            	checkInt=1;
	            }  	
	        }
	        // Runs after every drop test, hit or miss, so the size always follows the slot.
	        blocksize();
	        return(checkInt==1)? true:false;
		}
	
		//ピンのRectを挟んでいるときのハイライト
		public boolean dragNumHighLight(float x,float y){
			boolean highlighted=false;
			pinNoHighLight=false;
			if(pinNoRect!=null && pinNoRect.dragNumHighLight(x, y)){
				highlighted=true;
			}
			if(aiView.dragRect.blockType==4 && x>=(posx-aiView.dragRect.blockWide/2)+10   
	        && x<=posx+(pinNoRectWidth*1)+30 && y>=posy
	        && y<=posy+pinNoRectHeight && pinNoRect==null){
				pinNoHighLight=true;
				highlighted=true;
			}
			return highlighted;
		}
		
		
		//アナログ入力の大きさを変更
		public void blocksize(){
	    	if(pinNoRect!=null){
	    		pinNoRectWidth=pinNoRect.blockWide;
	    		pinNoRectHeight=pinNoRect.blockHeight;
	    	}else{
	    		pinNoRectWidth=40;
	    		pinNoRectHeight=40;
	    	}
	    	blockWide=240+pinNoRectWidth;
	        blockHeight=10+pinNoRectHeight;
	    	if(parentRect!=null)parentRect.blocksize();
	    }
	    
	    //描写する 引数 canvas
	    public void draw(Canvas cs){
	        super.draw(cs);
	        path=new Path();    //パスの生成
	        // The outline is a hexagon pointed at mid-height, starting 12 in from the left point
	        // and reaching 10 past blockWide on the right.
	        path.moveTo(posx+12,posy);
	        path.lineTo(posx+blockWide-2,posy);
	        path.lineTo(posx+blockWide+10,posy+blockHeight/2);
	        path.lineTo(posx+blockWide-2,posy+blockHeight);
	        path.lineTo(posx+12,posy+blockHeight);
	        path.lineTo(posx,posy+blockHeight/2);
	        path.close();
	        cs.drawPath(path,aiView.inputPaint);
	        cs.drawPath(path,rectRim);
	        
	        if(pinNoRect!=null){             //ピンのRectを表示
	            pinNoRect.shift(posx+5,posy+5);
	            pinNoRect.draw(cs);
	        }else{                           //ない時ブロックA0を表示        
	            path2=new Path();
	            path2.moveTo(posx+15,posy+5);
	            path2.lineTo(posx+pinNoRectWidth+5,posy+5);
	            path2.lineTo(posx+pinNoRectWidth+15,posy+blockHeight/2);
	            path2.lineTo(posx+pinNoRectWidth+5,posy+45);
	            path2.lineTo(posx+15,posy+45);
	            path2.lineTo(posx+5,posy+blockHeight/2);
	            path2.close();
	            // Highlighting repaints the view's shared white and text paints, so white is set
	            // back right after filling and strPaint is set back to black after the label.
	            if(pinNoHighLight==true){
	            	pinRim.setStrokeWidth(3);
	            	aiView.white.setColor(Color.GRAY);
	            	aiView.strPaint.setColor(Color.WHITE);
	            }else{
	            	pinRim.setStrokeWidth(2);
	            }
	            
	            cs.drawPath(path2,aiView.white);
	            cs.drawPath(path2,pinRim);
	            aiView.white.setColor(Color.WHITE);
	            if(pinNoSelect==true){
	            	// While the menu is open, a 30x30 turnOver square marks the label.
	            	cs.drawRect(posx+15,posy+ 10,posx+ 45, posy+ 40,aiView.turnOver);
	            	aiView.strPaint.setColor(Color.WHITE);
	            }
	            cs.drawText("A"+pinNoStr,posx+15,posy+33,aiView.strPaint);
	            aiView.strPaint.setColor(Color.BLACK);
	        }
	        
	      //値の表示
	        if(pinNoRect==null){
	        	// Pins are read at index pin+14, so pins 0..5 map to entries 14..19. A nested
	        	// block is read only in variableMode 1 with setProgInt at most 5; otherwise no
	        	// value is shown.
	        	value=String.valueOf(aiView.iarduino.Pins[pinNo+14].Input);
	        }else if(pinNoRect!=null&& pinNoRect.variableMode==1 
	        		&&pinNoRect.setProgInt<=5){
	        	value=String.valueOf(aiView.iarduino.Pins[pinNoRect.setProgInt+14].Input);
	        }else{
	        	value="";
	        }
	        aiView.rectFont.setTextSize(20);
	        // The x offset grows with the value's length (33, 40, 45, 50 back from the right edge)
	        // so up to four characters fit in the bracket; longer text is not drawn.
	        if(value.length()<=1)cs.drawText(
	        		value,posx+blockWide-33,posy+pinNoRectHeight/2+13,aiView.rectFont);
	        if(value.length()==2)cs.drawText(
	        		value,posx+blockWide-40,posy+pinNoRectHeight/2+13,aiView.rectFont);
	        if(value.length()==3)cs.drawText(
	        		value,posx+blockWide-45,posy+pinNoRectHeight/2+13,aiView.rectFont);
	        if(value.length()==4)cs.drawText(
	        		value,posx+blockWide-50,posy+pinNoRectHeight/2+13,aiView.rectFont);	
	        
	        cs.drawText("番のアナログ入力 [          ]",
	        		posx+pinNoRectWidth+17,posy+pinNoRectHeight/2+13,aiView.rectFont);
	        // rectFont is shared, so its size goes back to 25 after the 20-point text.
	        aiView.rectFont.setTextSize(25);
	        if(selectWindow!=null){
	        	selectWindow.draw(cs);
	        }
	        
	    }
}
