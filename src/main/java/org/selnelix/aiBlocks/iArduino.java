/*
 * Talks to a microcontroller board over a Physicaloid USB serial link at 115200 baud, uploads
 * firmware to it, and mirrors its pin, variable and program state. Outgoing commands are appended
 * to the shared static byte2send queue, and timer1_Tick flushes that queue in one write. Incoming
 * bytes are either read straight from the port or collected by the listener from USBattach, in
 * both cases into mySerialRbuf under mySerialRbufLock. Reports framed by the start byte 127 are
 * parsed only while a caller drives serialRead. timer1_Tick starts each poll, each parsed report
 * requests the next one, and when the chain completes or times out the cached register bytes and
 * masks are decoded into Pins.
 */
package org.selnelix.aiBlocks;

import android.content.Context;
import android.content.Intent;

import com.physicaloid.lib.Boards;
import com.physicaloid.lib.Physicaloid;
import com.physicaloid.lib.usb.driver.uart.ReadLisener;

import java.io.InputStream;

/**
 * One instance owns one Physicaloid connection; most public fields are written while reports are
 * parsed and are read by timer1_Tick or by callers.
 */
public class iArduino
{

/** This class implements the iArduino - Android Arduino communication protocol.
 */

    public enum PinModes  {INPUT, OUTPUT, ANALOG, PWM, SERVO, SHIFT, I2C}
    public enum ArduinoModels {UNKNOWN, MEGA328, LEONARD}
    /**
     * Pairs each Physicaloid board type with the firmware hex file for it; POCKETDUINO reuses the
     * 5V Pro 328 file.
     */
    public enum SupportedBoards {

        ARDUINO_UNO (                    Boards.ARDUINO_UNO,     "iArduino_ARDUINO_UNO.hex"),
        ARDUINO_DUEMILANOVE_328 (        Boards.ARDUINO_DUEMILANOVE_328, "iArduino_ARDUINO_DUEMILANOVE_328.hex"),
        ARDUINO_PRO_5V_328  (            Boards.ARDUINO_PRO_5V_328,   "iArduino_ARDUINO_PRO_5V_328.hex"),
        ARDUINO_PRO_33V_328 (            Boards.ARDUINO_PRO_33V_328,   "iArduino_ARDUINO_PRO_33V_328.hex"),
        POCKETDUINO(            Boards.POCKETDUINO, "iArduino_ARDUINO_PRO_5V_328.hex");

        public final Boards Board;
        public final String hexFilename;

        SupportedBoards(Boards Board, String hexFilename) {
            this.Board = Board;
            this.hexFilename = hexFilename;

        }
    }

    /**
     * Outgoing byte queue: len counts the valid bytes at the front of the 2048-byte buf. Command
     * methods append under a lock on the shared instance, and timer1_Tick writes the bytes out and
     * resets len to 0.
     */
    class byte2send_C {
        public byte buf[];
        public int len;
        public byte2send_C() {
            buf = new byte[2048];
            len = 0;
        }
    }

    /**
     * Set right after a successful open, in both Open and USBattach.
     */
    private final int SERIAL_BAUDRATE = 115200;
    /**
     * Version byte from the protocol-version report: 1 selects LEONARD, and any other value is
     * handled as MEGA328.
     */
    private final int iArduinoProtocolVer_MEGA328v1  = 0;
    private final int iArduinoProtocolVer_LEONARDv1  = 1;
    private final int IAR_START_CHAR = 127;
    private final int IAR_REPORT_VARS = 1;
    private final int IAR_REPORT_DIGITAL = 2;
    private final int IAR_REPORT_ANALOG = 3;
    private final int IAR_REPORT_OTHERS = 4;

    /**
     * Each request goes out as the start byte followed by one of these codes, and each reply
     * starts with the start byte and the same code, which AnalyzeSerialReport switches on.
     */
    private final int iArduinoCmd_REPORT_PROTOCOL_VER = 0;
    private final int iArduinoCmd_REPORT_VARIABLES    = 1;
    private final int iArduinoCmd_REPORT_DIGITAL      = 2;
    private final int iArduinoCmd_REPORT_ANALOG       = 3;
    private final int iArduinoCmd_REPORT_OTHERS       = 4;
    private final int iArduinoCmd_REPORT_PROG_LIST    = 13;
    private final int iArduinoCmd_REPORT_PROG_POS     = 14;
    private final int iArduinoCmd_REPORT_TIME         = 15;
    private final int iArduinoCmd_SET_PINMODE         = 16;
    private final int iArduinoCmd_SET_DIGITAL         = 17;
    private final int iArduinoCmd_SET_PWM             = 18;
    private final int iArduinoCmd_SET_SERVO           = 19;
    private final int iArduinoCmd_ATTACH_SERVO        = 20;
    private final int iArduinoCmd_STX                 = 127; // start character

