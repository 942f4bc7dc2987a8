/*
 * Implements an if/else block for a visual block editor: it holds an optional condition block plus
 * two ordered child lists, lays them out, draws itself and produces program text. Layout flows
 * from blocksize(), which calls ifsort() to stack the children from the corner (posx, posy). It
 * then derives the slot heights, width and total height from the children and the condition.
 * Touch, drop and highlight handling test this block's own frame zones first, then the condition,
 * then each if child and each else child, writing the container and index being probed into shared
 * aiView fields. prog() concatenates the children's text and records each child's character offset
 * in progS.
 */
package org.selnelix.aiBlocks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.Iterator;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public
class ifAndElse extends Rect{

	/**
	 * True while no condition block is attached, so draw() paints an empty capsule placeholder in
	 * the condition slot; Load() and blocksize() set it false once a condition exists.
	 */
	private boolean conditionDraw;//条件式ドロー
	
	/**
	 * Set by dragComHighLight() when a blockType 5 drag hovers over the empty condition slot;
	 * draw() then thickens the placeholder outline and greys its fill. Cleared at the start of
	 * every dragComHighLight() call.
	 */
	private boolean conditionHighLight;//条件式ドラッグハイライト

	/**
	 * Serialized layout values; blocksize() recomputes all five from the children and the
	 * condition on each layout pass.
	 */
	@Element
	private float topheight, ifListheight,elseListheight, //上部・if部・else部の高さ
					ifConditionwidth, ifConditionheight;//条件式の長さ

	/**
	 * Optional when loading; null means the slot is empty, and prog() emits "()" in its place.
	 */
	@Element(required=false)
	private Rect ifConditionRect;//if条件式

	@Element(required=false)
	private BlockList ifList = new BlockList(); // ifブロックを格納
	
	@Element(required=false)
	private BlockList elseList = new BlockList(); // elseブロックを格納
	
	/**
	 * Running heights filled by ifsort(); not serialized, since they are rebuilt from the children
	 * on every layout, draw or Width() call.
	 */
	private float ifsortheight=0
                            ,elsesortheight=0; // ifブロック　elseブロックのそれぞれの長さ

	/**
	 * Fixed frame dimensions shared by layout, hit testing and drawing; thickness is both the left
	 * spine width and the middle bar height.
	 */
	private final float underheight = 20.0F// 下部バーの高さ
			,centralheight = 40.0F // 真中バーの高さ
			,thickness = 40.0F;	// 枠の太さ
	
	public ifAndElse(){
		super();
      set();
		conditionDraw = true;
	}
	
	/**
	 * Starting sizes only; blocksize() replaces them, e.g. an empty block with no condition
	 * becomes 190 wide and 240 high.
	 */
	public ifAndElse(float x, float y, aiBlocksView aiView){
        super(x,y,aiView);
		set();
		topheight = 60.0F;
		ifListheight = 60.0F;
		elseListheight = 60.0F;
		ifConditionwidth = 40.0F;
		ifConditionheight = 40.0F;
		blockWide = 192.0F;
		blockHeight = 220.0F;
		conditionDraw = true;
	}
	
    /**
     * Shared by both constructors, so created and deserialized blocks get the same block,
     * blockType and highlight defaults.
     */
    private void set(){
		block = 10;
		blockType = 2;
		conditionHighLight = false;
    }

	@Override
	public void Load(aiBlocksView aiView){
		// Reattaches the view, then recursively loads the condition and every if and else child
		// and registers each in aiView.scrollList; a loaded condition also gets this block as its
		// parent, which turns the placeholder off.
		this.aiView = aiView;
		if(ifConditionRect != null){
			ifConditionRect.Load(aiView);
			ifConditionRect.parentRect = this;
			aiView.scrollList.add(ifConditionRect);
			conditionDraw = false;
		}
		if(ifList.List.size() != 0){
			for(Rect r : ifList.List){
				r.Load(aiView);
				aiView.scrollList.add(r);
			}
		}
		if(elseList.List.size() != 0){
			for(Rect r : elseList.List){
				r.Load(aiView);
				aiView.scrollList.add(r);
			}
		}
	}

