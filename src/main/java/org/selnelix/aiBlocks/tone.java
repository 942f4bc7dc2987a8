/*
 * A program block that turns a pin number, a note and a duration into three generated lines:
 * tone(pin,freq); delay(time); noTone(pin);. The note and duration slots each show an inline value
 * or hold a nested block of blockType 4. That nested block's own prog() text replaces the inline
 * value. A tap on a slot or on the pin square opens a picker (toneSelect, tab or pinNoSelect), and
 * on() then sends every touch to that picker until aiView.touchRect is cleared. blocksize()
 * derives freqWidth, timeWidth, blockWide and blockHeight, and draw(), moveCheck(), check() and
 * dragNumHighLight() all place things from those values, so it must run after any slot content
 * changes.
 */
package org.selnelix.aiBlocks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class tone extends org.selnelix.aiBlocks.Rect {
	/**
	 * The note label shown in the inline note slot; its character count picks freqWidth in
	 * blocksize().
	 */
	@Element(required=false)
	private String frequency=new String();
	/**
	 * The duration text written straight into delay() when timeRect is null; on() fills it with
	 * the digits of integer or with a variable name.
	 */
	@Element(required=false)
	private String timer=new String();
	private Paint timePaint=new Paint();
	private Paint oct=new Paint();
	private Paint freq=new Paint();

	@Element(required=false)
	protected float freqWidth;
	@Element(required=false)
	protected float freqHeight;
	@Element(required=false)
	protected float timeWidth;
	@Element(required=false)
	protected float timeHeight;
	/**
	 * The nested block in the note slot; null means the inline tone value is used for code and
	 * drawing.
	 */
	@Element(required=false)
	private Rect freqRect;
	@Element(required=false)
	private Rect timeRect;

	private Rect inRect;//tone内に他の四角があるかどうかを入れる(削除処理でNullの処理を避けるために用意)

	private boolean freqHighLight;
	private boolean timeHighLight;

	private boolean freqDraw;// 隙間表示用
	private boolean timeDraw;

	/**
	 * True for notes 8, 9, 10, 16 and 17, which reuse the labels of lower notes and are marked by
	 * a line drawn over the label.
	 */
	@Element(required=false)
	private boolean octave;
	@Element(required=false)
	private int tone;//音の種類保持変数

	/**
	 * Open pickers; on() checks them in the order ts, t, ps, and only one is handled per touch.
	 */
	private toneSelect ts;
	private boolean toneSelect;
	private Paint pinNoRim=new Paint();
	private float pinNoSize=38.0f;
	private pinNoSelect ps;
	private tab t;
	/**
	 * Builds the block without a position or view; stored sizes and strings come from the XML
	 * elements, and Load() later attaches the view and the nested blocks.
	 */
	public tone(){
		super();
		set();
		freqDraw=true;
		timeDraw=true;
	}
	/**
	 * The defaults give an inline note of 523 Hz, a duration of 100 and pin 2. blockWide 440
	 * equals 40 + 40 + 360, the blocksize() formula with both slots at their 40 minimum width.
	 */
	public tone(float x, float y, aiBlocksView av) {
		super(x, y, av);
		set();
		blockWide=440.0f;//サイズ初期化
		freqWidth=40.0f;
		freqHeight=40.0f;
		timeWidth=40.0f;
		timeHeight=40.0f;

		frequency="ド";
		timer="100";
		tone=523;
		octave=false;
		// Mode 1 makes on() copy the digits of integer into timer, while mode 2 copies the
		// variable name.
		variableMode=1;
		freqDraw=true;
		integer=100;
		pinNo=2;
	}
	/**
	 * Used by both constructors to set the block identifiers, stroke paints and the allowed
	 * integer range of 1 to Integer.MAX_VALUE.
	 */
	public void set(){
		block=5;
		blockType=1;
		freq.setStyle(Style.STROKE);
		freq.setColor(Color.BLACK);
		freq.setStrokeWidth(2f);
		timePaint.setStyle(Style.STROKE);
		timePaint.setColor(Color.BLACK);
		timePaint.setStrokeWidth(2f);
		oct.setStyle(Style.STROKE);
		oct.setStrokeWidth(2f);
		pinNoRim.setStrokeWidth(2f);
		pinNoRim.setColor(Color.BLACK);
		pinNoRim.setStyle(Style.STROKE);
		min=1;
		max=Integer.MAX_VALUE;
	}
	@Override
	public void Load(aiBlocksView av){//読み込み時のオーバーライド
		aiView=av;
		if(freqRect!=null){
			freqRect.Load(av);
			freqRect.parentRect=this;
			av.scrollList.add(freqRect);
			freqDraw=false;//入っているとドを描画しない
		}
		if(timeRect!=null){
			timeRect.Load(av);
			timeRect.parentRect=this;
			av.scrollList.add(timeRect);
			timeDraw=false;
		}
	}
	@Override
	public String prog(){
		if(pinNo==2){
			aiView.basic.d2=1;
		}
		if(pinNo==3){
			aiView.basic.d3=1;
		}
		if(pinNo==4){
			aiView.basic.d4=1;
		}
		if(pinNo==5){
			aiView.basic.d5=1;
		}
		if(pinNo==6){
			aiView.basic.d6=1;
		}
		if(pinNo==7){
			aiView.basic.d7=1;
		}
		if(pinNo==8){
			aiView.basic.d8=1;
		}
		if(pinNo==9){
			aiView.basic.d9=1;
		}
		if(pinNo==10){
			aiView.basic.d10=1;
		}
		if(pinNo==11){
			aiView.basic.d11=1;
		}
		if(pinNo==12){
			aiView.basic.d12=1;
		}
		if(pinNo==13){
			aiView.basic.d13=1;
		}
		// A nested block's generated text replaces the inline value, so a variable or expression
		// block can supply the frequency or the delay.
		String progFreq=new String();
		String progTime=new String();
		if(freqRect==null){
			progFreq=String.valueOf(tone);
		}
		if(freqRect!=null){
			progFreq=freqRect.prog();
		}
		if(timeRect==null){
			progTime=timer;
		}
		if(timeRect!=null){
			progTime=timeRect.prog();
		}
		// For example, pin 2, no children, tone 523 and timer "100" give
		// "tone(2,523);\ndelay(100);\nnoTone(2);\n", and progL records that length.
		programStr="tone("+String.valueOf(pinNo)+","+progFreq+");\n";
        programStr=programStr+"delay("+progTime+");\n";
        programStr=programStr+"noTone("+String.valueOf(pinNo)+");\n";
		progL=programStr.length();
		return programStr;
	}
	@Override
	public void newInstance() {//時間欄に数値ブロックを初期配置する
		// Places a number block with value 100 in the duration slot, 90 pixels right of the note
		// slot's width. It is added to scrollList so it moves with the view, and is linked to this
		// block so draw() and prog() use it.
		timeRect=new number(posx+90.0f+freqWidth, posy+10.0f, aiView);
		aiView.scrollList.add(timeRect);
		timeRect.programArea=1;
		timeRect.parentRect=this;
		timeRect.integer=100;
		timeRect.newInstance();
	}
    @Override
    public boolean on(float x, float y) {//四角(長方形)の内側をタッチした時に入るメソッド(trueが返ったら以降のtouchRectのon()メソッドを呼び出さないようにする)
    	// While a picker is open, the touch is consumed by it and flag stays false; otherwise the
    	// block reports a hit only when the point is inside its bounds.
    	boolean flag=false;
    	touchX=x;
		touchY=y;
    	if(ts!=null){//選択肢を出すクラスがNullじゃないなら
        	ts.keyCheck(x, y);
        	if(aiView.touchRect==null){//キー入力中にキー以外のをタッチしたら
        		toneSelect=false;
            	// integer is the same field that the duration keypad writes, so the note is
            	// applied only here, when the note picker closes, and blocksize() then fits the
            	// new label.
            	toneCheck();
        		ts=null;
                blocksize();
        	}
    	}
    	else if(t!=null){
			t.keyTouch(x, y);
			// Copying on every key press keeps timer, and so the drawn width, in step with what
			// the keypad holds.
			if(variableMode==1){
				timer=String.valueOf(integer);
			}
			if(variableMode==2){
				timer=variable;
			}
    		if(aiView.touchRect==null){//キー入力中にキー以外のをタッチしたら
    			t=null;
        		Cursor=false;
        	}
    		// Called on every key press so the duration slot grows or shrinks as digits are typed.
    		blocksize();
    	}
    	else if(ps!=null){
    		ps.noCheck(x, y);
    		if(aiView.touchRect==null){
    			ps=null;
    		}
    		blocksize();
    	}
    	else if(x>=posx&&x<=posx+blockWide&&y>=posy&&y<=posy+blockHeight){//タッチしたところに自分があるか判定
        	flag=true;
        	// In the program area, touching a nested block while nothing is being dragged records
        	// it in inRect and calls take(). A touch elsewhere on the block drags the whole tone
        	// block instead.
        	if(programArea==1){
        		if(freqRect!=null&&freqRect.on(x, y)==true){
        	    	if(aiView.dragRect==null){
        	    		inRect=freqRect;
        	    		freqRect.take();
        	    	}
        		}
        		else if(timeRect!=null&&timeRect.on(x, y)==true){
        	    	if(aiView.dragRect==null){
        	    		inRect=timeRect;
        	    		timeRect.take();
        	    	}
        		}
        		else addDragList(x, y);
        	}
        }
        return flag;
    }
    @Override
    public void remove(){//take()で選ばれた内側の四角を外してドラッグ対象にする
    	// Compares by reference, so only the child stored in inRect by on() is detached; its slot
    	// becomes null and the next blocksize() brings back the inline value.
    	if(inRect==freqRect){
    		aiView.dragRect=freqRect;//アクティブ四角を保持
    		aiView.dragList.add(aiView.dragRect);//アクティブになったオブジェクトをdragListに追加
    		freqRect=null;
    	}
    	if(inRect==timeRect){
    		aiView.dragRect=timeRect;//アクティブ四角を保持
    		aiView.dragList.add(aiView.dragRect);//アクティブになったオブジェクトをdragListに追加
    		timeRect=null;
    	}
    }
    @Override
    public void blocksize(){
    	if(freqRect==null){//隙間無しから隙間有りへ
    		if(frequency.length()==1){
    			freqWidth=40.0f;
    		}
    		if(frequency.length()==2){
    			freqWidth=58.0f;
    		}
    		if(frequency.length()==3){
    			freqWidth=76.0f;
    		}
    		freqHeight=40.0f;
    		freqDraw=true;
    	}
    	if(freqRect!=null){
    		freqWidth=freqRect.blockWide;
    		freqHeight=freqRect.blockHeight;
    		freqDraw=false;
    	}

    	if(timeRect==null){//隙間無しから隙間有りへ
    		if(timer.length()==1){
    			timeWidth=40.0f;
    		}
    		if(timer.length()==2){
    			timeWidth=54.0f;
    		}
    		if(timer.length()==3){
    			timeWidth=68.0f;
    		}
    		if(timer.length()==4){
    			timeWidth=82.0f;
    		}
    		if(timer.length()==5){
    			timeWidth=96.0f;
    		}
    		if(timer.length()==6){
    			timeWidth=110.0f;
    		}
    		if(timer.length()==7){
    			timeWidth=124.0f;
    		}
    		if(timer.length()==8){
    			timeWidth=138.0f;
    		}
    		if(timer.length()==9){
    			timeWidth=152.0f;
    		}
    		timeHeight=40.0f;
    		timeDraw=true;
    	}
    	if(timeRect!=null){
    		timeWidth=timeRect.blockWide;
    		timeHeight=timeRect.blockHeight;
    		timeDraw=false;
    	}

    	// The fixed 360 covers the pin square, labels and gaps; for example, "ド" and "100" give 40
    	// + 68 + 360 = 468 wide and 20 + 40 = 60 high.
    	blockWide=freqWidth+timeWidth+360.0f;
    	if(freqHeight>=timeHeight){
        	blockHeight=20.0f+freqHeight;//段ごとの縦幅を変更
    	}
    	else blockHeight=20.0f+timeHeight;
    }

    /**
     * Maps the picker index in integer to a frequency in Hz and a label: 1 to 10 are plain notes
     * and 11 to 17 are sharps. An index outside 1 to 17 leaves tone and frequency as they were but
     * still clears octave.
     */
    private void toneCheck(){
    	if(integer==1){
    		tone=523;
    		frequency="ド";
    	}
    	if(integer==2){
    		tone=587;
    		frequency="レ";
    	}
    	if(integer==3){
    		tone=659;
    		frequency="ミ";
    	}
    	if(integer==4){
    		tone=698;
    		frequency="ファ";
    	}
    	if(integer==5){
    		tone=784;
    		frequency="ソ";
    	}
    	if(integer==6){
    		tone=880;
    		frequency="ラ";
    	}
    	if(integer==7){
    		tone=988;
    		frequency="シ";
    	}
    	if(integer==8){
    		tone=1046;
    		frequency="ド";
    	}
    	if(integer==9){
    		tone=1175;
    		frequency="レ";
    	}
    	if(integer==10){
    		tone=1319;
    		frequency="ミ";
    	}
    	if(integer==11){
    		tone=554;
    		frequency="ド#";
    	}
    	if(integer==12){
    		tone=622;
    		frequency="レ#";
    	}
    	if(integer==13){
    		tone=740;
    		frequency="ファ#";
    	}
    	if(integer==14){
    		tone=830;
    		frequency="ソ#";
    	}
    	if(integer==15){
    		tone=932;
    		frequency="ラ#";
    	}
    	if(integer==16){
    		tone=1109;
    		frequency="ド#";
    	}
    	if(integer==17){
    		tone=1245;
    		frequency="レ#";
    	}
    	if(integer==8||integer==9||integer==10||integer==16||integer==17){
    		octave=true;
    	}
    	else octave=false;
    }
    @Override
    public void moveCheck(float x, float y) {

    	if(aiView.dragFlag==false){
    		// The hit area runs from posx+95 to posx+freqWidth+105, the same span as the hexagon
    		// draw() uses for the inline note.
    		if(freqRect==null&&x>=posx+95&&x<=posx+freqWidth+105&&y>=posy+blockHeight/2.0f-freqHeight/2.0f&&y<=posy+blockHeight/2.0f+freqHeight/2.0f){
    			float setX=posx-100f;
    			float setY=posy+blockHeight+10f;
    			aiView.touchRect=this;
    			// The picker normally opens 100 left of the block and 10 below; near the right
    			// edge it moves to dispwidth-550, and near the bottom it opens 240 above.
    			if(400f+x>=aiView.dispwidth){
    				setX=aiView.dispwidth-550;
    			}
    			if(blockHeight+y+230f>=aiView.dispheight){
    				setY=posy-240f;
    			}
        		ts=new toneSelect(setX, setY, aiView);
        		toneSelect=true;
        	}

    		else if(x>=posx&&x<=posx+5.0f+pinNoSize&&y>=posy&&y<=posy+blockHeight){
    			float setX=posx-200f;
    			float setY=posy+blockHeight+20f;
    			// pinNoSelect opens 200 left of the block, is pulled in from the right edge, and
    			// is clamped to x=20 when that offset would go off the left side.
    			if(posx+520f>aiView.dispwidth){
        			setX=aiView.dispwidth-750;
        		}
        		if(posx-200<0){
        			setX=20f;
        		}
        		if(posy+blockHeight+100f>=aiView.dispheight){
    				setY=posy-80f;
    			}
    			ps=new pinNoSelect(setX, setY, aiView);
    			aiView.touchRect=this;
        	}

    		else if(timeRect==null&&x>=posx+190+freqWidth&&x<=posx+200+freqWidth+timeWidth&&y>=posy+blockHeight/2.0f-timeHeight/2.0f&&y<=posy+blockHeight/2.0f+timeHeight/2.0f){
    			float setX=posx+200+freqWidth+timeWidth-13f-115f;
    			float setY=posy+blockHeight/2.0f+timeHeight/2.0f+40f;
    			aiView.touchRect=this;
    			if(posx+200+freqWidth+timeWidth-13f+115f>=aiView.dispwidth){
    				setX=aiView.dispwidth-250;
    			}
    			if(posy+blockHeight/2.0f+timeHeight/2.0f+40f+370f>=aiView.dispheight){
    				setY=posy-370f;
    			}

    			// The keypad accepts the same range that set() puts into min and max.
    			t=new tab(setX, setY, aiView, 1, Integer.MAX_VALUE);

    			// Makes draw() place the text cursor at the right end of the duration slot.
    			Cursor=true;
    		}
    	}
    }
	@Override
	public boolean check(float x, float y) {
		boolean flag=false;// フラグ設定(引数の座標にドラッグ中の四角形の入れられる領域があるか)
		if (aiView.dragRect.blockType == 4) {
			// 変数が入れられる領域の判定
			if (x >= posx + 55f - aiView.dragRect.blockWide / 2 && x <= posx + freqWidth+55f&& y >= posy && y <= posy+ blockHeight - 30f) {
				if (freqRect != null) {// 入れ子
					if (freqRect.check(x, y) == true) {
						flag = true;
					}
				}
				if (freqRect == null) {
					freqRect = aiView.dragRect;
					freqRect.parentRect=this;
					flag = true;
				}
			} else if (x >= posx+freqWidth+155f- aiView.dragRect.blockWide/ 2  && x <= posx +freqWidth+155f+ timeWidth && y >= posy && y <= posy + blockHeight- 30f) {
				if (timeRect != null) {// 入れ子
					if (timeRect.check(x, y) == true) {
						flag = true;
					}
				}
				if (timeRect == null) {
					timeRect = aiView.dragRect;
					timeRect.parentRect=this;
					flag = true;
				}
			}
		}
		if (releaseCheck(x, y) == true) {// このときに値を入れているため、checkの入れ子候補の順番を決めている
			insertion(1);
			flag=true;
		}

		// Run whether or not anything was inserted, so the sizes always match the slots after a
		// drop.
		blocksize();
		if (flag == false) {// 変数が入れられなかったら
			return false;
		} else {// 変数が入れられたら
			return true;
		}
	}
	@Override
	public boolean dragNumHighLight(float x, float y) {
		boolean flag=false;
		timeHighLight=false;
		freqHighLight=false;

		if (aiView.dragRect.blockType == 4) {
			// 変数が入れられる領域の判定
			if (x >= posx + 55f - aiView.dragRect.blockWide / 2 && x <= posx + freqWidth+55f&& y >= posy && y <= posy+ blockHeight - 30f) {
				if(freqRect==null){
					flag=true;
					freqHighLight=true;
				}
			} else if (x >= posx+freqWidth+155f- aiView.dragRect.blockWide/ 2  && x <= posx +freqWidth+155f+ timeWidth && y >= posy && y <= posy + blockHeight- 30f) {
				if(timeRect==null){
					flag=true;
					timeHighLight=true;
				}
			}

			if(flag==false&&freqRect!=null){

				if(freqRect.dragNumHighLight(x, y)==true){
					flag=true;
				}
			}
			if(flag==false&&timeRect!=null){
				if(timeRect.dragNumHighLight(x, y)==true){
					flag=true;
				}
			}
		}
		if (flag == true) {
			return true;
		} else {
			return false;
		}
	}
	@Override
	public void draw(Canvas cs) {
		if(Cursor==true){
			// Set before the rest of drawing so the cursor lines up with the current timeWidth.
			cursorPosX=posx+200f+freqWidth+timeWidth-13f;
			cursorPosY=posy+blockHeight/2.0f+timeHeight/2.0f-4f;
		}

		super.draw(cs);
		Path tone=new Path();
		tone.moveTo(posx,posy);
		tone.lineTo(posx+10.0f,posy);
		tone.lineTo(posx+10.0f+5.0f,posy+7.0f);
		tone.lineTo(posx+10.0f+5.0f+12.0f,posy+7.0f);
		tone.lineTo(posx+10.0f+5.0f+12.0f+5.0f,posy);
		tone.lineTo(posx+blockWide,posy);
		tone.lineTo(posx+blockWide,posy+blockHeight);
		tone.lineTo(posx+10.0f+5.0f+12.0f+5.0f,posy+blockHeight);
		tone.lineTo(posx+10.0f+5.0f+12.0f,posy+blockHeight+7.0f);
		tone.lineTo(posx+10.0f+5.0f,posy+blockHeight+7.0f);
		tone.lineTo(posx+10.0f,posy+blockHeight);
		tone.lineTo(posx,posy+blockHeight);
		tone.lineTo(posx,posy);
		cs.drawPath(tone,aiView.tonePaint);
		cs.drawPath(tone, rectRim);
		cs.drawPath(tone, highLightRim1);
		cs.drawRect(posx+5.0f, posy+blockHeight/2f-pinNoSize/2.0f, posx+5.0f+pinNoSize, posy+blockHeight/2f+pinNoSize/2.0f, aiView.white);
		cs.drawRect(posx+5.0f, posy+blockHeight/2f-pinNoSize/2.0f, posx+5.0f+pinNoSize, posy+blockHeight/2f+pinNoSize/2.0f, pinNoRim);
		if(ps!=null){
			aiView.white.setColor(Color.GRAY);//ここで文字の背景色を設定(setColor()で設定した色)
			aiView.strPaint.setColor(Color.WHITE);//ここで文字の色を変更(setColor()で設定した色)
			cs.drawRect(8f+posx, 4f+(posy+blockHeight/2f-pinNoSize/2.0f), posx+2f+pinNoSize, posy+blockHeight/2f+pinNoSize/2.0f-4f, aiView.white);
		}
		// A two-digit pin number starts 7 pixels further left to stay inside the square.
		if(pinNo<10){
			cs.drawText(String.valueOf(pinNo), posx+17.0f, posy+blockHeight/2f+10.0f, aiView.strPaint);
		}
		else{
			cs.drawText(String.valueOf(pinNo), posx+10.0f, posy+blockHeight/2f+10.0f, aiView.strPaint);
		}
		aiView.white.setColor(Color.WHITE);//ここで文字の背景色を設定(setColor()で設定した色)
		aiView.strPaint.setColor(Color.BLACK);//ここで文字の色を変更(setColor()で設定した色)
		cs.drawText("番に", posx+45.0f, posy+blockHeight/2f+10.0f, aiView.rectFont);

		if(freqDraw==true){
			Path freq1=new Path();
			freq1.moveTo(posx+105.0f,posy+blockHeight/2.0f-freqHeight/2.0f);
			freq1.lineTo(posx+freqWidth+95.0f,posy+blockHeight/2.0f-freqHeight/2.0f);
			freq1.lineTo(posx+freqWidth+105.0f,posy+blockHeight/2.0f);
			freq1.lineTo(posx+freqWidth+95.0f,posy+blockHeight/2.0f+freqHeight/2.0f);
			freq1.lineTo(posx+105.0f,posy+blockHeight/2.0f+freqHeight/2.0f);
			freq1.lineTo(posx+95.0f,posy+blockHeight/2.0f);
			freq1.close();

			if(freqHighLight==true){
				freq.setStrokeWidth(3f);
				aiView.white.setColor(Color.GRAY);
				aiView.strPaint.setColor(Color.WHITE);
			}
			else{
				freq.setStrokeWidth(2f);
			}
			cs.drawPath(freq1,aiView.white);
			cs.drawPath(freq1, freq);
			aiView.white.setColor(Color.WHITE);//ここで文字の背景色を設定(setColor()で設定した色)
			// While the note picker is open, the inline label is drawn in white on the turnOver
			// background.
			if(toneSelect){
				cs.drawRect(105.0f+posx,( posy+blockHeight/2.0f-15.0f),posx+freqWidth+95.0f,( posy+blockHeight/2.0f+15.0f), aiView.turnOver);
				aiView.strPaint.setColor(Color.WHITE);
				oct.setColor(Color.WHITE);
			}
			cs.drawText(frequency, posx+107.0f, posy+blockHeight/2.0f+10.0f, aiView.strPaint);
			// Marks notes of the upper octave, whose labels match lower notes.
			if(octave==true){
				cs.drawLine(107.0f+posx, posy+blockHeight/2.0f-13.0f, 132.0f+posx, posy+blockHeight/2.0f-13.0f,oct);
			}
			oct.setColor(Color.BLACK);
			aiView.strPaint.setColor(Color.BLACK);
		}
    	if(freqRect!=null){//各入力欄のnullチェック
    		// Children are moved to their slot each frame, so they follow the block when it is
    		// dragged or resized.
    		freqRect.shift(posx+95, posy+10.0f);
        	freqRect.draw(cs);
		}
    	cs.drawText("の音を", posx+110.0f+freqWidth, posy+blockHeight/2f+10.0f, aiView.rectFont);

    	if(timeDraw==true){
    		Path time1=new Path();
    		time1.moveTo(posx+200.0f+freqWidth,posy+blockHeight/2.0f-timeHeight/2.0f);
			time1.lineTo(posx+190.0f+freqWidth+timeWidth,posy+blockHeight/2.0f-timeHeight/2.0f);
			time1.lineTo(posx+200.0f+freqWidth+timeWidth,posy+blockHeight/2.0f);
			time1.lineTo(posx+190.0f+freqWidth+timeWidth,posy+blockHeight/2.0f+timeHeight/2.0f);
			time1.lineTo(posx+200.0f+freqWidth,posy+blockHeight/2.0f+timeHeight/2.0f);
			time1.lineTo(posx+190.0f+freqWidth,posy+blockHeight/2.0f);
			time1.close();

			if(timeHighLight==true){
				timePaint.setStrokeWidth(3f);
				aiView.white.setColor(Color.GRAY);
				aiView.strPaint.setColor(Color.WHITE);
			}
			else{
				timePaint.setStrokeWidth(2f);
			}

			cs.drawPath(time1,aiView.white);
			cs.drawPath(time1, timePaint);

			aiView.white.setColor(Color.WHITE);//ここで文字の背景色を設定(setColor()で設定した色)
			// The single "m" is drawn 4 pixels further left than other duration text.
			if("m".equals(timer)){
				cs.drawText(timer, posx+freqWidth+204.0f, posy+blockHeight/2.0f+10.0f, aiView.strPaint);
			}
			else cs.drawText(timer, posx+freqWidth+208.0f, posy+blockHeight/2.0f+10.0f, aiView.strPaint);

			if(Cursor==true){
				cs.drawLine(cursorPosX,cursorPosY-1f, cursorPosX, cursorPosY-31f, rectRim);
				cs.drawPath(cursor,cursor1);
				cs.drawRect(cursorRect,cursor2);
			}
			aiView.strPaint.setColor(Color.BLACK);
    	}
    	if(timeRect!=null){//各入力欄のnullチェック
    		timeRect.shift(posx+190.0f+freqWidth, posy+10.0f);
    		timeRect.draw(cs);
		}
    	cs.drawText("ミリ秒鳴らす", posx+freqWidth+timeWidth+205.0f, posy+blockHeight/2f+10.0f, aiView.rectFont);
		// Pickers are drawn last so they appear above the block.
		if(ts!=null){
			ts.draw(cs);
		}
		if(t!=null){
			t.draw(cs);
		}

		if(ps!=null){
			ps.draw(cs);
		}
	}
}
