/*
 * An on-screen numeric keypad of twelve 70-pixel keys in a 3-by-4 grid, which edits a signed
 * integer of up to eight digits. keyCheck maps a touch to a key code, and integer() folds that
 * code into the stored digits, sign and value. The result is then written into aiView.touchRect,
 * which must be non-null whenever a key is hit. check() then greys out and disables the digit keys
 * once the value exceeds max or the digit limit is reached. Without a tab, a touch outside the
 * keypad clears touchRect and entry stops at four digits.
 */
package org.selnelix.aiBlocks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class noKeyBoard {
    /**
     * Current signed value; it is rebuilt from digit1..digit8 and the sign on every key press.
     */
    public int integer;
    /**
     * When false, keys 1 to 9 and 0 ignore touches; only check() changes it after construction.
     */
    public boolean noButton;
    /**
     * Set false at construction when min is zero or more, which disables the sign key.
     */
    public boolean minusButton;
    public tab tab;
    private float windowPosX;
    private float windowPosY;
    private float keysize;
    private float windowWidth;
    private float windowHeight;
    private float gap;
    private Paint keyboardPaint;
    private Paint key;
    private Paint keyFont;
    private Paint keyFont2;
    private Paint keyFont3;
    private aiBlocksView aiView;
    private int min;
    private int max;
    /**
     * Number of digits entered so far, from 0 to 8; digit1 holds the most significant one.
     */
    private int digits;
    private int digit1;
    private int digit2;
    private int digit3;
    private int digit4;
    private int digit5;
    private int digit6;
    private int digit7;
    private int digit8;
    private int spareDigit;
    /**
     * Sign multiplier, 1 or -1, flipped by the minus key (code 11).
     */
    private int minus;

    public noKeyBoard(float windowPosX, float windowPosY, aiBlocksView aiView, tab tab, int min, int max) {
        // With 70-pixel keys the keypad is 210 pixels wide and 280 tall.
        keysize = 70;
        windowWidth = keysize * 3;
        windowHeight = keysize * 4;
        gap = 2;
        integer = 0;
        this.windowPosX = windowPosX;
        this.windowPosY = windowPosY;
        this.aiView = aiView;
        this.min = min; this.max = max;
        this.tab = tab;
        minus = 1;
        keyboardPaint = new Paint();
        key = new Paint();
        keyFont = new Paint();
        keyFont2 = new Paint();
        keyFont3 = new Paint();

        keyboardPaint.setStyle(Paint.Style.FILL);
        keyboardPaint.setStrokeWidth(3);
        keyboardPaint.setColor(Color.BLACK);
        key.setStyle(Paint.Style.FILL);
        key.setColor(Color.WHITE);
        keyFont.setTextSize(40);
        keyFont2.setTextSize(40);
        keyFont3.setTextSize(50);

        noButton = true; minusButton = true;
        // A non-negative lower bound leaves no use for the sign key, so its dash is drawn light
        // grey.
        if(min >= 0) {minusButton = false; keyFont3.setColor(Color.LTGRAY);}
    }

    /**
     * This overload leaves tab null, which in keyCheck enables closing on an outside touch and in
     * check caps entry at four digits.
     */
    public noKeyBoard(float windowPosX, float windowPosY, aiBlocksView aiView, int min, int max) {
        keysize = 70;
        windowWidth = keysize * 3;
        windowHeight = keysize * 4;
        gap = 2;
        integer = 0;
        this.windowPosX = windowPosX;
        this.windowPosY = windowPosY;
        this.aiView = aiView;
        this.min = min; this.max = max;
        minus = 1;
        keyboardPaint = new Paint();
        key = new Paint();
        keyFont = new Paint();
        keyFont2 = new Paint();
        keyFont3 = new Paint();

        keyboardPaint.setStyle(Paint.Style.FILL);
        keyboardPaint.setStrokeWidth(3);
        keyboardPaint.setColor(Color.BLACK);
        key.setStyle(Paint.Style.FILL);
        key.setColor(Color.WHITE);
        keyFont.setTextSize(40);
        keyFont2.setTextSize(40);
        keyFont3.setTextSize(50);

        noButton = true; minusButton = true;
        if(min >= 0) {minusButton = false; keyFont3.setColor(Color.LTGRAY);}
    }

    /**
     * For example, with windowPosX 100, a touch at x 175 and y windowPosY + 80 falls in the second
     * row and second column, so key 5 is sent.
     */
    public void keyCheck(float x, float y) {
        if(digits < 8 && noButton) {
            if (y >= windowPosY && y < windowPosY + keysize) {
                for (int i = 1; i <= 3; i++) {
                    if (x >= windowPosX + keysize * (i - 1) && x < windowPosX + keysize * i) {
                        integer(i);
                        break;
                    }
                }
            } else if (y >= windowPosY + keysize && y < windowPosY + keysize * 2) {
                for (int i = 1; i <= 3; i++) {
                    if (x >= windowPosX + keysize * (i - 1) && x < windowPosX + keysize * i) {
                        integer(i + 3);
                        break;
                    }
                }
            } else if (y >= windowPosY + keysize * 2 && y < windowPosY + keysize * 3) {
                for (int i = 1; i <= 3; i++) {
                    if (x >= windowPosX + keysize * (i - 1) && x < windowPosX + keysize * i) {
                        integer(i + 6);
                        break;
                    }
                }
            }
        }
        // The bottom row is tested even when digits are disabled, so clear (code 10) always works;
        // 0 still needs noButton and the sign key needs minusButton.
        if(y >= windowPosY + keysize * 3 && y < windowPosY + keysize * 4) {
            for (int i = 1; i <= 3; i++) {
                if (x >= windowPosX + keysize * (i - 1) && x < windowPosX + keysize * i) {
                    if(i == 1) {integer(10);}
                    if(i == 2 && noButton) {integer(0);}
                    if(i == 3 && minusButton) {integer(11);}
                    break;
                }
            }
        }
        // Outside-touch dismissal applies only to the tab-less keypad.
        if(tab == null) {
            if ((x < windowPosX || x > windowPosX + windowWidth || y < windowPosY || y > windowPosY + windowHeight)) {
                aiView.touchRect = null;
            }
        }
    }

    /**
     * Codes 0 to 9 append a digit, 10 clears everything except the sign, and 11 toggles the sign.
     */
    private void integer(int no) {
        if(no == 10) {
            integer = 0; digit8 = 0; digit7 = 0; digit6 = 0; digit5 = 0; digit4 = 0; digit3 = 0; digit2 = 0; digit1 = 0; digits = 0;
        }
        if(no == 11) { minus *= -1; }
        // A leading zero is dropped: pressing 0 with no digits keeps the count at zero. Codes 10
        // and 11 also add no digit, because of the no < 10 test.
        if(digits == 0 && no == 0) { digits = 0; }
        else {
            if(no < 10) {
                digits++;
                // The value is recomputed from all stored digits; for example, pressing 4, 0, 7
                // gives 4*100 + 0*10 + 7 = 407.
                if(digits == 1) {digit1 = no; integer = digit1;}
                if(digits == 2) {digit2 = no; integer = digit1 * 10 + digit2;}
                if(digits == 3) {digit3 = no; integer = digit1 * 100 + digit2 * 10 + digit3;}
                if(digits == 4) {digit4 = no; integer = digit1 * 1000 + digit2 * 100 + digit3 * 10 + digit4;}
                if(digits == 5) {digit5 = no; integer = digit1 * 10000 + digit2 * 1000 + digit3 * 100 + digit4 * 10 + digit5;}
                if(digits == 6) {digit6 = no; integer = digit1 * 100000 + digit2 * 10000 + digit3 * 1000 + digit4 * 100 + digit5 * 10 + digit6;}
                if(digits == 7) {digit7 = no; integer = digit1 * 1000000 + digit2 * 100000 + digit3 * 10000 + digit4 * 1000 + digit5 * 100 + digit6 * 10 + digit7;}
                if(digits == 8) {digit8 = no; integer = digit1 * 10000000 + digit2 * 1000000 + digit3 * 100000 + digit4 * 10000 + digit5 * 1000 + digit6 * 100 + digit7 * 10 + digit8;}
            }
        }
        // The sign is applied to the magnitude, so toggling minus on 407 yields -407 and toggling
        // again yields 407.
        if(minus == 1) { integer = Math.abs(integer); }
        if(minus == -1) { integer = Math.abs(integer) * (-1); }
        // The edited block is switched to numeric mode and resized to fit the new value.
        aiView.touchRect.variableMode = 1;
        aiView.touchRect.integer = integer;
        aiView.touchRect.blocksize();
        check(integer);
    }

    /**
     * Clears the digits and sign and turns the digit labels black, but leaves noButton as check()
     * last set it.
     */
    public void reset() {
        integer = 0; digit8 = 0; digit7 = 0; digit6 = 0; digit5 = 0; digit4 = 0; digit3 = 0; digit2 = 0; digit1 = 0; digits = 0; minus = 1;
        keyFont.setColor(Color.BLACK);
    }

    /**
     * Compares the signed value with max; for example, with max 100, entering 1, 0, 1 gives 101,
     * which disables the digits and sets tab.buttonFrag to false.
     */
    public void check(int i) {
        if(i > max) {
            noButton = false; if(tab != null) { tab.buttonFrag = false; }
            keyFont.setColor(Color.LTGRAY);
        }
        else { noButton = true; if(tab != null) { tab.buttonFrag = true; }
            keyFont.setColor(Color.BLACK);
        }
        // Eight digits is the hard limit; any more would not fit the digit fields.
        if(digits == 8) { noButton = false; keyFont.setColor(Color.LTGRAY); }
        if(tab == null) { if(digits == 4) { noButton = false; keyFont.setColor(Color.LTGRAY); } }
    }

    public void draw(Canvas cs) {
        // The black backing is enlarged by gap on each side and every key is inset by gap, so
        // 4-pixel black lines separate the keys.
        RectF keyboard = new RectF(windowPosX - gap, windowPosY - gap, windowPosX + windowWidth + gap, windowPosY + windowHeight + gap);
        cs.drawRoundRect(keyboard, 10, 10, keyboardPaint);
        for(int i = 0; i < 3; i++) {
            RectF keyboardNo = new RectF(windowPosX + keysize * i + gap, windowPosY + gap, windowPosX + keysize * (i + 1) - gap, windowPosY + keysize - gap);
            cs.drawRoundRect(keyboardNo, 10, 10, key);
            String no = String.valueOf(i + 1);
            cs.drawText(no, windowPosX + keysize * i + 25, windowPosY + 50, keyFont);
        }
        for(int i = 0; i < 3; i++) {
            RectF keyboardNo = new RectF(windowPosX + keysize * i + gap, windowPosY + keysize + gap, windowPosX + keysize * (i + 1) - gap, windowPosY + keysize * 2 - gap);
            cs.drawRoundRect(keyboardNo, 10, 10, key);
            String no = String.valueOf(i + 4);
            cs.drawText(no, windowPosX + keysize * i + 25, windowPosY + keysize + 50, keyFont);
        }
        for(int i = 0; i < 3; i++) {
            RectF keyboardNo = new RectF(windowPosX + keysize * i + gap, windowPosY + keysize * 2 + gap, windowPosX + keysize * (i + 1) - gap, windowPosY + keysize * 3 - gap);
            cs.drawRoundRect(keyboardNo, 10, 10, key);
            String no = String.valueOf(i + 7);
            cs.drawText(no, windowPosX + keysize * i + 25, windowPosY + keysize * 2 + 50, keyFont);
        }
        for(int i = 0; i < 3; i++) {
            RectF keyboardNo = new RectF(windowPosX + keysize * i + gap, windowPosY + keysize * 3 + gap, windowPosX + keysize * (i + 1) - gap, windowPosY + keysize * 4 - gap);
            cs.drawRoundRect(keyboardNo, 10, 10, key);
            // The clear key uses a 30-pixel label so that the two-character word fits inside a
            // 70-pixel key.
            if(i == 0) { keyFont2.setTextSize(30); cs.drawText("消す", windowPosX + keysize * i + 5, windowPosY + keysize * 3 + 45, keyFont2); }
            if(i == 1) { cs.drawText("0", windowPosX + keysize * i + 25, windowPosY + keysize * 3 + 50, keyFont); }
            // The dash uses keyFont3, which is light grey when the sign key is disabled.
            if(i == 2) { cs.drawText("—", windowPosX + keysize * i + 15, windowPosY + keysize * 3 + 52, keyFont3); }
        }
    }
}
