package device;

/**
 * Device record from the stamp's user parameters: year (2 bytes, big-endian), month, day, hour,
 * minute, second, series, model and colour (one unsigned byte each).
 */
public final class DeviceInfo {
    public final int year;
    public final int month;
    public final int day;
    public final int hour;
    public final int minute;
    public final int second;
    public final int series;
    public final int model;
    public final int color;

    public DeviceInfo(byte[] data) {
        year = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
        month = data[2] & 0xFF;
        day = data[3] & 0xFF;
        hour = data[4] & 0xFF;
        minute = data[5] & 0xFF;
        second = data[6] & 0xFF;
        series = data[7] & 0xFF;
        model = data[8] & 0xFF;
        color = data[9] & 0xFF;
    }
}
