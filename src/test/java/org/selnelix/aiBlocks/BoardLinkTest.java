package org.selnelix.aiBlocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import com.physicaloid.lib.Physicaloid;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BoardLinkTest extends BoardSupport {

	@Test
	public void attachStartsMonitoringDetachStopsItAttachResumes() {
		attachBoard();
		awaitReceived(127, 0, 127, 14, 127, 15);
		Physicaloid.unplug();
		usb("DETACHED");
		attachBoard();
		awaitReceived(127, 0, 127, 14, 127, 15);
	}

	@Test
	public void monitoringMega328ShowsVariablesPinsAndTime() {
		selectTab(4);
		attachBoard();
		answerMega328Poll();
		assertTrue(text(R.id.VariableView) + "/" + text(R.id.IOView) + "/" + text(R.id.textTimeView), text(R.id.VariableView).startsWith("a: 5\r\nb: -2\r\nc: 0\r\n"));
		String io = text(R.id.IOView);
		assertTrue(io, io.startsWith("D2: DIN HIGH\r\nD3: DIN LOW\r\n"));
		assertTrue(io, io.contains("D9: PWM 128\r\nD10: R/C 90\r\n"));
		assertTrue(io, io.contains("D13: OUT HIGH\r\nA0(14): AIN 512\r\nA1(15): AIN 300\r\n"));
		assertTrue(text(R.id.textTimeView), text(R.id.textTimeView).endsWith("time: 1234[ms]"));
		assertEquals(3, ((Spinner) view(R.id.SpinnerPin9)).getSelectedItemPosition());
		assertEquals(128, ((SeekBar) view(R.id.SeekBarPin9)).getProgress());
		assertEquals("HIGH", text(R.id.TextViewPin13));
		assertEquals("512", text(R.id.TextViewPinA0));
	}

	@Test
	public void monitoringLeonardoReadsPackedRegistersAndTwelveAnalogValues() {
		selectTab(4);
		attachBoard();
		// D2 is port D bit 1, D13 is BCE bit 3, A0 is analog channel 0.
		int[] digital = {127, 2, 0x00, 0x00, 0x02, 0x00, 0x00, 0x00, 0x08, 0x08, 0x00};
		int[] analog = new int[2 + 2 + 24];
		analog[0] = 127; analog[1] = 3;
		analog[2] = 0x0F; analog[3] = 0xC0; // channels 6..11 digital, A0..A5 analog
		analog[4] = 0x02; // A0 = 512
		int[] others = new int[2 + 4 + 16];
		others[0] = 127; others[1] = 4;
		others[2] = 0x02; others[6 + 9] = 128;
		answerPoll(1, TIME_1234, variables(), digital, analog, others);
		String io = text(R.id.IOView);
		assertTrue(io, io.startsWith("D2: DIN HIGH\r\n"));
		assertTrue(io, io.contains("D9: PWM 128\r\n"));
		assertTrue(io, io.contains("D13: OUT HIGH\r\nA0(14): AIN 512\r\n"));
	}

	@Test
	public void leonardoAnalogConfigurationWithAHighLowByteKeepsChannelsEightToElevenAnalog() {
		selectTab(4);
		attachBoard();
		int[] digital = {127, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0x10}; // D8 (BCE bit 4) reads high
		int[] analog = new int[2 + 2 + 24];
		analog[0] = 127; analog[1] = 3;
		analog[3] = 0xB0; // channels 4, 5 and 7 digital; channel 8 (D8) analog and 0
		int[] others = new int[2 + 4 + 16];
		others[0] = 127; others[1] = 4;
		answerPoll(1, TIME_1234, variables(), digital, analog, others);
		assertTrue(text(R.id.IOView), text(R.id.IOView).contains("D8: DIN LOW\r\n"));
	}

	@Test
	public void boardTextShowsInTerminal() {
		selectTab(4);
		attachBoard();
		boardSends(codes("OK\r\n10 print a\n"));
		run(200);
		assertEquals("OK\r\n10 print a\n", text(R.id.rTextView));
	}

	private void click(int id) {
		assertTrue(view(id).performClick());
		run(150);
	}

	@Test
	public void terminalButtonsSendTheirCommands() {
		selectTab(4);
		attachBoard();
		EditText line = view(R.id.etWrite);
		line.setText("print 1");
		click(R.id.btWrite);
		awaitReceived("print 1\n");
		line.setText("print 2");
		line.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		line.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		run(150);
		awaitReceived("print 2\n");
		assertEquals(-1, indexOf(Physicaloid.boardReceived(), codes("print 2\n")));
		int[] buttons = {R.id.btRun, R.id.btAnimate, R.id.btDebug, R.id.btStep, R.id.btList, R.id.btCtrlC,
				R.id.btEnter, R.id.btSave, R.id.btAutorun, R.id.btNoauto};
		String[] sent = {"run\n", "animate\n", "debug\n", "step\n", "list\n", "\u0003", "\n", "save\n", "autorun\n", "noauto\n"};
		for (int i = 0; i < buttons.length; i++) {
			click(buttons[i]);
			awaitReceived(sent[i]);
		}
		EditText editor = view(R.id.Editor);
		editor.setText("10 led 13 on");
		click(R.id.btProg);
		awaitReceived("\u0003prog\n10 led 13 on\nend\n");

		click(R.id.btRead);
		awaitReceived(127, 13);
		boardSends(127, 13);
		boardSends(codes("10 print b\n20 goto 10"));
		boardSends(127);
		run(300);
		assertEquals("10 print b\n20 goto 10", editor.getText().toString());

		ViewFlipper pages = view(R.id.viewFlipper1);
		View pins = view(R.id.scrollPinView);
		Button pause = view(R.id.btPause);
		click(R.id.btEditor);
		assertEquals(2, pages.getDisplayedChild());
		assertTrue(pause.isEnabled());
		assertEquals(View.GONE, pins.getVisibility());
		click(R.id.btPause);
		assertEquals("Resume", pause.getText().toString());
		assertFalse(((GraphView) pages.getChildAt(2)).ticking);
		click(R.id.btPause);
		assertEquals("Pause", pause.getText().toString());
		click(R.id.btEditor);
		assertEquals(0, pages.getDisplayedChild());
		assertFalse(pause.isEnabled());
		assertEquals(View.VISIBLE, pins.getVisibility());
		click(R.id.btEditor);
		assertEquals(1, pages.getDisplayedChild());
		assertEquals(View.GONE, pins.getVisibility());
	}

	private void select(int spinnerId, int position) {
		((Spinner) view(spinnerId)).setSelection(position);
		run(150);
	}

	private void touchRightEnd(View v) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() - 1, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
		run(150);
	}

	@Test
	public void pinControlsCommandTheBoardAndLogArduinoLines() throws Exception {
		selectTab(4);
		attachBoard();
		answerMega328Poll();
		// the report's own modes reach the spinners and are logged too
		assertTrue(text(R.id.GUItextView).contains("servo8.attach(10);\n"));
		click(R.id.btGUIclear);
		assertEquals("", text(R.id.GUItextView));
		select(R.id.SpinnerPin7, 1);
		awaitReceived(127, 16, 7, 1);
		select(R.id.SpinnerPin3, 3);
		awaitReceived(127, 18, 3, 0);
		select(R.id.SpinnerPin5, 2);
		awaitReceived(127, 20, 3, 5);
		select(R.id.SpinnerPinA0, 0);
		awaitReceived(127, 16, 14, 0);
		select(R.id.SpinnerPinA0, 2);
		awaitReceived(127, 16, 14, 2);
		touchRightEnd(view(R.id.SeekBarPin9));
		awaitReceived(127, 18, 9, 255);
		touchRightEnd(view(R.id.SeekBarPin10));
		awaitReceived(127, 19, 8, 180);
		touchRightEnd(view(R.id.SeekBarPin13));
		awaitReceived(127, 17, 13, 1);
		assertEquals("pinMode(7, OUTPUT);\nanalogWrite(3, 0);\nservo3.attach(5);\npinMode(14, INPUT);\nanalogRead(0);\n"
				+ "analogWrite(9, 255);\r\nservo8.write(180);\r\ndigitalWrite(13, HIGH);\n", text(R.id.GUItextView));

		View graph = ((ViewFlipper) view(R.id.viewFlipper1)).getChildAt(2);
		long t = SystemClock.uptimeMillis();
		graph.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 50, 0));
		Field marker = GraphView.class.getDeclaredField("markerX");
		marker.setAccessible(true);
		assertEquals(170, marker.getInt(graph));
	}

	@Test
	public void showingThePinPageAfterReportsLogsOnlyTheChosenPin() {
		selectTab(4);
		attachBoard();
		awaitReceived(127, 0, 127, 14, 127, 15);
		// page 2, then page 0; the board reports every pin (D2..D13 DIN, A0..A5 AIN) before the
		// pin panel is next laid out
		view(R.id.btEditor).performClick();
		view(R.id.btEditor).performClick();
		int[] digital = new int[2 + 9], analog = new int[2 + 13], others = new int[2 + 4 + 16];
		digital[0] = analog[0] = others[0] = 127;
		digital[1] = 2; analog[1] = 3; others[1] = 4;
		for (int[] report : new int[][] {{127, 0, 0}, TIME_1234, variables(), digital, analog, others}) boardSends(report);
		// the app has shown the reports once it asks for OTHERS and then polls again
		int[] othersThenNextPoll = {127, 4, 127, 0};
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		for (int i = 0; i < 100 && indexOf(sent.toByteArray(), othersThenNextPoll) < 0; i++) {
			sleep(50);
			sent.writeBytes(Physicaloid.boardReceived());
		}
		assertTrue("the app read every report", indexOf(sent.toByteArray(), othersThenNextPoll) >= 0);
		run(150);
		select(R.id.SpinnerPin4, 1);
		assertEquals("pinMode(4, OUTPUT);\n", text(R.id.GUItextView));
	}

	@Test
	public void programPositionSelectsTheRunningStatement() {
		selectTab(4);
		attachBoard();
		EditText editor = view(R.id.Editor);
		editor.setText("10 led 13 on\n20 wait 100\n");
		boardSends(127, 14, 0, 13, 0, 11);
		run(300);
		assertEquals(13, editor.getSelectionStart());
		assertEquals(24, editor.getSelectionEnd());
	}

	@Test
	public void firmwareUploadFromMenu() {
		Physicaloid.plugIn();
		shadowOf(activity).clickMenuItem(Menu.FIRST);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		CharSequence[] items = dialog.getItems();
		assertEquals(5, items.length);
		assertEquals(com.physicaloid.lib.Boards.ARDUINO_PRO_5V_328.text, items[2].toString());
		dialog.clickOnItem(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		run(100);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		assertEquals(2, sp.getInt("SelectedBoardPosition", 0));
		assertEquals(2, Physicaloid.boardFlash().length);
		assertEquals((byte) 0xCF, Physicaloid.boardFlash()[1]);
		selectTab(4);
		assertTrue(text(R.id.rTextView).endsWith(activity.getString(R.string.msg_upload_success) + "\n"));

		Physicaloid.unplug();
		shadowOf(activity).clickMenuItem(Menu.FIRST);
		ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals(2, list.getCheckedItemPosition());
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		run(100);
		assertTrue(text(R.id.rTextView).endsWith("Error  : NO_BOARD\n"));
	}

	@Test
	public void eepromSaveAndNoAutoMenuItems() {
		attachBoard();
		shadowOf(activity).clickMenuItem(R.id.action_EEPROMSave);
		awaitReceived("\u0003save\nautorun\n");
		shadowOf(activity).clickMenuItem(R.id.action_noAuto);
		awaitReceived("\u0003noauto\n");
	}
}
