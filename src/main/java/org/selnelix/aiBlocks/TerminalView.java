/*
 * An Android panel for a board reached through the iarduino object: it inflates the terminal
 * layout, sends typed lines and fixed command words over serial, and shows the serial log, the
 * board's variables, its pin states and a GraphView chart. A ViewFlipper pages between the pin
 * controls, the editor and the graph. The page index, editor text and input line persist in the
 * default SharedPreferences. Device state enters through updateFromiArduino, which formats text,
 * feeds the graph and, while the pin panel is visible, pushes modes and values into the PinView
 * helpers. User edits to a pin's spinner or seek bar go the other way as iarduino commands, plus
 * matching sketch lines gathered in GUItext; a per-pin tick counter holds back device echoes for a
 * few refreshes afterwards.
 */
package org.selnelix.aiBlocks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

public class TerminalView extends RelativeLayout {

	private Context _context;
	/**
	 * Created with the constructing thread's Looper, so every Runnable posted here runs on that
	 * thread, in posting order.
	 */
	private Handler mHandler = new Handler();

	/**
	 * The whole terminal log; appendTerminalText grows it and redraws it in full, while
	 * setTerminalText shows other text without changing it.
	 */
	private String mText;
	/**
	 * Lock shared by the terminal, scroll and editor updates; being public, callers can
	 * synchronize on the same monitor.
	 */
	public  Object rootViewobj;
	
	public 	EditText Editor;
	private EditText etWrite;
	
	private TextView rTextView;
	private TextView vTextView;
	private TextView IOTextView;
	private TextView textTimeView;
	private TextView GUItextView;
	
	private String VarText;
	private String IOText;
	private String TimeText;
	/**
	 * Sketch-style lines built from user pin actions; GUItextView shows it and btGUIclear empties
	 * it.
	 */
	private String GUItext = "";
	
	private ScrollView scrollView;
	private ScrollView scrollPinView;
	
	private ViewFlipper viewFlipper;

	/**
	 * Index of the shown ViewFlipper page: 0 shows the pin panel, 2 is the graph and enables
	 * Pause. The default of 1 is replaced by restoreSettings before the flipper is set.
	 */
	private int viewFlipperID = 1;
	
	// controls
	private View myView;
	private Button btWrite;
	private Button btRun;
	private Button btAnimate;
	private Button btDebug;
	private Button btStep;
	private Button btList;
	private Button btCtrlC;
	private Button btRead;
	private Button btProg;
	private Button btSave;
	private Button btAutorun;
	private Button btNoauto;
	private Button btEnter;
	private Button btEditor;
	private Button btPause;
	private Button btGUIclear;
	private GraphView graphView;
	/**
	 * One helper per pin number; 32 are made, but only indices 2 to 19 get widgets and listeners,
	 * and 14 to 19 stand for A0 to A5.
	 */
	private PinView[] pinView;
	
	// iArduino
	iArduino iarduino;			// iArduino object
	
