/*
 * The root "program" block of a block-programming canvas: it holds an ordered list of child
 * blocks, stacks them beneath itself, draws itself and them, and passes touch, drag-highlight and
 * drop events down to them. programWrite builds the program text by resetting the pin-mode fields,
 * collecting each child's text, then adding pin-setup lines in front and handing the result to
 * aiView.iarduino. The pin fields are read only after the children's prog() calls, so any nonzero
 * pin mode must be set during those calls. Much state is shared through aiView, including
 * dragRect, dragList, checkList, RectIndex and highLightRect.
 */
package org.selnelix.aiBlocks;

import android.graphics.Canvas;
import android.graphics.Path;

import java.util.Iterator;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class basicSetUp extends Rect{
/**
 * Child blocks in top-to-bottom order; this order is both the drawing order and the order of the
 * program text.
 */
@Element(required = false)
private BlockList mainList;


private String mainProgram = new String();
private String pinModeStr = new String();

// pin modes per digital pin: 1 = output, 2 = input, 3 = servo
public int mainProgS,d2,d3,d4,d5,d6,d7,d8,d9,d10,d11,d12,d13;

public basicSetUp(){
	block = 0;
	blockType = 0;
}
	
public basicSetUp(float xin, float yin,aiBlocksView ai) {
		super(xin,yin,ai);
		block = 0;
		blockType = 0;
		blockHeight = 50;
		blockWide = 200;
		mainList = new BlockList();
	
	}
/**
 * Runs after the block is read back from XML: it attaches each child to the view and adds it to
 * aiView.scrollList.
 */
public void Load(aiBlocksView ai){
	aiView = ai;
	if(mainList.List.size() != 0){
		for(Rect r: mainList.List){
			r.Load(aiView);
			aiView.scrollList.add(r);		
		}
	}
}

	public void programWrite(){
		aiView.forint = 1;
		mainProgS = 0;
		
		d13 = 0;d12 = 0;d11 = 0;d10 = 0;d9 = 0;d8 = 0;d7 = 0;d6 = 0;d5 = 0;
		d4 = 0;d3 = 0;d2 = 0;
		pinModeStr = "";
		mainProgram = "";
		if(mainList.List.size() > 0){
			for(Rect r : mainList.List){
				// Each child gets the running total of the earlier children's progL as its start;
				// with progL values 30 and 12, the starts are 0 and 30, and mainProgS ends at 42.
				r.progS = mainProgS;
				mainProgram += r.prog();
				mainProgS += r.progL;
			}
		}
		// Mode 3 on pin n writes servo(n-2), so d9 == 3 adds "servo7.attach(9);".
		if(d2 == 1)pinModeStr += "pinMode(2,OUTPUT);\n";
		if(d2 == 2)pinModeStr += "pinMode(2,INPUT);\n";
		if(d2 == 3)pinModeStr += "servo0.attach(2);\n";
		if(d3 == 1)pinModeStr += "pinMode(3,OUTPUT);\n";
		if(d3 == 2)pinModeStr += "pinMode(3,INPUT);\n";
		if(d3 == 3)pinModeStr += "servo1.attach(3);\n";
		if(d4 == 1)pinModeStr += "pinMode(4,OUTPUT);\n";
		if(d4 == 2)pinModeStr += "pinMode(4,INPUT);\n";
		if(d4 == 3)pinModeStr += "servo2.attach(4);\n";
		if(d5 == 1)pinModeStr += "pinMode(5,OUTPUT);\n";
		if(d5 == 2)pinModeStr += "pinMode(5,INPUT);\n";
		if(d5 == 3)pinModeStr += "servo3.attach(5);\n";
		if(d6 == 1)pinModeStr += "pinMode(6,OUTPUT);\n";
		if(d6 == 2)pinModeStr += "pinMode(6,INPUT);\n";
		if(d6 == 3)pinModeStr += "servo4.attach(6);\n";
		if(d7 == 1)pinModeStr += "pinMode(7,OUTPUT);\n";
		if(d7 == 2)pinModeStr += "pinMode(7,INPUT);\n";
		if(d7 == 3)pinModeStr += "servo5.attach(7);\n";
		if(d8 == 1)pinModeStr += "pinMode(8,OUTPUT);\n";
		if(d8 == 2)pinModeStr += "pinMode(8,INPUT);\n";
		if(d8 == 3)pinModeStr += "servo6.attach(8);\n";
		if(d9 == 1)pinModeStr += "pinMode(9,OUTPUT);\n";
		if(d9 == 2)pinModeStr += "pinMode(9,INPUT);\n";
		if(d9 == 3)pinModeStr += "servo7.attach(9);\n";
		if(d10 == 1)pinModeStr += "pinMode(10,OUTPUT);\n";
		if(d10 == 2)pinModeStr += "pinMode(10,INPUT);\n";
		if(d10 == 3)pinModeStr += "servo8.attach(10);\n";
		if(d11 == 1)pinModeStr += "pinMode(11,OUTPUT);\n";
		if(d11 == 2)pinModeStr += "pinMode(11,INPUT);\n";
		if(d11 == 3)pinModeStr += "servo9.attach(11);\n";
		if(d12 == 1)pinModeStr += "pinMode(12,OUTPUT);\n";
		if(d12 == 2)pinModeStr += "pinMode(12,INPUT);\n";
		if(d12 == 3)pinModeStr += "servo10.attach(12);\n";
		if(d13 == 1)pinModeStr += "pinMode(13,OUTPUT);\n";
		if(d13 == 2)pinModeStr += "pinMode(13,INPUT);\n";
		if(d13 == 3)pinModeStr += "servo11.attach(13);\n";
		// The pin-setup text goes in front of the block text, so every block's text is moved down
		// by pinModeStr's length, which is passed to the children below.
		aiView.program = pinModeStr + mainProgram;
		aiView.iarduino.iArduinoCmdProg( aiView.program);
		for(Rect r : mainList.List){
			//length of the program text in front of the blocks
			r.progLength(pinModeStr.length());
		}

	}
	
	/**
	 * Sends Ctrl-C through iarduino, stops each child, then asks for a redraw with postInvalidate,
	 * which can be called off the UI thread.
	 */
	public void touchStop(){
		aiView.iarduino.serialWriteCtrlC();
		for (Rect r : mainList.List) {
			r.stop();
		}
		aiView.postInvalidate();
		
	}
	@Override
	public void debug(int ins_pos, int run_pos){
		for (Rect r : mainList.List) {
		  r.debug(ins_pos,run_pos);
		}	 
	}
	@Override
public boolean dragHighLight(float x,float y){
	boolean hits = false;
	if(aiView.dragRect.blockType == 1 || 
			aiView.dragRect.blockType == 2){
		if(x >= posx - blockWide / 2 && x <= posx + blockWide / 2 &&
				y >= posy && y <= posy + blockHeight + 20){
			hits = true;
			highLightX = posx;
			highLightY = posy + blockHeight;
			highLightW = posx + blockWide;
		}else if(mainList.List.size() != 0){
		for(Rect r : mainList.List){
			if(r.dragHighLight(x, y)){
				hits = true;
				highLightX = r.highLightX;
				highLightY = r.highLightY;
			}
		}
		
		}//size
	}//drag rectangle type check if.
	
		return hits;
	}//dragHighLight
	
@Override
public boolean dragComHighLight(float x, float y){
	boolean hits = false;
	if(aiView.dragRect.blockType == 4 ||
			aiView.dragRect.blockType == 5){
		// Type 4 passes the outer test but gets no hit here; only type 5 reaches the children, and
		// the first child that hits becomes aiView.highLightRect.
		if(aiView.dragRect.blockType == 5){
		if(mainList.List.size() != 0){
			for(Rect r : mainList.List){
				if(r.dragComHighLight(x, y)){
					hits = true;
					aiView.highLightRect = r;
					break;
				}
			}//setupList
		}//size if
		}
	}//drag Rect type if 
		
	return hits;
	}	// dragComHighLight
@Override
public boolean dragNumHighLight(float x, float y){
	boolean hits = false;
	if(aiView.dragRect.blockType == 4){
	// A child counts if either its number or its command highlight hits; the first such child
	// wins.
	if(mainList.List.size() != 0){
		for(Rect r : mainList.List){
			if(r.dragNumHighLight(x, y)){
				hits = true;
				aiView.highLightRect = r;
				break;
			}
			if(r.dragComHighLight(x, y)){
				hits = true;
				aiView.highLightRect = r;
				break;
			}
		}//setupList
	}//size if
	}
	
	
	return hits;
	}
	
@Override
	public boolean on(float xin, float yin){
		boolean hits = false;
		touchX = xin;
		touchY = yin;
		
		// A touch on the header drags the whole block; positionX/Y keep the touch offset inside
		// the block so positionreturn can restore the position later.
		if(xin >= posx &&
		   xin <= posx + blockWide &&
		   yin >= posy &&
		   yin <= posy + blockHeight){
			hits = true;
			aiView.positionX = xin - posx;
			aiView.positionY = yin - posy;
			position(aiView.positionX,aiView.positionY);
			aiView.dragRect = aiView.basic;
			aiView.dragList.add(aiView.basic);
		}else if(mainList.List.size() != 0){
			
			 for(Rect r : mainList.List){
				 // These are set before each child's on() so that a hit child can find its list
				 // and index.
				 aiView.checkList = mainList;
				 aiView.onRect = r;
				 aiView.RectIndex = mainList.List.indexOf(r);
				 if(r.on(xin, yin)){
	   			
	   				hits = true;
	   				
	   				break;
	   			}
			}//setupList
		}//size if
		return hits;
	}//on
   
   @Override
 		public boolean check(float xin, float yin){
 			boolean hits = false;
 			if(aiView.dragRect.blockType == 1 ||
 					aiView.dragRect.blockType == 2){
				if(xin >= posx - blockWide / 2 && xin <= posx + blockWide / 2 &&
					yin >= posy && yin <= posy + blockHeight + 20){
					hits = true;
					// Moves the whole dragList to the front of mainList in order: the first
					// dragged block goes to index 0, the next to 1, and so on. The loop takes the
					// first element before checking the size.
					int no =0;
					while(true){
						Rect dropped = aiView.dragList.getFirst();
						mainList.List.add(no,dropped);
						no++;
						aiView.dragList.remove();
						if(aiView.dragList.size() == 0)break;
				}
			}
			}//sub drag Rectangle type 
			// Children are only asked when the header did not take the drop.
			if(mainList.List.size() > 0 && hits ==false){
				for(Rect r : mainList.List){
					aiView.checkList = mainList;
				 	aiView.RectIndex = mainList.List.indexOf(r);
					if(r.check(xin, yin)){
						hits = true;
						break;
					}
				}
			}//size if
 			return hits;
 		}//check
   
   @Override
 		public void positionreturn(){
 			posx = touchX - aiView.positionX;
 			posy = touchY - aiView.positionY;
 		}//positionreturn

   private void setupsort(){
	   float sortheight=0;
	   if(mainList.List.size() > 0){
	   		for(Rect r: mainList.List){
	   			// Each child's top is posy + blockHeight + the heights of the children above it:
	   			// with blockHeight 50 and child heights 40 and 60, the tops are at posy+50 and
	   			// posy+90.
	   			r.shift(posx, posy + blockHeight + sortheight);
	   			sortheight = sortheight + r.blockHeight;
	   		}
	   	}
	   
	   if(mainList.List.size() == 0){
	   	
	   }
	   
   }
   
   @Override
     public void draw(Canvas cs){
	   super.draw(cs);
	   Path pp = new Path();
	   // The outline cuts 20 px off both top corners and adds a 7 px tab under the bottom edge
	   // between x+15 and x+27.
	   pp.moveTo(posx+20, posy);
	   pp.lineTo(posx+blockWide-20, posy);
	   pp.lineTo(posx+blockWide,posy+20);
	   pp.lineTo(posx+blockWide,posy+blockHeight);
	   pp.lineTo(posx+10+5+12+5,posy+blockHeight);
	   pp.lineTo(posx+10+5+12,posy+blockHeight+7);
	   pp.lineTo(posx+10+5,posy+blockHeight+7);
   		pp.lineTo(posx+10,posy+blockHeight);
   		pp.lineTo(posx,posy+blockHeight);
   		pp.lineTo(posx,posy+20);
   		pp.close();
   		cs.drawPath(pp, aiView.basicPaint);
   		cs.drawPath(pp, rectRim);
   		cs.drawText("プログラム", posx+40f, posy+35f, aiView.rectFont);
   		
   	   	// The children are laid out again on every draw, so they follow the block when it moves.
   	   	setupsort();
   	   	if(mainList.List.size() > 0){
   	   	for(Rect r : mainList.List){
   		   r.draw(cs);
   	    
   	    }
   	   	}
   	   	
   }

   @Override
    public int Width(){
   	// Width is the largest of the block's own width and each child's width.
   	int size = (int)blockWide;
   	if(mainList.List.size() > 0){
   	for(Rect r : mainList.List){
   		size= Math.max(r.Width(), size);
   	}
   	}return size;
   	} 

   @Override
      public int Height(){
   	// Height is the block's own height plus the sum of the children's heights.
   	int size = (int)blockHeight;
   	if(mainList.List.size() > 0){
   	for(Rect r : mainList.List){
   		size += r.Height();
   	}
   	}
   	return size;
}

}
