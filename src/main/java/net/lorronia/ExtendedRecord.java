/*
 * Adds a validity time, first and last names, photo and photo-id byte arrays and a birthday to the
 * base record, read in that order after the base fields.
 */
package net.lorronia;

import androidx.annotation.NonNull;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;

public class ExtendedRecord extends BaseRecord {
    public long
        validity = 0,

        birthday = new Date().getTime();

    public String
        firstName = "",
        lastName = "";

    public byte[] photo = new byte[0];

    public byte[] photoId = new byte[0];

    //  ----------------------------------------------------------  Methods
    @Override
    public void readFrom(@NonNull DataInputStream from) throws IOException {
        super.readFrom(from);

        validity = from.readLong();

        firstName = BaseRecord.readString(from);

        lastName = BaseRecord.readString(from);

        int
          i = from.readInt();

        // Each byte array is an int length followed by that many bytes.
        byte[] buf = new byte[i];
        from.readFully(buf);
        photo = buf;

        i = from.readInt();
        buf = new byte[i];
        from.readFully(buf);
        photoId = buf;

        // The birthday is optional: if the stream ends here the exception is printed and the
        // construction-time default is kept, and readFrom returns normally.
        try {
            birthday = from.readLong();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //  ----------------------------------------------------  Constructors
    public ExtendedRecord(byte[] raw) {
        super(raw);
    }
}
