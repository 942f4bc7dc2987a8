/*
 * Checks the rules that the block editor follows, by driving it through BlockSupport's touch
 * helpers. Blocks are dropped from the palette at positions worked out from earlier blocks'
 * corners, heights and slot fields, so that each drop lands in a chain, a branch or a slot. Each
 * test then reads the program that write() produces, the bytes the board receives, or the texts
 * the editor draws. The number() helper builds a loose number block and moves it into a slot.
 * Tests that check board traffic call attachBoard() before their taps.
 */
package org.selnelix.aiBlocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the block editor's jobs rest on: program text, pin flags, positions, files. */
@RunWith(RobolectricTestRunner.class)
public class BlockRulesTest extends BlockSupport {

	/** A loose number block set on its keypad, then dragged so that its corner is at (x, y). */
	private Rect number(String digits, float x, float y) throws Exception {
		category(5);
		// The block is made at (600, 1050), away from the other blocks, so it stays loose until
		// the final drag moves it.
		Rect n = place(0, 600, 1050);
		tap(n.posx + 20, n.posy + 20);
		type(n, digits);
		closePopup();
		// The grab point is (5, 20) from the corner at both ends of the drag, so the corner moves
		// exactly onto (x, y); for example, a block at (600, 1050) sent to (250, 145) moves by
		// (-350, -905).
		drag(n.posx + 5, n.posy + 20, x + 5, y + 20);
		return n;
	}

	@Test
	public void logicBlocksNestInsideConditions() {
		category(3);
		place(0, 230, 130);
		Rect compare = blocks.scrollList.get(blocks.scrollList.size() - 2);
		float x = compare.posx, y = compare.posy;
		// Placing an if also adds a compare block just before it in scrollList; dropping that
		// compare on the palette deletes it and frees the slot for the and block.
		drag(x + 5, y + 25, 100, 600); // the default compare goes back to the palette
		Rect and = place(3, x, y);
		place(2, and.posx + 10, and.posy);
		Rect not = place(5, and.posx + and.blockWide - 60, and.posy);
		Rect or = place(4, not.posx + 10, not.posy);
		place(2, or.posx + 10, or.posy);
		place(2, or.posx + or.blockWide - 60, or.posy);
		// Each and/or operand is wrapped in parentheses and not adds !( ), while every empty
		// compare writes "==".
		assertEquals("if((==)&&(!(((==)||(==))))){\n}\n", write());
	}

	@Test
	public void aWhileLoopWithItsConditionTakenOutWritesAnEmptyCondition() {
		category(2);
		Rect whileLoop = place(2, 230, 130);
		// A loop's default condition sits just before it in scrollList, which is why index - 1 is
		// used.
		Rect compare = blocks.scrollList.get(blocks.scrollList.indexOf(whileLoop) - 1);
		drag(compare.posx + 5, compare.posy + 25, 100, 600);
		assertEquals("while(){\n}\n", write());
	}

	@Test
	public void ifBlocksWithTheirConditionsTakenOutWriteEmptyConditionsEachTime() {
		category(3);
		Rect ifRect = place(0, 230, 130);
		Rect ifElse = place(1, 230, bottom(ifRect));
		// Writing once before the conditions are removed, and twice after, checks that no earlier
		// condition text remains in the written program.
		write();
		for (Rect block : new Rect[] {ifRect, ifElse}) {
			Rect compare = blocks.scrollList.get(blocks.scrollList.indexOf(block) - 1);
			drag(compare.posx + 5, compare.posy + 25, 100, 600);
		}
		assertEquals("if(){\n}\nif(){\n} else{\n}\n", write());
		assertEquals("if(){\n}\nif(){\n} else{\n}\n", write());
	}