	@Override
	public void debug(int from, int to){
		// Forwards the range to every if child, then every else child; the condition block is not
		// forwarded.
		for(Rect progRect : ifList.List){
			progRect.debug(from,to);
		}
		for(Rect progRect : elseList.List){
			progRect.debug(from,to);
		}
	}

	@Override
	public void stop(){
		for(Rect progRect : ifList.List){
			progRect.stop();
		}
		for(Rect progRect : elseList.List){
			progRect.stop();
		}
	}
	//プログラム配列 
	@Override
	public String prog(){
		//条件式
		programStr = "if" + (ifConditionRect != null ? ifConditionRect.prog() : "()") + "{\n";
		//if処理
		if(ifList.List.size() > 0){
			for(Rect progRect : ifList.List){
				// Each child's start offset is this block's progS plus the text built so far.
				// Example: with no condition the header "if(){\n" is 6 characters, so the first if
				// child gets progS + 6.
				progRect.progS = progS + programStr.length();
				programStr +=  progRect.prog();
			}
		}
		// The else header is emitted even when the else list is empty; an empty block with no
		// condition yields "if(){\n} else{\n}\n".
		programStr += "} else{\n";
		//else処理
		if(elseList.List.size() > 0){
			for(Rect progRect : elseList.List){
				progRect.progS = progS + programStr.length();
				programStr +=  progRect.prog();
			}
		}
		programStr += "}\n";
		// progL is the full length of this block's text, nested children included.
		progL = programStr.length();
		return programStr;
	}
	
	@Override
	public void progLength(int base){
	    // Shifts this block's offset by base and recurses, so every nested child's progS moves by
	    // the same amount.
	    progS += base;
		for(Rect progRect : ifList.List){
			progRect.progLength(base);
		}
		for(Rect progRect : elseList.List){
			progRect.progLength(base);
		}
	}

	

    @Override
    public void newInstance(){
      // A newly created block starts with a compare condition inside the slot, in program area 1,
      // registered for scrolling and parented here; blocksize() then sizes the header around it.
      ifConditionRect = new compare(posx+10,posy+10,aiView);
			ifConditionRect.programArea = 1;
      aiView.scrollList.add(ifConditionRect);
	 ifConditionRect.parentRect = this;
      ifConditionRect.newInstance();
      blocksize();
    }

	// リスト内をタッチしたか判定
	@Override
	public boolean on(float x, float y){
	// Returns true if the touch lands on this block's frame or inside any child. aiView.checkList
	// is saved first and restored when nothing is hit, because the child loops overwrite it.
	boolean result = true;
        boolean onInt = false;
        BlockList touchEventCheckList = aiView.checkList;
 
// ifをタッチ
        if ((x >= posx) && (x <= (posx+blockWide)) && (y >= posy) && (y <= (posy+topheight))
	    ||  (x >= posx) && (x <= (posx+thickness)) && (y >= posy) && (y <= (posy+blockHeight))
	    ||  (x >= posx) && (x <= (posx+blockWide)) && (y >= (posy+topheight+ifListheight)) && (y <= (posy+topheight+ifListheight+thickness))
	    ||  (x >= posx) && (x <= (posx+blockWide)) && (y >= (posy+blockHeight-underheight)) && (y <= (posy+blockHeight))){
	         // The four frame zones are the top bar, the left spine over the full height, the
	         // middle bar after the if slot, and the bottom bar; the open slot areas are not part
	         // of them.
	         onInt = true;

		// Only in programArea 1 does a frame touch start a drag: a touch on the condition lifts it
		// out with take() if nothing is already dragged, otherwise addDragList() is called for the
		// whole block.
		if(programArea == 1){
		        if (ifConditionRect != null && ifConditionRect.on(x, y)){

		            if (aiView.dragRect == null)
		                ifConditionRect.take();	           
		        }else{
		            addDragList(x,y);
		        }
		}
	}

        // ifListをタッチしたか
        
        if (ifList.List.size() > 0) {
          Iterator<Rect> loopListIterator = ifList.List.iterator();
            // checkList, RectIndex and onRect are written before each child's on() runs, so they
            // describe the child being probed.
            aiView.checkList = ifList;
            while (loopListIterator.hasNext()) {
                Rect loopRect = loopListIterator.next();                
                aiView.RectIndex = ifList.List.indexOf(loopRect);                
                aiView.onRect = loopRect;                
                if (loopRect.on(x, y)) {
                    onInt = true;
                    break;
                }
            }
        }

        // elseListをタッチしたか        
        if (elseList.List.size() > 0) {
          Iterator<Rect> elseListIterator = elseList.List.iterator();
            aiView.checkList = elseList;
            while (elseListIterator.hasNext()) {
                Rect elseRect = elseListIterator.next();
                aiView.RectIndex = elseList.List.indexOf(elseRect);
                aiView.onRect = elseRect;
                if (elseRect.on(x, y)) {
                    onInt = true;
                    break;
                }
            }
        }
        
        if (onInt == false) {
            aiView.checkList = touchEventCheckList;
            result = false;
        }
        return result;
    }

