// Stand-in for the USB-serial library's board list (not served by any registry): only the
// boards and the member that the app uses.
package com.physicaloid.lib;

public enum Boards {
    ARDUINO_UNO("Arduino Uno"),
    ARDUINO_DUEMILANOVE_328("Arduino Duemilanove ATmega328"),
    ARDUINO_PRO_5V_328("Arduino Pro 5V ATmega328"),
    ARDUINO_PRO_33V_328("Arduino Pro 3.3V ATmega328"),
    POCKETDUINO("PocketDuino");

    /** The name shown to the user. */
    public final String text;

    Boards(String text) {
        this.text = text;
    }
}