	@Test
	public void pinFlagsComeFromFixedPinsAndFromValueBlocksInPinSlots() throws Exception {
		attachBoard();
		Rect dw = place(0, 230, 130);
		Rect aw = place(1, 230, bottom(dw));
		place(5, 230, bottom(aw));
		number("5", dw.posx + 20, dw.posy + 15);
		category(5);
		Rect binary = place(2, 300, 900);
		number("5", binary.posx, binary.posy);
		number("4", binary.posx + binary.blockWide - 50, binary.posy);
		// This offset lands between the binary block's left slot and its operator, so the drag
		// grabs the block itself; using the same offset at the target puts its corner at (aw.posx
		// + 20, aw.posy + 15), the pin slot.
		float grip = 27 + field(binary, "leftwidth") + 15;
		drag(binary.posx + grip, binary.posy + 25, aw.posx + 20 + grip, aw.posy + 15 + 25);
		assertEquals("pinMode(5,OUTPUT);\nservo7.attach(9);\n"
				+ "digitalWrite(5,HIGH);\npinMode((5+4),OUTPUT);\nanalogWrite((5+4),0);\nservo7.write(90);\n", write());
		// a tap on the block commands the slot's pin, as its slider does
		tap(aw.posx + 5, aw.posy + aw.blockHeight - 5);
		// The pin sent is 9, the value of the slot's (5+4), not a fixed pin.
		awaitReceived(127, 16, 9, 1, 127, 18, 9, 0);
		tap(aw.posx + aw.blockWide - 30, aw.posy + aw.blockHeight / 2);
		awaitReceived(127, 16, 9, 1);
	}

	@Test
	public void eachStatementsPositionPointsAtItsTextInTheWrittenProgram() throws Exception {
		Rect msdelay = place(3, 230, 130);
		Rect dw = place(0, 230, bottom(msdelay));
		category(3);
		Rect ifRect = place(0, 230, bottom(dw));
		category(1);
		Rect inIf = place(2, ifRect.posx + 40, ifRect.posy + field(ifRect, "topheight"));
		place(0, inIf.posx, bottom(inIf));
		loopsWithIfElse(bottom(ifRect), 0, 4, 5);
		String program = write();
		assertEquals(1, blocks.deskTop.ListList.size());
		int statements = 0;
		for (Rect r : blocks.scrollList) {
			// Only block types 1 and 2 are counted as statements. Here there are 11: five placed
			// in this test plus six from loopsWithIfElse.
			if (r.blockType != 1 && r.blockType != 2) continue;
			statements++;
			// progS is the index in the written program where the block's programStr has to begin.
			assertTrue(r.getClass().getSimpleName() + " at " + r.progS, program.startsWith(r.programStr, r.progS));
		}
		assertEquals(11, statements);
	}

	private Rect first(Class<? extends Rect> type) {
		// Matches the exact class, so subclasses do not count; get() throws if there is no such
		// block.
		return blocks.scrollList.stream().filter(r -> r.getClass() == type).findFirst().get();
	}

