package app.screens;

/**
 * Keys of the stamp's user parameters as the result screens name them. Each is the key the panels
 * read (StampDetailPanel), so writer and readers meet on one string.
 */
public class ExtraKeys extends net.lorronia.ExtraKeys {
    public static final String EXTRA_FIRST_NAME = StampDetailPanel.EXTRA_PATIENT_NAME_FIRST;
    public static final String EXTRA_LAST_NAME = StampDetailPanel.EXTRA_PATIENT_NAME_SECOND;
    public static final String EXTRA_NAME_PHOTO = StampDetailPanel.EXTRA_PATIENT_NAME_PHOTO;
    public static final String EXTRA_ID_PHOTO = StampDetailPanel.EXTRA_PATIENT_NAME_PHOTO_ID;
}