	@Override
	public void remove(){
		// Detaches the condition: it becomes the view's drag rect and is appended to dragList,
		// leaving the slot empty so the next blocksize() brings the placeholder back.
		aiView.dragRect = ifConditionRect;
		aiView.dragList.add(aiView.dragRect);
		ifConditionRect = null;
	}


	// リスト内にDragRectが置かれたか判定
  @Override
  public boolean check(float x, float y){
	// Returns true when the drop at (x, y) is taken by a zone of this block or by a child;
	// checkInt records whether it was taken.
	boolean result = true;
	checkInt = 0;

	// if条件式にDragRectが置かれたか
	if(aiView.dragRect.blockType == 4  || aiView.dragRect.blockType == 5){
		// Condition drop zone: x from posx+50 minus half the dragged width up to
		// posx+ifConditionwidth+90, y from posy-10 to posy+topheight-10. With a 40-wide
		// placeholder and a 60 header that is x up to posx+130 and y up to posy+50.
		if (((x >= posx+50-aiView.dragRect.blockWide/2) && (x <= posx+ifConditionwidth+90))
			&& ((y >= posy-10) && (y <= posy+topheight-10))){
			//条件式を組み込み
			if(ifConditionRect != null && ifConditionRect.check(x,y)){
				checkInt = 1;
			}
			// An existing condition is offered the drop first; an empty slot accepts only a
			// blockType 5 drag, which becomes the condition with this block as its parent.
			if(ifConditionRect == null && aiView.dragRect.blockType == 5){
				ifConditionRect = aiView.dragRect;
				aiView.dragRect.parentRect = this;
				checkInt = 1;
			}
			}if(checkInt == 0 && ifList.List.size() > 0){
			// if内にリストを挿入
			for(Rect loopRect : ifList.List){
				// If the condition did not take the blockType 4 or 5 drop, each if child and then
				// each else child is offered it, with checkList and RectIndex set to that child's
				// place first.
				aiView.checkList = ifList;
				aiView.RectIndex = ifList.List.indexOf(loopRect);
				if (loopRect.check(x, y)){
				    checkInt = 1;
				    break;
				}
			}
		}
		// else内にリストを挿入
		if(checkInt == 0 && elseList.List.size() > 0){
			for(Rect elseRect : elseList.List){
			    aiView.checkList = elseList;
			    aiView.RectIndex = elseList.List.indexOf(elseRect);
			    if (elseRect.check(x, y)){
			        	checkInt = 1;
			        	break;
			    	}
			}
		}
	}
		// For blockType 1 or 2, zones are tested in order: below the block, head of the if slot,
		// head of the else slot, then the children. Each x band is centred on posx. With topheight
		// 60 and ifListheight 60 the if-head band is posy+20 to posy+80 and the else-head band
		// posy+120 to posy+180.
		if(aiView.dragRect.blockType == 1  || aiView.dragRect.blockType == 2){

		// ブロック下端、if部の先頭、else部の先頭の順に挿入位置を判定
		if ((x >= (posx-blockWide/2)) && (x <= (posx+blockWide/2)) && (y > (posy+blockHeight-30))
			&& (y <= (posy+blockHeight+30))){
                checkInt = 1;
                // A drop within 30 units either side of the bottom edge goes to insertion(1).
                insertion(1);
			} else if ((x >= (posx-blockWide/2)) && (x <= (posx+blockWide/2)) && (y >= (posy+topheight-thickness)) && (y <= (posy+topheight+thickness/2))){
				int no = 0;
				// Moves the whole dragList, front first, to the start of ifList in its order, e.g.
				// dragList [A, B] onto ifList [C] gives [A, B, C]. The do-while body runs once
				// before the size test, so dragList must hold at least one rect.
				do{
					checkInt = 1;
					Rect addRect = aiView.dragList.getFirst();
					ifList.List.add(no, addRect);
					no++;
					aiView.dragList.remove();
				}while(aiView.dragList.size() != 0);

			}else if ((x >= (posx-blockWide/2)) && (x <= (posx+blockWide/2)) && (y >= (posy+topheight+ifListheight+centralheight-thickness)) && (y <= (posy+topheight+ifListheight+centralheight+thickness/2))){
				int no =0;
				// Same move, into the head of elseList.
				do{
					checkInt = 1;
					Rect addRect = aiView.dragList.getFirst();
					elseList.List.add(no,addRect);
					no++;
					aiView.dragList.remove();
				}while(aiView.dragList.size() !=0);
				}else{
			// Outside every frame zone the drop goes to the if children, and to the else children
			// only if none took it.
			if(ifList.List.size() != 0){
	          // ifList内の中を検索
				for(Rect loopRect : ifList.List){
					aiView.checkList = ifList;
		                	aiView.RectIndex = ifList.List.indexOf(loopRect);
					if (loopRect.check(x, y)){
						checkInt = 1;
						break;
					}
				}
			}
			if(elseList.List.size() != 0 && checkInt == 0){
					for(Rect elseRect : elseList.List){
						aiView.checkList = elseList;
				    		aiView.RectIndex = elseList.List.indexOf(elseRect);
						if (elseRect.check(x, y)){
							checkInt = 1;
							break;
						}
					}
			    }
			}
	}

	// Layout is recomputed after every check, taken or not, so the slot heights include any block
	// just inserted.
	blocksize();
	if(checkInt == 0)result = false;
	return result;
   }

   
        @Override
        public boolean dragComHighLight(float x, float y){
		boolean result = true;
		boolean found = false;
		conditionHighLight = false;
		if(aiView.dragRect.blockType == 4  || aiView.dragRect.blockType == 5){
			if (((x >= posx+50-aiView.dragRect.blockWide/2) && (x <= posx+ifConditionwidth+90))
					&& ((y >= posy-10) && (y <= posy+topheight-10))){
				if(ifConditionRect != null){
					// An existing condition is asked for both a number and a condition highlight;
					// either one sets found.
					if(ifConditionRect.dragNumHighLight(x,y))found = true;
					if(ifConditionRect.dragComHighLight(x,y))found = true;
				}
					if(ifConditionRect == null && aiView.dragRect.blockType == 5){
						found = true;
						conditionHighLight = true;
					}
				}
				else if(aiView.dragRect.blockType == 5 && ifList.List.size() != 0){
					// Outside the condition zone only blockType 5 drags search the if children;
					// the first match becomes aiView.highLightRect.
					for(Rect loopRect : ifList.List){
						if(loopRect.dragComHighLight(x,y)){
							found = true;
							aiView.highLightRect = loopRect;
							break;
						}			
					}
				}
				// The else children are searched whenever nothing has matched, including after a
				// miss inside the condition zone.
				if(!found && aiView.dragRect.blockType == 5 && elseList.List.size() != 0){
					for(Rect elseRect : elseList.List){
						if(elseRect.dragComHighLight(x,y)){
							found = true;
							aiView.highLightRect = elseRect;
							break;
						}			
					}
				}
			}
		if(found == false)result = false;
		return result;
	}
        
