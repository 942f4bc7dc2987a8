/*
 * Tests iArduino's protocol handling on the Physicaloid board side, with no activity running. Each
 * test plugs in a fresh board and opens a new iArduino on it. It then feeds bytes with
 * BoardSupport.boardSends and reads what the app wrote with Physicaloid.boardReceived. The tests
 * cover text mixed with reports, signed variables, queue overflow and the poll timeout.
 */
package org.selnelix.aiBlocks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.physicaloid.lib.Physicaloid;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The protocol rules of iArduino, against the board stand-in, without the activity. */
public class IArduinoRulesTest {
	private iArduino board;

	@Before
	public void plugIn() {
		Physicaloid.plugIn();
		board = new iArduino(null);
		// plugIn must come first, because Physicaloid.open refuses a port while no board is
		// plugged in.
		assertTrue(board.Open());
	}

	@After
	public void unplug() {
		board.Close();
		Physicaloid.unplug();
	}

	@Test
	public void reportsSplitOrInterleavedWithTextAreParsedAndTheTextPassesThrough() {
		// Text bytes x, y, z and q are mixed in with a version reply, a position report (progS 3,
		// progL 4), a program list the test expects as "li", and the first 2 bytes of a 52-byte
		// variables report.
		BoardSupport.boardSends('x', 127, 0, 1, 'y', 127, 14, 0, 3, 0, 4, 'z', 127, 13, 'l', 'i', 127, 'q', 127, 1, 0, 5);
		new Thread(() -> {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				return;
			}
			// The other 50 variable bytes and a final w arrive 300 ms later, so w appears in the
			// text only if serialRead waits out the unfinished report.
			int[] rest = new int[50 + 1];
			rest[50] = 'w';
			BoardSupport.boardSends(rest);
		}).start();
		StringBuilder text = new StringBuilder();
		for (int c; (c = board.serialRead()) >= 0; ) text.append((char) c);
		assertEquals("xyzqw", text.toString());
		assertEquals(3, board.progS);
		assertEquals(4, board.progL);
		assertTrue(board.progPosUpdated);
		assertEquals("li", board.arduinoProgList);
		assertTrue(board.progListUpdated);
		assertEquals(5, board.variables[0]);
		// the variables report asks for the digital one
		assertArrayEquals(new byte[] {127, 2}, Physicaloid.boardReceived());
	}

	@Test
	public void variablesAreSigned16BitHighByteFirst() {
		// Each variable is two bytes, high byte first: 0x7FFF is 32767, 0x8000 is -32768, 0xFFFE
		// is -2 and 0x0100 is 256; 44 zero bytes complete the 52-byte report.
		BoardSupport.boardSends(127, 1, 0x7F, 0xFF, 0x80, 0x00, 0xFF, 0xFE, 0x01, 0x00);
		BoardSupport.boardSends(new int[44]);
		assertEquals(-1, board.serialRead());
		assertEquals(32767, board.variables[0]);
		assertEquals(-32768, board.variables[1]);
		assertEquals(-2, board.variables[2]);
		assertEquals(256, board.variables[3]);
	}

	@Test
	public void aFullCommandQueueDropsWhatDoesNotFit() {
		for (int i = 0; i < 511; i++) board.iArduinoCmdSetPwm(3, i);
		// 2044 bytes queued: a 4-byte digital command discards the queue and starts it anew
		board.iArduinoCmdSetDigital(13, 1);
		board.timer1_Tick();
		assertArrayEquals(new byte[] {127, 17, 13, 1}, Physicaloid.boardReceived());

		for (int i = 0; i < 511; i++) board.iArduinoCmdSetPwm(3, i);
		// a pin mode still fits exactly; then Ctrl-C and text are dropped
		board.iArduinoCmdSetPinMode(2, 1);
		board.serialWriteCtrlC();
		board.serialWriteString("run\n");
		board.timer1_Tick();
		// One tick flushes the whole queue: 511 four-byte PWM commands (2044 bytes) plus the pin
		// mode make 2048 bytes, with nothing after them.
		byte[] sent = Physicaloid.boardReceived();
		assertEquals(2048, sent.length);
		assertArrayEquals(new byte[] {127, 16, 2, 1}, java.util.Arrays.copyOfRange(sent, 2044, 2048));
	}

	@Test
	public void anUnansweredReportChainTimesOutAndPollingStartsAgain() {
		byte[] poll = {127, 0, 127, 14, 127, 15};
		// Ticks 1 to 20 send nothing, and tick 21 sends the poll. With no answer, tick 41 returns
		// true and sends nothing, and tick 42 polls again.
		for (int tick = 1; tick <= 20; tick++) assertFalse(board.timer1_Tick());
		assertEquals(0, Physicaloid.boardReceived().length);
		assertFalse(board.timer1_Tick());
		assertArrayEquals(poll, Physicaloid.boardReceived());
		for (int tick = 22; tick <= 40; tick++) assertFalse(board.timer1_Tick());
		assertTrue(board.timer1_Tick());
		assertEquals(0, Physicaloid.boardReceived().length);
		assertFalse(board.timer1_Tick());
		assertArrayEquals(poll, Physicaloid.boardReceived());
	}
}
