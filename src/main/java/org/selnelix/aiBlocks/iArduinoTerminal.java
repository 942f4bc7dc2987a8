/*
 * Runs a five-tab screen: a block editor, three web pages and a serial terminal, all sharing the
 * one iArduino created in onCreate. A background thread started by mainloop polls iarduino for
 * received bytes and appends them to the terminal view. That thread also copies iarduino's program
 * position and listing flags into both editors, and calls timer1_Tick about every 100 ms. USB
 * attach and detach broadcasts start or stop that thread. The options menu is reshaped per tab by
 * setTab and drives saving, loading and downloading block programs as XML under the external
 * storage aiBlocks folder, plus uploading a bundled hex file to a chosen board through Physicaloid
 * callbacks. Web URLs, the current tab and the chosen board are written to the default
 * SharedPreferences.
 */
package org.selnelix.aiBlocks;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.physicaloid.lib.Physicaloid;
import com.physicaloid.lib.programmer.avr.UploadErrors;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class iArduinoTerminal extends ActionBarActivity implements ActionBar.TabListener {

	/**
	 * Static so the static fragment classes below can attach these views; index 0, 1 and 2 serve
	 * pager tabs 1, 2 and 3 (tab position minus one), and onCreate replaces them each time the
	 * activity is created.
	 */
	private static MyWebView webView[];
	/**
	 * The web view of the web tab chosen last in setTab; the web menu items and the Back key act
	 * on it, and it starts as webView[0].
	 */
	private MyWebView webViewCur;
	private static aiBlocksView aiView;
	private static TerminalView tView;

	/**
	 * Created by showProgressDialog just before an upload and set back to null by
	 * closeProgressDialog, so the upload callbacks use it only while an upload is running.
	 */
	private ProgressDialog progressDialog;

	// Supported Board
	ArrayList<iArduino.SupportedBoards> sBoardList;

	/**
	 * The same instance is handed to aiView and tView, so the editors, the terminal and the
	 * polling thread all read and write one serial state.
	 */
	private iArduino iarduino;

	SectionsPagerAdapter mSectionsPagerAdapter;
	/**
	 * Pager whose page index equals the action bar tab index: 0 blocks, 1 to 3 web pages, 4
	 * terminal.
	 */
	myViewPager mViewPager;
	
	// Logcat
	final boolean SHOW_LOGCAT = false;
	/**
	 * Log tag used when an upload fails to start.
	 */
	String TAG = "iArduinoTerminal";
	
    // for debug output
    final int mOutputType = 0;
    /**
     * Polled by the reading thread only after each batch, so a stop takes effect at the end of the
     * current pass; cleared by mainloop, set by onDestroy and by a USB detach.
     */
    private boolean mStop = false;

	private MenuItem miWebBack;
	private MenuItem miWebDownload;
	private MenuItem miWebForward;
	private MenuItem miWebOpenTop;
	private MenuItem miWebBrowser;
	private MenuItem miWebPrint;
	private MenuItem miNewProgram;
	private MenuItem miSave;
	private MenuItem miSavePNG;
	private MenuItem miLoad;
	private MenuItem miEEPROMSave;
	private MenuItem miNoAuto;
	private MenuItem miViewSize;

    /**
     * Body of the polling thread: each outer pass drains up to 4096 bytes that iarduino has ready,
     * turns them into text for the terminal, then sleeps 10 ms. Inside, every byte read also
     * checks the 100 ms timer and the two update flags, so editor highlighting and timer work keep
     * running while data streams in.
     */
    private Runnable mLoop = new Runnable() {
        @Override
        public void run() {
        	int c;
        	// One batch holds at most 4096 bytes; anything still buffered is picked up on the next
        	// outer pass.
        	byte rbuf[]=new byte[4096];
        	int len;
        	long previousMillis = System.currentTimeMillis();

        	do {
        		len = 0;
        		do {
        			// A late tick of 100 to 199 ms advances the base by exactly 100 to keep the
        			// cadence; 200 ms or more resets it to now, dropping missed ticks. Example:
        			// base 1000, now 1130 gives diff 130, base 1100, one tick; then now 1350 gives
        			// diff 250, base 1350, one tick.
        			long diff = System.currentTimeMillis()-previousMillis;
        			if (diff > 100) {
        				if (diff<200)
        					previousMillis += 100;
        				else
        					previousMillis = System.currentTimeMillis();
        				timer1_Tick();
        			}
        			// A negative value means no byte was available.
        			c = iarduino.serialRead();
        			// iarduino raises these flags and this thread clears them, so each update is
        			// applied once. The terminal takes start and end, the block view takes start
        			// and length: progS 10 and progL 5 select 10 to 15 in the terminal and (10, 5)
        			// in the blocks.
        			if (iarduino.progPosUpdated) {
        				iarduino.progPosUpdated = false;
        				if ((iarduino.progS >= 0) && (iarduino.progL >= 0)) {
        					tView.setEditorSelection(iarduino.progS, iarduino.progS+iarduino.progL);
        					aiView.setEditorSelection(iarduino.progS, iarduino.progL);
        				}
        			}
        			if (iarduino.progListUpdated) {
        				iarduino.progListUpdated = false;
        				tView.setEditorText(iarduino.arduinoProgList);
        			}
        			// Breaking out keeps any bytes already collected in this batch; they are still
        			// printed below.
        			if (c < 0) {
        				// nothing received: wait a little before polling again
        				try {
        					Thread.sleep(50);
        				} catch (InterruptedException e) {
        				}
        				break;
        			}
        			rbuf[len] = (byte)c;
        			len++;
        		} while ((iarduino.mySerialRbufPos<iarduino.mySerialRbufLen) && (len<rbuf.length));
        		// mOutputType is a final 0, so only the plain text case runs; cases 1 and 2 would
        		// print each byte as a space-prefixed decimal or hex number, keeping CR and LF as
        		// line breaks.
        		if (len>0) {
        			String mText = "";
        			for (int i=0; i<len; i++) {
        				switch (mOutputType) {
        				case 0:
        					// In plain mode every byte, including CR and LF, becomes one char of
        					// the appended text.
        					if (rbuf[i]=='\r')
                                mText += "\r";
        					else if (rbuf[i]=='\n')
        						mText += "\n";
        					else
        						mText += (char)rbuf[i];
        					break;
        				case 1:
        					if (rbuf[i]=='\r')
                                mText += " "+Byte.toString(rbuf[i])+"\r";
        					else if (rbuf[i]=='\n')
        						mText += " "+Byte.toString(rbuf[i])+"\n";
        					else
        						mText += " "+Byte.toString(rbuf[i]);
        					break;
        				case 2:
        					if (rbuf[i]=='\r')
        						mText += " "+Integer.toHexString(rbuf[i])+"\r";
        					else if (rbuf[i]=='\n')
        						mText += " "+Integer.toHexString(rbuf[i])+"\n";
        					else
        						mText += " "+Integer.toHexString(rbuf[i]);
        					break;
        				}
        			}
        		    tView.appendTerminalText(mText);
        		}
        		try {
        			// Short pause between batches so the thread does not spin while data keeps
        			// arriving.
        			Thread.sleep(10);
        		} catch (InterruptedException e) {
        			e.printStackTrace();
        		}
        	} while(!mStop);
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The shared iArduino and both custom views are built before the layout and tabs, and the
		// views get the same iarduino reference before anything can draw them.
		iarduino = new iArduino(this);
        aiView = new aiBlocksView(this,this);
        aiView.iarduino = iarduino;
        tView = new TerminalView(this);
        tView.iarduino = iarduino;
		
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_main);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		mViewPager = (myViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// Swiping the pager selects the matching tab; selecting a tab goes through onTabSelected
		// and setTab, which moves the pager, so the two stay in step both ways.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});

		// One action bar tab per pager page, titled by getPageTitle.
		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
			actionBar.addTab(actionBar.newTab()
					.setText(mSectionsPagerAdapter.getPageTitle(i))
					.setTabListener(this));
		}

		// Three long-lived web views, loaded with their start pages first; restoreSettings then
		// loads any URL saved by saveSettings in their place.
		webView = new MyWebView[3];
		for (int i=0; i<webView.length; i++)
		{
			webView[i] = new MyWebView(this);
		}
		webView[0].loadUrl(getString(R.string.TutrialURL));
		webView[1].loadUrl(getString(R.string.SampleURL));
		webView[2].loadUrl(getString(R.string.HelpURL));
		webViewCur = webView[0];
		
		restoreSettings();

		// Listens for USB devices coming and going so the reading thread can be restarted or
		// stopped; unregistered in onDestroy.
		IntentFilter usbFilter = new IntentFilter("android.hardware.usb.action.USB_DEVICE_ATTACHED");
		usbFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
		registerReceiver(mUsbReceiver, usbFilter);
		
		// The reading thread starts here only if a device could be opened now; otherwise it waits
		// for an attach broadcast.
		if (iarduino.Open()==true) {
			mainloop();
		}
	}
	
    @Override
    public void onDestroy() {
        // Closes the serial link, then raises mStop so the reading thread ends after its current
        // pass.
        iarduino.Close();
		mStop = true;
		unregisterReceiver(mUsbReceiver);
        super.onDestroy();
    }

    @Override
    public void onStop() {
    	// Autosaves the block program under the name stop; onStart looks for aiBlocks/stop.xml,
    	// loads it and deletes it, so the program carries over a stop and start when Save writes
    	// to that path.
    	aiView.Save("stop");

    	tView.saveSettings();
		saveSettings();
		
        super.onStop();
    }

	public void saveSettings(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Each value is committed on its own; the keys pair webURLT with webView[0], webURL0 with
		// webView[1] and webURL1 with webView[2], matching restoreSettings.
		sp.edit().putInt("TabID", mViewPager.getCurrentItem()).commit();
		sp.edit().putString("webURLT", webView[0].getUrl()).commit();
		sp.edit().putString("webURL0", webView[1].getUrl()).commit();
		sp.edit().putString("webURL1", webView[2].getUrl()).commit();
	}
		
    @Override
    public void onStart() {
    	// The file is deleted after loading so the autosave is restored once, not on every later
    	// start.
    	File file = new File(Environment.getExternalStorageDirectory()+"/aiBlocks/"+"stop.xml");
    	if (file.exists()) {
    		aiView.Load("stop.xml");
    		file.delete();
    	}
        super.onStart();
    }

	/**
	 * Falls back to each view's current URL when nothing was saved, so a first run keeps the start
	 * pages.
	 */
	private void restoreSettings(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		String s;	
		s = sp.getString("webURLT", webView[0].getUrl());
		webView[0].loadUrl(s);
		s = sp.getString("webURL0", webView[1].getUrl());
		webView[1].loadUrl(s);
		s = sp.getString("webURL1", webView[2].getUrl());
		webView[2].loadUrl(s);
	}

    /**
     * Clears the stop flag before starting a fresh thread running mLoop; it is called at startup
     * and on each USB attach.
     */
    private void mainloop() {
    	mStop = false;
    	new Thread(mLoop).start();
    }

    /**
     * Runs on the reading thread; when iarduino's tick reports a change, both the terminal and the
     * block view refresh from it.
     */
    private void timer1_Tick() {
    	// do work in main loop 100msec interval timer
    	if (iarduino.timer1_Tick() == true) {
    		tView.updateFromiArduino();
    		aiView.updataFromiArduino();
    	}
    }
    
    /**
     * On any tab other than the block tab, Back steps back in webViewCur while it has history;
     * otherwise the default Back handling closes or leaves the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if ((mViewPager.getCurrentItem() != 0) && webViewCur.canGoBack()) {
                    webViewCur.goBack();
                    result = true;
                }
                else {
                    result = super.onKeyDown(keyCode, event);
                }
        }
        return result;
	}

	/**
	 * Id for the upload item added in code next to the items inflated from the menu resource.
	 */
	private final static int MENU_ID_UPLOAD = Menu.FIRST;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		menu.add(Menu.NONE, MENU_ID_UPLOAD, Menu.NONE,
				getString(R.string.action_uploadHexFile));

		// The items are cached so setTab can show or hide them; they stay null until this runs,
		// which is why setTab checks each one.
		miWebBack = menu.findItem(R.id.action_back);
		miWebDownload = menu.findItem(R.id.action_download);
		miWebForward = menu.findItem(R.id.action_forward);
		miWebOpenTop = menu.findItem(R.id.action_openTop);
		miWebBrowser = menu.findItem(R.id.action_Browser);
		miWebPrint = menu.findItem(R.id.action_Print);
		miNewProgram = menu.findItem(R.id.action_NewProgram);
		miSave = menu.findItem(R.id.action_Save);
		miSavePNG = menu.findItem(R.id.action_SavePNG);
		miLoad = menu.findItem(R.id.action_Load);
		miEEPROMSave = menu.findItem(R.id.action_EEPROMSave);
		miNoAuto = menu.findItem(R.id.action_noAuto);
		miViewSize = menu.findItem(R.id.action_ViewSize);

		
		// Tabs may have been selected before the menu existed, so visibility is applied again now
		// for the current page.
		if (mViewPager != null)
			setTab(mViewPager.getCurrentItem());

		return super.onCreateOptionsMenu(menu);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        // Upload is handled first and returns without passing the item to the superclass.
        if (id == MENU_ID_UPLOAD) {
        	// show select dialog
            showSelectBoardDialog();
            return result;
        }

		switch (item.getItemId()) {
			case (R.id.action_Browser): 
				// Opens the current page's URL in an outside app through an ACTION_VIEW intent.
				Uri uri = Uri.parse(webViewCur.getUrl());
				Intent i = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(i);
				break;
			case (R.id.action_download):{
				String strUrl = webViewCur.getUrl();
				// Derives the program file from the page URL: ".../lesson1.html" becomes
				// ".../lesson1.xml". ".html" is stripped before ".htm", because the other order
				// would turn "x.html" into "xl" and then "xl.xml".
				strUrl = strUrl.replace(".html", "");
				strUrl = strUrl.replace(".htm", "");
				strUrl = strUrl + ".xml";
				// The download runs off the UI thread; onPostExecute then loads the result into
				// the block view.
				AsyncHttpRequest task = new AsyncHttpRequest(this);
				task.execute(strUrl);
				break;
			}
			case (R.id.action_forward):
				if (webViewCur.canGoForward()) {
					webViewCur.goForward();
				}
				break;
			case (R.id.action_back):
				if (webViewCur.canGoBack()) {
					webViewCur.goBack();
				}
				break;
			case (R.id.action_openTop):
				// Reloads the start page of whichever web view is current.
				if (webViewCur.equals(webView[0])) {
					webView[0].loadUrl(getString(R.string.TutrialURL));
				} else if (webViewCur.equals(webView[1])) {
					webView[1].loadUrl(getString(R.string.SampleURL));
				} else if (webViewCur.equals(webView[2])) {
					webView[2].loadUrl(getString(R.string.HelpURL));
				}
				break;
			case (R.id.action_Print):
				webViewCur.Print();
				break;
			case (R.id.action_NewProgram):
				showNewProgramDialog();
				break;
			case (R.id.action_Save):
				showSaveDialog();
				break;
			case (R.id.action_Load):
				showLoadDialog();
				break;
			case (R.id.action_EEPROMSave):
				// Ctrl-C first interrupts whatever the board is running, then the text commands
				// save and autorun are sent, each ending in a newline.
				iarduino.serialWriteCtrlC();
				iarduino.serialWriteString("save\nautorun\n");
				break;
			case (R.id.action_noAuto):
				// Same interrupt, then the text command noauto.
				iarduino.serialWriteCtrlC();
				iarduino.serialWriteString("noauto\n");
				break;
			case (R.id.action_ViewSize):
				showViewSizeDialog();
				break;
       }
        // Every item other than upload also reaches the superclass handler.
        result = super.onOptionsItemSelected(item);
        return result;
	}
		
	
	/**
	 * Yes saves the current program through the save dialog before clearing it; No clears the
	 * blocks without saving.
	 */
	private void showNewProgramDialog(){
        AlertDialog.Builder newProgramDialog = new AlertDialog.Builder(this);
        newProgramDialog.setTitle(getString(R.string.msg_file_save));
        newProgramDialog.setPositiveButton(
        		getString(R.string.btn_yes),
        		new DialogInterface.OnClickListener() {
        			@Override
        			public void onClick(DialogInterface dialog, int which) {
        					// The newProgram flag is consumed by the save or overwrite handler,
        					// which clears the blocks once the save has worked. Cancelling the save
        					// leaves the flag set.
        					newProgram = true;
        					dialog.cancel();
        					showSaveDialog();
        			}
        		});
        newProgramDialog.setNegativeButton(
        		getString(R.string.btn_no),
        		new DialogInterface.OnClickListener() {
        			@Override
        			public void onClick(DialogInterface dialog, int which) {
        					aiView.newProgram();
        			}
        		});
    AlertDialog dialog = newProgramDialog.create();
    dialog.show();
	}

	/**
	 * When true, showSaveDialog offers fileName as it is instead of searching for the next free
	 * numbered name; set by a save under a new name and by a load.
	 */
	private boolean editName = false;
	String fileName = new String();
	private boolean newProgram = false;
	/**
	 * Zoom value shown by the view size seek bar, which runs from 0 to 300; starts at 150.
	 */
	public float Density = 150;

	private void showSaveDialog() {
		// i is the number tried after the name prefix; it counts up from 1 until a name is free.
		int i = 1;
		int fileNo;
	
		String dir = Environment.getExternalStorageDirectory()+"/aiBlocks";
		File file = new File(dir);
	
		// Every entry in the folder counts, not only XML files.
		File[] files = file.listFiles();
		fileNo =files.length;

		if (editName == false){
			if (fileNo == 0) {
				// With an empty folder the proposal is the prefix followed by 1.
				fileName = getString(R.string.pre_filename) + i;
			}
			if (fileNo > 0) {
				boolean fileCheck = false;	
				String[] fileNames =file.list();
		
				// find the first numbered name that is not used yet
				while (true) {
					fileName = getString(R.string.pre_filename) + i;
					int n = 1;
					while (true) {
						// Each existing name loses its last four characters, the length of ".xml",
						// before comparing. Example with prefix P and files P1.xml and P2.xml: P1
						// matches the first entry, P2 the second, and P3 reaches the last entry
						// unmatched, so P3 is proposed.
						if (fileName.equals(fileNames[n-1].substring(0, fileNames[n-1].length()-4))) {
							break;
						}
						// This is tested after comparing entry n-1, so the last entry is still
						// checked before the name is declared free.
						if (n == fileNo){
							fileName = (getString(R.string.pre_filename) + i);
							fileCheck = true;
							break;
						}
						n++;	
					}
					if (fileCheck == true) {
						break;
					}
					i++;
				}
			}		
		}
        // The file count from when the dialog opened; the Save button relists the folder but
        // compares only this many entries.
        final int mFileNo = fileNo;
		final EditText name = new EditText(this);
		name.setLines(1);
		name.append(fileName);
		// The proposed name is preselected so typing replaces it.
		name.selectAll();
		AlertDialog.Builder saveDialog = new AlertDialog.Builder(this);
		saveDialog.setTitle(getString(R.string.msg_file_name));
		saveDialog.setView(name);
		saveDialog.setPositiveButton(
			getString(R.string.btn_save),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// An existing name (compared without its four-character extension) goes to the
					// overwrite question; a new name is saved at once, and with an empty folder
					// nothing needs checking.
					if (mFileNo > 0) {
						int l = 0;
						boolean fileCheck = false;	
						String[] fileNames =file.list();
						do {
							if (name.getText().toString().equals(fileNames[l].substring(0, fileNames[l].length()-4))){
								fileCheck = true;
								break;
							}
							l++;
						} while (l != mFileNo);
						if (fileCheck == true) {
							showOverWriteDialog(name.getText().toString());
						} else {
							// editName makes the next save offer this same name. When the save was
							// for a new program and worked, it is reset so the next save proposes a
							// fresh numbered name.
							editName = true;
							fileName =name.getText().toString();
							// Save reports success; only a successful save of a pending new
							// program clears the blocks.
							if (aiView.Save(name.getText().toString()) && newProgram==true) {
								editName = false;
								newProgram = false;
								aiView.newProgram();
							};
						}
					}else {
						editName = true;
						fileName =name.getText().toString();
						if (aiView.Save(name.getText().toString()) && newProgram==true) {
							editName = false;
							newProgram = false;
							aiView.newProgram();
						};
					}
				}			
			});
		saveDialog.setNegativeButton(
			getString(R.string.btn_cancel),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
    			}
			});
    	AlertDialog dialog = saveDialog.create();
    	dialog.show();
	}
	
	/**
	 * Yes saves over the named file and, when a new program was pending, clears the blocks after a
	 * successful save; No leaves everything as it was.
	 */
	private void showOverWriteDialog(final String Name) {
		AlertDialog.Builder overWriteDialog = new AlertDialog.Builder(this);
		overWriteDialog.setTitle(Name + getString(R.string.msg_file_overwrite));
		overWriteDialog.setPositiveButton(
			getString(R.string.btn_yes),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					fileName =Name;
					if (aiView.Save(Name) && newProgram==true) {
						editName = false;
						newProgram = false;
						aiView.newProgram();
					};
				}
			});
		overWriteDialog.setNegativeButton(
			getString(R.string.btn_no),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
    			}
			});
		AlertDialog dialog = overWriteDialog.create();
		dialog.show();
	}

	/**
	 * Lists only files ending in .xml or .XML in the aiBlocks folder; tapping one loads it and
	 * closes the dialog.
	 */
	private void showLoadDialog() {
        final AlertDialog.Builder loadDialog = new AlertDialog.Builder(this);
        loadDialog.setTitle(getString(R.string.msg_file_load));
        ListView fileList = new ListView(this);
        final String dir = Environment.getExternalStorageDirectory()+"/aiBlocks";
        File file = new File(dir);
        final String[] fileNames =file.list(new FilenameFilter(){
        	@Override
        	public boolean accept(File dir, String name){
            	return (name.endsWith(".xml") || name.endsWith(".XML"));
        		}
        });
        ArrayAdapter<String> ad;
        ad= new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, fileNames);
        fileList.setAdapter(ad);
        
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        	@Override
        	public void onClick(DialogInterface dialog, int which){
				editName = true;
				// Strips the four-character extension, so "P3.xml" becomes P3, the name the next
				// save will offer.
				fileName = fileNames[which].substring(0,fileNames[which].length()-4);
        		aiView.Load(fileNames[which]);
        		loadDialog.setCancelable(true);
        		dialog.cancel();
        	}
        };
        // The checked position equals the number of files, one past the last row, so no row starts
        // checked.
        loadDialog.setSingleChoiceItems(ad, fileList.getCount() ,listener);
        AlertDialog dialog = loadDialog.create();
        dialog.show();
	}

	/**
	 * The seek bar has no OK button: every change is stored in Density and applied to the block
	 * view at once.
	 */
	private void showViewSizeDialog(){
		final AlertDialog.Builder ViewSizeDialog = new AlertDialog.Builder(this);
	    LayoutInflater inflater = LayoutInflater.from(this);
	    View seekView = inflater.inflate(R.layout.seekbar, (ViewGroup)findViewById(R.id.dialog_root));
	    final SeekBar seekbar = (SeekBar)seekView.findViewById(R.id.seekbar);
	    seekbar.setMax(300);
	    // Density is truncated to int for the seek bar.
	    seekbar.setProgress((int)Density);
	    ViewSizeDialog.setView(seekView);
	    ViewSizeDialog.setTitle(getString(R.string.action_ViewSize));
	    
	    seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				int tprogress = progress;
				Density = tprogress;
				aiView.ViewSize(tprogress);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				

			}
		});

	    AlertDialog dialog = ViewSizeDialog.create();
	    dialog.show();
	}
	
    /**
     * Fetches the text at one URL with a GET and returns it, or null when the response is not 200
     * or an IOException occurs. Marked for API 19 because it uses try-with-resources and
     * StandardCharsets; setTab shows the download item only from that level.
     */
    @TargetApi(19)
	public class AsyncHttpRequest extends
            AsyncTask<String, Void, String> {
        private Activity mainActivity;

        public AsyncHttpRequest(Activity activity) {
            mainActivity = activity;
        }

        @Override
        protected String doInBackground(String... strUrls) {
            // Null means failure; an empty body with status 200 yields an empty string instead.
            String result = null;
            HttpURLConnection http = null;
            try {
                try {
                    // URL の設定
                    URL url = new URL(strUrls[0]);
                    // 接続先の設定
                    http = (HttpURLConnection) url.openConnection();
                    // GET メソッドでの接続を行う
                    http.setRequestMethod("GET");
                    // HTTP のレスポンスコードを取得
                    int responseCode = http.getResponseCode();
                    // 接続成功
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // The body is decoded as UTF-8 and read line by line, both streams being
                        // closed when the block ends.
                        try (InputStreamReader inputStream = new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8); BufferedReader bufferedReader = new BufferedReader(inputStream)) {
                            result = "";
                            String line;
                            while ((line = bufferedReader.readLine()) != null) {
                                // Each line is joined with "\n", so any CR LF endings come out as
                                // plain LF.
                                result += line + "\n";
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } finally {
                if (http != null) {
                    http.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    // write the downloaded program to a temporary file and load it
                    String dirName = Environment.getExternalStorageDirectory()+"/aiBlocks";
                    // A fixed temporary name in the aiBlocks folder; an old copy is removed first,
                    // and the file is deleted again once the block view has loaded it.
                    String fileName = "_download.xml";
                    File file = new File(dirName, fileName);
                    if (file.exists())
                    	file.delete();
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(result.getBytes());
                    fos.flush();
                    // Syncing to the device before closing makes sure the bytes are on disk before
                    // Load reads the file.
                    fos.getFD().sync();
                    fos.close();
                    aiView.Load(fileName);
                    file.delete();
                } catch (Exception e) {
                }
            }
        }
	}

	/**
	 * Progress values are shown against a maximum of 100. Success, failure, cancel and error each
	 * print a line to the terminal and close the progress dialog.
	 */
	private Physicaloid.UploadCallBack mUploadCallback = new Physicaloid.UploadCallBack() {
		
		@Override
		public void onUploading(int value) {
			progressDialog.setProgress(value);
		}
		
		@Override
		public void onPostUpload(boolean success) {
			if (success == true) {
				tView.appendTerminalText(getString(R.string.msg_upload_success) + "\n");
			} else {
				tView.appendTerminalText(getString(R.string.msg_upload_fail) + "\n");
			}
			closeProgressDialog();
		}
		
		@Override
		public void onPreUpload() {
		}

		@Override
		public void onCancel() {
			tView.appendTerminalText(getString(R.string.msg_upload_cancel) + "\n");
			closeProgressDialog();
		}
		
		@Override
		public void onError(UploadErrors err) {
			tView.appendTerminalText("Error  : " + err.toString()+"\n");
			closeProgressDialog();
		}
	};
    
    /**
     * Index of the board highlighted in the select dialog; starts from the saved choice and
     * follows list clicks.
     */
    private int mItemPos = 0;
    DialogInterface.OnClickListener mItemListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			mItemPos = which;
		}
	};

	/**
	 * Shared by both buttons; only Upload acts. It saves the choice, shows the progress dialog
	 * before Upload so the callbacks have one to update, and opens the board's hex file from the
	 * app assets.
	 */
	DialogInterface.OnClickListener mButtonListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch(which){
			case DialogInterface.BUTTON_POSITIVE:
				saveSelectedBoard(mItemPos);
				// sBoardList was filled in showSelectBoardDialog in enum order, so the list
				// position picks the matching board.
				iArduino.SupportedBoards myBoard = sBoardList.get(mItemPos);
    	        try {
					showProgressDialog();
		            iarduino.Upload(myBoard.Board, getResources().getAssets().open(myBoard.hexFilename), mUploadCallback);
                } catch(RuntimeException e) {
                	Log.e(TAG, e.toString());
                	mUploadCallback.onPostUpload(false);
                } catch (IOException e) {
                	Log.e(TAG, e.toString());
                	mUploadCallback.onPostUpload(false);
                }
				break;
			default:
				break;
			}
		}
	};

	private void showSelectBoardDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle( getString(R.string.msg_upload_select) );
		
		// Rebuilt each time in enum order, so a saved position keeps naming the same board as long
		// as that order holds.
		sBoardList = new ArrayList<iArduino.SupportedBoards>();
		List<String> items  = new ArrayList<String>();
		for(iArduino.SupportedBoards board : iArduino.SupportedBoards.values()){
			sBoardList.add(board);
			items.add(board.Board.text);
		}
		String[] itemStr = items.toArray(new String[0]);
		
		// The last saved choice, 0 when none was saved, starts checked.
		mItemPos = getSelectedBoard();
		builder.setSingleChoiceItems( itemStr,  mItemPos, mItemListener);
		builder.setPositiveButton( getString(R.string.btn_upload), mButtonListener );
		builder.setNeutralButton( getString(R.string.btn_cancel), mButtonListener );
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Not cancelable by Back or touches outside, so only the upload callbacks close it.
	 */
	private void showProgressDialog(){
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle( getString(R.string.msg_upload_uploading) );
		progressDialog.setMessage( getString(R.string.msg_upload_wait) );
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
	    progressDialog.show();
	}
	
	/**
	 * The null check lets every callback call this even when no dialog is open, and clearing the
	 * field marks it closed.
	 */
	private void closeProgressDialog(){
		if (progressDialog != null) {
	        progressDialog.cancel();
	        progressDialog = null;
		}
	}
	
	/**
	 * Stores the board's position in the list, not its name.
	 */
	private void saveSelectedBoard(int pos){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		sp.edit().putInt("SelectedBoardPosition", pos).commit();
	}
	
	private int getSelectedBoard(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		return sp.getInt("SelectedBoardPosition", 0);
	}

	/**
	 * Moves the pager and sets menu visibility for the page: 0 shows the program items, 1 to 3
	 * show web navigation for webView[pos-1], 4 hides all cached items. The upload item is not
	 * cached, so it stays visible on every tab, and SavePNG is hidden on every tab.
	 */
	private void setTab(int pos){
		mViewPager.setCurrentItem(pos);
		if (pos == 0) {
			if (miWebBack != null) miWebBack.setVisible(false);
			if (miWebDownload != null) miWebDownload.setVisible(false);
			if (miWebForward != null) miWebForward.setVisible(false);
			if (miWebOpenTop != null) miWebOpenTop.setVisible(false);
			if (miWebBrowser != null) miWebBrowser.setVisible(false);
			if (miWebPrint != null) miWebPrint.setVisible(false);

			if (miNewProgram != null) miNewProgram.setVisible(true);
			if (miSave != null) miSave.setVisible(true);
			if (miLoad != null) miLoad.setVisible(true);
			if (miSavePNG != null) miSavePNG.setVisible(false);
			if (miEEPROMSave != null) miEEPROMSave.setVisible(true);
			if (miNoAuto != null) miNoAuto.setVisible(true);
			if (miViewSize != null) miViewSize.setVisible(true);
		} else if ((pos == 1) || (pos == 2) || (pos == 3)) {
			// Example: tab 2 makes webView[1] current, the same view its PlaceholderFragment
			// shows.
			webViewCur = webView[pos-1];

			if (miWebBack != null) miWebBack.setVisible(true);
			if (miWebForward != null) miWebForward.setVisible(true);
			if (miWebOpenTop != null) miWebOpenTop.setVisible(true);
			if (miWebBrowser != null) miWebBrowser.setVisible(true);

			if (miNewProgram != null) miNewProgram.setVisible(false);
			if (miSave != null) miSave.setVisible(false);
			if (miSavePNG != null) miSavePNG.setVisible(false);
			if (miLoad != null) miLoad.setVisible(false);
			if (miEEPROMSave != null) miEEPROMSave.setVisible(false);
			if (miNoAuto != null) miNoAuto.setVisible(false);
			if (miViewSize != null) miViewSize.setVisible(false);

			// Print is offered only from API 19, and download only there and only on the first web
			// tab.
			if (Build.VERSION.SDK_INT >= 19) {
				if ((pos == 1) && (miWebDownload != null)) 
					miWebDownload.setVisible(true);
				else if (miWebDownload != null)
					miWebDownload.setVisible(false);
				if (miWebPrint != null) miWebPrint.setVisible(true);
			}
		}
		if (pos == 4) {
			if (miWebBack != null) miWebBack.setVisible(false);
			if (miWebDownload != null) miWebDownload.setVisible(false);
			if (miWebForward != null) miWebForward.setVisible(false);
			if (miWebOpenTop != null) miWebOpenTop.setVisible(false);
			if (miWebBrowser != null) miWebBrowser.setVisible(false);
			if (miWebPrint != null) miWebPrint.setVisible(false);

			if (miNewProgram != null) miNewProgram.setVisible(false);
			if (miSave != null) miSave.setVisible(false);
			if (miSavePNG != null) miSavePNG.setVisible(false);
			if (miLoad != null) miLoad.setVisible(false);
			if (miEEPROMSave != null) miEEPROMSave.setVisible(false);
			if (miNoAuto != null) miNoAuto.setVisible(false);
			if (miViewSize != null) miViewSize.setVisible(false);
		}
	}

	/**
	 * Maps page 0 to the block view, 1 to 3 to the web views and 4 to the terminal, matching
	 * setTab and the five titles; getCount, getPageTitle and setTab must change together.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			if (position == 4) {
				// A reference to the terminal fragment is kept in mainRootFragment.
				mainRootFragment = iArduinoTerminalFragment.newInstance(0);
				fragment = mainRootFragment;
			} else if ((position == 1) || (position == 2) || (position == 3)) {
				// Example: page 3 gets section number 2 and so shows webView[2].
				fragment = PlaceholderFragment.newInstance(position-1);
			} else {
				fragment = aiBlocksFragment.newInstance(0);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 5;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			switch (position) {
			case 0:
				return getString(R.string.title_aiblocks).toUpperCase(l);
			case 1:
				return getString(R.string.title_tutorial).toUpperCase(l);
			case 2:
				return getString(R.string.title_help).toUpperCase(l);
			case 3:
				return getString(R.string.title_reference).toUpperCase(l);
			case 4:
				return getString(R.string.title_iarduino).toUpperCase(l);
			}
			return null;
		}
	}

	/**
	 * Shows one of the activity's shared web views, chosen by the section number stored in its
	 * arguments.
	 */
	public static class PlaceholderFragment extends Fragment {
		private static final String ARG_SECTION_NUMBER = "section_number";

		private RelativeLayout rLayout;

		public static PlaceholderFragment newInstance(int sectionNumber) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}
		
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
        	// The index into webView, 0 to 2, set by newInstance.
        	int id = getArguments().getInt(ARG_SECTION_NUMBER);
            View rootView = inflater.inflate(
                    R.layout.fragment_relativeview, container, false);
            rLayout = (RelativeLayout) rootView.findViewById(R.id.webViewLayout);
            
        	rLayout.addView(webView[id], new LinearLayout.LayoutParams(
                   LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            return rootView;
        }

        @Override
        public void onDestroyView() {
        	// The shared web view outlives this fragment; removing it here frees it from its
        	// parent, since Android throws when a view that already has a parent is added to
        	// another.
        	rLayout.removeAllViews();
        	super.onDestroyView();
        }
	}
	
	/**
	 * Hosts the shared block view; the section number passed in is not stored.
	 */
	public static class aiBlocksFragment extends Fragment {
		private RelativeLayout rLayout;
		
		public static aiBlocksFragment newInstance(int sectionNumber) {
			aiBlocksFragment fragment = new aiBlocksFragment();
			Bundle args = new Bundle();
			fragment.setArguments(args);
			return fragment;
		}
		
        public aiBlocksFragment() {
        }

        @Override
        public void onDestroyView() {
        	// Detaches the shared block view so a later onCreateView can add it again.
        	rLayout.removeAllViews();
        	super.onDestroyView();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_relativeview,
                    container, false);
            rLayout = (RelativeLayout) rootView.findViewById(R.id.webViewLayout);
            
            rLayout.addView(aiView, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            return rootView;
        }
	}
	
	/**
	 * Hosts the shared terminal view and detaches it when its view is destroyed, for the same
	 * reason as the other two fragments.
	 */
	public static class iArduinoTerminalFragment extends Fragment {
		private RelativeLayout rLayout;
		
		public static iArduinoTerminalFragment newInstance(int sectionNumber) {
			iArduinoTerminalFragment fragment = new iArduinoTerminalFragment();
			Bundle args = new Bundle();
			fragment.setArguments(args);
			return fragment;
		}

        @Override
        public void onDestroyView() {
        	rLayout.removeAllViews();
        	super.onDestroyView();
        }
		
        public iArduinoTerminalFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_relativeview,
                    container, false);
            rLayout = (RelativeLayout) rootView.findViewById(R.id.webViewLayout);
            
            rLayout.addView(tView, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            return rootView;
        }
	}

	/**
	 * Tab clicks and tabs selected from the pager both end here, keeping the pager page and the
	 * menu items in step.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		int pos = tab.getPosition();
		setTab(pos);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	private Fragment mainRootFragment;

	/**
	 * On attach, iarduino takes the new device and a reading thread is started; on detach, the
	 * device is released and the stop flag ends the thread after its current pass.
	 */
	BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action)) {
				iarduino.USBattach(context, intent);
				mainloop();
			} else if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)) {
				iarduino.USBdetach(context, intent);
				mStop = true;
			}
		}
	};
}
