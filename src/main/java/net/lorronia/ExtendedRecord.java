package net.lorronia;

import androidx.annotation.NonNull;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;

public class ExtendedRecord extends BaseRecord {
    public long
        number = 0,

        recordedTime = new Date().getTime();

    public String
        primaryText = "",
        secondaryText = "";

    public byte[] primaryData = new byte[0];

    public byte[] secondaryData = new byte[0];

    //  ----------------------------------------------------------  Methods
    @Override
    public void readFrom(@NonNull DataInputStream from) throws IOException {
        super.readFrom(from);

        number = from.readLong();

        primaryText = BaseRecord.readString(from);

        secondaryText = BaseRecord.readString(from);

        int
          i = from.readInt();

        byte[] buf = new byte[i];
        from.readFully(buf);
        primaryData = buf;

        i = from.readInt();
        buf = new byte[i];
        from.readFully(buf);
        secondaryData = buf;

        try {
            recordedTime = from.readLong();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //  ----------------------------------------------------  Constructors
    public ExtendedRecord(byte[] raw) {
        super(raw);
    }
}
