/*
 * Builds JSON bodies for two process commands on an MCU's waiting flag and posts them through
 * HttpPostRequest, whose constructor completes the whole exchange before the body of either
 * constructor here runs. The first constructor then inspects the JSON response for an updated-row
 * count.
 */
package net.lorronia;

import androidx.annotation.NonNull;

import java.util.HashMap;

import mcu.McuIdDecoder;

/** Requests on the waiting flag of an MCU.
 */
public final class ProcessFlagRequest extends HttpPostRequest {
    /** Sends SETWAITINGFLAG with a waiting flag of 0 for the given MCU. */
    public ProcessFlagRequest(
               @NonNull String serviceUrl,
               @NonNull McuIdDecoder manufacturerInfo) {
        super(
            withHttps(serviceUrl + "/getProcessValue_wip.php"),
            toFormBody(waitingFlagParams(manufacturerInfo)),
            true);

        // For a response containing "TOTALUPDATEDROWS":0}, the key index plus 18 (16 key
        // characters, the closing quote and the colon) lands on the 0.
        int
          from = responseJson.indexOf("TOTALUPDATEDROWS");

        if (0 <= from) {
            //  Skip the key, its closing quote and the colon.
            from += 18;

            // The text from that point up to the next closing brace is compared; "0" means no row
            // was updated.
            if ("0".equals(responseJson.substring(from, responseJson.indexOf('}', from))))
                responseText = "The flag doesn't exist.";
        }
    }

    /** Sends the location for the waiting flag of the given MCU.
     */
    public ProcessFlagRequest(
               @NonNull String serviceUrl,
               @NonNull McuIdDecoder mcuId,
               double latitude, double longitude) {
        super(
            withHttps(serviceUrl + "/getProcessValue.php"),
            toFormBody(locationParams(mcuId, latitude, longitude)),
            true);
    }

    private static
      @NonNull
      HashMap<String, String>
    waitingFlagParams(@NonNull McuIdDecoder manufacturerInfo) {
        // An anonymous HashMap subclass filled in an instance initializer; the key order in the
        // resulting JSON follows HashMap iteration, not insertion.
        return new HashMap<String, String>() {
                   { put("process", "SETWAITINGFLAG");
                     put("mcuid", manufacturerInfo.mcuId);
                     put("waitingflag", Integer.toString(0)); }
               };
    }

    private static
      @NonNull
      HashMap<String, String>
    locationParams(@NonNull McuIdDecoder mcuId,
                   double latitude, double longitude) {
        // Double.toString gives forms such as 48.8566, or 1.0E-4 for small magnitudes.
        final String
          lat = Double.toString(latitude),

          lng = Double.toString(longitude);

        return new HashMap<String, String>() {
                   { put("process", "WAITINGFLAGSETLOCATION");
                     put("mcuid", mcuId.mcuId);
                     put("latitude", lat);
                     put("longitude", lng); }
               };
    }
}
