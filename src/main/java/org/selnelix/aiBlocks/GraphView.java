/*
 * Plots up to 20 input channels as line graphs over a 512-column ring buffer. Callers store each
 * channel's reading with addPoint, then call incrementTick to advance the shared column and
 * request a redraw. onDraw draws the labels, the guide lines, the segments up to the current
 * column and an optional marker. While ticking is false, new points are dropped and the column
 * does not advance, so the picture stays frozen.
 */
package org.selnelix.aiBlocks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

/**
 * グラフを描画するクラス
 */
public class GraphView extends View{

	/**
	 * Drawing scale is 1 on displays whose scaledDensity is 1 and 1.5 otherwise. In portrait it is
	 * multiplied by 0.75, giving 0.75 or 1.125.
	 */
	private float density=1;
    
	// ピン数
    private final int PIN_NUM = 20;

    // グラフの点数
    private final int SZ_TICK  = 512;
    private final int tick_off = 30;

    public  boolean ticking  = true;
    private int     tick     = 0;

    /**
     * Indexed [column][pin], so each column holds one reading per pin.
     */
    private int[][]    values     = new int[SZ_TICK][PIN_NUM];
    private boolean[]  pin_draw   = new  boolean[PIN_NUM];
    private int[]      pin_offset = new     int[PIN_NUM];
    private int[]      pin_height = new     int[PIN_NUM];
    private int[]        pin_max    = new     int[PIN_NUM];
    private double[]   pin_gain   = new  double[PIN_NUM];
    
    private int markerX  = 100;
    private final int COLOR_BACKGROUND = Color.WHITE;
	private final int COLOR_TEXT  = Color.BLACK;
	private final int COLOR_UPPER = Color.rgb(205, 92, 92);
	private final int COLOR_LOWER = Color.rgb(135, 206, 190);
	private final int COLOR_LINE  = Color.BLUE;
    
	public GraphView(Context context) {
		super(context);
		
		DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        disp.getMetrics(metrics);

		if(metrics.scaledDensity!=1) density = 1.5f;

		Resources res = getResources();
		Configuration config = res.getConfiguration();
		if(config.orientation == Configuration.ORIENTATION_PORTRAIT){
			density *= 0.75;
		}
    	
		for (int x = 0; x < pin_draw.length; x++) {
			pin_draw[x] = true;
	    	// Rows are stacked 30 units apart: pin 2's baseline is at 30 and pin 19's at 540. Pins
	    	// 0 and 1 would land at -30 and 0, and both are hidden below.
	    	pin_offset[x]=(x-1)*tick_off;
	    	pin_height[x] = 25;
	    	pin_gain[x] = .1;
	    	pin_max[x]=1023;
	    }
	     
	    pin_draw[1] = false;
	    pin_draw[0] = false;
		
	}

	/**
	 * 縦線を初期化
	 * @param x:X軸座標
	 */
	public void setMarker(int x){
		// Turns a screen x into a column by removing the 30-unit left margin. A touch left of the
		// margin gives 10000, which is beyond any column, so onDraw skips the marker.
		markerX = x-30;
		if(markerX < 0) markerX = 10000;
	}

	/**
	 * グラフを描画
	 */
	@Override
	@SuppressLint("DrawAllocation")
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.scale(density,density);

		canvas.drawColor(COLOR_BACKGROUND);
		
		Paint paintText = new Paint();
		Paint lowerColor  = new Paint();
		Paint upperColor  = new Paint();
		
		paintText.setColor(COLOR_TEXT);
		paintText.setStrokeWidth(1.0f);
		upperColor.setColor(COLOR_UPPER);
		upperColor.setStrokeWidth(1.0f);
		lowerColor.setColor(COLOR_LOWER);
		lowerColor.setStrokeWidth(1.0f);

