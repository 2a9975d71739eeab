package mcu;

import java.util.Arrays;
import java.util.Locale;

/**
 * Decodes the 12-byte MCU id of a tag. mcuId is the upper-case hex text the servers know the tag by;
 * codidString is the same text in groups of four joined by '-', as shown on the result screen.
 */
public class McuIdDecoder {

    /** Read only to make sure the class is initialized. */
    public static final Object MCU_ID = "MCU_ID";

    public final byte[] rawData;
    public final byte[] bytes;
    public final String mcuId;
    public final String codidString;

    public McuIdDecoder(byte[] raw) {
        rawData = raw;
        bytes = Arrays.copyOf(raw, 12);

        StringBuilder hex = new StringBuilder();
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String pair = String.format(Locale.ROOT, "%02X", bytes[i] & 0xFF);
            hex.append(pair);
            if (i > 0 && i % 2 == 0) {
                grouped.append('-');
            }
            grouped.append(pair);
        }
        mcuId = hex.toString();
        codidString = grouped.toString();
    }

    @Override
    public String toString() {
        return mcuId;
    }
}
