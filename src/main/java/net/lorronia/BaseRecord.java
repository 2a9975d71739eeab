/*
 * Holds the fields shared by every record format and reads them from a big-endian DataInputStream
 * in a fixed order: an int version, a 12-byte header, two doubles, two longs, twelve
 * length-prefixed strings, a length-prefixed signature, a checksum string and a length-prefixed
 * payload. Subclasses call readFrom first and then read their own fields, so the byte order on the
 * stream follows the class hierarchy.
 */
package net.lorronia;

import androidx.annotation.NonNull;

import java.io.DataInputStream;
import java.io.IOException;

/** Common fields of a record read from a data stream.
 */
public class BaseRecord {
    //  ---------------------------------------------------  Public members.
    public int
      version = 0; // Record version.

    public byte[]
      header = new byte[12];

    public String
      name,

      code,

      description,

      comment,

      author,

      category,

      label,

      owner,

      location,

      notes,

      status,

      reference;

    public double
      latitude = 0f,

      longitude = 0f;

    public long
      createdTime = 0,

      updatedTime = 0;

    public byte[] signature = new byte[0];

    public String
      checksum;

    public byte[]
      payload = new byte[0],

      rawData = null;

    //  ----------------------------------------------------------  Methods.

    /** Reads one single 'String' value from the stream.
     */
    public static String
    readString(@NonNull DataInputStream from)
               throws IOException {
        // A string is an int byte count followed by that many bytes; a negative count makes the
        // allocation throw NegativeArraySizeException, and a short stream makes readFully throw
        // EOFException.
        int
          len = from.readInt();

        byte[] buf = new byte[len];
        from.readFully(buf);

        // The bytes are decoded with the platform default charset.
        return new String(buf);
    }

    /** Reads a Record from the given data stream.
     *
     * @param stream Data stream from where read is performed.
     */
    public void
    readFrom(@NonNull DataInputStream stream) throws IOException {
        version = stream.readInt();

        header = new byte[12];
        stream.readFully(header);

        latitude = stream.readDouble();
        longitude = stream.readDouble();
        createdTime = stream.readLong();
        updatedTime = stream.readLong();

        // The strings are read in a different order from the field declarations, so a reordering
        // on either side shifts every later field.
        name = readString(stream);
        code = readString(stream);
        author = readString(stream);
        description = readString(stream);
        reference = readString(stream);
        location = readString(stream);
        status = readString(stream);
        notes = readString(stream);
        owner = readString(stream);
        category = readString(stream);
        label = readString(stream);
        comment = readString(stream);

        int count = stream.readInt();
        byte[] b = new byte[count];
        stream.readFully(b);
        signature = b;

        checksum = readString(stream);

        count = stream.readInt();
        b = new byte[count];
        stream.readFully(b);
        payload = b;
    }

    /**
     * The constructor only keeps raw and sets the strings to empty; it does not parse raw, so
     * readFrom must be called separately to fill the fields.
     */
    public BaseRecord(byte[] raw) {
        rawData = raw;

        name = code = author = category = label
             = owner = location = status = reference = "";

        description = comment = notes = "";

        signature = new byte[0];

        checksum = "";
    }
}