    private ArduinoModels  model;
    private int protoVersion;
    /**
     * Static, so every instance shares it; the object also serves as the lock for the queue.
     */
    public static byte2send_C byte2send;
    /**
     * Indexed by analog channel: 6 entries are filled for MEGA328 and 12 for LEONARD, according to
     * numOfAnalogPins.
     */
    public  int[]          analog = null;   // [32]
    public  int[]          pwmValues;
    public  int[]          servoValues;
    public  int            analogPinConf;
    /**
     * Masks from the reports: bit i of pwmPinConf or servoPinConf marks pin i as PWM or servo, and
     * a clear bit b in analogPinConf marks channel b as analog.
     */
    public  int            pwmPinConf;
    public  int            servoPinConf;
    public  int[]          variables = null;   // [26]
    /**
     * Raw register bytes from the digital report. The decoder treats a set DDR bit as an output,
     * takes the PORT bit as the output level and the PIN bit as the input level.
     */
    private byte           DDRD;
    private byte           PORTD;
    private byte           PIND;
    private byte           DDRB;
    private byte           PORTB;
    private byte           PINB;
    private byte           DDRC;
    private byte           PORTC;
    private byte           PINC;
    private byte           DDRF;   // Leonardo
    private byte           PORTF;  // Leonardo
    private byte           PINF;   // Leonardo
    private byte           DDRBCE; // Leonardo
    private byte           PORTBCE;// Leonardo
    private byte           PINBCE; // Leonardo
    /**
     * Both come from the program-position report as big-endian 16-bit values.
     */
    public    int          progS;
    public    int          progL;
    public    String       arduinoProgList   = "";
    /**
     * Running counts of bytes written and bytes consumed.
     */
    int                    txbytes = 0;
    int                    rxbytes = 0;

    private Context        myContext;
    private Physicaloid    mSerial;
    /**
     * Unread bytes occupy indexes pos up to len, exclusive; the buffer is replaced rather than
     * grown.
     */
    private byte[]         mySerialRbuf = null;
    int                    mySerialRbufPos = 0;
    int                    mySerialRbufLen = 0;
    /**
     * 0 means idle. It is set to 1 when a poll starts and incremented by each chained report, so
     * time, variables, digital, analog and others bring it to 6.
     */
    private int            reportStatus;
    /**
     * Set true when the matching report has been parsed.
     */
    boolean                progPosUpdated = false;
    boolean                progListUpdated = false;
    /**
     * Set by the protocol-version report: 12 for LEONARD, 6 otherwise.
     */
    private int            numOfAnalogPins = 6;
    /**
     * Board time from the time report, stamped into each decoded PinClass.millis.
     */
    private long           ArduinoMillis   = 0;
    private Object         mySerialRbufLock= new Object();

    // the current pin configuration and values, filled from the Arduino reports
    public  class PinClass
    {
        public long           millis;     // Arduino time of the last update of this record
        public PinModes       mode;
        public int            Input;      // digital: 0=low, 1=high
        public int            Output;     // digital: 0=low, 1=high
        public int            analogPin;  // <0= none
        public PinClass() { millis = 0; Input = 0; Output=0; analogPin=-1;}
    }
    /**
     * Indexed by board pin number; timer1_Tick fills pins 2 to 19.
     */
    public PinClass[]      Pins = null;

    private boolean  monOff = false; // if true, the monitor is de-activated
    /**
     * Counts timer1_Tick calls; the first poll waits until the count passes 20.
     */
    private long tick = 0;

    /** Constructor
     *
     */
    public iArduino(Context context) {

        // All arrays are sized 32 so that pin and channel numbers can index them directly.
        myContext = context;

        analog 		= new int[32];
        pwmValues 	= new int[32];
        servoValues = new int[32];
        variables = new int[26];

        mySerialRbuf= new byte[4096];

        Pins=new  PinClass[32];
        for (int i = 0; i<Pins.length; i++) {Pins[i] = new PinClass();}

        // byte2send is static, so a second instance replaces the queue the first one was using.
        byte2send =  new  byte2send_C();

        // The connection is only created here; Open or USBattach must open it before any read or
        // write takes effect.
        mSerial = new Physicaloid(myContext);
    }

    /** Close Serial port
     *
     */
    public void Close() {
        mSerial.close();
    }

