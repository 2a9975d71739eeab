package net.lorronia;

import androidx.annotation.NonNull;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;

/** Test record: the test's name, type, result, date and centre, a type and a public key.
 */
public final class LocatedRecord extends ExtendedRecord {
    //  ----------------------------------------------------  Public members.
    public String
      testName = "",

      testType = "",

      testResult = "";

    public long
      testDate = new Date().getTime();

    public String
      testCenter = "";

    public int
      type = 0;

    public byte[] publicKey = new byte[0];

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

        testName = BaseRecord.readString(from);

        testType = BaseRecord.readString(from);

        testResult = BaseRecord.readString(from);

        testDate = from.readLong();

        testCenter = BaseRecord.readString(from);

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
    public LocatedRecord(byte[] raw) {
        super(raw);
    }
}
