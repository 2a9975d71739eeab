/*
 * A ServerRequest carrying the raw bytes from which the get-FTP-parameters action decodes an MCU
 * ID.
 */
package net.lorronia;

public final class FtpParamsRequest
    extends ServerRequest
{
    public byte[] data = null;
}
