package net.lorronia;

import mcu.McuIdDecoder;

/** Result holding an MCU id and a location.
 */
public final class GeoResult extends ResultBase {
    //  ----------------------------------------------------  Fields.
    public McuIdDecoder
      mcu = null;

    public double
      latitude = 0,
      longitude = 0;
}
