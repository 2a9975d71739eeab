package net.lorronia;

import mcu.McuIdDecoder;

/** Result holding a decoder and a timestamp.
 */
public final class TimedLocationResult extends ResultBase {
    //  ----------------------------------------------------  Fields.
    public McuIdDecoder
      decoder = null;

    public long
      timestamp = 0;
}
