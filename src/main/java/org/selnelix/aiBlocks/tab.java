/*
 * Draws and handles touches for a 230×360 popup with two tabbed pages: the numeric keypad
 * (noKeyBoard) and the variable selector (variableSelect). The constructor picks the starting page
 * from aiView.touchRect.variableMode. keyTouch switches pages on header taps, passes other taps
 * inside the window to the active panel, and clears aiView.touchRect on a tap outside while
 * buttonFrag is true. draw paints both tab outlines and then the active panel.
 */
package org.selnelix.aiBlocks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;

public class tab {     //数字キーボードと変数選択の2ページ
	
	private float windowSizeX;
	private float windowSizeY;
	private float tabSizeX;
	private float tabSizeY;
	
	private Paint page1;
	private Paint page2;
	private Paint font ;
	private Paint rim  ;
	private float windowX;
	private float windowY;
	
	private aiBlocksView aiView;
	private noKeyBoard noKeyPanel ;  // noKeyBoard : キーボード入力時のUIの描画クラス
	private variableSelect variablePanel;
	
	/**
	 * 1 is the keypad and 2 is the variable list; it stays 0 if variableMode is neither, and then
	 * no panel is drawn or sent touches.
	 */
	public int tabNo; // どっちのタブを表示してるか
	/**
	 * Decides whether a tap outside the window clears aiView.touchRect; it is set true again after
	 * a variable is picked.
	 */
	public boolean buttonFrag;
	
	public tab(float x,float y,aiBlocksView View,int addNum,int type){   // コンストラクタ
		aiView = View;
		// Both panels start 10 right and 65 down, below the 50-high header row with a 15 margin.
		noKeyPanel = new noKeyBoard(x + 10,y + 65,aiView,this,addNum,type);
		variablePanel = new variableSelect(x + 10,y + 65,aiView);
		
		windowSizeX = 230;
		windowSizeY = 360;
		tabSizeX = 115;
		tabSizeY = 50;
		windowX = x;
		windowY = y;
		
		page1 = new Paint();
		page2 = new Paint();
		font = new Paint();
		font.setTextSize(30);
		rim = new Paint();
		rim.setStrokeWidth(2);
		rim.setStyle(Style.STROKE);
		
		if(aiView.touchRect.variableMode == 1 ){
			tabNo = 1;
			page1.setColor(Color.WHITE);
			page2.setColor(Color.LTGRAY);
		}
		if(aiView.touchRect.variableMode == 2 ){
			tabNo = 2;
			page1.setColor(Color.LTGRAY);
			page2.setColor(Color.WHITE);
		}
		
		buttonFrag = true;
	}
	
	public void keyTouch(float positionX,float positionY){
		if(positionX >= windowX && positionX <= windowX + windowSizeX && 
		   positionY >= windowY && positionY <= windowY + windowSizeY    ){
			
			
			// The header splits into x..x+115 and (x+115, x+230]; since tabSizeX*2 equals
			// windowSizeX, the two halves cover the full width, 50 high.
			if(positionX >= windowX && positionX <= windowX + tabSizeX && 
			   positionY >= windowY && positionY <= windowY + tabSizeY    ) 
			{
				tabNo = 1;
				page1.setColor(Color.WHITE);
				page2.setColor(Color.LTGRAY);
			}
			
			if(positionX > windowX + tabSizeX && positionX <= windowX + tabSizeX * 2&& 
			   positionY >= windowY && positionY <= windowY + tabSizeY    ) 
			{
				tabNo = 2;
				page1.setColor(Color.LTGRAY);
				page2.setColor(Color.WHITE);
			}
			
			else{
				keyboard(positionX,positionY);
			}
		}
		else{
			if(buttonFrag == true) aiView.touchRect = null;
		}
	}
	
	public void keyboard(float positionX,float positionY){
		if(tabNo == 1){
			noKeyPanel.keyCheck(positionX,positionY);
		}
		
		if(tabNo == 2){
			// keyCheck returning true marks a completed pick; the keypad is then reset so its
			// state starts over.
			if(variablePanel.keyCheck(positionX, positionY)){
				buttonFrag = true;
				noKeyPanel.reset();
				noKeyPanel.check(0);
			}
		}
	}
	
	public void draw(Canvas cs){

		Path tab1 = new Path();
		Path tab2 = new Path();
		
		// The header is a trapezoid, x+10..x+105 at the top widening to x..x+115 at y+50, joined
		// to the shared body.
		tab1.moveTo(windowX + 10,windowY);  // 最初のパスを設定
		tab1.lineTo(windowX + tabSizeX - 10,windowY);
		tab1.lineTo(windowX + tabSizeX,windowY + tabSizeY);
		tab1.lineTo(windowX + windowSizeX,windowY + tabSizeY);
		tab1.lineTo(windowX + windowSizeX,windowY + windowSizeY);
		tab1.lineTo(windowX,windowY + windowSizeY);
		tab1.lineTo(windowX,windowY + tabSizeY);
		tab1.close();
		
		tab2.moveTo(windowX + tabSizeX + 10,windowY);
		tab2.lineTo(windowX + tabSizeX * 2 - 10,windowY);
		tab2.lineTo(windowX + tabSizeX * 2 , windowY + tabSizeY);
		tab2.lineTo(windowX + windowSizeX,windowY + tabSizeY);
		tab2.lineTo(windowX + windowSizeX,windowY + windowSizeY);
		tab2.lineTo(windowX,windowY + windowSizeY);
		tab2.lineTo(windowX,windowY + tabSizeY);
		tab2.lineTo(windowX + tabSizeX,windowY + tabSizeY);
		tab2.close();
		
		// The inactive tab is drawn first, so the active tab's body covers it and only its header
		// stays visible.
		if(tabNo == 1){
			cs.drawPath(tab2, page2);
			cs.drawPath(tab2, rim);
			cs.drawPath(tab1, page1);
			cs.drawPath(tab1, rim);
			noKeyPanel.draw(cs);
		}
		
		if(tabNo == 2){
			cs.drawPath(tab1, page1);
			cs.drawPath(tab1, rim);
			cs.drawPath(tab2, page2);
			cs.drawPath(tab2, rim);
			variablePanel.draw(cs);
	
		}
		// Labels sit 30 in from each header's left edge (x+30 and x+115+30=x+145), with the
		// baseline 35 into the 50-high header.
		cs.drawText("数値", windowX + 30, windowY + 35, font);
		cs.drawText("変数", windowX + 145, windowY + 35, font);
	}
}