        for(int i=0; i<PIN_NUM; i++){
        	if (pin_draw[i]==true){
                // Pins 0 to 13 are labelled by number and 14 to 19 as A0 to A5, so pin 16 shows
                // A2.
                if(i <= 13){
                	canvas.drawText(Integer.toString(i), 0, pin_offset[i]-15, paintText);
                	if( tick >= 1){
                		// The newest reading, values[tick-1], is printed just right of the newest
                		// point.
                		canvas.drawText(Integer.toString(values[tick-1][i]),tick+tick_off+5 , pin_offset[i]-10, paintText);
                	}
                }else{
                	canvas.drawText("A"+(i-14), 0, pin_offset[i]-15, paintText);
                	if( tick >= 1){
                		canvas.drawText(Integer.toString(values[tick-1][i]),tick+tick_off+5 , pin_offset[i]-10, paintText);
                	}
                }
                
                // The lower line marks value 0, and the upper line, pin_height units above it,
                // marks pin_max.
                canvas.drawLine(tick_off, pin_offset[i], tick_off+SZ_TICK, pin_offset[i], lowerColor);
                canvas.drawLine(tick_off, pin_offset[i]-pin_height[i], tick_off+SZ_TICK, pin_offset[i]-pin_height[i], upperColor); 
        	}
        }
        
        // グラフの線を描く
        Paint paintGraph = new Paint();
		paintGraph.setColor(COLOR_LINE);
		paintGraph.setStrokeWidth(1.0f);

        for(int i=0; i<PIN_NUM; i++){
        	int x1=0,x2=0,y1=0,y2=0;
        	if (pin_draw[i]==true){
                // Segments cover only columns 0 to tick-1. After the buffer wraps to 0, older
                // columns stay stored but are not drawn until tick passes them again.
                for(int j=1; j<tick; j++){
                	x1 = j-1 + tick_off; 
                	x2 = j + tick_off;
                	// Larger values plot higher because y grows downward. For example, value 512
                	// with max 1023, height 25 and offset 90 gives 90 - 12.5, which truncates to
                	// 77.
                	y1 = (int)(pin_offset[i] - ((double)values[j-1][i] / pin_max[i]) * pin_height[i] );
                	y2 = (int)(pin_offset[i] - ((double)values[j][i] / pin_max[i]) * pin_height[i] );
               	    canvas.drawLine(x1, y1, x2, y2, paintGraph);
            	}
        	}
        }
        	
        // 縦線を描画
        if( tick > markerX){
        	for(int i=0; i<PIN_NUM; i++){
            	if (pin_draw[i]==true){
                    if(i <= 13){
                    	canvas.drawText(Integer.toString(values[markerX][i]),markerX+tick_off+5 , pin_offset[i]-10, paintText);
                    } else {
                    	canvas.drawText(Integer.toString(values[markerX][i]),markerX+tick_off+5 , pin_offset[i]-10, paintText);
                    }
            	}
            }
        	canvas.drawLine(markerX + tick_off, 0,  markerX + tick_off,canvas.getHeight(), paintText);
        }
        
	}

	/**
	 * 最大値を設定するメソッド
	 * @param pin
	 * @param m:最大値
	 */
    public void setMax(int pin,int m){
        // Pins outside 0 to 19 are ignored.
        if((pin >= 0) && ( pin < PIN_NUM )){
        	pin_max[pin] = m;
        }
        
    }

    /**
     * グラフに点を打つメソッド
     * @param pin:制御を行うピン番号
     * @param val:座標
     */
    public void addPoint(int pin,int val){
        if(ticking == true){
            if((pin >= 0) && ( pin < PIN_NUM )){
                 if((pin_draw[pin]==false)&&(tick>0)){
                 }
                 // Overwrites whatever an earlier pass left in this column.
                 values[tick][pin]=val;
            }
        }
    }
    
    /**
     * x軸座標の調整をするメソッド
     */
    public void incrementTick(){
        // When stopped, the view redraws without advancing, so the graph stays frozen.
        if(ticking == false){
        	postInvalidate();  
        }else{
        	tick++;
        	// After column 511 the counter wraps back to 0.
        	if( tick >= SZ_TICK ){
        		tick = 0;
        	}
        	// postInvalidate allows this method to be called off the UI thread.
        	postInvalidate();
        }
    }

}