    /** Open Serial port
     * @return true if open ok
     *
     */
    public boolean Open() {
        // No read listener is attached here, so after Open, serialReadByte reads the port
        // directly.
        if(mSerial.open()) {
            mSerial.setBaudrate(SERIAL_BAUDRATE);
            return true;
        }
        return false;
    }

    /** Upload
     * @param board
     * @param stream
     * @param callback
     */
    public void Upload(Boards board, InputStream stream, Physicaloid.UploadCallBack callback) {
        // Passes straight to Physicaloid, which reports progress and the result through callback.
        mSerial.upload(board, stream, callback);
    }

    /** USBattach
     *
     */
    public void USBattach(Context context, Intent intent) {
        // The listener is installed only when this call itself opens the port; if Open had already
        // opened it, reads stay direct.
        if (!mSerial.isOpened()) {
            if (mSerial.open()) {
                mSerial.setBaudrate(SERIAL_BAUDRATE);
                mSerial.addReadListener(new ReadLisener() {

                    @Override
                    public void onRead(int size) {

                        // Takes the size bytes the library reports as ready, then builds a buffer
                        // of the unread tail plus the new bytes. For example, len 10, pos 7 and
                        // size 5 give a new buffer of 8 bytes: 3 old ones followed by 5 new ones.
                        byte[] buf = new byte[size];
                        mSerial.read(buf, size);

                        // Swapping buffer, pos and len under the lock keeps serialReadByte from
                        // seeing a half-updated buffer.
                        synchronized (mySerialRbufLock) {
                            int newsize = mySerialRbufLen-mySerialRbufPos+size;
                            byte[] newbuf = new byte[newsize];
                            // Copy remaining content first
                            System.arraycopy(mySerialRbuf,mySerialRbufPos,newbuf,0,mySerialRbufLen-mySerialRbufPos);
                            // copy buf content to newbuf
                            System.arraycopy(buf,0,newbuf,mySerialRbufLen-mySerialRbufPos, size);
                            mySerialRbuf =newbuf;
                            mySerialRbufPos=0;
                            mySerialRbufLen = newsize;
                        }
                    }
                });
            }
        }
    }

    /** USBdetach
     *
     */
    public void USBdetach(Context context, Intent intent) {
        // The listener is cleared only when close reports success.
        if(mSerial.close()) {
            mSerial.clearReadListener();
        }
    }

    /**
     * iArduinoCmdAttachServo
     * @param idx
     * @param pin
     */
    void iArduinoCmdAttachServo(int idx, int pin) {
        // Queues the 4-byte frame start, code, idx, pin, with each value cut to its low 8 bits. If
        // the frame would not fit, the queue is emptied first, so any unsent bytes are dropped.
        synchronized(byte2send) {
            if (byte2send.len+4 >= byte2send.buf.length) { byte2send.len = 0;}
            byte2send.buf[byte2send.len++] = iArduinoCmd_STX;
            byte2send.buf[byte2send.len++] = iArduinoCmd_ATTACH_SERVO ;
            byte2send.buf[byte2send.len++] = (byte)(idx);
            byte2send.buf[byte2send.len++] = (byte)(pin);
        }
    }

    /**
     * iArduinoCmdProg
     * @param s
     */
    void iArduinoCmdProg(String s) {
        // Sends the program as plain text, not as a framed command: Ctrl-C, then "prog", the text
        // and "end" on separate lines. Each piece is queued separately, and the string pieces are
        // skipped when the port is closed or they do not fit.
        serialWriteCtrlC(); serialWriteString( "prog\n" );
        serialWriteString( s ) ;
        serialWriteString( "\nend\n");
    }

    /**
     * iArduinoCmdReportProgList
     */
    void iArduinoCmdReportProgList() {
        // Queues a 2-byte request whose reply is collected in the program-list case of
        // AnalyzeSerialReport.
        synchronized(byte2send) {
            if (byte2send.len+2 >= byte2send.buf.length) { byte2send.len = 0;}
            byte2send.buf[byte2send.len++] = iArduinoCmd_STX;
            byte2send.buf[byte2send.len++] = iArduinoCmd_REPORT_PROG_LIST;
        }
    }

    /**
     * iArduinoCmdSetDigital
     * @param pin
     * @param val
     */
    void iArduinoCmdSetDigital(int pin, int val) {
        // Same 4-byte frame layout as the servo attach: start, code, pin, level.
        synchronized(byte2send) {
            if (byte2send.len+4 >= byte2send.buf.length) { byte2send.len = 0;}
            byte2send.buf[byte2send.len++] = iArduinoCmd_STX;
            byte2send.buf[byte2send.len++] = iArduinoCmd_SET_DIGITAL ;
            byte2send.buf[byte2send.len++] = (byte)(pin);
            byte2send.buf[byte2send.len++] = (byte)(val);
        }
    }

