package net.lorronia;

import androidx.annotation.NonNull;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;

/** Record with a topic, place texts, a time, a message, a level and extra bytes.
 */
public final class LocatedRecord extends ExtendedRecord {
    //  ----------------------------------------------------  Public members.
    public String
      topic = "",

      placeName = "",

      placeDetail = "";

    public long
      issuedTime = new Date().getTime();

    public String
      message = "";

    public int
      level = 0;

    public byte[] extension = new byte[0];

    //  ----------------------------------------------------------  Methods.

    /** Reads a record from the given data stream.
     *
     * @param from Data stream from where read is performed.
     *
     * @throws IOException if any error occurs while reading data.
     */
    @Override
    public final void
    readFrom(@NonNull DataInputStream from) throws IOException {
        super.readFrom(from);

        topic = BaseRecord.readString(from);

        placeName = BaseRecord.readString(from);

        placeDetail = BaseRecord.readString(from);

        issuedTime = from.readLong();

        message = BaseRecord.readString(from);

        try {
            level = from.readInt();

            byte[] buf = new byte[from.readInt()];
            from.readFully(buf);
            extension = buf;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //  ----------------------------------------------------  Constructors
    public LocatedRecord(byte[] raw) {
        super(raw);
    }
}