    public TerminalView(Context context) {
        super(context);
        _context = context;
        
        rootViewobj = new Object();
        
        graphView = new GraphView(context);
        pinView = new PinView[32];
        for (int i=0; i<pinView.length; i++) pinView[i] = new PinView();
        
        // init analog pins to AIN
        pinView[14].setMode_("AIN");
        pinView[15].setMode_("AIN");
        pinView[16].setMode_("AIN");
        pinView[17].setMode_("AIN");
        pinView[18].setMode_("AIN");
        pinView[19].setMode_("AIN");
        
        mText = "";
        // With this view as root, the layout's children are attached here and the call returns
        // this view, so all lookups below search its children.
        myView = LayoutInflater.from(context).inflate(R.layout.terminal, this);

        scrollView = (ScrollView)myView.findViewById(R.id.scrollView1);
        scrollPinView = (ScrollView)myView.findViewById(R.id.scrollPinView);
        scrollPinView.setEnabled(false);
        rTextView = (TextView)myView.findViewById(R.id.rTextView);
        vTextView = (TextView)myView.findViewById(R.id.VariableView);
        IOTextView = (TextView)myView.findViewById(R.id.IOView);
        textTimeView = (TextView)myView.findViewById(R.id.textTimeView);
        GUItextView = (TextView)myView.findViewById(R.id.GUItextView);
        
        btWrite = (Button)myView.findViewById(R.id.btWrite);
        btRun = (Button)myView.findViewById(R.id.btRun);
        btAnimate = (Button)myView.findViewById(R.id.btAnimate);
        btDebug = (Button)myView.findViewById(R.id.btDebug);
        btStep = (Button)myView.findViewById(R.id.btStep);
        btList = (Button)myView.findViewById(R.id.btList);
        btCtrlC = (Button)myView.findViewById(R.id.btCtrlC);
        btRead = (Button)myView.findViewById(R.id.btRead);
        btProg = (Button)myView.findViewById(R.id.btProg);
        btSave = (Button)myView.findViewById(R.id.btSave);
        btAutorun = (Button)myView.findViewById(R.id.btAutorun);
        btNoauto = (Button)myView.findViewById(R.id.btNoauto);
        btEnter = (Button)myView.findViewById(R.id.btEnter);
        btEditor = (Button)myView.findViewById(R.id.btEditor);
        btPause = (Button)myView.findViewById(R.id.btPause);
        // Pause only applies to the graph page; it is enabled again below when the restored page
        // is the graph.
        btPause.setEnabled(false);
        btGUIclear = (Button)myView.findViewById(R.id.btGUIclear);
        
        etWrite = (EditText)myView.findViewById(R.id.etWrite);
        Editor = (EditText)myView.findViewById(R.id.Editor);
        
        // Indices 2 to 13 get the D2 to D13 widgets and 14 to 19 the A0 to A5 widgets; these must
        // be wired before updateView runs in the listener loop.
        pinView[2].modeSpin = (Spinner)myView.findViewById(R.id.SpinnerPin2);
        pinView[2].valBar = (SeekBar)myView.findViewById(R.id.SeekBarPin2);
        pinView[2].valText = (TextView)myView.findViewById(R.id.TextViewPin2);
        pinView[3].modeSpin = (Spinner)myView.findViewById(R.id.SpinnerPin3);
        pinView[3].valBar = (SeekBar)myView.findViewById(R.id.SeekBarPin3);
        pinView[3].valText = (TextView)myView.findViewById(R.id.TextViewPin3);
        pinView[4].modeSpin = (Spinner)myView.findViewById(R.id.SpinnerPin4);
        pinView[4].valBar = (SeekBar)myView.findViewById(R.id.SeekBarPin4);
        pinView[4].valText = (TextView)myView.findViewById(R.id.TextViewPin4);
        pinView[5].modeSpin = (Spinner)myView.findViewById(R.id.SpinnerPin5);
        pinView[5].valBar = (SeekBar)myView.findViewById(R.id.SeekBarPin5);
        pinView[5].valText = (TextView)myView.findViewById(R.id.TextViewPin5);
        pinView[6].modeSpin = (Spinner)myView.findViewById(R.id.SpinnerPin6);
        pinView[6].valBar = (SeekBar)myView.findViewById(R.id.SeekBarPin6);
        pinView[6].valText = (TextView)myView.findViewById(R.id.TextViewPin6);
        pinView[7].modeSpin = (Spinner)myView.findViewById(R.id.SpinnerPin7);
        pinView[7].valBar = (SeekBar)myView.findViewById(R.id.SeekBarPin7);
        pinView[7].valText = (TextView)myView.findViewById(R.id.TextViewPin7);
        pinView[8].modeSpin = (Spinner)myView.findViewById(R.id.SpinnerPin8);
        pinView[8].valBar = (SeekBar)myView.findViewById(R.id.SeekBarPin8);
        pinView[8].valText = (TextView)myView.findViewById(R.id.TextViewPin8);
        pinView[9].modeSpin = (Spinner)myView.findViewById(R.id.SpinnerPin9);
        pinView[9].valBar = (SeekBar)myView.findViewById(R.id.SeekBarPin9);
        pinView[9].valText = (TextView)myView.findViewById(R.id.TextViewPin9);
        pinView[10].modeSpin = (Spinner)myView.findViewById(R.id.SpinnerPin10);
        pinView[10].valBar = (SeekBar)myView.findViewById(R.id.SeekBarPin10);
        pinView[10].valText = (TextView)myView.findViewById(R.id.TextViewPin10);
        pinView[11].modeSpin = (Spinner)myView.findViewById(R.id.SpinnerPin11);
        pinView[11].valBar = (SeekBar)myView.findViewById(R.id.SeekBarPin11);
        pinView[11].valText = (TextView)myView.findViewById(R.id.TextViewPin11);
        pinView[12].modeSpin = (Spinner)myView.findViewById(R.id.SpinnerPin12);
        pinView[12].valBar = (SeekBar)myView.findViewById(R.id.SeekBarPin12);
        pinView[12].valText = (TextView)myView.findViewById(R.id.TextViewPin12);
        pinView[13].modeSpin = (Spinner)myView.findViewById(R.id.SpinnerPin13);
        pinView[13].valBar = (SeekBar)myView.findViewById(R.id.SeekBarPin13);
        pinView[13].valText = (TextView)myView.findViewById(R.id.TextViewPin13);
        pinView[14].modeSpin = (Spinner)myView.findViewById(R.id.SpinnerPinA0);
        pinView[14].valBar = (SeekBar)myView.findViewById(R.id.SeekBarPinA0);
        pinView[14].valText = (TextView)myView.findViewById(R.id.TextViewPinA0);
        pinView[15].modeSpin = (Spinner)myView.findViewById(R.id.SpinnerPinA1);
        pinView[15].valBar = (SeekBar)myView.findViewById(R.id.SeekBarPinA1);
        pinView[15].valText = (TextView)myView.findViewById(R.id.TextViewPinA1);
        pinView[16].modeSpin = (Spinner)myView.findViewById(R.id.SpinnerPinA2);
        pinView[16].valBar = (SeekBar)myView.findViewById(R.id.SeekBarPinA2);
        pinView[16].valText = (TextView)myView.findViewById(R.id.TextViewPinA2);
        pinView[17].modeSpin = (Spinner)myView.findViewById(R.id.SpinnerPinA3);
        pinView[17].valBar = (SeekBar)myView.findViewById(R.id.SeekBarPinA3);
        pinView[17].valText = (TextView)myView.findViewById(R.id.TextViewPinA3);
        pinView[18].modeSpin = (Spinner)myView.findViewById(R.id.SpinnerPinA4);
        pinView[18].valBar = (SeekBar)myView.findViewById(R.id.SeekBarPinA4);
        pinView[18].valText = (TextView)myView.findViewById(R.id.TextViewPinA4);
        pinView[19].modeSpin = (Spinner)myView.findViewById(R.id.SpinnerPinA5);
        pinView[19].valBar = (SeekBar)myView.findViewById(R.id.SeekBarPinA5);
        pinView[19].valText = (TextView)myView.findViewById(R.id.TextViewPinA5);
        
        
        // Must follow the lookups of Editor and etWrite, which it writes into, and precede setting
        // the flipper page, since it loads viewFlipperID.
        restoreSettings();
        
        viewFlipper = (ViewFlipper)myView.findViewById(R.id.viewFlipper1);
        LinearLayout.LayoutParams matcheParam = 
    		new LinearLayout.LayoutParams(
    			LinearLayout.LayoutParams.MATCH_PARENT,
    			LinearLayout.LayoutParams.MATCH_PARENT );
        viewFlipper.addView(graphView, matcheParam);
        // The graph is added after the inflated children, so it is the flipper's last page. Pause
        // follows the shown page as the page button sets it.
        viewFlipper.setDisplayedChild(viewFlipperID);
        btPause.setEnabled(viewFlipperID == 2);
        
        etWrite.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returns true for every Enter key event so the field consumes both down and up,
				// but sends only on ACTION_UP so one press sends one line. A null event, as from
				// an IME action button, returns false and sends nothing.
				boolean rv = false;

				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) { // pressing enter 
					rv = true;
					if (event.getAction() == KeyEvent.ACTION_UP) {
        				iarduino.serialWriteString(etWrite.getText().toString() + "\n");
					}
				}
				return rv;
			}
        });
        
        graphView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// The marker follows the touch X in pixels on down, move and up alike; returning
				// true keeps the gesture's later events coming here.
				graphView.setMarker((int)event.getX());

				return true;
			}
        });
        
        // Sends the input line with a trailing newline, as Enter does; the field is not cleared,
        // so a second press sends it again.
        btWrite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		iarduino.serialWriteString(etWrite.getText().toString() + "\n");
            }
        });
        
        // Each of these buttons sends one fixed command word ended by a newline; iarduino must be
        // non-null by the time any is clicked.
        btRun.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		iarduino.serialWriteString("run\n");
            }
        });
        
        btAnimate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		iarduino.serialWriteString("animate\n");
            }
        });
        
        btDebug.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		iarduino.serialWriteString("debug\n");
            }
        });
        
        btStep.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		iarduino.serialWriteString("step\n");
            }
        });
        
        btList.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		iarduino.serialWriteString("list\n");
            }
        });
        
        // Ctrl-C goes through its own iarduino call rather than as a text line.
        btCtrlC.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		iarduino.serialWriteCtrlC();
            }
        });
        
        btEnter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		iarduino.serialWriteString("\n");
            }
        });
        
        // Hands the whole editor text to iarduino as a program; btRead asks for the program list
        // instead.
        btProg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		iarduino.iArduinoCmdProg(Editor.getText().toString());
            }
        });
        
        btSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		iarduino.serialWriteString("save\n");
            }
        });
        
        btAutorun.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		iarduino.serialWriteString("autorun\n");
            }
        });
        
        btNoauto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		iarduino.serialWriteString("noauto\n");
            }
        });
        
        btRead.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		iarduino.iArduinoCmdReportProgList();
            }
        });
        
        btEditor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	viewFlipper.showNext();
            	// showNext wraps from the last page to the first, so the index is read back rather
            	// than counted; from the graph at 2, a click returns to 0 and shows the pin panel
            	// again.
            	viewFlipperID = viewFlipper.getDisplayedChild();
            	// Only page 0 shows the pin panel, and updateFromiArduino refreshes the pin
            	// controls only while it is visible.
            	if (viewFlipperID == 0) { 
            		btPause.setEnabled(false);
                	scrollPinView.setVisibility(View.VISIBLE);
            	}
            	else
            	if (viewFlipperID == 1) { 
            		btPause.setEnabled(false);
                	scrollPinView.setVisibility(View.GONE);
            	}
            	else
            	if (viewFlipperID == 2) {
            		btPause.setEnabled(true);
                	scrollPinView.setVisibility(View.GONE);
                }
            }
        });
        
        // Flips graphView.ticking and relabels the button with the action the next click will
        // take.
        btPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if (graphView.ticking == true) {
	            	graphView.ticking = false;
	            	btPause.setText("Resume");
            	}
            	else {
	            	graphView.ticking = true;
	            	btPause.setText("Pause");
            	}
            }
        });

        
        btGUIclear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	GUItext = "";
                // Redrawn through mHandler, like every other screen write of GUItext.
                mHandler.post(new Runnable() {
                     public void run() { GUItextView.setText(GUItext); }
                });
            }
        });
        
        // For each wired pin, queue its stored mode, text and value into its widgets, then attach
        // listeners. The listeners' own i loops shadow this one and find the pin by widget
        // identity.
        for (int i=2; i<20; i++) {
        	pinView[i].updateView();
        	
        	pinView[i].modeSpin.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Touching any spinner sets every pin's tick to 100, so the next 100 setMode
					// or set calls per pin are dropped; updateFromiArduino makes one of each per
					// refresh, so that is about 50 refreshes in which device state cannot
					// overwrite a choice in progress.
					for (int i=2;i<20;i++) synchronized (pinView[i].modeSpin) {
						pinView[i].tick = 100;
					}
					return false;
				}
        	});
        	
        	pinView[i].modeSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> s, View v, int position,
						long id) {
					Spinner sspin = (Spinner)s;
					String selectedItem = sspin.getSelectedItem().toString();
					for (int i=2;i<20;i++) if (pinView[i].modeSpin == sspin) {
						// mode is -1 until a refresh runs setMode, and updateView and setMode_
						// reset it to -1, so selections fired by the startup setSelection posts
						// send no command unless a refresh ran first.
						if (pinView[i].mode >= 0) {
							if (selectedItem.equals("DIN")) {
								pinView[i].modeS = selectedItem;
				        		// The code pairs mode number 0 with INPUT, 1 with OUTPUT and 2
				        		// with analogRead in the sketch text.
				        		iarduino.iArduinoCmdSetPinMode(i, 0);
				                GUItext += "pinMode(" + Integer.toString(i) + ", INPUT);\n";
							}
							else if (selectedItem.equals("AIN")) {
								pinView[i].modeS = selectedItem;
				        		iarduino.iArduinoCmdSetPinMode(i, 2);
				                // Analog pins are 14 to 19, so the channel is i-14: pin 16 yields
				                // analogRead(2);.
				                GUItext += "analogRead(" + Integer.toString(i-14) + ");\n";
							}
							else if (selectedItem.equals("PWM")) {
								pinView[i].modeS = selectedItem;
				                // Choosing PWM starts the pin at duty 0.
				                GUItext += "analogWrite(" + Integer.toString(i) + ", " + "0" + ");\n";
				        		iarduino.iArduinoCmdSetPwm(i, 0);
							}
							else if (selectedItem.equals("RC")) {
								pinView[i].modeS = selectedItem;
				                // Servo slots are numbered i-2, so pin 2 uses servo0 and pin 9
				                // servo7; seekBarChange uses the same offset.
				                GUItext += "servo" + Integer.toString(i-2) + ".attach(" + Integer.toString(i) + ");\n";
				        		iarduino.iArduinoCmdAttachServo(i-2, i);
							}
							else if (selectedItem.equals("DOUT")) {
								pinView[i].modeS = selectedItem;
				                GUItext += "pinMode(" + Integer.toString(i) + ", OUTPUT);\n";
				                iarduino.iArduinoCmdSetPinMode(i, 1);
							}
							// tick 10 drops the next ten setMode or set calls, about five
							// refreshes, so the device does not snap the spinner back before it
							// reports the new mode.
							synchronized (pinView[i].modeSpin ) {
								pinView[i].tick = 10;
							}
			                mHandler.post(new Runnable() {
			                    public void run() { GUItextView.setText(GUItext); }
			                });
						}
						break;
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
        	});
        }
        
        for (int i=2; i<20; i++) {   	
        	pinView[i].valBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// While dragging, values are sent live without sketch text; the release sends
					// once more and records the line.
					if (fromUser) seekBarChange(seekBar, false);
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					seekBarChange(seekBar,true);
				}
				// Finds the pin owning the bar and acts on its modeS: PWM and RC are sent on every
				// call, DOUT only when outText is true, and DIN or AIN sends nothing. For example,
				// releasing pin 9's bar at 128 in PWM mode sends duty 128 and adds analogWrite(9,
				// 128);.
				private void seekBarChange(SeekBar seekBar, boolean outText) {
					for (int i=2;i<20;i++) if (seekBar == pinView[i].valBar) {
						if (pinView[i].modeS.equals("PWM")) {
							if (outText == true) {
				                GUItext += "analogWrite(" + Integer.toString(i) + ", " + Integer.toString(seekBar.getProgress()) +");\r\n";
							}
			        		iarduino.iArduinoCmdSetPwm(i, seekBar.getProgress());
						}
						else if (pinView[i].modeS.equals("RC")) {
							if (outText == true) {
				                GUItext += "servo" + Integer.toString(i-2) + ".write(" + Integer.toString(seekBar.getProgress()) +");\r\n";
							}
			        		iarduino.iArduinoCmdSetServo(i-2, seekBar.getProgress());
						}
						else if (pinView[i].modeS.equals("DOUT")) {
							// digital outputs are only sent when the touch is released
							if (outText == true) {
				                GUItext += "digitalWrite(" + Integer.toString(i) + ", ";
								// Any nonzero position writes HIGH.
								if (seekBar.getProgress() == 0) {
				                	GUItext += "LOW);\n";
								}
								else {
				                	GUItext += "HIGH);\n";
								}
		        				iarduino.iArduinoCmdSetDigital(i, seekBar.getProgress());
							}
						}
						// Every bar change, even on a DIN pin, sets tick to 10 so device values do
						// not move the bar back for the next few refreshes.
						synchronized (pinView[i].modeSpin ) {
							pinView[i].tick = 10;
						}
						// GUItextView is redrawn only on release, matching when GUItext grows.
						if (outText == true) {
				        	mHandler.post(new Runnable() { public void run() { GUItextView.setText(GUItext); } });
						}
						break;
					}
				}
        	});
        }
    }
    
    /**
     * Three separate commits, each a synchronous write; the keys match those restoreSettings
     * reads.
     */
    public void saveSettings() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(_context);
    	sp.edit().putInt("viewFlipperID", viewFlipperID).commit();
    	sp.edit().putString("EditorText", Editor.getText().toString()).commit();
    	sp.edit().putString("etWrite", etWrite.getText().toString()).commit();
    }
    
    private void restoreSettings() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(_context);
        String mString;
        // Defaults give page 1 and empty texts on first launch; viewFlipperID is only stored here
        // and the constructor applies it to the flipper.
        viewFlipperID = sp.getInt("viewFlipperID", 1);
        mString = sp.getString("EditorText","");
        Editor.setText(mString);
        mString = sp.getString("etWrite","");
        etWrite.setText(mString);
    }
    
    /**
     * The string is appended and shown inside the posted Runnable, so calls from any thread reach
     * mHandler's thread in call order.
     */
    public void appendTerminalText(String s) {
        mHandler.post(new Runnable() {
            public void run() {
                mText += s;
                synchronized(rootViewobj) {
                    if (rTextView != null) rTextView.setText(mText);
                }
                // Scrolling is posted again so it runs in a later message than setText; it targets
                // the text's measured size, which ScrollView clamps to its bottom.
                scrollView.post(new Runnable() {
                    public void run() {
                        synchronized(rootViewobj) {
                            if (scrollView != null) scrollView.scrollTo(rTextView.getMeasuredWidth(),rTextView.getMeasuredHeight());
                        }
                    }
                });
            }
        });
    }
    
    /**
     * Reads iarduino's variables, pins and counters on the calling thread and builds the text
     * fields there; only the setText calls are posted. Each posted Runnable reads its field when
     * it runs, so if another call rebuilds the field first, the newer text is shown.
     */
    public void updateFromiArduino() {
    	VarText = "";
    	// Each variable is labelled with the letter 97+i, so index 0 prints as a: and index 2 as
    	// c:, followed by its value.
    	for (int i=0; i<iarduino.variables.length; i++) VarText += (char)(97+i) + ": " + iarduino.variables[i] + "\r\n";
        mHandler.post(new Runnable() { public void run() { vTextView.setText(VarText); } });
        
    	IOText = "";
    	// One text line and one graph point per digital pin; the graph maximum follows the mode:
    	// 0xFF (255) for PWM, 180 for servo, 1 for output and for any other mode, which is read as
    	// input.
    	for (int i=2; i<=13; i++) { // digital pins
    		if (iarduino.Pins[i].mode == iArduino.PinModes.PWM) {
    			IOText += "D"+i+": " + "PWM " + iarduino.Pins[i].Output + "\r\n";
                graphView.setMax(i, 0xFF);
    			graphView.addPoint(i, iarduino.Pins[i].Output);
    		}
    		else if (iarduino.Pins[i].mode == iArduino.PinModes.SERVO) {
    			IOText += "D"+i+": " + "R/C " + iarduino.Pins[i].Output + "\r\n";
                graphView.setMax(i, 180);
    			graphView.addPoint(i, iarduino.Pins[i].Output);
    		}
    		else if (iarduino.Pins[i].mode == iArduino.PinModes.OUTPUT) {
                graphView.setMax(i, 0x01);
    			if (iarduino.Pins[i].Output != 0) {
        			IOText += "D"+i+": " + "OUT " + "HIGH" + "\r\n";
        			graphView.addPoint(i, 1);
    			}
    			else {
        			IOText += "D"+i+": " + "OUT " + "LOW" + "\r\n";
        			graphView.addPoint(i, 0);
        		}
    		}
    		else {
                graphView.setMax(i, 0x01);
    			if (iarduino.Pins[i].Input != 0) {
        			IOText += "D"+i+": " + "DIN " + "HIGH" + "\r\n";
        			graphView.addPoint(i, 1);
    			}
    			else {
        			IOText += "D"+i+": " + "DIN " + "LOW" + "\r\n";
        			graphView.addPoint(i, 0);
        		}
    		}
    	}
    	
    	// Pins 14 to 19 are labelled by channel and number; pin 15 in analog mode prints A1(15):
    	// AIN and its reading, charted against 0x3FF (1023).
    	for (int i=14; i<=19; i++) { // analog pins
    		if (iarduino.Pins[i].mode == iArduino.PinModes.ANALOG) {
    			IOText += "A"+(i-14)+"("+i+"): " + "AIN " + iarduino.Pins[i].Input + "\r\n";
                graphView.setMax(i, 0x03FF);
    			graphView.addPoint(i, iarduino.Pins[i].Input);
    		}
    		else if (iarduino.Pins[i].mode == iArduino.PinModes.OUTPUT) {
                graphView.setMax(i, 0x01);
    			if (iarduino.Pins[i].Output != 0) {
        			IOText += "A"+(i-14)+"("+i+"): " + "OUT " + "HIGH" + "\r\n";
        			graphView.addPoint(i, 1);
    			}
    			else {
        			IOText += "A"+(i-14)+"("+i+"): " + "OUT " + "LOW" + "\r\n";
        			graphView.addPoint(i, 0);
        		}
    		}
    		else {
                graphView.setMax(i, 0x01);
    			if (iarduino.Pins[i].Input != 0) {
        			IOText += "A"+(i-14)+"("+i+"): " + "DIN " + "HIGH" + "\r\n";
        			graphView.addPoint(i, 1);
    			}
    			else {
        			IOText += "A"+(i-14)+"("+i+"): " + "DIN " + "LOW" + "\r\n";
        			graphView.addPoint(i, 0);
        		}
    		}
    	}
    	// Advances the graph once per refresh, after every pin has added its point.
    	graphView.incrementTick();
    	
    	// update the pin controls while they are visible
    	if (scrollPinView.getVisibility() == View.VISIBLE) {
	    	// These setMode and set calls are where each pin's tick is counted down, so while the
	    	// pin panel is hidden the hold-off counters do not run down.
	    	for (int i=2; i<=13; i++) { // digital pins
	    		if (iarduino.Pins[i].mode == iArduino.PinModes.PWM) {
	    			// The mode names passed here are the ones onItemSelected and seekBarChange
	    			// test against modeS.
	    			pinView[i].setMode("PWM");
		            pinView[i].setMax(0xFF);
	    			pinView[i].set(Integer.toString(iarduino.Pins[i].Output), iarduino.Pins[i].Output);
	    		}
	    		else if (iarduino.Pins[i].mode == iArduino.PinModes.SERVO) {
	    			pinView[i].setMode("RC");
		            pinView[i].setMax(180);
	    			pinView[i].set(Integer.toString(iarduino.Pins[i].Output), iarduino.Pins[i].Output);
	    		}
	    		else if (iarduino.Pins[i].mode == iArduino.PinModes.OUTPUT) {
		            pinView[i].setMode("DOUT");
		            pinView[i].setMax(1);
	    			if (iarduino.Pins[i].Output != 0) {
	    				pinView[i].set("HIGH", 1);
	    			}
	    			else {
		    			pinView[i].set("LOW", 0);
	    			}
	    		}
	    		else {
		            pinView[i].setMode("DIN");
		            pinView[i].setMax(1);
	    			if (iarduino.Pins[i].Input != 0) {
	    				pinView[i].set("HIGH", 1);
	    			}
	    			else {
		    			pinView[i].set("LOW", 0);
	    			}
	    		}
	    	}
	    	for (int i=14; i<=19; i++) { // analog pins
	    		if (iarduino.Pins[i].mode == iArduino.PinModes.ANALOG) {
	    			pinView[i].setMode("AIN");
		            pinView[i].setMax(0x03FF);
	    			pinView[i].set(Integer.toString(iarduino.Pins[i].Input), iarduino.Pins[i].Input);
	    		}
	    		else if (iarduino.Pins[i].mode == iArduino.PinModes.OUTPUT) {
		            pinView[i].setMode("DOUT");
		            pinView[i].setMax(1);
	    			if (iarduino.Pins[i].Output != 0) {
	    				pinView[i].set("HIGH", 1);
	    			}
	    			else {
		    			pinView[i].set("LOW", 0);
	    			}
	    		}
	    		else {
	    			pinView[i].setMode("DIN");
		            pinView[i].setMax(1);
	    			if (iarduino.Pins[i].Input != 0) {
	    				pinView[i].set("HIGH", 1);
	    			}
	    			else {
		    			pinView[i].set("LOW", 0);
	    			}
	    		}
	    	}
    	}
    	
    	// The time shown is the millis value stored on pin 2.
    	TimeText = "rx: " + iarduino.rxbytes + ", tx: " + iarduino.txbytes + ", time: " + iarduino.Pins[2].millis + "[ms]";
    	
        mHandler.post(new Runnable() { public void run() { IOTextView.setText(IOText); } });
        mHandler.post(new Runnable() { public void run() { textTimeView.setText(TimeText); } });
    }
    
    /**
     * Replaces the shown terminal text but leaves mText unchanged, so the next appendTerminalText
     * shows mText plus its argument rather than building on s.
     */
    public void setTerminalText(String s) {
        mHandler.post(new Runnable() {
            public void run() {
                synchronized(rootViewobj) {
                    if (rTextView != null) rTextView.setText(s);
                }
                scrollView.post(new Runnable() {
                    public void run() {
                        synchronized(rootViewobj) {
                            if (scrollView != null) scrollView.scrollTo(rTextView.getMeasuredWidth(),rTextView.getMeasuredHeight());
                        }
                    }
                });
            }
        });
    }
    
    /**
     * Posted so it can be called from any thread; Editor is checked for null under the shared
     * lock.
     */
    public void setEditorText(String s) {
        mHandler.post(new Runnable() {
            public void run() {
                synchronized(rootViewobj) {
                    if (Editor != null) Editor.setText(s);
                }
            }
        });
    }
    
    public void setEditorSelection(int from, int to) {
    	// The bound is checked against the editor length at call time and must be strictly less,
    	// so a selection whose end equals the text length is never posted.
    	if (to < Editor.getText().length()) {
	        mHandler.post(new Runnable() {
	        	int from;
	        	int to;
	            public void run() {
           			// Any exception from setSelection or requestFocus is discarded, for example
           			// when the text changed before the post ran and the range no longer fits.
           			try {
		                Editor.setSelection(from, to);
           				Editor.requestFocus();
           			}
           			catch (Exception e) {}
            	}
            	
    	        // Copies the bounds into the Runnable's own fields and returns it, so the post
    	        // carries the values given at call time.
    	        Runnable setParam(int a, int b) {
    	        	from = a;
    	        	to   = b;
    	        	return this;
    	        }
	        }.setParam(from, to));
    	}
    }
    
    /**
     * Mirrors one pin between device reports and its spinner, seek bar and value text; device
     * updates arrive through setMode, setMax and set. removeView nulls the widget fields under
     * lock, so each widget write checks for null again inside the lock.
     */
    public class PinView {
    	Object lock = new Object();
    	Spinner modeSpin = null;
    	SeekBar valBar = null;
    	TextView valText = null;
    	
    	void removeView() {
    		synchronized(lock) {
    			modeSpin = null;
    			valBar = null;
    			valText = null;
    		}
    	}
    	
    	/**
    	 * The mode name seekBarChange tests; set by setMode and by user selections.
    	 */
    	public String modeS = "DIN";
    	/**
    	 * Spinner position derived from modeS, or -1 while user selections must be ignored;
    	 * onItemSelected acts only when it is zero or more.
    	 */
    	private int mode = -1;
    	/**
    	 * Last position from setMode, kept when mode is reset to -1, so updateView can still
    	 * select it.
    	 */
    	private int mode_ = -1;
    	/**
    	 * Number of device updates still to skip; setMode and set each decrement it while modeSpin
    	 * exists.
    	 */
    	int tick = 0;
    	int v = 0;
    	int valBarMax = 255;
    	
    	/**
    	 * Touches the bar only when the max changes and the bar differs; the set is direct, not
    	 * posted, so it runs on the caller's thread.
    	 */
    	void setMax(int max) {
    		if (valBarMax != max) {
    			valBarMax = max;
    			if (valBar != null) if (valBar.getMax() != valBarMax) {
		    		synchronized (lock) {
		    			if (valBar != null) valBar.setMax(valBarMax);
			    	}
    			}
    		}
    	}
    	
    	/**
    	 * Applies a mode as setMode does but leaves mode at -1, so the spinner's startup selection
    	 * sends no command; with tick 0 and no spinner, as in the constructor, the mode is always
    	 * applied.
    	 */
    	void setMode_(String s) {
    		setMode(s);
    		mode = -1;
    	}
    	
    	void setMode(String s) {
    		// While a user edit holds the pin, each call uses up one tick and changes nothing; if
    		// modeSpin is null and tick is positive, neither branch runs.
    		if ( modeSpin != null && tick > 0) tick--;
    		else if (tick <=0) {
        		// An unknown name leaves mode and modeS as they were but still copies mode into
        		// mode_.
        		if (s.equals("DIN")) { mode = 0; modeS = s; }
        		else if (s.equals("DOUT")) { mode = 1; modeS = s; }
        		else if (s.equals("RC")) { mode = 2; modeS = s; }
        		else if (s.equals("PWM")) { mode = 3; modeS = s; } 
        		else if (s.equals("AIN")) { mode = 2; modeS = s; }
        		mode_ = mode;
				// Only a position that differs from the spinner's is posted, so repeated refreshes
				// with the same mode queue nothing.
				if (modeSpin != null) if (modeSpin.getSelectedItemPosition() != mode) {
					mHandler.post(new Runnable() { public void run() {
						synchronized (lock) {
							if (modeSpin != null) modeSpin.setSelection(mode);
						}
					}});
				}
    		}
    	}
    	
    	private String ss;
    	/**
    	 * The text is always updated, even during a hold-off; only the value is subject to tick.
    	 */
    	void set(String s, int value) {
    		setText(s);
    		if(modeSpin != null && tick > 0) tick--;
    		else { 
    			v = value;
    			if ( valBar != null ) if (valBar.getProgress() != value) {
    				synchronized (lock) {
    	    			// The bar is not moved while pressed, so device values do not fight a
    	    			// drag.
    	    			if (valBar != null) if (valBar.isPressed()==false) valBar.setProgress(value);
    				}
    			}
    		}
    	}
    	
    	/**
    	 * ss holds the newest text and the posted Runnable reads it when it runs, so several quick
    	 * calls show the last; posting is skipped when s equals the text already shown.
    	 */
    	void setText(String s) {
    		ss = s;
    		if (valText != null) if (s.equals(valText.getText()) == false) {
    			mHandler.post(new Runnable() { public void run() { 
    				synchronized (lock) {
    	    			if (valText != null) valText.setText(ss);
    				}
    			}});
    		}
    	}
    	
        /**
         * Queues the stored position and text into the widgets and sets the bar's max and value
         * directly, then resets mode to -1 so the selection it queued sends no command.
         */
        void updateView() {
			mHandler.post(new Runnable() { public void run() {
				synchronized (lock) {
					if (modeSpin != null) modeSpin.setSelection(mode_);
				}
			}});
			mHandler.post(new Runnable() { public void run() { 
				synchronized (lock) {
					if (valText != null) valText.setText(ss);
				}
			}});
			synchronized (lock) {
				if (valBar != null) {				
					valBar.setMax(valBarMax);
					valBar.setProgress(v);
				}
			}
			mode = -1;
        }
    }
}