	@Override
	public boolean dragNumHighLight(float x, float y){
		boolean found = false;
		// Only blockType 4 drags are handled; each child is tried for a number highlight, then a
		// condition highlight, and the first hit becomes aiView.highLightRect.
		if(aiView.dragRect.blockType == 4 && ifList.List.size() != 0){
			for(Rect loopRect : ifList.List){
			if(loopRect.dragNumHighLight(x,y)){
				found = true;
				aiView.highLightRect = loopRect;
				break;
			}
			if(loopRect.dragComHighLight(x,y)){
					found = true;
					aiView.highLightRect = loopRect;
					break;
				}			
			}

		}
		if(!found && aiView.dragRect.blockType == 4 && elseList.List.size() != 0){
			for(Rect elseRect : elseList.List){
			if(elseRect.dragNumHighLight(x,y)){
				found = true;
				aiView.highLightRect = elseRect;
				break;
			}
			if(elseRect.dragComHighLight(x,y)){
					found = true;
					aiView.highLightRect = elseRect;
					break;
				}			
			}
		}
		return found;	
	}
	
	@Override
	public boolean dragHighLight(float x, float y){
		boolean result = true;
		int found = 0;
		// Uses the same zones as check() and sets highLightX/Y to where a dropped block would sit,
		// e.g. (posx+thickness, posy+topheight) for the if-slot head.
		if(aiView.dragRect.blockType == 1  || aiView.dragRect.blockType == 2){

				if ((x >= (posx-blockWide/2)) && (x <= (posx+blockWide/2)) && (y > (posy+blockHeight-30))
						&& (y <= (posy+blockHeight+30))){
						found = 1;
		                	highLightX = posx;
		                	highLightY = posy + blockHeight;
					} else if ((x >= (posx-blockWide/2)) && (x <= (posx+blockWide/2)) 
							&& (y >= (posy+topheight-thickness)) 
							&& (y <= (posy+topheight+thickness/2))){
						found = 1;
		                	highLightX = posx + thickness;
		                	highLightY = posy + topheight;
					}else if ((x >= (posx-blockWide/2)) && (x <= (posx+blockWide/2)) 
							&& (y >= (posy+topheight+ifListheight+centralheight-thickness)) 
							&& (y <= (posy+topheight+ifListheight+centralheight+thickness/2))){
						found = 1;
		                	highLightX = posx + thickness;
		                	highLightY = posy + topheight + ifListheight + centralheight;
					}else if(ifList.List.size() != 0){
			           for(Rect loopRect : ifList.List){

						if(loopRect.dragHighLight(x, y)){
						found = 1;
		                	highLightX = loopRect.highLightX;
		                	highLightY = loopRect.highLightY;	
						}
					}
		            }
		            if(found == 0 && elseList.List.size() != 0){
					for(Rect elseRect : elseList.List){
						if(elseRect.dragHighLight(x, y)){
						found = 1;
		                	highLightX = elseRect.highLightX;
		                	highLightY = elseRect.highLightY;	
						}
					}
		            }
			}
		if(found == 1) result = true;
		else result = false;
		return result;
	}

