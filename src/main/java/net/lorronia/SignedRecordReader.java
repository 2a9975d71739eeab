package net.lorronia;

import androidx.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import app.fragment.delegate.PreferencesProvider;

/** Reads a signed record from its encoded text.
 *
 *  Layout: mark "DS" + version (short) + MCU id (12 bytes) + stamp number (long)
 *  + two float values + reserved (short) + signature (16 bytes) + CRC (short).
 */
public final class SignedRecordReader extends SignedRecord {
    //  ----------------------------------------------------  Constructors
    public SignedRecordReader(@NonNull String raw) throws Exception {
        DataInputStream
          inputStream = null;

        try {
            byte[] decoded = PreferencesProvider.decode(3, raw);

            inputStream = new DataInputStream(new ByteArrayInputStream(decoded));

            //  Check the "DS" mark.
            byte
              mark = inputStream.readByte();

            if ('D' != mark)
                throw new Exception("'D' prefix is wrong. ( " + (char) mark + " )");

            mark = inputStream.readByte();
            if ('S' != mark)
                throw new Exception("'S' prefix is wrong. ( " + (char) mark + " )");

            //  Read a version of record.
            version = inputStream.readShort();

            //  Read the MCU id bytes.
            mcuId = new byte[12];
            inputStream.readFully(mcuId);

            //  Read the stamp number.
            number = inputStream.readLong();

            firstValue = inputStream.readFloat();

            secondValue = inputStream.readFloat();

            //  Skip a reserved value.
            inputStream.readShort();

            //  Read the signature of the record.
            signature = new byte[16];
            inputStream.readFully(signature);

            //  Validate read data.
            int
              received = inputStream.readShort() & 0xFFFF;

            int
              calculated = crc(decoded, decoded.length - 2);

            // Compare the received and the calculated CRC values.
            if (received != calculated) {
                String msg =
                  "Error of CRC : " +
                  String.format("recv = 0x%08X", received) + " != " + String.format("calc = 0x%08X", calculated);

                msg += "\n";

                msg += "Version = " + (int) version;
                msg += "\n";

                msg += "Data (with CRC2) =";
                msg += dump(decoded);

                throw new Exception(msg);
            }
        } finally {
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }
}
