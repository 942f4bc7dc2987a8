// Stand-in for the USB-serial library (not served by any registry) and for the board on the far
// end of the cable. No USB exists on the host: a run or a test plugs the board in and plays its
// side through the static members plugIn(), unplug(), boardSends(), boardReceived() and
// boardFlash(). Only the members that the app calls are here.
package com.physicaloid.lib;

import android.content.Context;

import com.physicaloid.lib.programmer.avr.UploadErrors;
import com.physicaloid.lib.usb.driver.uart.ReadLisener;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Physicaloid {

    public interface UploadCallBack {
        void onPreUpload();
        void onUploading(int value);
        void onPostUpload(boolean success);
        void onCancel();
        void onError(UploadErrors err);
    }

    // The one cable: whether a board is on it, what it has sent and not yet been read, what the
    // app has written to it, and its flash after the last upload.
    private static final Object LOCK = new Object();
    private static boolean plugged;
    private static final ByteArrayOutputStream fromBoard = new ByteArrayOutputStream();
    private static final ByteArrayOutputStream toBoard = new ByteArrayOutputStream();
    private static byte[] flash;
    private static final List<Physicaloid> opened = new ArrayList<Physicaloid>();

    private boolean open;
    private ReadLisener listener;

    public Physicaloid(Context context) {
    }

    /** Plugs a fresh board in; ports opened to an earlier one are dead. */
    public static void plugIn() {
        synchronized (LOCK) {
            for (Physicaloid p : opened) p.open = false;
            opened.clear();
            fromBoard.reset();
            toBoard.reset();
            plugged = true;
        }
    }

    public static void unplug() {
        synchronized (LOCK) {
            plugged = false;
            fromBoard.reset();
        }
    }

    /** The board sends bytes: they wait for read(), and each open port's listener is told. */
    public static void boardSends(byte[] bytes) {
        List<Physicaloid> told = new ArrayList<Physicaloid>();
        int size;
        synchronized (LOCK) {
            if (!plugged) return;
            fromBoard.write(bytes, 0, bytes.length);
            size = fromBoard.size();
            for (Physicaloid p : opened) if (p.listener != null) told.add(p);
        }
        for (Physicaloid p : told) p.listener.onRead(size);
    }

    /** The bytes the app has written to the board since the last call. */
    public static byte[] boardReceived() {
        synchronized (LOCK) {
            byte[] b = toBoard.toByteArray();
            toBoard.reset();
            return b;
        }
    }

    /** The image that the last successful upload wrote, or null. */
    public static byte[] boardFlash() {
        synchronized (LOCK) {
            return flash;
        }
    }

    public boolean open() {
        synchronized (LOCK) {
            if (!plugged) return false;
            if (!open) opened.add(this);
            open = true;
            return true;
        }
    }

    public boolean close() {
        synchronized (LOCK) {
            if (!open) return false;
            open = false;
            opened.remove(this);
            return true;
        }
    }

    public boolean isOpened() {
        synchronized (LOCK) {
            return open;
        }
    }

    public boolean setBaudrate(int baudrate) {
        return isOpened();
    }

    public void addReadListener(ReadLisener listener) {
        this.listener = listener;
    }

    public void clearReadListener() {
        listener = null;
    }

    public int read(byte[] buf) {
        return read(buf, buf.length);
    }

    /** Takes up to size bytes that the board has sent; 0 when there are none. */
    public int read(byte[] buf, int size) {
        synchronized (LOCK) {
            if (!open) return 0;
            byte[] all = fromBoard.toByteArray();
            int n = Math.min(Math.min(size, buf.length), all.length);
            System.arraycopy(all, 0, buf, 0, n);
            fromBoard.reset();
            fromBoard.write(all, n, all.length - n);
            return n;
        }
    }

    public int write(byte[] buf, int len) {
        synchronized (LOCK) {
            if (!open || !plugged) return -1;
            toBoard.write(buf, 0, len);
            return len;
        }
    }

    /**
     * Decodes the Intel HEX stream, checking each record's checksum, and stores the image as the
     * board's flash. The callbacks run on the caller's thread.
     */
    public void upload(Boards board, InputStream stream, UploadCallBack callback) {
        synchronized (LOCK) {
            if (!plugged) {
                callback.onError(UploadErrors.NO_BOARD);
                return;
            }
        }
        List<String> records = new ArrayList<String>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.US_ASCII));
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) records.add(line.trim());
            }
        } catch (IOException e) {
            callback.onError(UploadErrors.BAD_HEX_RECORD);
            return;
        }
        callback.onPreUpload();
        byte[] memory = new byte[0];
        int base = 0;
        boolean ended = false;
        for (int r = 0; r < records.size() && !ended; r++) {
            byte[] rec = decodeRecord(records.get(r));
            if (rec == null) {
                callback.onError(UploadErrors.BAD_HEX_RECORD);
                return;
            }
            int count = rec[0] & 0xFF;
            int address = ((rec[1] & 0xFF) << 8) | (rec[2] & 0xFF);
            switch (rec[3]) {
            case 0x00:
                int at = base + address;
                if (at + count > memory.length) {
                    byte[] grown = new byte[at + count];
                    Arrays.fill(grown, (byte) 0xFF);
                    System.arraycopy(memory, 0, grown, 0, memory.length);
                    memory = grown;
                }
                System.arraycopy(rec, 4, memory, at, count);
                break;
            case 0x01:
                ended = true;
                break;
            case 0x02:
                base = (((rec[4] & 0xFF) << 8) | (rec[5] & 0xFF)) << 4;
                break;
            case 0x04:
                base = (((rec[4] & 0xFF) << 8) | (rec[5] & 0xFF)) << 16;
                break;
            default:
                break;
            }
            callback.onUploading((r + 1) * 100 / records.size());
        }
        if (!ended) {
            callback.onError(UploadErrors.BAD_HEX_RECORD);
            return;
        }
        synchronized (LOCK) {
            flash = memory;
        }
        callback.onPostUpload(true);
    }

    /** The bytes of one ":"-record, checksum included, or null if it is malformed. */
    private static byte[] decodeRecord(String line) {
        if (!line.startsWith(":") || line.length() < 11 || (line.length() - 1) % 2 != 0) return null;
        byte[] rec = new byte[(line.length() - 1) / 2];
        int sum = 0;
        for (int i = 0; i < rec.length; i++) {
            int hi = Character.digit(line.charAt(1 + 2 * i), 16);
            int lo = Character.digit(line.charAt(2 + 2 * i), 16);
            if (hi < 0 || lo < 0) return null;
            rec[i] = (byte) ((hi << 4) | lo);
            sum += rec[i] & 0xFF;
        }
        if ((sum & 0xFF) != 0 || rec.length != (rec[0] & 0xFF) + 5) return null;
        if ((rec[3] == 0x02 || rec[3] == 0x04) && (rec[0] & 0xFF) != 2) return null;
        return rec;
    }
}