	@Override
	public void blocksize(){
		// ifsort() runs first because it positions the children and produces the summed heights
		// the slot sizes come from.
		ifsort();

    	// Each slot is its children's total height plus 10; an empty list counts as 50, so an
    	// empty slot is 60 high.
    	ifListheight = ifsortheight + 10.0F;
    	elseListheight = elsesortheight + 10.0F;
		
		// The header follows the condition: width is its width minus 20 and height its height;
		// with no condition a 40 by 40 placeholder is assumed.
		if(ifConditionRect != null){
			ifConditionwidth = ifConditionRect.blockWide - 20;
			ifConditionheight = ifConditionRect.blockHeight;
			conditionDraw = false;
		}
		if(ifConditionRect == null){
			ifConditionwidth = 40.0F;
			ifConditionheight = 40.0F;
			conditionDraw = true;
		}
	
		// Example with no condition and empty lists: blockWide = 40 + 150 = 190, topheight = 40 +
		// 20 = 60, blockHeight = 60 + 60 + 40 + 60 + 20 = 240.
		blockWide = ifConditionwidth + 150.0F;
		topheight = ifConditionheight + 20.0F;
		blockHeight = topheight+ifListheight+thickness+elseListheight+underheight;

	}

	/**
	 * Stacks the children from the current posx and posy, so it has to rerun whenever this block
	 * moves; draw() and Width() call it before reading child positions.
	 */
	private void ifsort(){
		ifsortheight = 0;
		elsesortheight = 0;

		
		if(ifList.List.size() > 0){
			for(Rect loopRect : ifList.List){
				// If children sit right of the spine, the first at the header's bottom edge and
				// each below the previous.
				loopRect.shift(posx + thickness, posy+topheight+ifsortheight);
				ifsortheight += loopRect.blockHeight;
			}
		}
		
		// Set after the loop so an empty if list still reserves 50 units, which the else offsets
		// rely on.
		if(ifList.List.size() == 0) ifsortheight = 50.0F;

		if(elseList.List.size() > 0){
			for(Rect loopRect : elseList.List){
				// Since ifListheight is ifsortheight + 10 and underheight/2 is 10, the first else
				// child lands at posy+topheight+ifListheight+thickness, the top of the drawn else
				// slot, e.g. posy+160 with default sizes.
				loopRect.shift(posx + thickness, posy+topheight+ifsortheight+thickness+elsesortheight+underheight/2);
				elsesortheight += loopRect.blockHeight;
			}
		}
		if(elseList.List.size() == 0) elsesortheight = 50.0F;
	}
	