    /**
     * iArduinoCmdSetPinMode
     * @param pin
     * @param mode
     */
    void iArduinoCmdSetPinMode(int pin, int mode) {
        // Same frame layout; mode is sent as the raw int the caller passes, cut to 8 bits.
        synchronized(byte2send) {
            if (byte2send.len+4 > byte2send.buf.length) { byte2send.len = 0;}
            byte2send.buf[byte2send.len++] = iArduinoCmd_STX;
            byte2send.buf[byte2send.len++] = iArduinoCmd_SET_PINMODE;
            byte2send.buf[byte2send.len++] = (byte)(pin);
            byte2send.buf[byte2send.len++] = (byte)(mode);
        }
    }

    /**
     * iArduinoCmdSetPwm
     * @param pin
     * @param val
     */
    void iArduinoCmdSetPwm(int pin, int val) {
        // Start, code, pin, then the duty value cut to 8 bits.
        synchronized(byte2send) {
            if (byte2send.len+4 > byte2send.buf.length) { byte2send.len = 0;}
            byte2send.buf[byte2send.len++] = iArduinoCmd_STX;
            byte2send.buf[byte2send.len++] = iArduinoCmd_SET_PWM;
            byte2send.buf[byte2send.len++] = (byte)(pin);
            byte2send.buf[byte2send.len++] = (byte)(val);
        }
    }

    /**
     * iArduinoCmdSetServo
     * @param idx
     * @param value
     */
    void iArduinoCmdSetServo(int idx, int value) {
        // Start, code, servo index, then the value cut to 8 bits.
        synchronized(byte2send) {
            if (byte2send.len+4 > byte2send.buf.length) { byte2send.len = 0;}
            byte2send.buf[byte2send.len++] = iArduinoCmd_STX;
            byte2send.buf[byte2send.len++] = iArduinoCmd_SET_SERVO ;
            byte2send.buf[byte2send.len++] = (byte)(idx);
            byte2send.buf[byte2send.len++] = (byte)(value);
        }
    }

    /**
     * Receive Chars. Reports starting with the start character are analyzed on the way.
     * @return the next received char, or -1 if the port is not open
     */
    int serialRead() {

        // Each start byte hands control to AnalyzeSerialReport, which consumes the whole report,
        // and the loop then reads on. A plain data byte equal to 127 is therefore always taken as
        // a report start and is never returned. -1 comes back once nothing is buffered or
        // readable.
        if  (!mSerial.isOpened()) {return -1;}

        do { int c = serialReadByte();
             if (c == iArduinoCmd_STX) {
                 AnalyzeSerialReport();
                } else {
                 return c;
                }
             } while (true);
    }

    /**
     * Returns one byte as 0 to 255, or -1 when the port is closed or a direct read yields nothing.
     */
    private int serialReadByte() {
        if (!mSerial.isOpened()) {
            // A closed port discards whatever was buffered.
            mySerialRbufPos = 0;
            mySerialRbufLen = 0;
        } else synchronized (mySerialRbufLock) {
                // Refills only once every buffered byte has been used. The check, the refill and
                // the read of one byte all run under the lock the listener uses.
                if ((mySerialRbufLen<=0) || (mySerialRbufPos >= mySerialRbufLen)) {
                        mySerialRbufPos = 0;
                        mySerialRbuf = new byte[4096];
                        // Refills straight from the port into a fresh 4096-byte buffer.
                        mySerialRbufLen = mSerial.read(mySerialRbuf);
                        if (mySerialRbufLen<=0) {return -1;}
                }

                byte c = mySerialRbuf[mySerialRbufPos];
                int result = c;
                // Java bytes are signed: a byte of -1 becomes 255 and -128 becomes 128.
                if (result <0) {result = 256+result;} // convert to "unsigned char" ^= byte in java
                mySerialRbufPos ++;
                rxbytes ++;

                return result;
        }
        return -1;
    }

    /**
     * Retries up to 51 times and sleeps 100 ms after each miss, so it can block the calling thread
     * for about 5.1 s before returning -1. An interrupt is swallowed and the retries go on.
     */
    private int serialReadByte2() {

        for (int i=0; i<=50; i++) {
            int c = serialReadByte();
            if (c >=0) {return c;}
            try {Thread.sleep(100);} catch (InterruptedException e) {}
        }
        return -1;
    }

