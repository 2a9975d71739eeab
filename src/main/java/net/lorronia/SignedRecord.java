package net.lorronia;

/** Fields of a signed record, with its check sum and a hex dump for messages.
 *
 *  The check sum is CRC-16/CCITT-FALSE (polynomial 0x1021, initial value 0xFFFF).
 */
public abstract class SignedRecord {
    //  ---------------------------------------------------  Public members.
    public short
      version = 0;

    public byte[]
      mcuId = new byte[12];

    public long
      number = 0;

    public float
      firstValue = 0f,

      secondValue = 0f;

    public byte[]
      signature = new byte[16];

    //  ----------------------------------------------------------  Methods.

    /** CRC-16/CCITT-FALSE of the first len bytes of data. */
    public static int
    crc(byte[] data, int len) {
        int
          crc = 0xFFFF;

        for (int i = 0; i < len; i++) {
            crc ^= (data[i] & 0xFF) << 8;

            for (int bit = 0; bit < 8; bit++)
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;

            crc &= 0xFFFF;
        }

        return crc;
    }

    /** Hex text of the bytes, each preceded by a space. */
    public static String
    dump(byte[] data) {
        StringBuilder
          text = new StringBuilder();

        for (byte b : data)
            text.append(String.format(" %02X", b & 0xFF));

        return text.toString();
    }
}
