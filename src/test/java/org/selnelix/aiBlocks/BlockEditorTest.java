package org.selnelix.aiBlocks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.EditText;
import android.widget.SeekBar;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BlockEditorTest extends BlockSupport {

	@Test
	public void paletteCategoriesSwitchThePaletteBlocks() {
		int[][] ids = {{1, 2, 3, 4, 5, 18}, {6, 7, 8}, {9, 10, 11, 12, 13, 14}, {15, 16}, {17, 19, 20, 21}};
		for (int n = 5; n >= 1; n--) {
			category(n);
			int[] shown = blocks.blockPalette.stream().mapToInt(r -> r.block).toArray();
			assertArrayEquals(ids[n - 1], shown);
		}
		tap(100, 80); // the gap between two category buttons
		assertEquals(6, blocks.blockPalette.size());
	}

	@Test
	public void dropsBuildNestAndChainAProgram() throws Exception {
		Rect dw = place(0, 230, 130);
		Rect whileLoop = loopsWithIfElse(bottom(dw), 1, 5, 4);
		Rect tone = blocks.scrollList.getLast();
		place(3, tone.posx, bottom(tone));
		category(2);
		Rect loop = place(0, 230, bottom(whileLoop));
		category(5);
		Rect assignment = place(1, loop.posx + 40, loop.posy + 50);
		Rect binary = place(2, assignment.posx + 150, assignment.posy + 10);
		place(0, binary.posx, binary.posy);
		place(0, binary.posx + binary.blockWide - 50, binary.posy);
		Rect ifCompare = blocks.scrollList.get(3);
		category(4);
		place(0, ifCompare.posx, ifCompare.posy);
		category(5);
		place(0, ifCompare.posx + ifCompare.blockWide - 50, ifCompare.posy);
		Rect whileCompare = blocks.scrollList.get(7);
		category(4);
		place(1, whileCompare.posx, whileCompare.posy);
		category(5);
		place(3, whileCompare.posx + whileCompare.blockWide - 50, whileCompare.posy);

		assertEquals("pinMode(2,OUTPUT);\npinMode(3,OUTPUT);\nservo7.attach(9);\npinMode(13,OUTPUT);\n"
				+ "digitalWrite(13,HIGH);\n"
				+ "for(n=0;n<1;n=n+1){\nif(digitalRead(2)==1){\nanalogWrite(3,0);\n} else{\nservo7.write(90);\n}\n}\n"
				+ "while((analogRead(0)==(rand()%11+0))){\ntone(2,523);\ndelay(100);\nnoTone(2);\ndelay(1);\n}\n"
				+ "for(;;){\na=(1+1);\n}\n", write());
		assertEquals(1, blocks.deskTop.ListList.size());
	}

	@Test
	public void draggingTakesTheBlocksBelowAlongAndThePaletteDeletes() {
		Rect dw = place(0, 230, 130);
		Rect delay = place(2, 230, bottom(dw));
		Rect msdelay = place(3, 230, bottom(delay));
		drag(delay.posx + 100, delay.posy + 30, delay.posx + 300, delay.posy + 430);
		assertEquals(2, blocks.deskTop.ListList.size());
		List<Rect> moved = blocks.deskTop.ListList.get(1).List;
		assertEquals(2, moved.size());
		assertSame(delay, moved.get(0));
		assertSame(msdelay, moved.get(1));
		assertEquals(bottom(delay), msdelay.posy, 0);
		assertEquals("pinMode(13,OUTPUT);\ndigitalWrite(13,HIGH);\n", write());

		drag(delay.posx + 100, delay.posy + 30, dw.posx + 100, bottom(dw) + 30);
		assertEquals(1, blocks.deskTop.ListList.size());
		assertEquals("pinMode(13,OUTPUT);\ndigitalWrite(13,HIGH);\ndelay(1000);\ndelay(1);\n", write());

		drag(delay.posx + 100, delay.posy + 30, 100, 600);
		assertFalse(blocks.scrollList.contains(delay));
		assertFalse(blocks.scrollList.contains(msdelay));
		assertEquals("pinMode(13,OUTPUT);\ndigitalWrite(13,HIGH);\n", write());
	}

	@Test
	public void programAreaScrollsAndTheCornerButtonResets() {
		Rect dw = place(0, 230, 130);
		drag(600, 900, 500, 850);
		assertEquals(130, blocks.basic.posx, 0);
		assertEquals(30, blocks.basic.posy, 0);
		assertEquals(80, dw.posy, 0);
		tap(blocks.dispwidth / blocks.density - 30, blocks.dispheight / blocks.density - 30);
		assertEquals(230, blocks.basic.posx, 0);
		assertEquals(80, blocks.basic.posy, 0);
		assertEquals(130, dw.posy, 0);
	}

	@Test
	public void aTouchAfterTheCornerButtonTakesTheBlockUnderTheFinger() {
		Rect dw = place(0, 230, 130);
		drag(600, 900, 500, 850);
		tap(blocks.dispwidth / blocks.density - 30, blocks.dispheight / blocks.density - 30);
		drag(dw.posx + 100, dw.posy + 30, dw.posx + 300, dw.posy + 430);
		assertEquals(230, blocks.basic.posx, 0);
		assertEquals(430, dw.posx, 0);
		assertEquals(2, blocks.deskTop.ListList.size());
	}

	@Test
	public void pinPickersAndSlidersSetTheBlocksAndCommandTheBoard() throws Exception {
		attachBoard();
		Rect dw = place(0, 230, 130);
		tap(dw.posx + 40, dw.posy + 35);
		tapPopup(dw, 60 * 5 + 30, 30); // pin 7
		tap(dw.posx + 270 + 35, dw.posy + 30); // HIGH / LOW
		awaitReceived(127, 16, 7, 1, 127, 17, 7, 0);

		Rect aw = place(1, 230, bottom(dw));
		tap(aw.posx + 40, aw.posy + 35);
		tapPopup(aw, 60 * 3 + 30, 30); // pin 9 among the PWM pins
		tap(aw.posx + 245 + 40 + 20, aw.posy + 30);
		Object slider = popup(aw);
		drag(field(slider, "windowx") + 25, field(slider, "windowy") + 40, field(slider, "windowx") + 250, field(slider, "windowy") + 40);
		awaitReceived(127, 18, 9, 255);
		closePopup();

		Rect servo = place(5, 230, bottom(aw));
		tap(servo.posx + servo.blockWide - 20, servo.posy + 30);
		awaitReceived(127, 20, 0, 9);
		closePopup(); // closed without a move: the angle stays
		assertEquals("servo7.write(90);\n", servo.prog());
		tap(servo.posx + servo.blockWide - 20, servo.posy + 30);
		slider = popup(servo);
		drag(field(slider, "windowx") + 25 + 100, field(slider, "windowy") + 40, field(slider, "windowx"), field(slider, "windowy") + 40);
		awaitReceived(127, 19, 0, 0);
		closePopup();

		category(4);
		Rect digitalRead = place(0, 300, 900);
		tap(digitalRead.posx + 30, digitalRead.posy + 25);
		tapPopup(digitalRead, 60 * 3 + 30, 30); // pin 5
		Rect analogRead = place(1, 300, 1000);
		tap(analogRead.posx + 30, analogRead.posy + 25);
		tapPopup(analogRead, 60 * 3 + 30, 30); // A3
		assertEquals("digitalRead(5)", digitalRead.prog());
		assertEquals("analogRead(3)", analogRead.prog());
		assertEquals("pinMode(7,OUTPUT);\nservo7.attach(9);\n"
				+ "digitalWrite(7,LOW);\nanalogWrite(9,255);\nservo7.write(0);\n", write());
	}

	@Test
	public void keypadVariablePageOperatorPadsAndPianoSetTheProgramText() throws Exception {
		Rect msdelay = place(3, 230, 130);
		tap(msdelay.posx + 25, msdelay.posy + 30);
		type(msdelay, "250");
		closePopup();
		assertEquals("delay(250);\n", msdelay.prog());
		tap(msdelay.posx + 25, msdelay.posy + 30);
		variable(msdelay, 'b');
		closePopup();

		Rect tone = place(4, 230, bottom(msdelay));
		tap(tone.posx + 110, tone.posy + 30);
		tapPopup(tone, 50 * 8 + 25, 200); // upper レ
		assertEquals("tone(2,1175);\ndelay(100);\nnoTone(2);\n", tone.prog());
		tap(tone.posx + 110, tone.posy + 30);
		tapPopup(tone, 50 * 7 + 25 + 20, 60); // upper ド#

		category(3);
		place(0, 230, bottom(tone));
		Rect compare = blocks.scrollList.get(blocks.scrollList.size() - 2);
		tap(compare.posx + 15, compare.posy + 25);
		type(compare, "12");
		closePopup();
		tap(compare.posx + 33 + field(compare, "leftwidth") + 10, compare.posy + 25);
		tapPopup(compare, 60 * 2 + 30, 90); // >=
		category(5);
		Rect binary = place(2, 300, 900);
		tap(binary.posx + 27 + field(binary, "leftwidth") + 15, binary.posy + 25);
		tapPopup(binary, 60 + 30, 30); // *
		assertEquals("(*)", binary.prog());
		assertEquals("pinMode(2,OUTPUT);\ndelay(b);\ntone(2,1109);\ndelay(100);\nnoTone(2);\nif(12>=){\n}\n", write());
	}

	@Test
	public void writeRunStepPauseAndStopSendTheirCommands() {
		attachBoard();
		Rect dw = place(0, 230, 130);
		Rect delay = place(2, 230, bottom(dw));
		String program = "pinMode(13,OUTPUT);\ndigitalWrite(13,HIGH);\ndelay(1000);\n";
		assertEquals(program, write());
		awaitReceived("prog\n");
		awaitReceived(program);
		awaitReceived("\nend\n");

		// the board runs the second statement
		boardSends(127, 14, 0, delay.progS, 0, 13);
		await("the running block is highlighted", () -> delay.debugFrag);
		assertFalse(dw.debugFrag);

		tap(355, 30);
		awaitReceived("run\n");
		assertTrue(drawnTexts().contains("実行中"));
		tap(455, 30);
		awaitReceived("\u0003animate\n");
		tap(555, 30);
		awaitReceived("\u0003step\n");
		assertTrue(drawnTexts().contains("一行進む"));
		tap(555, 30);
		awaitReceived("\n");
		tap(355, 30);
		awaitReceived("\u0003run\n");
		tap(655, 30);
		awaitReceived("\n");
		assertTrue(drawnTexts().contains("再開"));
		tap(655, 30);
		awaitReceived("c\n");
		assertTrue(drawnTexts().contains("一時停止"));
		tap(755, 30);
		awaitReceived(3);
		assertFalse(delay.debugFrag);
		List<String> labels = drawnTexts();
		assertFalse(labels.contains("実行中"));
		assertTrue(labels.contains("一行ずつ"));
	}

	private AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private void menu(int id) {
		shadowOf(activity).clickMenuItem(id);
		ShadowLooper.idleMainLooper();
	}

	/** Answers the save dialog: checks the proposed name, types another if given, saves. */
	private void saveAs(String proposed, String name) {
		EditText field = find(dialog().getWindow().getDecorView(), EditText.class);
		assertEquals(proposed, field.getText().toString());
		if (name != null) field.setText(name);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	private void press(int button) {
		dialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private void load(String file) {
		menu(R.id.action_Load);
		ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		list.clickOnItem(java.util.Arrays.asList(list.getItems()).indexOf(file));
		draw();
	}

	@Test
	public void saveLoadNewProgramAutosaveAndViewSize() {
		File dir = new File(Environment.getExternalStorageDirectory(), "aiBlocks");
		place(0, 230, 130);
		String blink = "pinMode(13,OUTPUT);\ndigitalWrite(13,HIGH);\n";
		menu(R.id.action_Save);
		saveAs("program1", null);
		assertTrue(new File(dir, "program1.xml").exists());
		assertTrue(new File(dir, "program1.png").exists());

		menu(R.id.action_NewProgram);
		press(AlertDialog.BUTTON_POSITIVE);
		saveAs("program1", "blink");
		assertEquals("", write());

		place(2, 230, 130);
		menu(R.id.action_Save);
		saveAs("program2", "blink");
		press(AlertDialog.BUTTON_POSITIVE); // overwrite
		menu(R.id.action_NewProgram);
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("", write());

		load("program1.xml");
		assertEquals(blink, write());
		load("blink.xml");
		assertEquals("delay(1000);\n", write());

		controller.pause().stop().destroy();
		assertTrue(new File(dir, "stop.xml").exists());
		controller = Robolectric.buildActivity(iArduinoTerminal.class).setup().visible();
		activity = controller.get();
		drawScreen();
		findEditor();
		assertEquals("delay(1000);\n", write());
		assertFalse(new File(dir, "stop.xml").exists());

		menu(R.id.action_ViewSize);
		SeekBar size = dialog().findViewById(R.id.seekbar);
		size.setProgress(200);
		assertEquals(2.0, blocks.density, 0.001);
	}

	@Test
	public void aNewProgramWhoseSaveFailsKeepsTheBlocks() {
		place(0, 230, 130);
		menu(R.id.action_NewProgram);
		press(AlertDialog.BUTTON_POSITIVE);
		saveAs("program1", "lessons/blink"); // there is no folder lessons to write into
		assertFalse(new File(Environment.getExternalStorageDirectory(), "aiBlocks/lessons/blink.xml").exists());
		assertEquals("pinMode(13,OUTPUT);\ndigitalWrite(13,HIGH);\n", write());
	}

	@Test
	public void theFirstScrollAfterNewProgramMovesTheBlocksByItsOwnStep() {
		drag(600, 900, 520, 840);
		menu(R.id.action_NewProgram);
		press(AlertDialog.BUTTON_NEGATIVE);
		draw();
		drag(600, 900, 580, 885);
		assertEquals(210, blocks.basic.posx, 0);
		assertEquals(65, blocks.basic.posy, 0);
	}
}
