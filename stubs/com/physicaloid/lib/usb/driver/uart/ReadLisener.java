// Stand-in for the USB-serial library's read listener (not served by any registry).
package com.physicaloid.lib.usb.driver.uart;

public interface ReadLisener {
    /** The board has sent size bytes that read() can now take. */
    void onRead(int size);
}
