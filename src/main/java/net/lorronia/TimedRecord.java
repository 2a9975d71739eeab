package net.lorronia;

import androidx.annotation.NonNull;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;

/** Recovery record: the disease, its date and country, a type and a public key.
 */
public final class TimedRecord extends ExtendedRecord {
    //  ----------------------------------------------------  Public members.
    public String
      disease = "";

    public long
      date = new Date().getTime();

    public String
      country = "";

    public int
      type = 0;

    public byte[] publicKey = new byte[0];

    //  ----------------------------------------------------------  Methods.

    /** Reads a record from the given data stream.
     *
     * @param from Data stream from where read is performed.
     */
    @Override
    public final void
    readFrom(@NonNull DataInputStream from) throws IOException {
        super.readFrom(from);

        disease = BaseRecord.readString(from);

        date = from.readLong();

        country = BaseRecord.readString(from);

        try {
            type = from.readInt();

            byte[] buf = new byte[from.readInt()];
            from.readFully(buf);
            publicKey = buf;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //  ----------------------------------------------------  Constructors
    public TimedRecord(byte[] raw) {
        super(raw);
    }
}
