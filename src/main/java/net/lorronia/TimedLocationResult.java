package net.lorronia;

import mcu.McuIdDecoder;

/** Result holding an MCU id and a block number.
 */
public final class TimedLocationResult extends ResultBase {
    //  ----------------------------------------------------  Fields.
    public McuIdDecoder
      mcu = null;

    public long
      blockNumber = 0;
}