    /**Send bytes to the Serial port.
     *
     * @param buf
     * @param len
     */
    void serialWrite(byte[] buf, int len) {
        // Writes at once and bypasses the queue; report requests use this path so that parsing can
        // request the next report immediately.
        synchronized (mSerial) {
            mSerial.write(buf, len);
            txbytes+=len;
        }
    }

    /*
     * Queue a Ctrl-C for sending
     */
    void serialWriteCtrlC() {
        synchronized(byte2send) {
            // Queued only if there is room and whether or not the port is open; the queue is left
            // as it is otherwise.
            if (byte2send.len+1 < byte2send.buf.length) { byte2send.buf[byte2send.len++] = 0x03;}
        }
    }

    /**Queue a string for sending to the Serial port.
     *
     * @param s
     */
    void serialWriteString(String s) {
        // The string is queued whole or not at all; each char keeps only its low 8 bits, so '\n'
        // becomes 10.
        if  (mSerial.isOpened()) {
         synchronized(byte2send) {
            char[] buf = s.toCharArray();
            if (byte2send.len+s.length() < byte2send.buf.length) {
                for (int i=0; i<s.length(); i++) { byte2send.buf[byte2send.len++] = (byte)buf[i];}
            }
         }  // synchronized
       }
    }


    /*
     * AnalyzeSerialReport
     */
    private void AnalyzeSerialReport() {
        // Runs after the start byte has been consumed; this byte is the report code. A code that
        // matches no case, including -1 on timeout, is ignored and its payload stays in the
        // stream.
        int c = serialReadByte2();
        switch (c) {
            case iArduinoCmd_REPORT_VARIABLES:
                            for (int i=0; i<26; i++) {
                                // Each variable is a big-endian 16-bit signed value: bytes 0xFF,
                                // 0xFE give 0xFFFE, which the short cast turns into -2.
                                short h = (short) ((serialReadByte2()<<8) | serialReadByte2());
                                variables[i] = h;
                            }
                            // Requesting the next report from inside the parser chains time,
                            // variables, digital, analog and others.
                            reportStatus++;
                            byte[] cmd= new byte[2];
                            cmd[0]= iArduinoCmd_STX; cmd[1] = iArduinoCmd_REPORT_DIGITAL;
                            serialWrite(cmd, 2);
                            break;
            case iArduinoCmd_REPORT_DIGITAL:
                            // Nine register bytes in both cases; LEONARD sends the D, F and BCE
                            // triples, the other model sends D, B and C.
                            if (model == ArduinoModels.LEONARD) {
                                DDRD =   (byte)serialReadByte2();
                                PORTD =  (byte)serialReadByte2();
                                PIND =   (byte)serialReadByte2();
                                DDRF =   (byte)serialReadByte2();
                                PORTF =  (byte)serialReadByte2();
                                PINF =   (byte)serialReadByte2();
                                DDRBCE =   (byte)serialReadByte2();
                                PORTBCE = (byte)serialReadByte2();
                                PINBCE =   (byte)serialReadByte2();
                            } else {
                                DDRD  =  (byte)serialReadByte2();
                                PORTD =  (byte)serialReadByte2();
                                PIND  =  (byte)serialReadByte2();
                                DDRB  =  (byte)serialReadByte2();
                                PORTB =  (byte)serialReadByte2();
                                PINB  =  (byte)serialReadByte2();
                                DDRC  =  (byte)serialReadByte2();
                                PORTC =  (byte)serialReadByte2();
                                PINC  =  (byte)serialReadByte2();
                            }
                            reportStatus++;
                            cmd= new byte[2];
                            cmd[0]= iArduinoCmd_STX; cmd[1] = iArduinoCmd_REPORT_ANALOG;
                            serialWrite(cmd, 2);
                            break;
            case iArduinoCmd_REPORT_ANALOG:
                            // LEONARD sends a second mask byte, low byte last: 0x0F followed by
                            // 0x3F gives 0x0F3F.
                            analogPinConf = (byte)serialReadByte2();
                            if (model == ArduinoModels.LEONARD) {
                                analogPinConf = analogPinConf<<8; analogPinConf |= serialReadByte2();
                            }
                            for (int i=0; i< numOfAnalogPins; i++) {
                                // Big-endian unsigned 16-bit reading: 0x03, 0xFF gives 1023.
                                int h = (serialReadByte2()<<8) | serialReadByte2();
                                analog[i] = h;
                            }
                            reportStatus++;
                            cmd = new byte[2];
                            cmd[0]= iArduinoCmd_STX; cmd[1] = iArduinoCmd_REPORT_OTHERS;
                            serialWrite(cmd, 2);
                            break;
            case iArduinoCmd_REPORT_OTHERS:
                            // Two 16-bit masks follow, then one value byte for each of pins 0 to
                            // 15. A value is kept only for a pin marked PWM or servo, and PWM wins
                            // when both bits are set.
                            pwmPinConf=serialReadByte2();
                            pwmPinConf = pwmPinConf<<8; pwmPinConf |= serialReadByte2();
                            servoPinConf=serialReadByte2();
                            servoPinConf = servoPinConf<<8; servoPinConf |= serialReadByte2();
                            for (int i=0; i<16; i++) {
                                int v = serialReadByte2();
                                if ((pwmPinConf & (1<<i)) != 0) {
                                    pwmValues[i]=v;
                                } else if ((servoPinConf & (1<<i)) != 0) {
                                    servoValues[i]=v;
                                }
                            }
                            // No follow-up request: this last link of the chain leaves
                            // reportStatus at 6.
                            reportStatus++;
                            break;
            case iArduinoCmd_REPORT_PROTOCOL_VER:
                            // Leaves reportStatus unchanged, since it is requested outside the
                            // chain.
                            protoVersion = serialReadByte2();
                            if (protoVersion == iArduinoProtocolVer_LEONARDv1) {
                                model = ArduinoModels.LEONARD;
                                numOfAnalogPins = 12;
                            } else {
                                // assume iArduinoProtocolVer_MEGA328v1
                                model = ArduinoModels.MEGA328;
                                numOfAnalogPins = 6;
                            }
                            break;
            case iArduinoCmd_REPORT_TIME:
                            int h = 0;
                            // Four bytes, most significant first: 0x00, 0x01, 0x00, 0x00 give
                            // 65536.
                            for (int i=0; i<4; i++) { h = (h<<8) | serialReadByte2();}
                            ArduinoMillis = h;
                            reportStatus++;
                            cmd = new byte[2];
                            cmd[0] =  iArduinoCmd_STX; cmd[1] = iArduinoCmd_REPORT_VARIABLES;
                            serialWrite(cmd, 2);
                            break;
            case iArduinoCmd_REPORT_PROG_LIST:
                            // Collects bytes as chars until the next start byte, which ends the
                            // list and is consumed here instead of starting a new report.
                            String cmdStr = "";
                            do { c = serialReadByte2();
                                 if (c != iArduinoCmd_STX) {
                                     cmdStr = cmdStr + ((char) c);
                                 } else { // iArduinoCmd_STX found
                                    arduinoProgList = cmdStr;
                                    progListUpdated = true;
                                    return;
                                 }
                               } while (true) ;
            case iArduinoCmd_REPORT_PROG_POS:
                            // Two big-endian 16-bit values, progS first and then progL.
                            progS = serialReadByte2();
                            progS = progS<<8; progS |= serialReadByte2();
                            progL = serialReadByte2();
                            progL = progL<<8; progL |= serialReadByte2();
                            progPosUpdated = true;
                            break;
        } // switch (c)
    }

