/*
 * Reads a record with vaccination details: after the ExtendedRecord fields come five strings, a
 * date long and a country string, then a tail holding batch numbers with expirations, an end time,
 * a type and a length-prefixed public key.
 */
package net.lorronia;

import androidx.annotation.NonNull;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;

/** Read the contents of report data file. */
public final class DetailedRecord extends ExtendedRecord {
    //  ----------------------------------------------------  Public members.
    public String
        disease = "",

        dose = "",

        vaccineName = "",

        medProduct = "",

        manufacturer = "";

    /**
     * Defaults to the time the object was created until readFrom overwrites it.
     */
    public long
        date = new Date().getTime();

    public String
        country = "",

        batchNumber1 = "";

    //  ----------------------------------------------------------  Methods.

    /** Reads a Record from the given data stream.
     *
     * @param from Data stream from where read is performed.
     */
    @Override
    public final void
    readFrom(@NonNull DataInputStream from) throws IOException {
        super.readFrom(from);

        disease = BaseRecord.readString(from);

        dose = BaseRecord.readString(from);

        vaccineName = BaseRecord.readString(from);

        medProduct = BaseRecord.readString(from);

        manufacturer = BaseRecord.readString(from);

        date = from.readLong();

        country = BaseRecord.readString(from);

        // The tail is optional: any exception there, such as EOFException on a stream that ends
        // after the country, is printed and swallowed, so fields read before the failure keep
        // their new values and the rest keep their defaults.
        try {
            batchNumber1 = BaseRecord.readString(from);

            batchNumber1Expiration = from.readLong();

            // Three strings after the second batch number are read only to advance the stream.
            batchNumber2 = BaseRecord.readString(from);

            //  Skipped values.
            BaseRecord.readString(from);
            BaseRecord.readString(from);
            BaseRecord.readString(from);

            batchNumber2Expiration = from.readLong();

            endsOn = from.readLong();

            type = from.readInt();

            byte[] buf = new byte[from.readInt()];
            from.readFully(buf);
            publicKey = buf;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Although declared after readFrom, these fields are still initialized before the constructor
     * body runs, like the fields above.
     */
    public long
        batchNumber1Expiration = 0;

    public String
        batchNumber2 = "";

    public long
        batchNumber2Expiration = new Date().getTime(),

        endsOn = new Date().getTime();

    public int
        type = 0;

    public byte[] publicKey = new byte[0];

    //  ----------------------------------------------------  Constructors
    public DetailedRecord(byte[] raw) {
        super(raw);

        //  Value is not kept.
        new Date().getTime();
    }
}