	@Override
	public void draw(Canvas cs){
		
		super.draw(cs);
		// Traces the outline clockwise: a 7-unit notch in the top edge between x offsets 10 and
		// 32, the same notch at the inner edges of both slot heads, and a 7-unit tab below the
		// bottom edge.
		Path path = new Path();
		path.moveTo(posx, posy);
		path.lineTo(posx+10, posy);
		path.lineTo(posx+10+5, posy+7);
		path.lineTo(posx+10+5+12, posy+7);
		path.lineTo(posx+10+5+12+5, posy);
		path.lineTo(posx+blockWide, posy);
		path.lineTo(posx+blockWide, posy+topheight);
		path.lineTo(posx+thickness+10+5+12+5, posy+topheight);
		path.lineTo(posx+thickness+10+5+12, posy+topheight+7);
		path.lineTo(posx+thickness+10+5, posy+topheight+7);
		path.lineTo(posx+thickness+10, posy+topheight);
		path.lineTo(posx+thickness, posy+topheight);
		path.lineTo(posx+thickness, posy+topheight+ifListheight);
		path.lineTo(posx+blockWide, posy+topheight+ifListheight);
		path.lineTo(posx+blockWide, posy+topheight+ifListheight+thickness);
		path.lineTo(posx+thickness+10+5+12+5, posy+topheight+ifListheight+thickness);
		path.lineTo(posx+thickness+10+5+12, posy+topheight+ifListheight+thickness+7);
		path.lineTo(posx+thickness+10+5, posy+topheight+ifListheight+thickness+7);
		path.lineTo(posx+thickness+10, posy+topheight+ifListheight+thickness);
		path.lineTo(posx+thickness, posy+topheight+ifListheight+thickness);
		path.lineTo(posx+thickness, posy+topheight+ifListheight+thickness+elseListheight);
		path.lineTo(posx+blockWide, posy+topheight+ifListheight+thickness+elseListheight);
		path.lineTo(posx+blockWide, posy+topheight+ifListheight+thickness+elseListheight+underheight);
		path.lineTo(posx+10+5+12+5, posy+topheight+ifListheight+thickness+elseListheight+underheight);
		path.lineTo(posx+10+5+12, posy+topheight+ifListheight+thickness+elseListheight+underheight+7);
		path.lineTo(posx+10+5, posy+topheight+ifListheight+thickness+elseListheight+underheight+7);
		path.lineTo(posx+10, posy+topheight+ifListheight+thickness+elseListheight+underheight);
		path.lineTo(posx, posy+topheight+ifListheight+thickness+elseListheight+underheight);

		path.close();

		// Filled with ifPaint first, then stroked with rectRim so the outline sits on top.
		cs.drawPath(path, aiView.ifPaint);
		cs.drawPath(path, rectRim);

		//条件式が無ければ
		if(conditionDraw){
			// aiView.white is shared with other drawing, so it is greyed only for this highlight
			// and reset to white at the end of this branch.
			if(conditionHighLight){
				inRectRim.setStrokeWidth(3);
				aiView.white.setColor(Color.GRAY);
			}else inRectRim.setStrokeWidth(2);
			// The placeholder is a capsule from posy+10 to posy+50: a left half-circle, a right
			// half-circle shifted by ifConditionwidth, and a filled band with top and bottom lines
			// between them.
			RectF leftoval = new RectF(posx + 65, posy + 10,
                    posx + 105, posy + 50);
			cs.drawArc(leftoval, 90, 180, false, aiView.white);
           	 cs.drawArc(leftoval, 90, 180, false, inRectRim);
           	 RectF rightoval = new RectF(posx + 55 + ifConditionwidth, posy + 10,
                    posx + 95 + ifConditionwidth, posy + 50);
			cs.drawArc(rightoval, 270, 180, false, aiView.white);
           	 cs.drawArc(rightoval, 270, 180, false, inRectRim);
           	 cs.drawRect(posx + 85, posy + 10,
                    posx + 75 + ifConditionwidth, posy + 50, aiView.white);
			cs.drawLine(posx + 85, posy + 10, posx +75+ ifConditionwidth, posy + 10, inRectRim);
           	 cs.drawLine(posx + 85, posy + 50,
                    posx + 75 + ifConditionwidth, posy + 50, inRectRim);
			aiView.white.setColor(Color.WHITE);
		}
		
		//条件式あり
		if(ifConditionRect != null){
			// The condition is moved to the slot on every draw, so it follows the block.
			ifConditionRect.shift(posx + 70 ,posy + 10);
			ifConditionRect.draw(cs);
			
		}

			// Label positions are derived from ifConditionheight and ifConditionwidth, so they
			// follow a larger condition.
			cs.drawText("もし",
                   posx+10,posy+topheight - ifConditionheight/2 + 3, aiView.rectFont);
			cs.drawText("なら",
                   posx+ifConditionwidth +95,posy + topheight - ifConditionheight/2 + 3, aiView.rectFont);
			cs.drawText("そうでないなら",
                   posx+10,posy+topheight + ifListheight + 30, aiView.rectFont);
					
					
		// Children are repositioned before drawing so they match this block's current position.
		ifsort();

		//もしブロック内
		if(ifList.List.size() > 0){
			for(Rect loopRect : ifList.List){
				loopRect.draw(cs);
			}
		}

		//違ったらブロック内
		if(elseList.List.size() > 0){
			for(Rect loopRect : elseList.List){
				loopRect.draw(cs);
			}
		}
			
	}


