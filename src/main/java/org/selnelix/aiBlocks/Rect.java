/*
 * Base block of the visual program editor. It holds a block's position and size, which the XML
 * serializer stores, along with the paints and hit tests used while blocks are dragged. Dragging
 * runs through the shared view: addDragList lifts this block and every block after it out of the
 * touched list into dragList, and drag moves it with the finger. check then calls insertion to put
 * the blocks back, and releaseCheck tests for a drop below this block. Several methods are empty
 * or always return false at this level.
 */
package org.selnelix.aiBlocks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

//ブロック全体
@Root
public class Rect{
	//制御するアクティビティ
	protected aiBlocksView aiView;
	
	//画面位置(動いたときに最新の座標挟む用）
	@Element protected float posx,posy;
	/**
	 * Offset of the finger from the block's origin at pickup. drag subtracts it so the block does
	 * not jump to the touch point.
	 */
	protected float px,py;
	@Element protected float blockHeight,blockWide;
	protected RectF cursorRect;
	protected float cursorPosX,cursorPosY;
	public float highLightX,highLightY,highLightW;
	protected boolean Cursor;
	
	public float touchX,touchY;
	
	protected final float keyposition = 10;
	protected final float keysizex1 = 5;
	protected final float keysizex2 = 12;
	protected final float keysizey = 7;
	
	//検索用
	@Element protected int variableMode;
	@Element(required = false) public String variable;
	protected float checkX, checkY;
	protected int checkInt;
	protected int onInt;
	//描画用
	protected Path cursor = new Path();

	protected Rect insertionRect,checkRect,sortRect,parentRect;

	@Element protected int integer;
	protected int min,max;
	@Element protected int setProgInt;
	protected int block;
	protected int blockType;
	protected int programArea;
	@Element protected int pinNo;
	/**
	 * progS is a start position that progLength shifts and debug compares against.
	 */
	public int progL,progS;
	public String programStr;
	public int figureselect;

	protected boolean debugFrag;//デバッグ用フラグ
	protected Paint rectRim,inRectRim,cursor1,cursor2,highLightRim1;
	public int rectRimStrokeWidth;
	
	/**
	 * Used when the serializer rebuilds a block. aiView stays null until Load runs, and
	 * programArea is 1 here instead of the 0 set by the positional constructor.
	 */
	public Rect(){
		setup();
		programArea = 1;
	}

	public Rect(float x, float y,aiBlocksView view){
		posx=x;posy=y;
		px = x; py = y;
		blockHeight = 60;
		blockWide = 200;
		setup();
		aiView = view;
		programArea = 0;
	}
	
	public void save(){}
	public void Load(aiBlocksView view){
		aiView = view;
	}
	public void setup(){
		integer = 0;//基本数値入力無しを想定
		variable = null;//基本変数使用無しを想定
		rectRim = new Paint();
		inRectRim = new Paint();
		highLightRim1 = new Paint();
		
		cursor1 = new Paint();
		cursor2 = new Paint();
		//rectangle
		rectRim.setColor(Color.BLACK);
		rectRim.setStyle(Style.STROKE);
		inRectRim.setStyle(Style.STROKE);
		inRectRim.setColor(Color.BLACK);
		inRectRim.setStrokeWidth(2);
		rectRim.setStyle(Style.STROKE);
		rectRim.setStrokeWidth(2f);
		//rectangle cursor
		cursor1.setColor(Color.rgb(0, 191, 255));
		cursor2.setColor(Color.rgb(10, 124, 235));
		Color();
		rectRimStrokeWidth =2;
		debugFrag = false;
	}
	
	//色関連ファイルを統括
	protected void Color(){
		highLightRim1.setStyle(Style.STROKE);
		reset();
	}

	//デバック用色を用意
	protected void debugHighLight(){
		highLightRim1.setColor(Color.BLACK);
		highLightRim1.setStrokeWidth(6f);
	}
	protected void reset(){
			highLightRim1.setColor(Color.BLACK);
			highLightRim1.setStrokeWidth(2f);
	}
	
	
	//	コード確認用
	public String prog(){
		return programStr;		
	}	

	public void newInstance(){
	}
	
	/**
	 * Flags this block for the 6 px debug highlight only when its start position equals s. The l
	 * argument is not read.
	 */
	public void debug(int s,int l){
		if(progS==s){
			debugFrag = true;	
		}
		else{
			debugFrag = false;
		}
	}

	public void stop(){
		debugFrag = false;
		reset();;
	}

	public void progLength(int pinModeLength){
		progS += pinModeLength;
	}
	
	/**
	 * Ignores the coordinates and answers only from onInt, which stays 0 in this class, so it
	 * returns false here.
	 */
	public boolean on(float x, float y){
		//入力数値ブロック用　無い場合のみ
		if(onInt == 0){
			return false;	
		}else{	return true;}
	}

	public void moveCheck(float x,float y){
	}
	
	//ドロップ位置に入るときハイライト位置を記録
	public boolean dragHighLight(float x, float y){
		boolean highlighted = false;
		if(releaseCheck(x,y)==true){
			highlighted = true;
			highLightX = posx;
			highLightY = posy + blockHeight;
			highLightW = posx + blockWide;
		}
		return highlighted;
	}
	