    /* timer1_Tick
     *
     */
    boolean timer1_Tick() {
        // Returns true only on the tick that rebuilds Pins; it returns false when the port is
        // closed or nothing was decoded.
        if (!mSerial.isOpened()) {
            return false;
        } else {
            tick++;

            // Sending the whole queue in one write under its lock means no command is sent
            // half-appended.
            synchronized(byte2send) {
                if (byte2send.len > 0) {
                    serialWrite(byte2send.buf, byte2send.len); byte2send.len = 0;
                }
            }

            // Starts a poll with three immediate requests. Setting reportStatus to 1 blocks
            // another start, and the time reply begins the chain that fills the other fields.
            if ((!monOff) && (reportStatus==0) && (tick > 20)) {
                byte[] cmd= new byte[2];
                cmd[0]= iArduinoCmd_STX; cmd[1] = iArduinoCmd_REPORT_PROTOCOL_VER;
                serialWrite(cmd, 2);
                cmd[0]= iArduinoCmd_STX; cmd[1] = iArduinoCmd_REPORT_PROG_POS;
                serialWrite(cmd, 2);
                reportStatus = 1;
                cmd[0]= iArduinoCmd_STX; cmd[1] = iArduinoCmd_REPORT_TIME;
                serialWrite(cmd, 2);
            }

            // With the monitor off, no poll starts, and resetting the status lets a fresh poll
            // begin once it is turned on again.
            if (monOff) {reportStatus = 0;} else { // continue to interpret the data from Arduino;
               // Decodes when the chain is complete or, as a timeout, once 40 ticks have passed.
               // tick is then pulled down to at most 20, so the next call passes 20 and polls
               // again: tick 41 becomes 40, is capped to 20, and the next call makes it 21.
               if ((reportStatus > 5) || (tick > 40)) {
                   tick--; if (tick > 20) {tick=20;}
                   reportStatus = 0;
                   // Before any protocol-version report model is null, so neither branch runs, yet
                   // the status is reset and true is returned.
                   if (model == ArduinoModels.MEGA328) {
                       // Pins 2 to 7 map to bits 2 to 7 of the D registers; pins 0 and 1 are not
                       // decoded.
                       for (int i=2; i<8; i++) {
                            Pins[i].millis = ArduinoMillis;
                            if ((pwmPinConf & (1<<i)) != 0) {
                               Pins[i].mode = PinModes.PWM;
                                    Pins[i].Output = pwmValues[i];
                            } else
                            if ((servoPinConf & (1<<i)) != 0) {
                               Pins[i].mode = PinModes.SERVO;
                               Pins[i].Output = servoValues[i];
                            } else { // PlainDigital
                                if ((DDRD&(1<<i)) != 0) {Pins[i].mode = PinModes.OUTPUT; if ((PORTD&(1<<i))!=0){Pins[i].Output=1;}else{Pins[i].Output=0;}
                                                 } else {Pins[i].mode = PinModes.INPUT;  if ((PIND&(1<<i))!=0){Pins[i].Input=1;}else{Pins[i].Input=0;} }
                            }
                       }
                       // i is the pin number used for the PWM and servo masks, and b is the bit in
                       // the B registers: pin 8 is bit 0 and pin 13 is bit 5.
                       for (int i=8, b=0; i<=13; i++, b++) {
                           Pins[i].millis = ArduinoMillis;
                           if ((pwmPinConf & (1<<i)) != 0) {
                                  Pins[i].mode = PinModes.PWM;
                                    Pins[i].Output = pwmValues[i];
                           } else
                           if ((servoPinConf & (1<<i)) != 0) {
                              Pins[i].mode = PinModes.SERVO;
                              Pins[i].Output = servoValues[i];
                           } else  { //PlainDigital
                               if ((DDRB&(1<<b)) != 0) {Pins[i].mode = PinModes.OUTPUT; if ((PORTB&(1<<b))!=0){Pins[i].Output=1;}else{Pins[i].Output=0;}
                                                } else {Pins[i].mode = PinModes.INPUT;  if ((PINB&(1<<b))!=0){Pins[i].Input=1;}else{Pins[i].Input=0;} }
                           }
                       }
                       // Pins 14 to 19 are analog channels 0 to 5; a clear bit in analogPinConf
                       // selects the analog reading over the C register bits.
                       for (int i=14, b=0; i<=19; i++, b++) {
                           Pins[i].millis = ArduinoMillis;
                           if ((analogPinConf & (1<<b)) == 0) {
                              Pins[i].mode = PinModes.ANALOG;
                              Pins[i].Input = analog[b];
                           } else
                           {   //PlainDigital
                               if ((DDRC&(1<<b)) != 0) {Pins[i].mode = PinModes.OUTPUT; if ((PORTC&(1<<b))!=0){Pins[i].Output=1;}else{Pins[i].Output=0;}
                                                } else {Pins[i].mode = PinModes.INPUT ; if ((PINC&(1<<b))!=0){Pins[i].Input=1;}else{Pins[i].Input=0;} }
                           }
                       }
                   } else if (model == ArduinoModels.LEONARD) {
                        // This model's pins are spread over several registers, so each bit is
                        // looked up through leonardConv.
                        for (int i=2; i<=13; i++) {
                            Pins[i].millis = ArduinoMillis;
                            if ((pwmPinConf & (1<<i)) != 0) {
                               Pins[i].mode = PinModes.PWM;
                                    Pins[i].Output = pwmValues[i];
                            } else
                            if ((servoPinConf & (1<<i)) != 0) {
                               Pins[i].mode = PinModes.SERVO;
                               Pins[i].Output = servoValues[i];
                            } else { // PlainDigital
                                    if (leonardDDR(i) != 0) {
                                        Pins[i].mode=PinModes.OUTPUT;
                                        if (leonardPORT(i)!=0){Pins[i].Output=1;}else{Pins[i].Output=0;}
                                    } else {Pins[i].mode=PinModes.INPUT;
                                        if (leonardPIN(i)!=0){Pins[i].Input=1;}else{Pins[i].Input=0;} }
                            }
                        }
                        for (int i=14, b=0; i<=19; i++, b++) {
                            Pins[i].millis = ArduinoMillis;
                            if ((analogPinConf & (1<<b)) == 0) {
                               Pins[i].mode = PinModes.ANALOG;
                               Pins[i].Input = analog[b];
                            } else   //PlainDigital
                            {
                                if (leonardDDR(i) != 0) {Pins[i].mode = PinModes.OUTPUT; if (leonardPORT(i)!=0){Pins[i].Output=1;}else{Pins[i].Output=0;}
                                 } else {Pins[i].mode = PinModes.INPUT;  if (leonardPIN(i)!=0){Pins[i].Input=1;}else{Pins[i].Input=0;} }
                            }
                        }
                        // Channels 6 to 11 sit on digital pins 4, 6, 8, 9, 10 and 12 and overwrite
                        // those entries after the digital loop, so this loop must run last. For
                        // example, b = 8 maps to pin 9.
                        for (int b=6; b<=11; b++) {
                            if ((analogPinConf & (1 << b)) == 0) {
                                final int leonardAnalogPins[] = {4, 6, 8, 9, 10, 12};
                                int i = leonardAnalogPins[b - 6];
                                Pins[i].mode = PinModes.ANALOG;
                                Pins[i].Input = analog[b];
                            }
                        }
                   } // if model == Leonard
                   return true;

               } // if reportStatus...
           } // if not monOff..
            return false;
       } // if mSerial..
    }