	@Override
	public int Width(){
		// Starts from the frame width and widens to the farthest right edge of any child measured
		// from posx, e.g. blockWide 190 and a child at posx+40 with Width 200 gives 240.
		int width = (int)blockWide;
		
		ifsort();//ソートを呼び出し要素の位置を更新
		//全要素の幅を計測し最大値を挿出
		Iterator<Rect> blkList;	
		if(ifList.List.size() > 0){
			blkList = ifList.List.iterator();
			while(blkList.hasNext()){
				//要素の実幅を求める
				Rect blk = blkList.next();
				//要素の実幅とリストの幅を比べ大きい方を許容範囲とする。
				width = (int) Math.max(blk.posx - posx + blk.Width(),width);
			}
		}
		if(elseList.List.size() > 0){
			blkList = elseList.List.iterator();
			while(blkList.hasNext()){
				//要素の実幅を求める
				Rect blk = blkList.next();
				//要素の実幅とリストの幅を比べ大きい方を許容範囲とする。
				width = (int) Math.max(blk.posx - posx + blk.Width(),width);
			}
		}
		return width;
	}


	@Override
	public int Height(){
		// The same sum blocksize() stores in blockHeight, computed from the current fields.
		return (int)(topheight+ifListheight+thickness+elseListheight+underheight);
	}

}
