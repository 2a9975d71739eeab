package net.lorronia;

import mcu.McuIdDecoder;

/** Result holding a decoder and a location.
 */
public final class GeoResult extends ResultBase {
    //  ----------------------------------------------------  Fields.
    public McuIdDecoder
      decoder = null;

    public double
      latitude = 0,
      longitude = 0;
}