	//数値用
	public boolean dragNumHighLight(float x,float y){
		return false;
	}
	
	
	//処理内容が変わるクラス用
	public boolean dragComHighLight(float x,float y){
		return false;	
	}

	protected void PinCmd(){}
	
	protected boolean releaseCheck(float x,float y){
		// Accepts only when the dragged block has type 1 or 2 and the point lies within half a
		// width of posx and 40 units of the bottom edge. For example, posx 100, width 200, posy 50
		// and height 60 accept x from 0 to 200 and y from 70 to 150.
		if( ((aiView.dragRect.blockType == 1)||(aiView.dragRect.blockType == 2))
			&&(x >= posx-blockWide/2 && x <= posx+blockWide/2)&& (y >= posy+blockHeight-40 && y <= posy+blockHeight+40) ){
			return true;
		}
		else{return false;} 
	}

	//	画面スクロールメソッド
	public void verticalScroll(float Y){
		posy-=Y;
	}
	public void horizontalScroll(float X){
		posx-=X;
	}
	
	//	ドラッグしたブロックをドラッグリストに入れる
	public void addDragList(float x,float y){
		aiView.dragRect = this;
		// The pickup offset is measured from onRect, the touched block, which need not be this
		// one.
		aiView.dragRect.position(x-aiView.onRect.posx,y-aiView.onRect.posy);//持ち上げたときに座標取る

		// Moves every block from RectIndex to the end of checkList into dragList, in order. For
		// example, size 5 and index 2 moves items 2, 3 and 4. RectIndex must be below the size, or
		// get throws.
		do{
			Rect r = aiView.checkList.List.get(aiView.RectIndex);
			aiView.dragList.add(r);
			aiView.checkList.List.remove(r);
		}while(aiView.checkList.List.size() != aiView.RectIndex);			
			// Taking from index 0 empties the list, so the list itself is dropped from the
			// desktop.
			if(aiView.RectIndex == 0) aiView.deskTop.ListList.remove(aiView.checkList);
	}
	
	//	ブロックサーチメソッド
	public boolean check(float x,float y){
		checkInt = 0;
		// The hit zone runs from half a width left of posx to one and a half widths right of it,
		// and spans half a height around the bottom edge. A hit calls insertion(1).
		if( (x >= posx-blockWide/2 && x <= posx+blockWide+blockWide/2) && (y >= posy+blockHeight-blockHeight/2 && y <= posy+blockHeight+blockHeight/2) ){
			checkInt = 1;
			insertion(1);
		}
		if(checkInt!=0) return true;
		else return false;
	}
	
	protected void remove(){
	}
	
	//if文同士でのブロックの大きさ
	public void blocksize(){
	}
	
	public void inputInteger(int num){}
	
	
	//挿入メソッド
	public void insertion(int blockType){
		int loop=0;
		
		if(blockType==1){
			do{
				insertionRect = aiView.dragList.getFirst();//リストの先頭にあるブロックを取り出す
				// With RectIndex 2 and dragged blocks A and B, A goes to index 3 and B to index 4.
				aiView.checkList.List.add(1+aiView.RectIndex+loop, insertionRect);//今持っているリストにクリックしたindexの次の要素に追加
				aiView.dragList.removeFirst();
				loop++;
			}while(aiView.dragList.size()!= 0);
		}

		if(blockType==2){
			do{
				insertionRect = aiView.dragList.getFirst();//リストの先頭にあるブロックを取り出す
				aiView.checkList.List.add(aiView.RectIndex+loop, insertionRect);//今持っているリストにクリックしたindexの位置に追加
				aiView.dragList.removeFirst();
				loop++;
			}while(aiView.dragList.size()!= 0);
		}
	}
			
	//	タッチ位置取得
	public void position(float X,float Y){
		px = X;py = Y;//指が自分の場所に触れたときの座標保存
	}
	
//	移動
	public void drag(float x,float y){
		posx = x-px;
		posy = y-py;
	}
	
	//	ダグの集合メソッド
	public void shift(float x,float y){
		posx = x;
		posy = y;
	}
	
	public void positionreturn(){}
	
	//	Rect描画メソッド
	public void draw(Canvas cs){
		//外枠太さ設定
		rectRim.setStrokeWidth(rectRimStrokeWidth);
		if(debugFrag == true)debugHighLight();
		else reset();
		// The cursor is a triangle pointing up from (cursorPosX, cursorPosY), 24 wide and 12 tall.
		// cursorRect is the 24 by 24 box just below it.
		if(Cursor == true){
			cursor = new Path();
			cursor.moveTo(cursorPosX,cursorPosY);
			cursor.lineTo(cursorPosX-keysizex2,cursorPosY+keysizex2);
			cursor.lineTo(cursorPosX+keysizex2,cursorPosY+keysizex2);	
			cursor.close();
			cursorRect = new RectF(cursorPosX-keysizex2,cursorPosY+keysizex2,cursorPosX+keysizex2,cursorPosY+keysizex2+24);
		}
	}
	//drawから起動するメソッド
	public void take(){}

	public int Width(){return (int) (blockWide);}
	public int Height(){return (int) (blockHeight);}
}
