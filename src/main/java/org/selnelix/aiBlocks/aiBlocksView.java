/*
 * Implements a touch-driven block-programming editor in one Android View. It has a left column of
 * category buttons over a palette of template blocks, a scrollable program area of block chains, a
 * top bar of run buttons that send text commands through iarduino, and a scroll-reset button.
 * Layout numbers are unscaled units: onDraw scales the canvas by density, and the touch handler
 * divides event positions by it. ACTION_DOWN picks what was hit and sets blockTouch, dragRect,
 * dragList or touchScroll; ACTION_MOVE drags, highlights or scrolls; ACTION_UP drops, joins or
 * deletes blocks and clears that state. deskTop's BlockLists hold the program that Save and Load
 * pass to XmlManager.
 */
package org.selnelix.aiBlocks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Layout assumes a design area of 800 by 1151 units (see initDensity): the palette column is x
 * 0–200, the run-button bar is y 0–60, and the rest is program area.
 */
public class aiBlocksView extends View{

	//Views//
	aiBlocksView aiView = this;
	/**
	 * Program model: a list of BlockLists, each a chain whose first block fixes where the rest are
	 * stacked. Load replaces this object with the one XmlManager returns.
	 */
	public deskTop deskTop;
	/**
	 * Receives the starting zoom value from initDensity, on the same scale that ViewSize takes
	 * back.
	 */
	iArduinoTerminal terminal;
	/**
	 * Board link: RunButtons writes serial commands to it and updataFromiArduino reads its Pins
	 * table.
	 */
	iArduino iarduino;
	/**
	 * The setup block that heads the first chain; the constructor and newProgram create it at
	 * (230, 80), and ACTION_UP never deletes it or starts a new chain for it.
	 */
	public basicSetUp basic;

	//Lists//
	public LinkedList <Rect> blockPalette = new LinkedList <Rect> (); //This list is used to draw the current palette blocks.
	/**
	 * Blocks being dragged as one stack: the first is the grabbed block, and onDraw stacks the
	 * rest beneath it every frame. ACTION_UP always empties it.
	 */
	public LinkedList <Rect> dragList = new LinkedList <Rect> (); //This list is used to deal with dragged blocks.
	public LinkedList <Rect> outputBlocksList = new LinkedList <Rect> (); //Palette blocks under "出力・待つ" category.
	public LinkedList <Rect> loopBlocksList = new LinkedList <Rect> (); //Palette blocks under "くりかえし" category.
	public LinkedList <Rect> ifBlocksList = new LinkedList <Rect> (); //Palette blocks under "分岐" category.
	public LinkedList <Rect> inputBlocksList = new LinkedList <Rect> (); //Palette blocks under "入力" category.
	public LinkedList <Rect> numberBlocksList = new LinkedList <Rect> (); //Palette blocks under "数・演算" category.
	/**
	 * Every block created from the palette and the setup block are added here, and dropping a
	 * stack on the palette removes its blocks; each scroll step and Save shift every member.
	 */
	public LinkedList <Rect> scrollList = new LinkedList <Rect> (); //This list is used for scrolling the whole window.
	/**
	 * Status text for the board pins: entries 0–11 describe digital pins D2–D13 and entries 12–19
	 * analog pins A0–A7, filled by updataFromiArduino.
	 */
	public String inputTable[] = new String[20];
	/**
	 * The BlockList under test, set before the on() and check() calls in onTouchEvent together
	 * with RectIndex, so the tested block can find its own list and place.
	 */
	public BlockList checkList;

	//Rects//
	public BlockCategoryButtons blockCategoryButtons; //Buttons to select palette block categories.
	/**
	 * A non-null value ends the program-block search in ACTION_DOWN; ACTION_UP always sets it back
	 * to null.
	 */
	public Rect dragRect; //Used to store the dragging block.
	public Rect basicdragRect;
	/**
	 * Set during ACTION_MOVE only when the dragged block has blockType 4 or 5, and kept while its
	 * number or compare slot still reports a hit.
	 */
	public Rect highLightRect; //Used for compare block highlighting.
	/**
	 * The program-block search assigns each block in turn, so after a hit it holds the block that
	 * was hit and otherwise the last block examined.
	 */
	public Rect onRect; //Used to store the block currently being touched.
	public Rect checkRect;
	/**
	 * When non-null this block takes every ACTION_DOWN before any other hit test and is drawn
	 * last, above everything else.
	 */
	public Rect touchRect;
	public Rect inRect;
	public Scroll scroll; //Used to set up scrolling.
	public RunButtons runButtons; //Buttons used to run or stop program.
	
	//Paints//
	public Paint assignPaint;
	public Paint numPaint;
	public Paint turnOver;
	public Paint loopPaint;
	public Paint ifPaint;
	public Paint comparePaint;
	public Paint additionPaint;
	public Paint movementPaint;
	public Paint basicPaint;
	public Paint tonePaint;
	public Paint inputPaint;
	public Paint waitPaint;
	public Paint white;
	public Paint rectFont;
	public Paint strPaint;

	//Files//
	File dir;

	//Flags//
	private boolean firstDraw;
	public boolean buttonFlag;
	/**
	 * Turns true once a touch has moved 10 units from where it started; scrolling and dragging in
	 * ACTION_MOVE wait for it, so a plain tap moves nothing. Cleared on ACTION_UP.
	 */
	public boolean dragFlag;
	public boolean rePositionProgBlock; //Used to tell repositionBlocks() whether block positions should be offset.

	//Other//
	public XmlManager xml;
	/**
	 * While non-null, ACTION_MOVE sends the x position to AR.regulate and skips scrolling and
	 * dragging; ACTION_UP drops it.
	 */
	public analogRegulator AR;
	public String program;
	public String setup;
	/**
	 * 1 once some part of the screen has claimed the current ACTION_DOWN, which stops the later
	 * hit tests from running; ACTION_UP sets it back to 0.
	 */
	private int blockTouch;
	/**
	 * 1 from a press on a run button until its release; RunButtons.draw uses it to thicken the
	 * pressed button's rim.
	 */
	private int buttonTouch;
	/**
	 * Scroll mode of the current gesture: 0 none, 1 and 2 scroll one axis by bar position, 3 pans
	 * the program area by dragging on empty space. ACTION_UP returns it to 0.
	 */
	public int touchScroll;
	/**
	 * 1 while a dragged block is over a place that reports it can attach; onDraw then draws an
	 * arrow at highLightPositionX and highLightPositionY.
	 */
	public int highLight;
	/**
	 * Index of the block under test within checkList, found with indexOf on each iteration.
	 */
	public int RectIndex;
	/**
	 * Raw pixel size of the view from initDensity; divided by density it gives the size in layout
	 * units, for example 1200 / 1.5 = 800.
	 */
	public int dispwidth;
	public int dispheight;
	/**
	 * 0 until the first drag step of a gesture has called blocksize() on every scrolled block, 1
	 * afterwards so that runs once per gesture; reset on ACTION_UP.
	 */
	public int blocksize;
	public int forint;
	/**
	 * tapCheckX and tapCheckY hold where a touch on the program area began, so ACTION_MOVE can
	 * tell a tap from a drag.
	 */
	public float tapCheckX;
	/**
	 * Offset of the finger from the top-left corner of the grabbed palette block, passed to
	 * position() so the new block keeps the same grip.
	 */
	float positionX;
	float positionY;
	public float eventPosX;
	public float eventPosY;
	public float checkx;
	public float checky;
	public float highLightPositionX;
	public float highLightPositionY;
	public float highLightWidth;
	/**
	 * Density chosen by initDensity before any ViewSize change; it is turned into the terminal's
	 * zoom value.
	 */
	public float firstdensity;
	/**
	 * Scale from layout units to pixels. initDensity fits it to the screen and ViewSize replaces
	 * it; every touch position is divided by it.
	 */
	public float density;
	public float tapCheckY;
	/**
	 * scrollrectx and scrollrecty hold the change from the last scroll step of the current touch;
	 * ACTION_DOWN clears them. scrollrectx2 and scrollrecty2 hold the total offset.
	 */
	public float scrollrectx;
	public float scrollrectx2;
	public float scrollrecty;
	public float scrollrecty2;

	//Constant coordinates/sizes//
	private final float blockButtons_X = 5;
	/**
	 * Top edges of the output palette blocks, starting at 400, below the category area that ends
	 * at 370, and spaced to leave room for each block's height.
	 */
	private final float digitalWriteBlock_Y = 400,
			analogWriteBlock_Y = 560,
			delayBlock_Y = 720,
			msDelayBlock_Y = 820,
			toneBlock_Y = 920,
			servoBlock_Y = 1020;
	/**
	 * The rows of the other four categories also start at 400, since only one category's blocks
	 * are shown at a time.
	 */
	private final float blockareaLoopy = 400,
			blockareaForLoopy = 570,
			blockareaWhileLoopy = 740;
	private final float blockareaIfRecty = 400,
			blockAreaifAndElsey = 570,
			blockareaComparey = 850,
			blockareaAndy = 920,
			blockareaOry = 990,
			blockareaNoty = 1060;
	private final float blockareaDigitalReady = 400,
			blockareaAnalogReady = 500;
	private final float blockareaNumbery = 400,
			blockareaAssignmenty = 470,
			blockareaBinaryy = 610,
			blockareaRandy = 700;


	/**
	 * Builds the initial program, a single chain holding only the setup block, then the five
	 * category palettes. Only the output category is copied into blockPalette, matching
	 * BlockCategoryButtons, which starts with category 1 selected.
	 */
	public aiBlocksView(Context context, iArduinoTerminal terminal) { 
		super(context); 

		// Runs first so the save folder exists before any Save.
		prepareDir();
		this.terminal = terminal;

		//Instantiate//
		xml = new XmlManager();
		// XmlManager gets a back reference to this view before any serialize or deserialize call.
		xml.aiView = this;

		deskTop = new deskTop();
		deskTop.aiView = this;

		// At (230, 80) the setup block sits just right of the 200-unit palette column and just
		// below the 60-unit run-button bar.
		basic = new basicSetUp(230, 80, aiView);

		// The setup block must be in scrollList to move with scrolling and in a BlockList to be
		// drawn, restacked and saved.
		scrollList.add(basic);

		BlockList program = new BlockList();
		program.add(basic);
		deskTop.add(program);

		//Flags//
		buttonFlag = false;
		firstDraw = true;
		dragFlag = false;
		rePositionProgBlock = false; 

		//Other
		touchScroll = 0;

		scroll = new Scroll();
		blockCategoryButtons = new BlockCategoryButtons();
		runButtons = new RunButtons();

		// Order matters: setStyles configures the Paint objects that preparePaints creates, and
		// calling it first would fail on null fields.
		preparePaints();	
		setStyles();
		setPositions();

		//Add pallete Blocks (toplevel)
		outputBlocksList.add(new MButtonDigitalWrite(blockButtons_X, digitalWriteBlock_Y, aiView));
		outputBlocksList.add(new MButtonAnalogWrite(blockButtons_X, analogWriteBlock_Y, aiView));
		outputBlocksList.add(new delay(blockButtons_X, delayBlock_Y, aiView));
		outputBlocksList.add(new msdelay(blockButtons_X, msDelayBlock_Y, aiView));
		outputBlocksList.add(new MButtonTone(blockButtons_X, toneBlock_Y, aiView));
		outputBlocksList.add(new MButtonServo(blockButtons_X, servoBlock_Y, aiView));

		// Each output block also goes into blockPalette because category 1 is the one shown at
		// start; the other categories reach blockPalette only when their button is pressed.
		for (Rect r : outputBlocksList) {
			r.aiView = this;
			blockPalette.add(r);
		}
		loopBlocksList.add(new loop(blockButtons_X, blockareaLoopy, aiView));
		loopBlocksList.add(new forLoop(blockButtons_X, blockareaForLoopy, aiView));
		loopBlocksList.add(new MButtonWhileLoop(blockButtons_X, blockareaWhileLoopy, aiView));

		ifBlocksList.add(new ifRect(blockButtons_X, blockareaIfRecty, aiView));
		ifBlocksList.add(new ifAndElse(blockButtons_X, blockAreaifAndElsey, aiView));
		ifBlocksList.add(new compare(blockButtons_X, blockareaComparey, aiView));
		ifBlocksList.add(new and(blockButtons_X, blockareaAndy, aiView));
		ifBlocksList.add(new MButtonOr(blockButtons_X, blockareaOry, aiView));
		ifBlocksList.add(new not(blockButtons_X, blockareaNoty, aiView));

		inputBlocksList.add(new MButtonDigitalRead(blockButtons_X, blockareaDigitalReady, aiView));
		inputBlocksList.add(new MButtonAnalogRead(blockButtons_X, blockareaAnalogReady, aiView));

		numberBlocksList.add(new number(blockButtons_X, blockareaNumbery, aiView));
		numberBlocksList.add(new MButtonAssignment(blockButtons_X, blockareaAssignmenty, aiView));
		numberBlocksList.add(new binary(blockButtons_X, blockareaBinaryy, aiView));
		numberBlocksList.add(new MButtonRand(blockButtons_X, blockareaRandy, aiView));

	}

	/**
	 * Creates the aiBlocks folder in the external storage root when it is missing; Save writes the
	 * XML and PNG files there.
	 */
	private void prepareDir() {
		//Set up aiBlocks folder
		dir = new File(Environment.getExternalStorageDirectory(), "aiBlocks");
		if(!dir.exists()){
			dir.mkdir();
		}
	}