	@Test
	public void saveAndLoadRestoreEveryBlockExactly() throws Exception {
		Rect dw = place(0, 230, 130);
		tap(dw.posx + 40, dw.posy + 35);
		tapPopup(dw, 60 * 5 + 30, 30); // pin 7
		tap(dw.posx + 270 + 35, dw.posy + 30); // LOW
		Rect delay = place(2, 230, bottom(dw));
		tap(delay.posx + 25, delay.posy + 30);
		variable(delay, 'c');
		closePopup();
		Rect msdelay = place(3, 230, bottom(delay));
		Rect tone = place(4, 230, bottom(msdelay));
		tap(tone.posx + 110, tone.posy + 30);
		tapPopup(tone, 50 * 8 + 25, 200); // upper レ
		Rect tone2 = place(4, 230, bottom(tone));
		tap(tone2.posx + 110, tone2.posy + 30);
		tapPopup(tone2, 50 * 7 + 25 + 20, 60); // upper ド#
		category(2);
		Rect forLoop = place(1, 230, bottom(tone2));
		Rect whileLoop = place(2, 230, bottom(forLoop));
		category(1);
		place(5, whileLoop.posx + 40, whileLoop.posy + field(whileLoop, "topheight"));
		category(5);
		Rect assignment = place(1, forLoop.posx + 40, forLoop.posy + field(forLoop, "topheight"));
		Rect binary = place(2, assignment.posx + 150, assignment.posy + 10);
		tap(binary.posx + 27 + field(binary, "leftwidth") + 15, binary.posy + 25);
		tapPopup(binary, 60 + 30, 30); // *
		number("2", binary.posx, binary.posy);
		number("3", binary.posx + binary.blockWide - 50, binary.posy);
		// The delay block writes its value followed by 000, so variable c gives delay(c000) and
		// the digit 3 later gives delay(3000).
		number("250", msdelay.posx + 10, msdelay.posy + 10);
		Rect compare = blocks.scrollList.get(blocks.scrollList.indexOf(whileLoop) - 1);
		category(4);
		place(1, compare.posx, compare.posy);
		category(5);
		place(3, compare.posx + compare.blockWide - 50, compare.posy);
		category(3);
		// Because this block is loose, it forms a second stack, which is why two lists are
		// expected after the load.
		Rect not = place(5, 620, 130); // a loose block
		String program = write();
		assertEquals("pinMode(2,OUTPUT);\npinMode(7,OUTPUT);\nservo7.attach(9);\ndigitalWrite(7,LOW);\ndelay(c000);\ndelay(250);\n"
				+ "tone(2,1175);\ndelay(100);\nnoTone(2);\ntone(2,1109);\ndelay(100);\nnoTone(2);\n"
				+ "for(n=0;n<1;n=n+1){\na=(2*3);\n}\nwhile((analogRead(0)==(rand()%11+0))){\nservo7.write(90);\n}\n", program);
		assertEquals(70, assignment.blockHeight, 0);

		blocks.Save("all");
		blocks.newProgram();
		draw();
		assertEquals("", write());
		// Save("all") writes all.xml, which is why the load names the file with its extension.
		blocks.Load("all.xml");
		draw();
		assertEquals(program, write());
		assertEquals(2, blocks.deskTop.ListList.size());
		assertEquals(not.prog(), first(not.class).prog());
		// The number block held in the loaded block's slot must be back in scrollList as a block
		// of its own.
		assertTrue(blocks.scrollList.contains(((msdelay) first(msdelay.class)).timeRect));
		// the loaded variable block takes a number again
		Rect loaded = first(delay.class);
		tap(loaded.posx + 25, loaded.posy + 30);
		// This tap, made before typing, lets the keypad take digits again instead of variables.
		tapPopup(loaded, 50, 25);
		type(loaded, "3");
		closePopup();
		assertEquals("delay(3000);\n", loaded.prog());
	}

	@Test
	public void aDropUnderTheBlockAfterALoopInALooseStackGoesAfterThatBlock() {
		category(2);
		Rect loop = place(0, 300, 600);
		category(1);
		Rect inLoop = place(2, loop.posx + 40, loop.posy + 50);
		// Dropping at the loop's bottom chains the block after the loop, not inside it; ListList
		// index 1 is this loose stack.
		Rect after = place(0, loop.posx, bottom(loop));
		Rect last = place(3, after.posx, bottom(after));
		assertEquals(java.util.Arrays.asList(loop, after, last), blocks.deskTop.ListList.get(1).List);
		assertEquals("for(;;){\ndelay(1000);\n}\n", loop.prog());
		assertTrue(blocks.scrollList.contains(inLoop));
	}

	@Test
	public void readBlocksShowTheLiveValuesOfTheirPins() throws Exception {
		category(4);
		place(0, 300, 200);
		place(1, 300, 300);
		Rect slotPin = place(1, 300, 400);
		// The poll answer reports A0 as 512 and A1 as 300, so the default pin 0 shows 512 and the
		// slot's number 1 shows 300.
		number("1", slotPin.posx + 10, slotPin.posy + 5);
		selectTab(4);
		attachBoard();
		answerMega328Poll();
		java.util.List<String> texts = drawnTexts();
		assertTrue(texts.toString(), texts.contains("番のデジタル入力 [ H ]"));
		assertTrue(texts.contains("512"));
		assertTrue(texts.contains("300"));
	}
}
