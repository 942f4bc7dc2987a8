package org.selnelix.aiBlocks;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;

/** Touches the block editor as a user does, in the editor's canvas units. */
public abstract class BlockSupport extends BoardSupport {
	protected aiBlocksView blocks;

	@Before
	public void findEditor() {
		blocks = find(activity.getWindow().getDecorView(), aiBlocksView.class);
	}

	/** The first view of the type in the tree. */
	protected static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	protected void draw() {
		blocks.draw(new Canvas(Bitmap.createBitmap(blocks.getWidth(), blocks.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** The texts that the editor draws. */
	protected List<String> drawnTexts() {
		List<String> texts = new ArrayList<>();
		blocks.draw(new Canvas(Bitmap.createBitmap(blocks.getWidth(), blocks.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	private void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		blocks.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x * blocks.density, y * blocks.density, 0));
	}

	protected void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		draw();
	}

	protected void drag(float fromX, float fromY, float toX, float toY) {
		touch(MotionEvent.ACTION_DOWN, fromX, fromY);
		for (int i = 1; i <= 4; i++) touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, fromY + (toY - fromY) * i / 4);
		touch(MotionEvent.ACTION_UP, toX, toY);
		draw();
	}

	/** Selects palette category 1..5. */
	protected void category(int n) {
		tap(100, 45 + 70 * (n - 1));
	}

	/** Drags the palette's block number index so that its corner lands at (x, y); returns the new block. */
	protected Rect place(int index, float x, float y) {
		Rect r = blocks.blockPalette.get(index);
		drag(r.posx + 20, r.posy + 20, x + 20, y + 20);
		return blocks.scrollList.getLast();
	}

	protected static float field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return ((Number) f.get(o)).floatValue();
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** The popup that the block has open (a picker, keypad, pad, piano or slider). */
	protected Object popup(Rect block) throws Exception {
		for (Class<?> c = block.getClass(); c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType().isPrimitive() || f.getType() == String.class || Rect.class.isAssignableFrom(f.getType())
						|| f.getType().getName().startsWith("android")) continue;
				f.setAccessible(true);
				Object value = f.get(block);
				if (value != null && value.getClass().getPackage() == Rect.class.getPackage()) return value;
			}
		}
		throw new AssertionError("no popup open on " + block.getClass().getSimpleName());
	}

	/** Taps the popup at (dx, dy) from its window's corner. */
	protected void tapPopup(Rect block, float dx, float dy) throws Exception {
		Object popup = popup(block);
		float x = Float.NaN, y = Float.NaN;
		for (Field f : popup.getClass().getDeclaredFields()) {
			String name = f.getName().toLowerCase();
			f.setAccessible(true);
			if (name.equals("windowx") || name.equals("windowposx")) x = f.getFloat(popup);
			if (name.equals("windowy") || name.equals("windowposy")) y = f.getFloat(popup);
		}
		tap(x + dx, y + dy);
	}

	/** Types digits on the block's open number keypad. */
	protected void type(Rect block, String digits) throws Exception {
		for (char d : digits.toCharArray()) {
			int k = d - '0', col = k == 0 ? 1 : (k - 1) % 3, row = k == 0 ? 3 : (k - 1) / 3;
			tapPopup(block, 10 + 35 + 70 * col, 65 + 35 + 70 * row);
		}
	}

	/** Picks a variable on the variable page of the block's open keypad. */
	protected void variable(Rect block, char name) throws Exception {
		tapPopup(block, 170, 25);
		int i = name - 'a';
		tapPopup(block, 10 + 35 + 70 * (i % 3), 65 + 35 + 70 * (i / 3));
	}

	/** Closes the open popup by a tap beside it. */
	protected void closePopup() {
		tap(780, 1000);
	}

	protected static float bottom(Rect r) {
		return r.posy + r.blockHeight;
	}

	/**
	 * Drops at (230, y) a for loop holding an if-else, with the output blocks ifBlock and elseBlock
	 * in its branches, then a while loop holding whileBlock; returns the while loop.
	 */
	protected Rect loopsWithIfElse(float y, int ifBlock, int elseBlock, int whileBlock) throws Exception {
		category(2);
		Rect forLoop = place(1, 230, y);
		category(3);
		Rect ifElse = place(1, forLoop.posx + 40, forLoop.posy + field(forLoop, "topheight"));
		category(1);
		place(ifBlock, ifElse.posx + 40, ifElse.posy + field(ifElse, "topheight"));
		float elseY = ifElse.posy + field(ifElse, "topheight") + field(ifElse, "ifListheight") + field(ifElse, "centralheight");
		place(elseBlock, ifElse.posx + 40, elseY - 5);
		category(2);
		Rect whileLoop = place(2, 230, bottom(forLoop));
		category(1);
		place(whileBlock, whileLoop.posx + 40, whileLoop.posy + field(whileLoop, "topheight"));
		return whileLoop;
	}

	/** 書き込み: the program text that it writes. */
	protected String write() {
		tap(255, 30);
		return blocks.program;
	}
}