	private Paint backGroundColor;
	private Paint blockCategoryAreaBGColor; 
	private Paint blockAreaColor; 
	private Paint paint;
	private Paint p1;
	private Paint highLightP;
	private Paint InputValue;

	/**
	 * Only allocates the Paint objects; colors, styles and sizes come from setStyles, which must
	 * run after this.
	 */
	private void preparePaints() {
		backGroundColor = new Paint();
		blockCategoryAreaBGColor = new Paint();
		blockAreaColor = new Paint();
		
		paint = new Paint();
		p1 = new Paint();
		highLightP = new Paint();
		
		basicPaint = new Paint();
		movementPaint = new Paint();
		waitPaint = new Paint();
		tonePaint = new Paint();
		
		loopPaint = new Paint();
		ifPaint = new Paint();
		inputPaint = new Paint();
		comparePaint = new Paint();
		numPaint = new Paint();
		assignPaint = new Paint();
		additionPaint = new Paint();
		
		white = new Paint();
		turnOver = new Paint();
		rectFont = new Paint();
		strPaint = new Paint();
		InputValue = new Paint();
	}

	/**
	 * Block paints share colors with the category buttons: loopPaint and basicPaint use the same
	 * brown as the second category button, and ifPaint the yellow of the third.
	 */
	private void setStyles() {
		backGroundColor.setColor(Color.LTGRAY);
		blockCategoryAreaBGColor.setColor(Color.DKGRAY);
		blockAreaColor.setColor(Color.GRAY);
		
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(2);
		
		p1.setColor(Color.WHITE);
		p1.setStyle(Paint.Style.FILL);
		
		highLightP.setColor(Color.BLACK);
		highLightP.setStrokeWidth(5);

		basicPaint.setStyle(Paint.Style.FILL);
		movementPaint.setStyle(Paint.Style.FILL);
		waitPaint.setStyle(Paint.Style.FILL);
		tonePaint.setStyle(Paint.Style.FILL);

		loopPaint.setStyle(Paint.Style.FILL);
		ifPaint.setStyle(Paint.Style.FILL);
		inputPaint.setStyle(Paint.Style.FILL);
		numPaint.setStyle(Paint.Style.FILL);
		comparePaint.setStyle(Paint.Style.FILL);
		additionPaint.setStyle(Paint.Style.FILL);
		assignPaint.setStyle(Paint.Style.FILL);

		white.setStyle(Paint.Style.FILL);
		rectFont.setStyle(Paint.Style.FILL);
		// 25 is the default size; the palette read blocks set 20 for their caption and restore 25,
		// because this Paint is shared by every block.
		rectFont.setTextSize(25);
		strPaint.setStyle(Paint.Style.FILL);
		strPaint.setTextSize(25);
		InputValue.setTextSize(20);
		
		basicPaint.setColor(Color.rgb(189, 152, 94));
		movementPaint.setColor(Color.rgb(17, 127, 255));
		waitPaint.setColor(Color.rgb(142, 160, 210));
		tonePaint.setColor(Color.rgb(77, 191, 169));
		loopPaint.setColor(Color.rgb(189, 152, 94));
		ifPaint.setColor(Color.rgb(216, 182, 0));
		inputPaint.setColor(Color.rgb(0, 100, 0));
		numPaint.setColor(Color.rgb(208, 10, 16));
		comparePaint.setColor(Color.rgb(148, 193, 31));
		additionPaint.setColor(Color.rgb(149, 193, 31));
		assignPaint.setColor(Color.rgb(182, 85, 52));

		rectFont.setColor(Color.WHITE);
		strPaint.setColor(Color.BLACK);
		white.setColor(Color.WHITE);
		white.setStrokeWidth(5);
		turnOver.setColor(Color.rgb(110, 110, 110));
	}

	/**
	 * Starts with no scroll offset, no drag resize done and no tap origin.
	 */
	private void setPositions() {
		scrollrectx = scrollrectx2 = 0;
		scrollrecty= scrollrecty2 = 0;
		blocksize = 0;
		tapCheckX = tapCheckY = 0;
	}

	/**
	 * Passes the selection range to the setup block's debug method and schedules a redraw with
	 * postInvalidate, which may be called from a thread other than the UI thread.
	 */
	public void setEditorSelection(int start, int end) {
		basic.debug(start, end);
		postInvalidate();
	}

	/**
	 * Blocks the calling thread for time milliseconds; RunButtons calls it from the touch handler,
	 * so the screen does not update during the wait. An interrupt ends the sleep early and is
	 * otherwise ignored.
	 */
	public void delay(int time) {
		try{
			Thread.sleep(time);
		}catch (InterruptedException e) {
		}
	}

	/**
	 * Save first returns the scroll to its reset state, the same way the reset button does, and
	 * restacks the blocks. It then writes the XML and a PNG named fn + ".png" into dir, and returns
	 * whether the XML was written.
	 */
	public boolean Save(String fn){
		// Before the view is first drawn at its size there is no density and nothing has scrolled
		// (the autosave after the tablet turned on another tab), so the scroll is left as it is.
		if (density > 0) resetScroll(dispwidth / density - 5, dispheight / density - 5);
		// Restacks every chain only when rePositionProgBlock is set, so the saved positions match
		// what is drawn.
		repositionBlocks();

		// Take away the remaining total scroll so the XML stores positions as if the view were
		// unscrolled; with scrollrecty2 = 300 every block moves by -300 here and by +300 after
		// serializing.
		if (scrollList.size() != 0) {
			for (Rect rect : scrollList) {
				rect.verticalScroll(-scrollrecty2);
				rect.horizontalScroll(-scrollrectx2);
			}
		}

		// Only the XML result is returned; a failure while writing the PNG below does not change
		// it.
		boolean saved = xml.serialize(deskTop, fn);

		// Put the scroll back so on-screen positions and later scroll steps stay consistent.
		if (scrollList.size() != 0) {
			for (Rect rect : scrollList) {
				rect.verticalScroll(scrollrecty2);
				rect.horizontalScroll(scrollrectx2);
			}
		}
		
		// The PNG is drawn from the restored positions and cropped to the blocks' bounding box, so
		// the scroll offset does not change the image.
		savePNG(fn + ".png");
		return saved;
	}
	
