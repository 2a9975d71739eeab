/*
 * Extends the base record with an int count and a length-prefixed public key, read directly after
 * the base fields.
 */
package net.lorronia;

import androidx.annotation.NonNull;

import java.io.DataInputStream;
import java.io.IOException;

public final class CountedRecord extends BaseRecord {
    //  ----------------------------------------------------  Public members.
    public int
      count = 0;

    public byte[] publicKey = new byte[0];

    //  ----------------------------------------------------------  Methods.

    @Override
    public final void
    readFrom(@NonNull DataInputStream from) throws IOException {
        // The base fields must be consumed first so that the stream is positioned at the count.
        super.readFrom(from);

        count = from.readInt();

        int
          i = from.readInt();

        byte[] buf = new byte[i];
        from.readFully(buf);
        publicKey = buf;
    }

    //  ----------------------------------------------------  Constructors
    public CountedRecord(byte[] raw) {
        super(raw);
    }
}
