package net.lorronia;

import androidx.annotation.NonNull;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;

/** Read the contents of report data file. */
public final class DetailedRecord extends ExtendedRecord {
    //  ----------------------------------------------------  Public members.
    public String
        topic = "",

        subtopic = "",

        summaryText = "",

        placeName = "",

        placeDetail = "";

    public long
        issuedTime = new Date().getTime();

    public String
        message = "",

        template = "";

    //  ----------------------------------------------------------  Methods.

    /** Reads a Record from the given data stream.
     *
     * @param from Data stream from where read is performed.
     */
    @Override
    public final void
    readFrom(@NonNull DataInputStream from) throws IOException {
        super.readFrom(from);

        topic = BaseRecord.readString(from);

        subtopic = BaseRecord.readString(from);

        summaryText = BaseRecord.readString(from);

        placeName = BaseRecord.readString(from);

        placeDetail = BaseRecord.readString(from);

        issuedTime = from.readLong();

        message = BaseRecord.readString(from);

        try {
            template = BaseRecord.readString(from);

            templateExpiresOn = from.readLong();

            subject = BaseRecord.readString(from);

            //  Skipped values.
            BaseRecord.readString(from);
            BaseRecord.readString(from);
            BaseRecord.readString(from);

            startsOn = from.readLong();

            endsOn = from.readLong();

            infractionLevel = from.readInt();

            byte[] buf = new byte[from.readInt()];
            from.readFully(buf);
            content = buf;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public long
        templateExpiresOn = 0;

    public String
        subject = "";

    public long
        startsOn = new Date().getTime(),

        endsOn = new Date().getTime();

    public int
        infractionLevel = 0;

    public byte[] content = new byte[0];

    //  ----------------------------------------------------  Constructors
    public DetailedRecord(byte[] raw) {
        super(raw);

        //  Value is not kept.
        new Date().getTime();
    }
}
