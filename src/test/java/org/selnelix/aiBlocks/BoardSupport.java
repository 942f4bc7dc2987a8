package org.selnelix.aiBlocks;

import static org.junit.Assert.fail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.physicaloid.lib.Physicaloid;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app as its host does, on a tablet, and plays the board's side of the cable. */
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public abstract class BoardSupport {
	protected ActivityController<iArduinoTerminal> controller;
	protected iArduinoTerminal activity;
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();

	@Before
	public void startApp() {
		Physicaloid.unplug();
		controller = Robolectric.buildActivity(iArduinoTerminal.class).setup().visible();
		activity = controller.get();
		drawScreen();
	}

	/** Draws the screen once, as the device would after each change. */
	protected void drawScreen() {
		View screen = activity.getWindow().getDecorView();
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@After
	public void stopApp() {
		controller.pause().stop().destroy();
		Physicaloid.unplug();
	}

	protected void usb(String action) {
		activity.sendBroadcast(new Intent("android.hardware.usb.action.USB_DEVICE_" + action));
		ShadowLooper.idleMainLooper();
	}

	protected void attachBoard() {
		Physicaloid.plugIn();
		received.reset();
		usb("ATTACHED");
	}

	/** Lets the serial loop run for ms of the app's time, showing what it posts. */
	protected void run(long ms) {
		for (long t = 0; t < ms; t += 50) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			sleep(50);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Waits until the board has received bytes holding expected, and forgets what came before. */
	protected void awaitReceived(int... expected) {
		for (int i = 0; i < 200; i++) {
			byte[] b = Physicaloid.boardReceived();
			received.write(b, 0, b.length);
			byte[] all = received.toByteArray();
			int at = indexOf(all, expected);
			if (at >= 0) {
				received.reset();
				received.write(all, at + expected.length, all.length - at - expected.length);
				return;
			}
			run(50);
		}
		fail("the board did not receive " + java.util.Arrays.toString(expected) + " but " + java.util.Arrays.toString(received.toByteArray()));
	}

	/** Lets the app run until the condition holds. */
	protected void await(String what, BooleanSupplier condition) {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) run(50);
		if (!condition.getAsBoolean()) fail(what);
	}

	/** Waits until the board has received the text. */
	protected void awaitReceived(String text) {
		awaitReceived(codes(text));
	}

	protected static int[] codes(String text) {
		int[] b = new int[text.length()];
		for (int i = 0; i < b.length; i++) b[i] = text.charAt(i);
		return b;
	}

	/**
	 * Answers the next poll of the monitor: the protocol version, then each report of the chain
	 * (TIME, VARIABLES, DIGITAL, ANALOG, OTHERS) when the app asks for it; then lets the app show it.
	 */
	protected void answerPoll(int version, int[]... reports) {
		awaitReceived(127, 0, 127, 14, 127, 15);
		boardSends(127, 0, version);
		boardSends(reports[0]);
		for (int i = 1; i < reports.length; i++) {
			awaitReceived(127, i);
			boardSends(reports[i]);
		}
		String before = text(R.id.textTimeView);
		await("the monitor shows the report", () -> !text(R.id.textTimeView).equals(before));
		run(100);
	}

	/** A TIME report: 1234 ms. */
	protected static final int[] TIME_1234 = {127, 15, 0, 0, 0x04, 0xD2};

	/** MEGA328: D2 input high, D13 output high, A0 = 512, A1 = 300, D9 PWM 128, D10 servo 90. */
	protected void answerMega328Poll() {
		int[] digital = {127, 2, 0x00, 0x00, 0x04, 0x20, 0x20, 0x00, 0x00, 0x00, 0x00};
		int[] analog = {127, 3, 0x00, 0x02, 0x00, 0x01, 0x2C, 0, 0, 0, 0, 0, 0, 0, 0};
		int[] others = new int[2 + 4 + 16];
		others[0] = 127; others[1] = 4;
		others[2] = 0x02; others[3] = 0x00; // PWM on pin 9
		others[4] = 0x04; others[5] = 0x00; // servo on pin 10
		others[6 + 9] = 128;
		others[6 + 10] = 90;
		answerPoll(0, TIME_1234, variables(), digital, analog, others);
	}

	/** A VARIABLES report: a = 5, b = -2, the rest 0. */
	protected static int[] variables() {
		int[] r = new int[2 + 52];
		r[0] = 127;
		r[1] = 1;
		r[3] = 5;
		r[4] = 0xFF;
		r[5] = 0xFE;
		return r;
	}

	protected void selectTab(int tab) {
		activity.getSupportActionBar().setSelectedNavigationItem(tab);
		run(100);
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T view(int id) {
		return (T) activity.findViewById(id);
	}

	protected String text(int id) {
		return ((android.widget.TextView) view(id)).getText().toString();
	}

	protected static int indexOf(byte[] all, int[] part) {
		outer:
		for (int i = 0; i + part.length <= all.length; i++) {
			for (int j = 0; j < part.length; j++) if ((all[i + j] & 0xFF) != (part[j] & 0xFF)) continue outer;
			return i;
		}
		return -1;
	}

	protected static void boardSends(int... bytes) {
		byte[] b = new byte[bytes.length];
		for (int i = 0; i < b.length; i++) b[i] = (byte) bytes[i];
		Physicaloid.boardSends(b);
	}

	protected static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
