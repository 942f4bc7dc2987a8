// Stand-in for the USB-serial library's upload errors (not served by any registry).
package com.physicaloid.lib.programmer.avr;

public enum UploadErrors {
    /** No board is plugged in. */
    NO_BOARD,
    /** A line of the Intel HEX stream is malformed, fails its checksum or the end record is missing. */
    BAD_HEX_RECORD
}