    /**
     * These three helpers pick the direction, output or input register triple and pass it with the
     * pin to leonardConv.
     */
    private int leonardDDR(int pin) {
        return leonardConv(
                DDRD, DDRF, DDRBCE,
                  pin);
    }
    private int leonardPORT(int pin) {
        return leonardConv(
                PORTD, PORTF, PORTBCE,
                pin);
    }
    private int leonardPIN(int pin) {
        return leonardConv(
                PIND, PINF, PINBCE,
                pin);
    }
    /**
     * Returns the pin's bit as 0 or 1. Byte arguments are sign-extended to int, but the mask after
     * the shift still gives the right bit: D = (byte)0x80 becomes -128, and >> 7 then & 1 gives 1.
     * Unlisted pins return 0, which decodes as an input reading low.
     */
    private int leonardConv(int D, int F, int BCE, int pin) {
        switch (pin) {
            case  0 : return (D  >> 2) & 1;          // D2 (RXI)
            case  1 : return (D  >> 3) & 1;          // D3 (TXO)
            case  2 : return (D  >> 1) & 1;          // D1  0x02 Digital Pin 2 = Port D Bit 1
            case  3 : return (D  ) & 1;              // D0  0x01 Digital Pin 3 = Port D Bit 0
            case  4 : return (D  >> 4) & 1;          // D4  0x10 Digital Pin 4 = Port D Bit 4
            case  5 : return (BCE>> 2) & 1;          // C6  0x04 Digital Pin 5 = Port BCE Bit 2
            case  6 : return (D  >> 7) & 1;          // D7 	0x80 Digital Pin 6 = Port D Bit 7
            case  7 : return (BCE  ) & 1;            // E6  0x01 Digital Pin 7 = Port BCE Bit 0
            case  8 : return (BCE>> 4) & 1;          // B4  0x10 Digital Pin 8 = Port BCE Bit 4
            case  9 : return (BCE>> 5) & 1;          // B5  0x20 Digital Pin 9 = Port BCE Bit 5
            case 10 : return (BCE>> 6) & 1;          // B6  0x40 Digital Pin 10 = Port BCE Bit 6
            case 11 : return (BCE>> 7) & 1;          // B7 	0x80 Digital Pin 11 = Port BCE Bit 7
            case 12 : return (D  >> 6) & 1;          // D6  0x40 Digital Pin 12 = Port D Bit 6
            case 13 : return (BCE>> 3) & 1;          // C7  0x08 Digital Pin 13 = Port BCE Bit 3
            case 14 : return F  >> 7 & 1;            // F7  0x80 Analog Pin 0 = Port F Bit 7
            case 15 : return F  >> 6 & 1;            // F6  0x40 Analog Pin 1 = Port F Bit 6
            case 16 : return F  >> 5 & 1;            // F5  0x20 Analog Pin 2 = Port F Bit 5
            case 17 : return F  >> 4 & 1;            // F4  0x10 Analog Pin 3 = Port F Bit 4
            case 18 : return F  >> 1 & 1;            // F1  0x02 Analog Pin 4 = Port F Bit 1
            case 19 : return F	    & 1;             // F0 	0x01 Analog Pin 5 = Port F Bit 0
        }
        return 0;
    }

} // class iArduino