	/**
	 * Renders the program blocks into an image cropped to their bounding box. The bitmap reaches
	 * from the origin to the far edges so drawProgramBlocks can draw at the blocks' own
	 * coordinates, and the crop removes the empty top-left part. Example: blocks covering x
	 * 230–430 and y 80–300 give a 430 by 300 bitmap cropped at (230, 80) to 200 by 220.
	 */
	private void savePNG(String filename) {
		// Minima start at 10000 and maxima at 0 so the first block sets all four.
		int w_min = 10000, h_min = 10000, w_max = 0, h_max = 0;

		for (BlockList progBlocks : deskTop.ListList) {
			for (Rect progBlock : progBlocks.List) {
				w_min = (int)Math.min(progBlock.posx, w_min);
				h_min = (int)Math.min(progBlock.posy, h_min);

				w_max = (int)Math.max(progBlock.posx + progBlock.Width(), w_max);
				h_max = (int)Math.max(progBlock.posy + progBlock.Height(), h_max);
			}
		}

		// This Canvas is not scaled, so the image is in layout units, not screen pixels.
		Bitmap progBmp = Bitmap.createBitmap(w_max, h_max, Bitmap.Config.ARGB_8888);
		Canvas cs = new Canvas(progBmp);
		aiView.drawProgramBlocks(cs);
		Bitmap cropped = Bitmap.createBitmap(progBmp, w_min, h_min, w_max - w_min, h_max - h_min);

		// Write failures are only printed; the caller still gets the XML result.
		try {
			File f = new File(dir, filename);
			f.createNewFile();
			FileOutputStream out = new FileOutputStream(f);
			// The quality value 90 has no effect here, because PNG is lossless and ignores it.
			cropped.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Discards the current program and scroll state, then reads the file with XmlManager and
	 * switches to the deskTop it returns. Setting firstDraw makes the next onDraw refit density to
	 * the view size.
	 */
	public void Load(String fn){
		//removes pointers from appropriate Lists in preparation for loading new ones
		scrollList.clear();//removes Rects from scroll list
		deskTop.ListList.clear();//removes BlockLists from deskTop list

		//clears basic setup block, sets firstDraw flag and resets scrolls
		basic = null;
		firstDraw = true;
		scroll.reset();
		// Both the last step and the total are cleared because the Scroll object was reset to
		// zero.
		scrollrecty=scrollrecty2=0;
		scrollrectx=scrollrectx2=0;

		//perform deserialization
		xml.deserialize(deskTop, fn);
		// deserialize receives the old deskTop, but the view then uses whatever returnD() gives
		// back.
		deskTop = xml.returnD(); //switch to the deserialized deskTop
		postInvalidate();
	}

	/**
	 * Rebuilds the constructor's starting state: an unscrolled view and one chain holding a new
	 * setup block at (230, 80). The old lists are cleared first so no block of the old program
	 * stays drawn or scrolled.
	 */
	public void newProgram() {
		//removes pointers from appropriate Lists in preparation for new program
		scrollList.clear();//removes Rects from scroll list
		deskTop.ListList.clear();//removes BlockLists from deskTop list

		scroll.reset();
		scrollrecty=scrollrecty2=0;
		scrollrectx=scrollrectx2=0;
		basic = new basicSetUp(230, 80, aiView);
		scrollList.add(basic);

		BlockList program = new BlockList();
		program.add(basic);
		deskTop.add(program);
		// firstDraw makes the next onDraw refit density to the view size, dropping any ViewSize
		// zoom.
		firstDraw = true;
		postInvalidate();
	}

	/**
	 * Builds the pin status lines from iarduino.Pins, where entry i reads pin i + 2. For entries
	 * 0–11 an INPUT pin shows its Input level and an OUTPUT pin its Output level as HIGH or LOW;
	 * in any other mode, or with a level other than 0 or 1, the entry keeps its last text. Entries
	 * 12–19 show the raw Input value. Example: i = 3 reads Pins[5] and can give "D5 : HIGH"; i =
	 * 12 reads Pins[14] and gives "A0 : " plus its value.
	 */
	public void updataFromiArduino() {
		for (int i = 0; i <= 19; i++) {
			if(i <= 11){
				if (iarduino.Pins[i + 2].Input == 1  && (iarduino.Pins[i+2].mode == iArduino.PinModes.INPUT)) {
					inputTable[i] = "D" + (i + 2) + " : HIGH";
				}
				if (iarduino.Pins[i + 2].Output == 1 &&  (iarduino.Pins[i+2].mode == iArduino.PinModes.OUTPUT)){
					inputTable[i] = "D" + (i + 2) + " : HIGH";
				}
				if (iarduino.Pins[i + 2].Input == 0  && (iarduino.Pins[i+2].mode == iArduino.PinModes.INPUT)) {
					inputTable[i] = "D" + (i + 2) + " : LOW";
				}
				if (iarduino.Pins[i + 2].Output == 0 &&  (iarduino.Pins[i+2].mode == iArduino.PinModes.OUTPUT)){
					inputTable[i] = "D" + (i + 2) + " : LOW";
				}
			}				
			if (i >= 12) {
				inputTable[i] = "A" + (i - 12) + " : " + String.valueOf(iarduino.Pins[i + 2].Input);
			}
		}

		postInvalidate();
	}

	/**
	 * Sets the zoom from a value on the terminal's scale: density = (100 + Size) / 150, so 50
	 * gives 1.0 and 200 gives 2.0. It is the inverse of the value initDensity stores in
	 * terminal.Density. After the next resetScroll, Load or newProgram sets firstDraw, onDraw
	 * replaces this density with the fitted one.
	 */
	public void ViewSize(int Size) {
		float size = Size;
		density = (100 + size) / 150;
		postInvalidate();
	}

	/**
	 * Returns the view to its unscrolled origin, as a press on the reset button does. The Scroll
	 * object is zeroed, then touchScroll moves the draw position by the distance from the last
	 * point Scroll.on recorded; for a press on the button that is the same point, so the position
	 * stays 0. The change from the old total becomes the step, and every scrolled block receives
	 * its negative: an old total of 300 falling to 0 shifts each block by -300. firstDraw is set
	 * so the next onDraw refits density.
	 */
	private void resetScroll(float pointx, float pointy) {
		firstDraw = true;
		scroll.reset();

		scroll.touchScroll(pointx, pointy);

		float dsy = scroll.drawPositionY;
		float dsx = scroll.drawPositionX;

		scrollrecty = scrollrecty2 - dsy;
		scrollrecty2 = dsy;
		scrollrectx = scrollrectx2 - dsx;
		scrollrectx2 = dsx;  

		if(scrollList.size()!=0){
			for (Rect a : scrollList) {
				a.horizontalScroll(-scrollrectx);
				a.verticalScroll(-scrollrecty);
			}
		}
	}
	
	/**
	 * Handles one touch event in layout units, always consumes it and requests a redraw. Each
	 * phase relies on fields set by the earlier phases of the same gesture.
	 */
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {

		case MotionEvent.ACTION_DOWN:
			// Dividing by density turns pixels into the layout units used by every hit test.
			eventPosX = e.getX() / density;
			eventPosY = e.getY() / density;
			// The step offsets are cleared so the hit tests in this phase add no scroll step.
			scrollrectx = scrollrecty = 0;

			if (touchRect != null) { 
				touchRect.on(eventPosX, eventPosY);
				break;
			} else if (scroll.on(eventPosX, eventPosY)) {
				blockTouch = 1;
				resetScroll(eventPosX, eventPosY);
				break;
			} else {
				// x ≥ 200 with y ≤ 55 is the run-button bar; x ≤ 200 with y ≤ 350 is the category
				// button area.
				if (eventPosX >= 200 && eventPosY <= 55) {
					runButtons.onTouch(eventPosX , eventPosY);
				} else if (eventPosX <= 200 && eventPosY <= 350) {
					//Select block category. First we get the button pressed (bc). Then srap the palette blocks, and set the new values.
					int bc = blockCategoryButtons.onTouch(eventPosX, eventPosY);
					// The touch is claimed even in the gaps between buttons, where bc is 0 and the
					// palette stays as it was.
					blockTouch = 1;
					if(bc != 0) {
						blockPalette.clear();

						Iterator<Rect> iter = null;
						// Category numbers follow the button order from top to bottom.
						if (bc == 1) iter = outputBlocksList.iterator();
						else if (bc == 2) iter = loopBlocksList.iterator();
						else if (bc == 3) iter = ifBlocksList.iterator();
						else if (bc == 4) iter = inputBlocksList.iterator();
						else if (bc == 5) iter = numberBlocksList.iterator();

						if (iter != null) {
							while (iter.hasNext()) {
								Rect r = iter.next();
								blockPalette.add(r);
							}
						}
					}
				}
			}

			// The palette search runs only in the palette column and only if nothing above claimed
			// the touch.
			if (eventPosX > 0 && eventPosX <= 200 && blockTouch == 0) {
				//Palette block selection.
				for (Rect r : blockPalette) {
					//Check if a palette block was selected by touch.
					if (r.on(eventPosX, eventPosY)) {
						blockTouch = 1;
						positionX = eventPosX - r.posx; //Starting position relative to palette block.
						positionY = eventPosY - r.posy;
						//Select the block to be placed into the program by checking the block ID.
						if (r.block == 1) {
							// Each palette id creates a fresh program block of the matching class
							// at the palette position. It goes into dragList to be drawn under the
							// finger and into scrollList to follow scrolling, is marked
							// programArea = 1, and position() then applies the grip offset.
							dragRect = new digitalWrite(blockButtons_X, digitalWriteBlock_Y, aiView);
							dragList.add(dragRect);
							dragRect.programArea = 1;
							scrollList.add(dragRect);
							dragRect.position(positionX, positionY);
						} else if (r.block == 2) {
							dragRect = new analogWrite(blockButtons_X, analogWriteBlock_Y, aiView);
							dragList.add(dragRect);
							dragRect.programArea = 1;
							scrollList.add(dragRect);
							dragRect.position(positionX, positionY);
						} else if (r.block == 3) {
							dragRect = new delay(blockButtons_X, delayBlock_Y, aiView);
							dragList.add(dragRect);
							dragRect.programArea = 1;
							scrollList.add(dragRect);
							dragRect.position(positionX, positionY);
						} else if (r.block == 4) {
							dragRect = new msdelay(blockButtons_X, msDelayBlock_Y, aiView);
							dragList.add(dragRect);
							dragRect.programArea = 1;
							scrollList.add(dragRect);
							dragRect.position(positionX, positionY);
						} else if (r.block == 5) {
							dragRect = new tone(blockButtons_X, toneBlock_Y, aiView);
							dragList.add(dragRect);
							dragRect.programArea = 1;
							scrollList.add(dragRect);
							dragRect.position(positionX, positionY);
						} else if (r.block == 18) {
							dragRect = new servo(blockButtons_X, servoBlock_Y, aiView);
							dragList.add(dragRect);
							dragRect.programArea = 1;
							scrollList.add(dragRect);
							dragRect.position(positionX, positionY);
						} else if (r.block == 6) {
							dragRect = new loop(blockButtons_X, blockareaLoopy, aiView);
							dragList.add(dragRect);
							dragRect.programArea = 1;
							scrollList.add(dragRect);
							dragRect.position(positionX, positionY);
						} else if (r.block == 7) {
							dragRect = new forLoop(blockButtons_X, blockareaForLoopy, aiView);
							dragList.add(dragRect);
							dragRect.programArea = 1;
							scrollList.add(dragRect);
							dragRect.position(positionX, positionY);
						} else if (r.block == 8) {
							dragRect = new whileLoop(blockButtons_X, blockareaWhileLoopy, aiView);
							dragList.add(dragRect);
							// The while loop, if, if-else and compare blocks also get
							// newInstance() before they are placed.
							dragRect.newInstance();
							dragRect.programArea = 1;
							scrollList.add(dragRect);
							dragRect.position(positionX, positionY);
						} else if (r.block == 9) {
							dragRect = new ifRect(blockButtons_X, blockareaIfRecty, aiView);
							dragList.add(dragRect);
							dragRect.programArea = 1;
							dragRect.newInstance();
							scrollList.add(dragRect);
							dragRect.position(positionX, positionY);
						} else if (r.block == 10) {
							dragRect = new ifAndElse(blockButtons_X, blockAreaifAndElsey, aiView);
							dragList.add(dragRect);
							dragRect.programArea = 1;
							dragRect.newInstance();
							scrollList.add(dragRect);
							dragRect.position(positionX, positionY);
						} else if (r.block == 11) {
							dragRect = new compare(blockButtons_X, blockareaComparey, aiView);
							dragList.add(dragRect);
							dragRect.newInstance();
							scrollList.add(dragRect);
							dragRect.programArea = 1;
							dragRect.position(positionX, positionY);
						} else if (r.block == 12) {
							dragRect = new and(blockButtons_X, blockareaAndy, aiView);
							dragList.add(dragRect);
							scrollList.add(dragRect);
							dragRect.programArea = 1;
							dragRect.position(positionX, positionY);
						}  else if (r.block == 13) {
							dragRect = new or(blockButtons_X, blockareaOry, aiView);
							dragList.add(dragRect);
							scrollList.add(dragRect);
							dragRect.programArea = 1;
							dragRect.position(positionX, positionY);
						} else if (r.block == 14) {
							dragRect = new not(blockButtons_X, blockareaNoty, aiView);
							dragList.add(dragRect);
							scrollList.add(dragRect);
							dragRect.programArea = 1;
							dragRect.position(positionX, positionY);
						} else if (r.block == 15) {
							dragRect = new digitalRead(blockButtons_X, blockareaDigitalReady, aiView);
							dragList.add(dragRect);
							dragRect.programArea = 1;
							scrollList.add(dragRect);
							dragRect.position(positionX, positionY);
						} else if (r.block == 16) {
							dragRect = new analogRead(blockButtons_X, blockareaAnalogReady, aiView);
							dragList.add(dragRect);
							dragRect.programArea = 1;
							scrollList.add(dragRect);
							dragRect.position(positionX, positionY);
						} else if (r.block == 17) {
							dragRect = new number(blockButtons_X, blockareaNumbery, aiView);
							dragList.add(dragRect);
							scrollList.add(dragRect);
							dragRect.programArea = 1;
							dragRect.position(positionX, positionY);
						} else if (r.block == 19) {
							dragRect = new assignment(blockButtons_X, blockareaAssignmenty, aiView);
							dragList.add(dragRect);
							scrollList.add(dragRect);
							dragRect.programArea = 1;
							dragRect.position(positionX, positionY);
						} else if (r.block == 20) {
							dragRect = new binary(blockButtons_X, blockareaBinaryy, aiView);
							dragList.add(dragRect);
							scrollList.add(dragRect);
							dragRect.programArea = 1;
							dragRect.position(positionX, positionY);
						} else if (r.block == 21) {
							dragRect = new rand(blockButtons_X, blockareaRandy, aiView);
							dragList.add(dragRect);
							scrollList.add(dragRect);
							dragRect.programArea = 1;
							dragRect.position(positionX, positionY);
						} else {
							continue; //Unknown block ID, keep searching the palette.
						}
						break; //Break as we have now found the palette block.
					}
				}
			}

			if (blockTouch == 0) { //If we haven't touched an inner block...
				tapCheckX = eventPosX; //Storing event position now, so we can check later if we've tapped or dragged.
				tapCheckY = eventPosY;

				//Block selection. Check if a block on the program area has been moved.
				//Move to the end first, so the most recently added lists are checked first.
				ListIterator<BlockList> iterList = deskTop.ListList.listIterator();
				// This first loop only moves the iterator past the last list; the search itself
				// walks backwards.
				while(iterList.hasNext()  && blockTouch == 0) {
					iterList.next();
				}
				while(iterList.hasPrevious() && blockTouch == 0) {
					BlockList rr = iterList.previous();
					checkList = rr;
					ListIterator<Rect> iter = rr.List.listIterator();
					while (iter.hasNext()) {
						Rect r = iter.next();
						RectIndex = rr.List.indexOf(r); //RectIndex here is the index of the Rectangle within its own Linked List
						onRect = r;

						// on() may also claim the block for dragging; the inner scan stops at the
						// first block that reports a hit.
						if (r.on(eventPosX + scrollrectx, eventPosY + scrollrecty)) {
							blockTouch = 1;
						}

						if (blockTouch == 1) break;
					}
					if (dragRect != null) break; //Break as we've found the appropriate program block to move/check.
				}
				// This break leaves the switch, so the background-pan check below is skipped; the
				// redraw at the end of the method still runs.
				if (dragRect != null) break; //Break as we've found the appropriate program block to move/check.
			}

			// A touch on empty program area below the run-button bar starts finger panning (mode
			// 3).
			if (blockTouch == 0 && touchScroll == 0 && eventPosX >= 200 && eventPosY >= 60 ) {
				touchScroll = 3;
			}

			break;

		case MotionEvent.ACTION_UP:
			eventPosX = e.getX() / density;
			eventPosY = e.getY() / density;
			// The gesture is over: highlight, scroll mode and drag resize state are cleared, and
			// rePositionProgBlock makes the next onDraw restack every chain.
			highLight = 0;
			touchScroll = 0;
			blocksize = 0;
			rePositionProgBlock = true;

			if (AR != null) {
				AR = null;
			}

			if(touchScroll != 0) {
				touchScroll = 0;
			}

			// The command runs only for a press that began on a run button; buttonRelease then
			// checks what lies under the finger now.
			if (buttonTouch == 1) {
				runButtons.buttonRelease(eventPosX, eventPosY);
			}

			// The setup block gets its normal rim back and is sent back by positionreturn when
			// dropped with its corner over the palette area (x < 150) or the run bar (y < 60).
			if(dragRect == basic) {
				dragRect.rectRimStrokeWidth = 2;

				if(dragRect.posx < 150 || dragRect.posy <  60){
					dragRect.positionreturn();
				}
			}

			if(dragRect != null){//ドラッグしてるときのタッチアップ
				//Check if a program block was dragged to the palette, and if so delete it.
				if ((eventPosX) < 180 && (dragRect != basic)) {
					blockTouch = 0;
					BlockList b = null;
					Iterator<BlockList> blI = deskTop.ListList.iterator();
					while (blI.hasNext()) {
						BlockList bl = blI.next();
						if(bl.List.size() != 0) {
							if(bl.List.getFirst() == dragList.getFirst()) {
								b = bl;
								break;
							}
						}
					}
					for (Iterator<Rect> i = dragList.iterator(); i.hasNext(); ) {
						Rect r = i.next();
						scrollList.remove(r);
					}
					deskTop.ListList.remove(b);
					dragList.clear();  //drag選択したブロック群をすべてリストから除去。
					dragRect = null; //drag選択したブロックを空に。
				} else {
					// Otherwise the stack lands in the program area; rims go back to 2 after the
					// width 4 that onDraw gives them while dragging.
					int i = 0;
					Iterator<Rect> RimChange = dragList.iterator();
					while(RimChange.hasNext()) {
						Rect Rim = RimChange.next();
						Rim.rectRimStrokeWidth = 2;
					}

					// moveCheck runs on the dragged block first; then each program block gets
					// check() in turn, and the first that returns true ends the search with i = 1,
					// meaning the stack was joined to it.
					dragRect.moveCheck(eventPosX + scrollrectx, eventPosY + scrollrecty);//Check prog blocks against dragged block.

					Iterator<BlockList> iterList = deskTop.ListList.iterator();
					ListLoop:
						while(iterList.hasNext()) {
							BlockList rr = iterList.next();
							Iterator<Rect> iter = rr.List.iterator();
							while (iter.hasNext()) {
								Rect r = iter.next();
								// A loop's check() may leave checkList on its body, so it is set
								// again for each block.
								checkList = rr;
								RectIndex = rr.List.indexOf(r);

								// The test point is the finger plus the scroll step minus the
								// dragged block's px and py, the same point the highlight tests
								// use during ACTION_MOVE.
								if (r.check(eventPosX + scrollrectx - dragRect.px, eventPosY + scrollrecty - dragRect.py)) {
									i = 1;
									break ListLoop;
								}
							}
						}

					// If nothing accepted it, the dragged stack becomes a new free chain headed by
					// the grabbed block; the setup block already has its own chain, so it never
					// gets a second one.
					if(i == 0 && dragRect != basic){
						BlockList program = new BlockList();
						for(Iterator<Rect> addListIterator = dragList.iterator();addListIterator.hasNext();){
							Rect rect = addListIterator.next();
							program.add(rect);
						}
						deskTop.add(program);
					}

					blockTouch = 0;
				}

			}else if (blockTouch == 1) {
				blockTouch = 0;
			}

			// Drag state is cleared on every release, whatever was touched.
			dragList.clear();
			dragRect = null;
			basicdragRect = null;
			dragFlag = false;
			highLightRect = null;
			break;

		case MotionEvent.ACTION_MOVE:
			eventPosX = e.getX() / density;
			eventPosY = e.getY() / density;

			// Distance from the start point; 10 units or more on either axis turns the touch into
			// a drag. Example: start (300, 400) and now (305, 412) give magnitudeY = -12, which
			// starts a drag.
			float magnitudeX = tapCheckX - eventPosX;
			float magnitudeY = tapCheckY - eventPosY;

			if((magnitudeX >= 10 || magnitudeX <= -10) || (magnitudeY >= 10 || magnitudeY <= -10)) {
				if(!dragFlag) {
					dragFlag = true;
					// Once dragFlag is set the start point is no longer needed; dragFlag stays
					// true until ACTION_UP.
					tapCheckX = 0;
					tapCheckY = 0;
				}
			}

			// On the first drag step of a gesture every scrolled block gets blocksize(); the flag
			// keeps this to once per gesture.
			if (blocksize == 0 && dragFlag) {
				blocksize = 1;

				for(Iterator<Rect> myScrollIteratorR1 = scrollList.iterator();myScrollIteratorR1.hasNext();) {
					Rect rect = myScrollIteratorR1.next();
					rect.blocksize();
				}

				blocksize = 1;
				for(Iterator<Rect> myScrollIteratorR2 = scrollList.iterator();myScrollIteratorR2.hasNext();) {
					Rect rect = myScrollIteratorR2.next();
					rect.blocksize();
				}
			}

			// The branches are exclusive and tried in order: value regulator, vertical scroll,
			// horizontal scroll, finger panning, then block dragging.
			if (AR != null) {
				AR.regulate(eventPosX);
			} else if (touchScroll == 1 && dragFlag) {

				// Mode 1: Scroll turns the finger y into a draw position; the step is the change
				// from the last total, and every scrolled block moves by it.
				float dsy = scroll.verticalScroll(eventPosY);
				scrollrecty = (dsy - (scrollrecty2));
				scrollrecty2 = dsy;

				if(scrollList.size()!=0){     
					for(Iterator<Rect> myScrollIterator = scrollList.iterator();myScrollIterator.hasNext();){
						Rect rect = myScrollIterator.next();
						rect.verticalScroll(scrollrecty);
					} 
				}
			} else if (touchScroll == 2 && dragFlag) {

				// Mode 2 does the same on the x axis.
				float dsx = scroll.horizontalScroll(eventPosX);
				scrollrectx = (dsx - (scrollrectx2));
				scrollrectx2 = dsx;

				if(scrollList.size()!=0){
					for(Iterator<Rect> myScrollIterator = scrollList.iterator();myScrollIterator.hasNext();){
						Rect rect = myScrollIterator.next();
						rect.horizontalScroll(scrollrectx);
					} 
				}
			} else if (touchScroll == 3 && dragFlag){
				// Mode 3: the draw position moves opposite to the finger, so a finger moving 20
				// units left raises drawPositionX by 20; blocks receive new total minus old total,
				// the same direction as in modes 1 and 2.
				scroll.touchScroll(eventPosX, eventPosY);

				float dsy = scroll.drawPositionY;
				float dsx = scroll.drawPositionX;

				scrollrecty = (scrollrecty2 - dsy);
				scrollrecty2 = dsy;
				scrollrectx = (scrollrectx2 - dsx);
				scrollrectx2 = dsx;

				if(scrollList.size()!=0){
					for (Rect a : scrollList) {
						a.horizontalScroll(-scrollrectx);
						a.verticalScroll(-scrollrecty);
					}
				}
			} else if (dragRect != null && dragFlag) { 
				//Here we check for highlighting when dragging.
				dragRect.drag(eventPosX + scrollrectx, eventPosY + scrollrecty);

				Iterator<BlockList> listIterator = deskTop.ListList.iterator();
				HighLightList:
					while(listIterator.hasNext()) {
						BlockList rr = listIterator.next();
						Iterator<Rect> iter = rr.List.iterator();
						while (iter.hasNext()) {
							Rect r = iter.next();
							// The dragged block itself is never a target.
							if (dragRect == r){
								continue;
							}

							// Blocks of type 0, 1 or 2 are asked whether the dragged block could
							// attach at their highlight point; the first that says yes supplies
							// the arrow position and ends this chain's scan, and each one that
							// says no sets highLight back to 0.
							if (r.blockType == 0 || r.blockType == 1 || r.blockType == 2) {
								if (r.dragHighLight(eventPosX + scrollrectx - dragRect.px, eventPosY + scrollrecty - dragRect.py)) {
									highLight = 1;
									highLightPositionX = r.highLightX;
									highLightPositionY = r.highLightY;
									break;
								} else {
									highLight = 0;
								}
							}

							if (dragRect != r) {
								if(dragRect.blockType == 4 || dragRect.blockType == 5) { //横接続系ブロック(compare,number)の処理中
									// An existing highLightRect keeps the highlight while either
									// of its slot tests still reports a hit; otherwise it is
									// cleared, and a later block can take its place on this or a
									// later move.
									if(highLightRect != null) { 

										if(highLightRect.dragNumHighLight(eventPosX + scrollrectx - dragRect.px, eventPosY + scrollrecty - dragRect.py) || highLightRect.dragComHighLight(eventPosX + scrollrectx - dragRect.px, eventPosY + scrollrecty - dragRect.py)) { 
											break HighLightList;
										} else {
											highLightRect = null;
										}

									} else if (highLightRect == null && r.dragNumHighLight(eventPosX + scrollrectx - dragRect.px, eventPosY + scrollrecty - dragRect.py)) {
										highLightRect = r;
										break HighLightList;
									} else if (highLightRect == null && r.dragComHighLight(eventPosX + scrollrectx - dragRect.px, eventPosY + scrollrecty - dragRect.py)) {
										highLightRect = r;
										break HighLightList;
									}
								}
							}
						}

						if (highLight == 1|| highLightRect != null) { //1度しか実行できないようにする
							break;
						}
					}

				invalidate(); 
			}

			break;
		}

		invalidate();
		return true;
	} 

	/**
	 * Keeps scroll state in two forms: bar positions, measured along a track of length
	 * verticalScrollArea or horizontalScrollArea, and draw positions from 0 to 5000 layout units.
	 * verticalScroll and horizontalScroll map a finger position on a bar to a draw position;
	 * touchScroll moves the draw position with the finger and maps it back to bar positions. Only
	 * the reset button is drawn.
	 */
	public class Scroll {

		/**
		 * Largest draw position on each axis, in layout units.
		 */
		private float displaywidth = 5000.0f;
		private float displayheight = 5000.0f;
		public float verticalposition; //The downward scroll position of the drawn program area.
		public float horizontalposition; //The rightward scroll position of the drawn program area.
		public float drawPositionX;
		public float drawPositionY;
		public Paint scrollAreaBar = new Paint();
		public Paint scrollButton;
		private float verticalScrollArea; //The total area through which scroll button can be moved.
		private float horizontalScrollArea;
		private float barsize;
		private float barsize2;
		private float barheight;
		private float programArea;
		/**
		 * Last point given to on() or touchScroll, the start of the next touchScroll step.
		 */
		private float touchX, touchY;
		private float px, py;
		/**
		 * 0 until the first on() call has sized the tracks.
		 */
		public float firstTouch;
		public Paint size;
		public Paint arrow;
		public Paint scrollBar;
		public Paint Rim;

		public Scroll() {

			scrollAreaBar.setColor(Color.GRAY); //Color of scroll bar area.
			scrollAreaBar.setStyle(Paint.Style.FILL);
			scrollButton = new Paint();
			scrollButton.setColor(Color.DKGRAY);
			scrollButton.setStyle(Paint.Style.FILL);

			arrow = new Paint();
			arrow.setColor(Color.BLACK);

			scrollBar = new Paint();
			scrollBar.setColor(Color.DKGRAY);
			scrollBar.setStyle(Paint.Style.FILL);

			Rim = new Paint();
			Rim.setColor(Color.BLACK);
			Rim.setStyle(Paint.Style.STROKE);
			Rim.setStrokeWidth(1);

			// Raw pixel sizes: barsize is the side of the reset button, and barsize2 and barheight
			// are taken off the track lengths.
			barsize = 70; //Sizes of the scroll bar parts.
			barsize2 = 90;
			barheight = 130;
			programArea = 201;
			reset();
		}

		public void reset() { //Resets the scroll positions.
			verticalposition = 0;
			horizontalposition = 0;
			drawPositionX = 0;
			drawPositionY = 0;
		}

		/**
		 * Tests whether (x, y) is on the reset button and records it as the last touch point. The
		 * track lengths are computed on the first call from dispwidth and dispheight, so that call
		 * must come after initDensity has set them, and later size changes are not picked up.
		 * Example: 800 by 1151 pixels give verticalScrollArea 1151 - 70 - 90 - 130 = 861 and
		 * horizontalScrollArea 800 - 201 - 70 - 130 = 399.
		 */
		public boolean on(float x, float y) {

			if (firstTouch == 0) {
				verticalScrollArea = dispheight - barsize - barsize2 - barheight; 
				horizontalScrollArea = dispwidth - programArea - barsize - barheight;
				firstTouch = 1;
			}

			touchX = x;
			touchY = y;

			boolean onScroll = false;

			// The button is the barsize-pixel square in the bottom-right corner, converted to
			// layout units: with dispwidth 800 and density 1.0, x must lie between 730 and 800.
			if (x >= (dispwidth - barsize) / density && x <= (dispwidth) / density) {
				if (y >= (dispheight - barsize) / density && y <= (dispheight) / density) {
					onScroll = true;
				}
			}

			return onScroll;
		}

		/**
		 * Maps a finger y to a clamped bar position and returns the matching draw position.
		 * Example: on a track of 861, a bar position of 430.5 gives drawPositionY = 430.5 / 861 ×
		 * 5000 = 2500.
		 */
		public float verticalScroll(float y) {

			verticalposition = y - barsize2 - py; 

			if (verticalposition <= 0) {
				verticalposition = 0;
			}
			if (verticalposition >= verticalScrollArea) {
				verticalposition = verticalScrollArea;
			}

			drawPosition();

			return drawPositionY;
		}

		/**
		 * Same mapping on the x axis, measured from the programArea edge in layout units.
		 */
		public float horizontalScroll(float x) { 

			horizontalposition = x - (programArea /density) - px; 

			if (horizontalposition <= 0) {
				horizontalposition = 0;
			}
			if (horizontalposition >= horizontalScrollArea) {
				horizontalposition = horizontalScrollArea;
			}
			drawPosition();

			return drawPositionX;

		}

		/**
		 * Linear map from bar position to draw position: 0 maps to 0 and a full track to 5000.
		 */
		private void drawPosition() {

			drawPositionX = (horizontalposition / horizontalScrollArea) * displaywidth;
			drawPositionY = (verticalposition / verticalScrollArea) * displayheight;

			return;
		}

		/**
		 * Moves the draw position by the finger's movement since the last recorded point, in the
		 * opposite direction, clamps it to 0–5000 and updates the bar positions to match. Example:
		 * last x 400 and new x 380 raise drawPositionX by 20.
		 */
		public void touchScroll(float x, float y) {

			drawPositionX = (drawPositionX + (touchX - x)); 
			drawPositionY = (drawPositionY + (touchY - y));

			// The new point becomes the base for the next step, so each call adds only the
			// movement since the previous one.
			touchX = x; 
			touchY = y;

			if (drawPositionX <= 0) {
				drawPositionX = 0;
			}
			if (drawPositionY <= 0) {
				drawPositionY = 0;
			}
			if (drawPositionX >= displaywidth) {
				drawPositionX = displaywidth;
			}
			if (drawPositionY >= displayheight) {
				drawPositionY = displayheight;
			}
			horizontalposition = ((drawPositionX * horizontalScrollArea)  / displayheight) ;
			verticalposition = ((drawPositionY * verticalScrollArea)  / displayheight) ;
		} 

		public void draw(Canvas cs) { 
			drawScrollResetButton(cs);
		} 

		/**
		 * Draws the reset button: a dark square with a white diagonal and white triangles at two
		 * opposite corners. Sizes are divided by density because the canvas is scaled by it, so
		 * the button stays barsize raw pixels wide at any zoom.
		 */
		private void drawScrollResetButton(Canvas cs) { 
			cs.drawRect((dispwidth) / density - barsize / density, (dispheight) / density - barsize / density, (dispwidth) / density, (dispheight) / density, scrollButton);
			cs.drawLine((dispwidth) / density - barsize / density + 15 / density, (dispheight) / density - barsize / density + 15 / density, (dispwidth) / density - 15 / density, (dispheight) / density - 15 / density, white);
			Path p = new Path();
			p.moveTo((dispwidth) / density - barsize / density + 10 / density,  (dispheight) / density - barsize / density + 10 / density);
			p.lineTo((dispwidth) / density - barsize / density + 10 / density,  (dispheight) / density - barsize / density + 30 / density);		
			p.lineTo((dispwidth) / density - barsize / density + 30 / density,  (dispheight) / density - barsize / density + 10 / density);
			p.close();
			cs.drawPath(p, white);	
			Path p2 = new Path();
			p2.moveTo((dispwidth) / density - 10 / density,  (dispheight) / density - 10 / density);
			p2.lineTo((dispwidth) / density - 30 / density,  (dispheight) / density - 10 / density);		
			p2.lineTo((dispwidth) / density - 10 / density,  (dispheight) / density - 30 / density);
			p2.close();
			cs.drawPath(p2, white);	
		}
	}

	/**
	 * Five category buttons stacked in the left column, each spanning x 10–190 and 50 units high,
	 * starting at y 20 with 20-unit gaps. The selected button gets a white rim and the rest dark
	 * gray; blockCategory holds its number, 1 to 5.
	 */
	public class BlockCategoryButtons {

		private Paint menuPaint1 = new Paint();
		private Paint menuPaint2 = new Paint();
		private Paint menuPaint3 = new Paint();
		private Paint menuPaint4 = new Paint();
		private Paint menuPaint5 = new Paint();
		private Paint menuFont = new Paint();
		private Paint Rim;
		private Paint menuRim1, menuRim2, menuRim3, menuRim4, menuRim5;

		public int blockCategory;

		public BlockCategoryButtons() {

			menuFont.setTextSize(25);
			menuFont.setColor(Color.WHITE);
			Rim = new Paint();
			Rim.setStyle(Paint.Style.STROKE);
			Rim.setStrokeWidth(1);
			menuRim1 = new Paint();
			menuRim1.setColor(Color.BLACK);
			menuRim1.setStyle(Paint.Style.STROKE);
			menuRim2 = new Paint();
			menuRim2.setColor(Color.BLACK);
			menuRim2.setStyle(Paint.Style.STROKE);
			menuRim3 = new Paint();
			menuRim3.setColor(Color.BLACK);
			menuRim3.setStyle(Paint.Style.STROKE);
			menuRim4 = new Paint();
			menuRim4.setColor(Color.BLACK);
			menuRim4.setStyle(Paint.Style.STROKE);
			menuRim5 = new Paint();
			menuRim5.setColor(Color.BLACK);
			menuRim5.setStyle(Paint.Style.STROKE);

			setColors();
			// Category 1 starts selected, matching the output blocks the constructor puts in
			// blockPalette; its white rim is set after setColors, which turns every rim dark gray.
			blockCategory = 1;
			menuRim1.setColor(Color.WHITE);
		}

		public void setColors() {

			menuPaint1.setColor(Color.rgb(63, 63, 123));
			menuPaint2.setColor(Color.rgb(189, 152, 94));
			menuPaint3.setColor(Color.rgb(216, 182, 0));
			menuPaint4.setColor(Color.rgb(60, 75, 0));
			menuPaint5.setColor(Color.rgb(182, 65, 52));

			menuRim1.setStrokeWidth(7);
			menuRim2.setStrokeWidth(7);
			menuRim3.setStrokeWidth(7);
			menuRim4.setStrokeWidth(7);
			menuRim5.setStrokeWidth(7);

			resetButtonColors();
		}

		private void resetButtonColors() {
			menuRim1.setColor(Color.DKGRAY);
			menuRim2.setColor(Color.DKGRAY);
			menuRim3.setColor(Color.DKGRAY);
			menuRim4.setColor(Color.DKGRAY);
			menuRim5.setColor(Color.DKGRAY);
		}


		/**
		 * Returns the number of the button under (x, y) and selects it, or 0 outside the column or
		 * in a gap, leaving the selection unchanged. Example: y = 175 lies in 160–210 and returns
		 * 3; y = 80 lies in a gap and returns 0.
		 */
		public int onTouch(float x, float y) {
			int ret = 0;
			if (x >= 10 && x <= 190) {
				if (y >= 20 && y <= 70) {
					resetButtonColors();
					menuRim1.setColor(Color.WHITE);
					ret = 1;
					blockCategory = ret;
				} else if (y >= 90 && y <= 140) {
					resetButtonColors();
					menuRim2.setColor(Color.WHITE);
					ret = 2;
					blockCategory = ret;
				} else if (y >= 160 && y <= 210) {
					resetButtonColors();
					menuRim3.setColor(Color.WHITE);
					ret = 3;
					blockCategory = ret;
				} else if (y >= 230 && y <= 280) {
					resetButtonColors();
					menuRim4.setColor(Color.WHITE);
					ret = 4;
					blockCategory = ret;
				} else if (y >= 300 && y <= 350) {
					resetButtonColors();
					menuRim5.setColor(Color.WHITE);
					ret = 5;
					blockCategory = ret;
				}
			}
			return ret;
		}

		/**
		 * Each button is drawn as fill, thick selection rim, thin inner rim, then label, so the
		 * rims cover the fill edge.
		 */
		public void draw(Canvas menuC) {
			menuC.drawRect(10, 20, 190, 70, menuPaint1);
			menuC.drawRect(10, 20, 190, 70, menuRim1);
			menuC.drawRect(13, 23, 187, 67, Rim);
			menuC.drawText("出力・待つ", 40, 55, menuFont);
			menuC.drawRect(10, 90, 190, 140, menuPaint2);
			menuC.drawRect(10, 90, 190, 140, menuRim2);
			menuC.drawRect(13, 93, 187, 137, Rim);
			menuC.drawText("くりかえし", 35, 125, menuFont);
			menuC.drawRect(10, 160, 190, 210, menuPaint3);
			menuC.drawRect(10, 160, 190, 210, menuRim3);
			menuC.drawRect(13, 163, 187, 207, Rim);
			menuC.drawText("分岐", 75, 195, menuFont);
			menuC.drawRect(10, 230, 190, 280, menuPaint4);
			menuC.drawRect(10, 230, 190, 280, menuRim4);
			menuC.drawRect(13, 233, 187, 277, Rim);
			menuC.drawText("入力", 75, 265, menuFont);
			menuC.drawRect(10, 300, 190, 350, menuPaint5);
			menuC.drawRect(10, 300, 190, 350, menuRim5);
			menuC.drawRect(13, 303, 187, 347, Rim);
			menuC.drawText("数・演算", 50, 335, menuFont);
		}
	}

	/**
	 * Six command buttons in the top bar. Button i spans x from 215 + 100i to 295 + 100i and y
	 * 5–55; the third button, i = 2, covers x 415–495. The running, animating, stepping and
	 * pausing flags decide which serial command a press sends and which labels are drawn.
	 */
	public class RunButtons {

		private Paint progButton = new Paint();
		private Paint runButton;
		private Paint animateButton;
		private Paint stepButton;
		private Paint pauseButton;
		private Paint stopButton;
		private Paint buttonRim;
		private Paint backGround;
		private float buttonPositionX;
		private float buttonPositionY;
		private float buttonWidth;
		private float buttonHeight;
		private float gap;
		private int button;
		private Paint Font;
		private boolean stepping, running, animating, pausing;
		private RectF prog;
		private RectF run;
		private RectF animate;
		private RectF step;
		private RectF pause;
		private RectF stop;

		public RunButtons() {

			progButton.setColor(Color.LTGRAY); 
			progButton.setStyle(Paint.Style.FILL); 
			runButton = new Paint();
			runButton.setColor(Color.LTGRAY);
			runButton.setStyle(Paint.Style.FILL);
			animateButton = new Paint();
			animateButton.setColor(Color.LTGRAY);
			animateButton.setStyle(Paint.Style.FILL);
			stepButton = new Paint();
			stepButton.setColor(Color.LTGRAY);
			stepButton.setStyle(Paint.Style.FILL);
			pauseButton = new Paint();
			pauseButton.setColor(Color.LTGRAY);
			pauseButton.setStyle(Paint.Style.FILL);
			stopButton = new Paint();
			stopButton.setColor(Color.LTGRAY);
			stopButton.setStyle(Paint.Style.FILL);
			buttonRim = new Paint();
			buttonRim.setColor(Color.BLACK);
			buttonRim.setStyle(Paint.Style.STROKE);
			buttonRim.setStrokeWidth(3);
			backGround = new Paint();
			backGround.setColor(Color.DKGRAY);
			backGround.setStyle(Paint.Style.FILL);
			buttonPositionX = 215;
			buttonPositionY = 5;
			buttonWidth = 80;
			buttonHeight = 50;
			gap = 20;
			button = -1;
			Font = new Paint();
			Font.setColor(Color.BLACK);
			Font.setTextSize(18);

			stepping = running = animating = pausing = false;

			prog = new RectF(buttonPositionX, buttonPositionY, buttonPositionX + buttonWidth, buttonPositionY + buttonHeight);
			run = new RectF(buttonPositionX + buttonWidth + gap, buttonPositionY, buttonPositionX + (buttonWidth * 2) + (gap * 1), buttonPositionY + buttonHeight);
			animate = new RectF(buttonPositionX + (buttonWidth * 2) + (gap * 2), buttonPositionY,buttonPositionX + (buttonWidth * 3)  + (gap * 2), buttonPositionY + buttonHeight);
			step = new RectF(buttonPositionX + (buttonWidth * 3) + (gap * 3), buttonPositionY, buttonPositionX + (buttonWidth * 4) + (gap * 3), buttonPositionY + buttonHeight);
			pause = new RectF(buttonPositionX + (buttonWidth * 4) + (gap * 4), buttonPositionY, buttonPositionX + (buttonWidth * 5) + (gap * 4), buttonPositionY + buttonHeight);
			stop = new RectF(buttonPositionX + (buttonWidth * 5) + (gap * 5), buttonPositionY, buttonPositionX + (buttonWidth * 6) + (gap * 5), buttonPositionY + buttonHeight);

		}

		/**
		 * Records which button was pressed; nothing is sent until release. An x between buttons,
		 * such as 300, claims nothing.
		 */
		public void onTouch(float x, float y) {

			if (y >= buttonPositionY && y <= buttonPositionY + buttonHeight) {

				for(int i = 0; i < 6; i++) {

					if(x >= buttonPositionX + (buttonWidth * i) + (gap * i) && x <= buttonPositionX + (buttonWidth * (i + 1))  + (gap * i))
					{
						if (y >= buttonPositionY && y <= buttonPositionY + buttonHeight) {
							//Touched a button
							buttonTouch = 1;
							button = i;
							buttonFlag = true;
							break;
						}
					}
				}
			}
		}

		/**
		 * Runs the button under the release point, which need not be the one pressed; releasing
		 * outside every button clears the pressed button.
		 */
		public void buttonRelease(float x, float y) {

			buttonTouch = 0;
			boolean bTouch = false;

			if (y >= buttonPositionY && y <= buttonPositionY + buttonHeight) {

				for(int i = 0; i < 6; i++) {

					if(x >= buttonPositionX + (buttonWidth * i) + (gap * i) && x <= buttonPositionX + (buttonWidth * (i + 1))  + (gap * i))
					{
						if (y >= buttonPositionY && y <= buttonPositionY + buttonHeight) {
							//Touched a button
							touch(i);
							bTouch = true;
							break;
						}
					}
				}

			}

			if (bTouch == false) {
				//Not actually touched a button, so enforce this.
				button = -1;
			}
		}

		/**
		 * The separate ifs act like a switch because i matches at most one of them.
		 */
		private void touch(int i) { 
			if(i == 0) {
				progTouched();					
			} if (i == 1) {
				runTouched();
			} if (i == 2) {
				animateTouched();
			} if (i == 3) {
				stepTouched();
			} if (i == 4) {
				pauseTouched();
			} if (i == 5) {
				stopTouched();
			}

		}

		/**
		 * Sends Ctrl-C, waits 500 ms, has the setup block write the program, then clears every run
		 * state and button color.
		 */
		void progTouched() {//ここでC-cを送る
			iarduino.serialWriteCtrlC();

			delay(500);

			basic.programWrite();
			resetTouched();
		}

		/**
		 * Sends Ctrl-C only when a run, animate or step mode is active, then after 200 ms sends
		 * "run". The run button stays white until reset, because draw restores only the program
		 * button's color.
		 */
		void runTouched() {
			if (running || animating || stepping) {
				iarduino.serialWriteCtrlC();
			}

			stepping = pausing = animating = false;
			runButton.setColor(Color.WHITE);
			animateButton.setColor(Color.LTGRAY);
			stepButton.setColor(Color.LTGRAY);
			pauseButton.setColor(Color.LTGRAY);

			delay(200);

			iarduino.serialWriteString("run\n");
			running = true;
		}

		/**
		 * Same sequence as runTouched with the "animate" command.
		 */
		void animateTouched() {
			if (running || animating || stepping) {
				iarduino.serialWriteCtrlC();
			}

			stepping = pausing = running = false;
			runButton.setColor(Color.LTGRAY);
			animateButton.setColor(Color.WHITE);
			stepButton.setColor(Color.LTGRAY);
			pauseButton.setColor(Color.LTGRAY);

			delay(200);

			iarduino.serialWriteString("animate\n");
			animating = true;
		}

		/**
		 * The first press sends Ctrl-C, waits 200 ms and sends "step"; while stepping or paused,
		 * each further press sends a bare newline.
		 */
		void stepTouched() {
			if (!stepping && !pausing) {
				iarduino.serialWriteCtrlC();

				runButton.setColor(Color.LTGRAY);
				animateButton.setColor(Color.LTGRAY);
				stepButton.setColor(Color.WHITE);
				pauseButton.setColor(Color.LTGRAY); 

				delay(200);

				iarduino.serialWriteString("step\n");
				running = animating = false;
				stepping = true;

			} else {
				iarduino.serialWriteString("\n");
			}
		}

		/**
		 * While paused, sends "c" and clears the pause; while running or animating, sends a
		 * newline and pauses, which also makes the step button send newlines. In any other state
		 * the press does nothing.
		 */
		void pauseTouched() {

			if (pausing) {
				stepButton.setColor(Color.LTGRAY);
				pauseButton.setColor(Color.LTGRAY);
				iarduino.serialWriteString("c\n");//ステップ停止のプログラミングをを再開
				pausing = false;

			} else if (running || animating) {
				stepButton.setColor(Color.WHITE);
				pauseButton.setColor(Color.WHITE);
				iarduino.serialWriteString("\n"); 
				pausing = true;
			}
		}

		/**
		 * Clears the button state, tells the setup block to stop, then calls stop() on every block
		 * of every chain; it writes nothing to the board itself.
		 */
		void stopTouched() {
			resetTouched();
			basic.touchStop();

			for (Iterator<BlockList> listIterator = deskTop.ListList.iterator(); listIterator.hasNext();) {
				BlockList d = listIterator.next();
				for(Iterator<Rect> myScrollIteratorA = d.List.iterator();myScrollIteratorA.hasNext();) {
					Rect rect = myScrollIteratorA.next();
					rect.stop();
				}
			}
		}

		/**
		 * Clears every mode flag and the pressed button and sets all six buttons back to light
		 * gray.
		 */
		void resetTouched() {
			stepping = running = animating = pausing = false;

			button = -1;
			progButton.setColor(Color.LTGRAY);
			runButton.setColor(Color.LTGRAY);
			animateButton.setColor(Color.LTGRAY);
			stepButton.setColor(Color.LTGRAY);
			pauseButton.setColor(Color.LTGRAY);
			stopButton.setColor(Color.LTGRAY);
		}

		/**
		 * Draws the dark bar from x 201 to the right edge, then each button with a rim of width 5
		 * if it is the pressed one and 3 otherwise. Labels sit at fixed layout positions inside
		 * their buttons, such as the run label at x 338 within 315–395, and change with the mode
		 * flags.
		 */
		public void draw(Canvas cs) {
			cs.drawRect (201, 0, dispwidth / density, 60, backGround);

			if(buttonTouch == 1 && button == 0) {
				progButton.setColor(Color.WHITE);
				buttonRim.setStrokeWidth(5);
			} else {
				progButton.setColor(Color.LTGRAY);
				buttonRim.setStrokeWidth(3);
			}

			cs.drawRect(prog, progButton);
			cs.drawRect(prog, buttonRim);

			if(buttonTouch == 1 && button == 1) {
				runButton.setColor(Color.WHITE);
				buttonRim.setStrokeWidth(5);
			} else {
				buttonRim.setStrokeWidth(3);
			}

			cs.drawRect(run, runButton);
			cs.drawRect(run, buttonRim);

			if(buttonTouch == 1 && button == 2) {
				buttonRim.setStrokeWidth(5);
			} else {
				buttonRim.setStrokeWidth(3);
			}

			cs.drawRect(animate, animateButton);
			cs.drawRect(animate, buttonRim);

			if(buttonTouch == 1 && button == 3) {
				buttonRim.setStrokeWidth(5);
			} else {
				buttonRim.setStrokeWidth(3);
			}

			cs.drawRect(step, stepButton);
			cs.drawRect(step, buttonRim);

			if(buttonTouch == 1 && button == 4) {
				buttonRim.setStrokeWidth(5);
			} else {
				buttonRim.setStrokeWidth(3);
			}

			cs.drawRect(pause, pauseButton);
			cs.drawRect(pause, buttonRim);

			if(buttonTouch == 1 && button == 5) {
				buttonRim.setStrokeWidth(5);
			} else {
				buttonRim.setStrokeWidth(3);
			}

			cs.drawRect(stop, stopButton);
			cs.drawRect(stop, buttonRim);

			cs.drawText("書き込み", 220, 38, Font);

			if (running) {
				cs.drawText("実行中", 330, 38, Font);
			} else {
				cs.drawText("実行", 338, 38, Font);
			}

			cs.drawText("ゆっくり", 420, 28, Font);

			if (animating) {
				cs.drawText("実行中", 430, 48, Font);
			} else {
				cs.drawText("実行", 440, 48, Font);
			}

			if (!stepping && !pausing) {
				cs.drawText("一行ずつ", 520, 28, Font);
				cs.drawText("実行", 540, 48, Font);
			} else {
				cs.drawText("一行進む", 520, 38, Font);
			}

			if (pausing) {
				cs.drawText("再開", 638, 38, Font);
			} else {
				cs.drawText("一時停止", 620, 38, Font);
			}

			cs.drawText("停止", 738, 38, Font);
		}

	}

	/**
	 * Draws every block of every chain in deskTop order, so later chains appear above earlier
	 * ones; onDraw and savePNG both use it.
	 */
	public void drawProgramBlocks(Canvas cs) { //Draw blocks within program area.	

		for (BlockList progBlocks : deskTop.ListList) {
			Iterator<Rect> progBlocksIterator = progBlocks.List.iterator();

			while (progBlocksIterator.hasNext()) {
				Rect progBlock = progBlocksIterator.next();
				progBlock.draw(cs);
			}
		}
	}

	/**
	 * When rePositionProgBlock is set, restacks each chain under its first block: each following
	 * block is shifted to the first block's x and to the bottom of the block before it. Example: a
	 * first block at y 80 with blockHeight 50, followed by blocks of height 110 and 60, puts them
	 * at y 130 and 240. The flag is not cleared here; onDraw clears it after its own call.
	 */
	private void repositionBlocks() {
		for (BlockList progBlocks : deskTop.ListList) {
			Iterator<Rect> progBlocksIterator = progBlocks.List.iterator();
			float sortpositionx = 0;
			float sortpositiony = 0;

			while (progBlocksIterator.hasNext()) {
				Rect progBlock = progBlocksIterator.next();

				if(rePositionProgBlock) {
					if (progBlock == progBlocks.List.getFirst()) {
						sortpositionx = progBlock.posx;
						sortpositiony = progBlock.posy + progBlock.blockHeight;
					} else {
						progBlock.shift(sortpositionx, sortpositiony);
						sortpositiony += progBlock.blockHeight;
					}
				}
			}
		}
	}

	/**
	 * Fits the 800 by 1151 layout into the view by taking the smaller ratio and rounding it down
	 * to one decimal. Example: 1200 by 1920 pixels give 1.5 and 1.668, so density 1.5, and the
	 * terminal zoom becomes 1.5 × 150 - 100 = 125. It reads getWidth and getHeight, so the view
	 * must already be laid out.
	 */
	public void initDensity() {
		dispwidth = getWidth();
		dispheight = getHeight();

		float scalex = (dispwidth)/800f;
		float scaley = (dispheight)/1151f;

		if (scalex <= scaley) {
			density = (float) (Math.floor(scalex * 10) / 10);
		} else {
			density = (float) (Math.floor(scaley * 10) / 10);
		}
		firstdensity = density;
		terminal.Density = (firstdensity) * 150 - 100;
	}

	/**
	 * Draws in layers after scaling by density: background, program chains, join arrow, palette
	 * column with category buttons and palette blocks, the dragged stack, the scroll button, the
	 * run bar and finally touchRect. The palette column covers program blocks scrolled left of x
	 * 200, while the dragged stack is drawn after it and stays visible over the palette.
	 */
	@Override 
	public void onDraw(Canvas cs) {
		super.onDraw(cs);
		// density is fitted on the first draw, when the view size is known, and again after
		// anything sets firstDraw.
		if (firstDraw) {
			initDensity();
			firstDraw = false;
		}

		cs.scale(density, density);

		cs.drawRect(0, 0, dispwidth / density, dispheight / density, backGroundColor);

		if(rePositionProgBlock) {
			repositionBlocks();
			rePositionProgBlock = false;
		} 

		drawProgramBlocks(cs);

		if (highLight == 1) {
			// Two 20-unit lines meeting at the highlight point form an arrowhead pointing right.
			cs.drawLine(highLightPositionX, highLightPositionY, highLightPositionX - 20, highLightPositionY - 15, highLightP);
			cs.drawLine(highLightPositionX, highLightPositionY, highLightPositionX - 20, highLightPositionY + 15, highLightP);
		}

		cs.drawRect(0, 0, 200, 370, blockCategoryAreaBGColor); //Colored background for category buttons.
		cs.drawRect(0, 370, 200, dispheight / density, blockAreaColor); //Colored background for blocks.
		paint.setColor(Color.BLACK);
		blockCategoryButtons.draw(cs); //Contains category buttons.

		for (Rect r : blockPalette) { //Draw the following palette blocks.
			r.draw(cs);
		}

		cs.drawLine(200, 0, 200, dispheight / density, paint);//本体枠線
		cs.drawLine(0, 370, 200, 370, paint);//チェック項目エリアと本体の線

		if (dragList.size() != 0) { //ブロックをドラッグした場合

			Iterator<Rect> dragIterator = dragList.iterator(); //Create iterator to draw the following dragged blocks.
			float sortpositionx = 0;
			float sortpositiony = 0;

			while (dragIterator.hasNext()) {

				Rect r = dragIterator.next();
				// Dragged blocks get a rim of width 4, which ACTION_UP sets back to 2; the stack
				// is rebuilt under the grabbed block every frame, the same way repositionBlocks
				// stacks a chain.
				r.rectRimStrokeWidth = 4;

				if (r == dragList.getFirst()) {
					sortpositionx = r.posx;
					sortpositiony = r.posy + r.blockHeight;
				} else {
					r.shift(sortpositionx, sortpositiony);
					sortpositiony += r.blockHeight;
				}
				r.draw(cs);
			}
		}

		scroll.draw(cs);
		runButtons.draw(cs);

		if (touchRect != null) { 
			touchRect.draw(cs);
		}
	}

	//Palette version of the analogRead block.
	public class MButtonAnalogRead extends Rect {
		/**
		 * Block id 16 is the value ACTION_DOWN matches to create an analogRead block from this
		 * template.
		 */
		public MButtonAnalogRead(float x, float y, aiBlocksView view) {
			super(x, y, view);
			block = 16;
			blockType = 4;
			blockHeight = 50;
			blockWide = 195;
		}

		/**
		 * Plain bounding-box test over blockWide by blockHeight, edges included; ACTION_DOWN calls
		 * it only for x up to 200.
		 */
		@Override
		public boolean on(float x, float y) {
			int onInt = 0;
			if (x >= posx && x <= posx + blockWide && y >= posy && y <= posy + blockHeight) {
				onInt = 1;
			}
			return onInt != 0;
		}

		/**
		 * Draws a fixed sample: a body with a pointed left edge, a white pin slot labelled A0 and
		 * the caption. The shared rectFont is set to 20 for the caption and restored to 25
		 * afterwards, since every block draws with it.
		 */
		@Override
		public void draw(Canvas cs) {
			super.draw(cs);
			Path path = new Path();
			path.moveTo(posx + 12, posy);
			path.lineTo(posx + blockWide, posy);
			path.lineTo(posx + blockWide, posy + blockHeight);
			path.lineTo(posx + 12, posy + blockHeight);
			path.lineTo(posx, posy + blockHeight / 2);
			path.close();
			cs.drawPath(path, aiBlocksView.this.inputPaint);
			cs.drawPath(path, rectRim);
			Path path2 = new Path();
			path2.moveTo(posx + 15, posy + 5);
			path2.lineTo(posx + 45, posy + 5);
			path2.lineTo(posx + 40 + 15, posy + blockHeight / 2);
			path2.lineTo(posx + 40 + 5, posy + 45);
			path2.lineTo(posx + 15, posy + 45);
			path2.lineTo(posx + 5, posy + blockHeight / 2);
			path2.close();
			cs.drawPath(path2, aiView.white);
			cs.drawPath(path2, rectRim);
			aiBlocksView.this.rectFont.setTextSize(20);
			cs.drawText("番のアナログ入", posx + 55, posy + 33, aiBlocksView.this.rectFont);
			aiBlocksView.this.rectFont.setTextSize(25);
			cs.drawText("A0", posx + 15, posy + 33, aiBlocksView.this.strPaint);
		}
	}

	//Palette version of the analogWrite block.
	public class MButtonAnalogWrite extends Rect {
		/**
		 * Id 2 creates an analogWrite block; pinNo 3 matches the pin drawn in the sample.
		 */
		public MButtonAnalogWrite(float x, float y, aiBlocksView view) {
			super(x, y, view);
			block = 2;
			blockType = 1;
			blockWide = 195;
			blockHeight = 110;
			pinNo = 3;
		}

		@Override
		public boolean on(float x, float y) {
			int onInt = 0;
			if (x >= posx && x <= posx + blockWide && y >= posy && y <= posy + blockHeight) {
				onInt = 1;
			}
			return onInt != 0;
		}

		@Override
		public void draw(Canvas cs) {
			super.draw(cs);
			Path path = new Path();
			path.moveTo(posx, posy);
			path.lineTo(posx + 10, posy);
			path.lineTo(posx + 10 + 5, posy + 7);
			path.lineTo(posx + 10 + 5 + 12, posy + 7);
			path.lineTo(posx + 10 + 5 + 12 + 5, posy);
			path.lineTo(posx + blockWide, posy);
			path.lineTo(posx + blockWide, posy + blockHeight);
			path.lineTo(posx + 10 + 5 + 12 + 5, posy + blockHeight);
			path.lineTo(posx + 10 + 5 + 12, posy + blockHeight + 7);
			path.lineTo(posx + 10 + 5, posy + blockHeight + 7);
			path.lineTo(posx + 10, posy + blockHeight);
			path.lineTo(posx, posy + blockHeight);
			path.lineTo(posx, posy);
			cs.drawPath(path, aiBlocksView.this.movementPaint);
			cs.drawPath(path, rectRim);
			Path pinNoPath = new Path();
			pinNoPath.moveTo(posx + 20, posy + 15);
			pinNoPath.lineTo(posx + 50, posy + 15);
			pinNoPath.lineTo(posx + 60, posy + 35);
			pinNoPath.lineTo(posx + 50, posy + 55);
			pinNoPath.lineTo(posx + 20, posy + 55);
			pinNoPath.lineTo(posx + 10, posy + 35);
			pinNoPath.close();
			cs.drawPath(pinNoPath, aiBlocksView.this.white);
			cs.drawPath(pinNoPath, inRectRim);
			Path conditionPath = new Path();
			conditionPath.moveTo(posx + 175, posy + 25 + 40);
			// The value slot ends at x 200, the palette border, instead of a position relative to
			// posx; with posx 5 and blockWide 195 both are 200.
			conditionPath.lineTo(200, posy + 25 + 40);
			conditionPath.lineTo(200, posy + 25 + 40 + 40);
			conditionPath.lineTo(posx + 175, posy + 25 + 40 + 40);
			conditionPath.lineTo(posx + 165, posy + 25 + 40 + 20);
			conditionPath.close();
			cs.drawPath(conditionPath, aiBlocksView.this.white);
			cs.drawPath(conditionPath, inRectRim);
			cs.drawText("3", posx + 26, posy + 43, aiBlocksView.this.strPaint);
			cs.drawText("番ピンに", posx + 65, posy + 43, aiBlocksView.this.rectFont);
			cs.drawText("アナログ出力", posx + 10, posy + 95, aiBlocksView.this.rectFont);
			cs.drawText("0", posx + 180, posy + 95, aiBlocksView.this.strPaint);
		}
	}

	//Palette version of the assignment block.
	public class MButtonAssignment extends Rect {
		private float numRectwidth;
		private float variableRectwidth;
		private float numRectheight;
		private float variableRectheight;

		/**
		 * Id 19 creates an assignment block; the slot sizes are fixed because the template always
		 * shows variable a and value 0.
		 */
		public MButtonAssignment(float x, float y, aiBlocksView view) {
			super(x, y, view);
			block = 19;
			blockType = 1;
			blockWide = 160;
			blockHeight = 110;
			figureselect = 0;
			numRectwidth = 50;
			variableRectwidth = 50;
			numRectheight = 40;
			variableRectheight = 40;
		}

		@Override
		public boolean on(float x, float y) {
			int onInt = 0;
			if (x >= posx && x <= posx + blockWide && y >= posy && y <= posy + blockHeight) {
				onInt = 1;
			}
			return onInt != 0;
		}

		@Override
		public void draw(Canvas cs) {
			super.draw(cs);
			Path path = new Path();
			path.moveTo(posx, posy);
			path.lineTo(posx + 10, posy);
			path.lineTo(posx + 10 + 5, posy + 7);
			path.lineTo(posx + 10 + 5 + 12, posy + 7);
			path.lineTo(posx + 10 + 5 + 12 + 5, posy);
			path.lineTo(posx + blockWide, posy);
			path.lineTo(posx + blockWide, posy + blockHeight);
			path.lineTo(posx + 10 + 5 + 12 + 5, posy + blockHeight);
			path.lineTo(posx + 10 + 5 + 12, posy + blockHeight + 7);
			path.lineTo(posx + 10 + 5, posy + blockHeight + 7);
			path.lineTo(posx + 10, posy + blockHeight);
			path.lineTo(posx, posy + blockHeight);
			path.lineTo(posx, posy);
			cs.drawPath(path, aiBlocksView.this.assignPaint);
			cs.drawPath(path, rectRim);
			Path variablePath = new Path();
			variablePath.moveTo(posx + 70, posy + 10);
			variablePath.lineTo(posx + 110, posy + 10);
			variablePath.lineTo(posx + 110, posy + 50);
			variablePath.lineTo(posx + 70, posy + 50);
			variablePath.close();
			cs.drawPath(variablePath, aiBlocksView.this.white);
			cs.drawPath(variablePath, inRectRim);
			cs.drawText("a", posx + 82, posy + 36, aiBlocksView.this.strPaint);
			Path numPath = new Path();
			numPath.moveTo(posx + 20, posy + variableRectheight + 20);
			numPath.lineTo(posx + numRectwidth, posy + variableRectheight + 20);
			numPath.lineTo(posx + numRectwidth + 10, posy + variableRectheight + 40);
			numPath.lineTo(posx + numRectwidth, posy + variableRectheight + 60);
			numPath.lineTo(posx + 20, posy + variableRectheight + 60);
			numPath.lineTo(posx + 10, posy + variableRectheight + 40);
			numPath.close();
			cs.drawPath(numPath, aiBlocksView.this.white);
			cs.drawPath(numPath, inRectRim);
			cs.drawText("変数", posx + 10, posy + 40, aiBlocksView.this.rectFont);
			cs.drawText("に", posx + 70 + variableRectwidth, posy + 40, aiBlocksView.this.rectFont);
			cs.drawText("0", posx + 28, posy + 88, aiBlocksView.this.strPaint);
			// Caption y is posy + 40 + 20 + 30 = posy + 90, level with the value slot that spans
			// posy + 60 to posy + 100.
			cs.drawText("を代入", posx + numRectwidth + 15,
					posy + variableRectheight + numRectheight / 2 + 30, aiBlocksView.this.rectFont);
		}
	}

	//Palette version of the digitalRead block.
	public class MButtonDigitalRead extends Rect {
		/**
		 * Id 15 creates a digitalRead block; the template matches the analogRead one apart from
		 * its sample pin and caption.
		 */
		public MButtonDigitalRead(float x, float y, aiBlocksView view) {
			super(x, y, view);
			block = 15;
			blockType = 4;
			blockHeight = 50;
			blockWide = 195;
		}

		@Override
		public boolean on(float x, float y) {
			int onInt = 0;
			if (x >= posx && x <= posx + blockWide && y >= posy && y <= posy + blockHeight) {
				onInt = 1;
			}
			return onInt != 0;
		}

		@Override
		public void draw(Canvas cs) {
			super.draw(cs);
			Path path = new Path();
			path.moveTo(posx + 12, posy);
			path.lineTo(posx + blockWide, posy);
			path.lineTo(posx + blockWide, posy + blockHeight);
			path.lineTo(posx + 12, posy + blockHeight);
			path.lineTo(posx, posy + blockHeight / 2);
			path.close();
			cs.drawPath(path, aiBlocksView.this.inputPaint);
			cs.drawPath(path, rectRim);
			Path path2 = new Path();
			path2.moveTo(posx + 15, posy + 5);
			path2.lineTo(posx + 45, posy + 5);
			path2.lineTo(posx + 40 + 15, posy + blockHeight / 2);
			path2.lineTo(posx + 40 + 5, posy + 45);
			path2.lineTo(posx + 15, posy + 45);
			path2.lineTo(posx + 5, posy + blockHeight / 2);
			path2.close();
			cs.drawPath(path2, aiView.white);
			cs.drawPath(path2, rectRim);
			aiBlocksView.this.rectFont.setTextSize(20);
			cs.drawText("番のデジタル入", posx + 55, posy + 33, aiBlocksView.this.rectFont);
			aiBlocksView.this.rectFont.setTextSize(25);
			cs.drawText("2", posx + 23, posy + 33, aiBlocksView.this.strPaint);
		}
	}

	//Palette version of the digitalWrite block.
	public class MButtonDigitalWrite extends Rect {
		/**
		 * Id 1 creates a digitalWrite block; pinNo 13 matches the pin drawn in the sample.
		 */
		public MButtonDigitalWrite(float x, float y, aiBlocksView view) {
			super(x, y, view);
			block = 1;
			blockType = 1;
			blockWide = 195;
			blockHeight = 110;
			pinNo = 13;
		}

		@Override
		public boolean on(float x, float y) {
			int onInt = 0;
			if (x >= posx && x <= posx + blockWide && y >= posy && y <= posy + blockHeight) {
				onInt = 1;
			}
			return onInt != 0;
		}

		@Override
		public void draw(Canvas cs) {
			super.draw(cs);
			Path path = new Path();
			path.moveTo(posx, posy);
			path.lineTo(posx + 10, posy);
			path.lineTo(posx + 10 + 5, posy + 7);
			path.lineTo(posx + 10 + 5 + 12, posy + 7);
			path.lineTo(posx + 10 + 5 + 12 + 5, posy);
			path.lineTo(posx + blockWide, posy);
			path.lineTo(posx + blockWide, posy + blockHeight);
			path.lineTo(posx + 10 + 5 + 12 + 5, posy + blockHeight);
			path.lineTo(posx + 10 + 5 + 12, posy + blockHeight + 7);
			path.lineTo(posx + 10 + 5, posy + blockHeight + 7);
			path.lineTo(posx + 10, posy + blockHeight);
			path.lineTo(posx, posy + blockHeight);
			path.lineTo(posx, posy);
			cs.drawPath(path, aiBlocksView.this.movementPaint);
			cs.drawPath(path, rectRim);
			// Unlike the other templates it also strokes highLightRim1 from Rect over its outline.
			cs.drawPath(path, highLightRim1);
			Path pinNoPath = new Path();
			pinNoPath.moveTo(posx + 20, posy + 15);
			pinNoPath.lineTo(posx + 50, posy + 15);
			pinNoPath.lineTo(posx + 60, posy + 35);
			pinNoPath.lineTo(posx + 50, posy + 55);
			pinNoPath.lineTo(posx + 20, posy + 55);
			pinNoPath.lineTo(posx + 10, posy + 35);
			pinNoPath.close();
			cs.drawPath(pinNoPath, aiBlocksView.this.white);
			cs.drawPath(pinNoPath, inRectRim);
			Path conditionPath = new Path();
			conditionPath.moveTo(posx + 170, posy + 65);
			conditionPath.lineTo(200, posy + 65);
			conditionPath.lineTo(200, posy + 105);
			conditionPath.lineTo(posx + 170, posy + 105);
			conditionPath.lineTo(posx + 160, posy + 85);
			conditionPath.close();
			cs.drawPath(conditionPath, aiBlocksView.this.white);
			cs.drawPath(conditionPath, inRectRim);
			cs.drawText("13", posx + 20, posy + 45, aiBlocksView.this.strPaint);
			cs.drawText("番ピンに", posx + 65, posy + 43, aiBlocksView.this.rectFont);
			cs.drawText("デジタル出力", posx + 10, posy + 95, aiBlocksView.this.rectFont);
			cs.drawText("HI", posx + 167, posy + 95, aiBlocksView.this.strPaint);
		}
	}

	//Palette version of the or block.
	public class MButtonOr extends Rect {
		private float rightheight;
		private float leftheight;
		private float rightwidth;
		private float leftwidth;

		/**
		 * Id 13 creates an or block. blockWide is 35 + 35 + 145 = 215, so with posx 5 the hit box
		 * reaches x 220, while the body is drawn only to posx + blockWide - 20 = 200, the palette
		 * border.
		 */
		public MButtonOr(float x, float y, aiBlocksView view) {
			super(x, y, view);
			block = 13;
			blockType = 5;
			rightheight = 35;
			leftheight = 35;
			rightwidth = 35;
			leftwidth = 35;
			blockWide = leftwidth + rightwidth + 145;
			blockHeight = 50;
		}

		@Override
		public boolean on(float x, float y) {
			int onInt = 0;
			if (x >= posx && x <= posx + blockWide && y >= posy && y <= posy + blockHeight) {
				onInt = 1;
			}
			return onInt != 0;
		}

		@Override
		public void draw(Canvas cs) {
			super.draw(cs);
			// inRectRim is set to a thin black stroke on each draw before the slots use it.
			inRectRim.setColor(Color.BLACK);
			inRectRim.setStyle(Paint.Style.STROKE);
			inRectRim.setStrokeWidth(2);
			cs.drawRect(posx + 18, posy, posx + blockWide - 20, posy + blockHeight, aiBlocksView.this.comparePaint);
			cs.drawRect(posx + 18, posy, posx + blockWide - 20, posy + blockHeight, rectRim);
			RectF leftoval = new RectF(posx, posy, posx + 40, posy + blockHeight);
			cs.drawArc(leftoval, 90, 180, false, aiBlocksView.this.comparePaint);
			cs.drawArc(leftoval, 90, 180, false, rectRim);
			RectF leftleft = new RectF(posx + 10, posy + blockHeight / 2 - leftheight / 2, posx + 40,
					posy + blockHeight / 2 + leftheight / 2);
			cs.drawArc(leftleft, 90, 180, false, aiBlocksView.this.white);
			cs.drawArc(leftleft, 90, 180, false, inRectRim);
			RectF leftright = new RectF(posx + 35, posy + blockHeight / 2 - leftheight / 2, posx + 65,
					posy + blockHeight / 2 + leftheight / 2);
			cs.drawArc(leftright, 270, 180, false, aiBlocksView.this.white);
			cs.drawArc(leftright, 270, 180, false, inRectRim);
			cs.drawRect(posx + 25, posy + blockHeight / 2 - leftheight / 2 - 1, posx + 50,
					posy + blockHeight / 2 + leftheight / 2, aiBlocksView.this.white);
			cs.drawLine(posx + 25, posy + blockHeight / 2 - leftheight / 2 - 1, posx + 50,
					posy + blockHeight / 2 - leftheight / 2 - 1, inRectRim);
			cs.drawLine(posx + 25, posy + blockHeight / 2 + leftheight / 2, posx + 50,
					posy + blockHeight / 2 + leftheight / 2, inRectRim);
			RectF rightleft = new RectF(posx + blockWide - 65, posy + blockHeight / 2 - rightheight / 2,
					posx + blockWide - 35, posy + blockHeight / 2 + rightheight / 2);
			cs.drawArc(rightleft, 90, 180, false, aiBlocksView.this.white);
			cs.drawArc(rightleft, 90, 180, false, inRectRim);
			cs.drawRect(posx + blockWide - 50, posy + blockHeight / 2 - rightheight / 2 - 1, 200,
					posy + blockHeight / 2 + rightheight / 2, aiBlocksView.this.white);
			cs.drawLine(posx + blockWide - 50, posy + blockHeight / 2 - rightheight / 2 - 1, 200,
					posy + blockHeight / 2 - rightheight / 2 - 1, inRectRim);
			cs.drawLine(posx + blockWide - 50, posy + blockHeight / 2 + rightheight / 2, 200,
					posy + blockHeight / 2 + rightheight / 2, inRectRim);
			cs.drawText("または", posx + leftwidth + 32, posy + blockHeight / 2 + 10,
					aiBlocksView.this.rectFont);
		}
	}

	//Palette version of the random number block.
	public class MButtonRand extends Rect {
		private Paint numRim = new Paint();
		public float minWidth;
		public float maxWidth;
		public float noHeight;

		/**
		 * Id 21 creates a rand block; min 0 and max 10 are the sample range the template draws.
		 */
		public MButtonRand(float x, float y, aiBlocksView view) {
			super(x, y, view);
			block = 21;
			blockType = 4;
			blockWide = 235;
			blockHeight = 50;
			minWidth = 34;
			maxWidth = 34;
			noHeight = 36;
			min = 0;
			max = 10;
			numRim.setStrokeWidth(2);
			numRim.setStyle(Paint.Style.STROKE);
		}

		@Override
		public boolean on(float x, float y) {
			int onInt = 0;
			if (x >= posx && x <= posx + blockWide && y >= posy && y <= posy + blockHeight) {
				onInt = 1;
			}
			return onInt != 0;
		}

		@Override
		public void draw(Canvas cs) {
			super.draw(cs);
			Path path = new Path();
			path.moveTo(posx + 10, posy);
			// The body ends at posx + 195 although blockWide is 235; touches beyond x 200 never
			// reach the palette search in ACTION_DOWN.
			path.lineTo(posx + 195, posy);
			path.lineTo(posx + 195, posy + blockHeight);
			path.lineTo(posx + 10, posy + blockHeight);
			path.lineTo(posx, posy + blockHeight / 2);
			path.close();
			cs.drawPath(path, aiView.numPaint);
			cs.drawPath(path, rectRim);
			cs.drawRect(posx + 15, posy + blockHeight / 2 - noHeight / 2, posx + 15 + minWidth,
					posy + blockHeight / 2 + noHeight / 2, aiView.white);
			cs.drawRect(posx + 15, posy + blockHeight / 2 - noHeight / 2, posx + 15 + minWidth,
					posy + blockHeight / 2 + noHeight / 2, numRim);
			cs.drawText(String.valueOf(min), posx + 25, posy + 35, aiView.strPaint);
			aiView.strPaint.setColor(Color.BLACK);
			cs.drawText("から", posx + 17 + minWidth, posy + 35, aiView.rectFont);
			cs.drawRect(posx + 70 + minWidth, posy + blockHeight / 2 - noHeight / 2, posx + 73 + minWidth + maxWidth,
					posy + blockHeight / 2 + noHeight / 2, aiView.white);
			cs.drawRect(posx + 70 + minWidth, posy + blockHeight / 2 - noHeight / 2, posx + 73 + minWidth + maxWidth,
					posy + blockHeight / 2 + noHeight / 2, numRim);
			cs.drawText(String.valueOf(max), posx + 73 + minWidth, posy + 35, aiView.strPaint);
			aiView.strPaint.setColor(Color.BLACK);
			cs.drawText("の乱", posx + 75 + minWidth + maxWidth, posy + 35, aiView.rectFont);
		}
	}

	//Palette version of the servo block.
	public class MButtonServo extends servo {
		/**
		 * Takes everything except its size and drawing from servo, and sets a palette size of 195
		 * by 60.
		 */
		public MButtonServo(float x, float y, aiBlocksView view) {
			super(x, y, view);
			blockWide = 195;
			blockHeight = 60;
		}

		/**
		 * Draws without calling super.draw, so only this sample is painted: pin 9 in a white box
		 * and the caption.
		 */
		@Override
		public void draw(Canvas cs) {
			Path path = new Path();
			path.moveTo(posx, posy);
			path.lineTo(posx + 10, posy);
			path.lineTo(posx + 10 + 5, posy + 7);
			path.lineTo(posx + 10 + 5 + 12, posy + 7);
			path.lineTo(posx + 10 + 5 + 12 + 5, posy);
			path.lineTo(posx + blockWide, posy);
			path.lineTo(posx + blockWide, posy + blockHeight);
			path.lineTo(posx + 10 + 5 + 12 + 5, posy + blockHeight);
			path.lineTo(posx + 10 + 5 + 12, posy + blockHeight + 7);
			path.lineTo(posx + 10 + 5, posy + blockHeight + 7);
			path.lineTo(posx + 10, posy + blockHeight);
			path.lineTo(posx, posy + blockHeight);
			path.lineTo(posx, posy);
			cs.drawPath(path, aiBlocksView.this.movementPaint);
			cs.drawPath(path, rectRim);
			cs.drawRect(posx + 5, posy + blockHeight / 2 - 20, posx + 5 + 40,
					posy + blockHeight / 2 + 20, aiView.white);
			cs.drawRect(posx + 5, posy + blockHeight / 2 - 20, posx + 5 + 40,
					posy + blockHeight / 2 + 20, rectRim);
			cs.drawText("9", posx + 17, posy + blockHeight / 2 + 10, aiBlocksView.this.strPaint);
			cs.drawText("番のサーボ", posx + 57, posy + blockHeight / 2 + 10,
					aiBlocksView.this.rectFont);
		}
	}

	//Palette version of the tone block.
	public class MButtonTone extends tone {
		/**
		 * Takes everything except its size and drawing from tone, and sets a palette size of 195
		 * by 60.
		 */
		public MButtonTone(float x, float y, aiBlocksView view) {
			super(x, y, view);
			blockWide = 195;
			blockHeight = 60;
		}

		@Override
		public void draw(Canvas cs) {
			Path path = new Path();
			path.moveTo(posx, posy);
			path.lineTo(posx + 10, posy);
			path.lineTo(posx + 10 + 5, posy + 7);
			path.lineTo(posx + 10 + 5 + 12, posy + 7);
			path.lineTo(posx + 10 + 5 + 12 + 5, posy);
			path.lineTo(posx + blockWide, posy);
			path.lineTo(posx + blockWide, posy + blockHeight);
			path.lineTo(posx + 10 + 5 + 12 + 5, posy + blockHeight);
			path.lineTo(posx + 10 + 5 + 12, posy + blockHeight + 7);
			path.lineTo(posx + 10 + 5, posy + blockHeight + 7);
			path.lineTo(posx + 10, posy + blockHeight);
			path.lineTo(posx, posy + blockHeight);
			path.lineTo(posx, posy);
			cs.drawPath(path, aiBlocksView.this.tonePaint);
			cs.drawPath(path, rectRim);
			cs.drawRect(posx + 5, posy + blockHeight / 2 - 18, posx + 5 + 36,
					posy + blockHeight / 2 + 18, aiView.white);
			cs.drawRect(posx + 5, posy + blockHeight / 2 - 18, posx + 5 + 36,
					posy + blockHeight / 2 + 18, rectRim);
			Path path2 = new Path();
			// The duration slot is placed from freqWidth and timeWidth, which come from tone.
			path2.moveTo(posx + 68 + freqWidth, posy + 10);
			path2.lineTo(posx + 56 + freqWidth + timeWidth, posy + 10);
			path2.lineTo(posx + 66 + freqWidth + timeWidth, posy + 30);
			path2.lineTo(posx + 56 + freqWidth + timeWidth, posy + 50);
			path2.lineTo(posx + 68 + freqWidth, posy + 50);
			path2.lineTo(posx + 58 + freqWidth, posy + 30);
			path2.close();
			cs.drawPath(path2, aiBlocksView.this.white);
			cs.drawPath(path2, rectRim);
			cs.drawText("2", posx + 17, posy + blockHeight / 2 + 10, aiBlocksView.this.strPaint);
			cs.drawText("番に", posx + 45, posy + blockHeight / 2 + 10, aiView.rectFont);
			cs.drawText("の音", posx + 105 + freqWidth, posy + blockHeight / 2 + 10,
					aiBlocksView.this.rectFont);
			cs.drawText("ド", posx + 108, posy + blockHeight / 2 + 10, aiBlocksView.this.strPaint);
		}
	}

	//Palette version of the while loop block.
	public class MButtonWhileLoop extends Rect {
		private float topheight;
		private float loopListheight;
		private float underheight;
		private float thickness;
		private float loopConditionwidth;

		/**
		 * Id 8 creates a whileLoop block. Its height is 55 + 60 + 25 = 140: a top bar holding the
		 * condition, a 60-unit gap beside the left arm, and a bottom bar.
		 */
		public MButtonWhileLoop(float x, float y, aiBlocksView view) {
			super(x, y, view);
			block = 8;
			blockType = 2;
			topheight = 55;
			loopListheight = 60;
			underheight = 25;
			thickness = 40;
			blockWide = 195;
			blockHeight = topheight + loopListheight + underheight;
			loopConditionwidth = 40;
		}

		@Override
		public boolean on(float x, float y) {
			int onInt = 0;
			if (x >= posx && x <= posx + blockWide && y >= posy && y <= posy + blockHeight) {
				onInt = 1;
			}
			return onInt != 0;
		}

		@Override
		public void draw(Canvas cs) {
			super.draw(cs);
			// The outline is a C shape whose left arm is thickness 40 wide; the small notch shape
			// repeats on the top bar, inside the arm and on the bottom bar.
			Path path = new Path();
			path.moveTo(posx, posy);
			path.lineTo(posx + 10, posy);
			path.lineTo(posx + 10 + 5, posy + 7);
			path.lineTo(posx + 10 + 5 + 12, posy + 7);
			path.lineTo(posx + 10 + 5 + 12 + 5, posy);
			path.lineTo(posx + blockWide, posy);
			path.lineTo(posx + blockWide, posy + topheight);
			path.lineTo(posx + thickness + 10 + 5 + 12 + 5, posy + topheight);
			path.lineTo(posx + thickness + 10 + 5 + 12, posy + topheight + 7);
			path.lineTo(posx + thickness + 10 + 5, posy + topheight + 7);
			path.lineTo(posx + thickness + 10, posy + topheight);
			path.lineTo(posx + thickness, posy + topheight);
			path.lineTo(posx + thickness, posy + topheight + loopListheight);
			path.lineTo(posx + blockWide, posy + topheight + loopListheight);
			path.lineTo(posx + blockWide, posy + topheight + loopListheight + underheight);
			path.lineTo(posx + 10 + 5 + 12 + 5, posy + topheight + loopListheight + underheight);
			path.lineTo(posx + 10 + 5 + 12, posy + topheight + loopListheight + underheight + 7);
			path.lineTo(posx + 10 + 5, posy + topheight + loopListheight + underheight + 7);
			path.lineTo(posx + 10, posy + topheight + loopListheight + underheight);
			path.lineTo(posx, posy + topheight + loopListheight + underheight);
			path.lineTo(posx, posy);
			cs.drawPath(path, aiBlocksView.this.loopPaint);
			cs.drawPath(path, rectRim);
			// The condition slot is a rounded box: two half arcs joined by a filled rectangle and
			// two lines, with its width set by loopConditionwidth.
			RectF leftoval = new RectF(posx + 10, posy + 10, posx + 50, posy + 50);
			cs.drawArc(leftoval, 90, 180, false, aiBlocksView.this.white);
			cs.drawArc(leftoval, 90, 180, false, inRectRim);
			RectF rightoval = new RectF(posx - 10 + loopConditionwidth, posy + 10,
					posx + 30 + loopConditionwidth, posy + 50);
			cs.drawArc(rightoval, 270, 180, false, aiBlocksView.this.white);
			cs.drawArc(rightoval, 270, 180, false, inRectRim);
			cs.drawRect(posx + 30, posy + 10, posx + 10 + loopConditionwidth, posy + 50,
					aiBlocksView.this.white);
			cs.drawLine(posx + 30, posy + 10, posx + 10 + loopConditionwidth, posy + 10, inRectRim);
			cs.drawLine(posx + 30, posy + 50, posx + 10 + loopConditionwidth, posy + 50, inRectRim);
			cs.drawText("の間くり返", posx + loopConditionwidth + 30, posy + 37,
					aiBlocksView.this.rectFont);
		}
	}
}
