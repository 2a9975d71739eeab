package net.lorronia;

/**
 * Keys of the user-params bundle that ActivityStampProcess fills from a record and the result
 * screens and dialogs read. Each key is written once; the readers' names are aliases of it.
 */
public class ExtraKeys {
    //  ------------------------------------------  Record fields (writer names).
    public static final String
      EXTRA_HEADER      = "net.lorronia.ExtraKeys.extra.HEADER",
      EXTRA_SIGNATURE   = "net.lorronia.ExtraKeys.extra.SIGNATURE",
      EXTRA_NAME        = "net.lorronia.ExtraKeys.extra.NAME",
      EXTRA_CODE        = "net.lorronia.ExtraKeys.extra.CODE",
      EXTRA_AUTHOR      = "net.lorronia.ExtraKeys.extra.AUTHOR",
      EXTRA_DESCRIPTION = "net.lorronia.ExtraKeys.extra.DESCRIPTION",
      EXTRA_REFERENCE   = "net.lorronia.ExtraKeys.extra.REFERENCE",
      EXTRA_LOCATION    = "net.lorronia.ExtraKeys.extra.LOCATION",
      EXTRA_STATUS      = "net.lorronia.ExtraKeys.extra.STATUS",
      EXTRA_NOTES       = "net.lorronia.ExtraKeys.extra.NOTES",
      EXTRA_OWNER       = "net.lorronia.ExtraKeys.extra.OWNER",
      EXTRA_CATEGORY    = "net.lorronia.ExtraKeys.extra.CATEGORY",
      EXTRA_LABEL       = "net.lorronia.ExtraKeys.extra.LABEL",
      EXTRA_COMMENT     = "net.lorronia.ExtraKeys.extra.COMMENT",
      EXTRA_CHECKSUM    = "net.lorronia.ExtraKeys.extra.CHECKSUM";

    //  ------------------------------------------  Reader names.
    public static final String
      MCU_ID_KEY         = EXTRA_HEADER,
      DEVICE_INFO_KEY    = EXTRA_SIGNATURE,
      FIRST_NAME_KEY     = EXTRA_NAME,
      USER_FIRST_NAME    = EXTRA_NAME,
      LAST_NAME_KEY      = EXTRA_CODE,
      USER_LAST_NAME     = EXTRA_CODE,
      COMPANY_KEY        = EXTRA_AUTHOR,
      ORGANIZATION_NAME  = EXTRA_AUTHOR,
      ADDRESS_LINE_1_KEY = EXTRA_DESCRIPTION,
      ADDRESS_LINE_2_KEY = EXTRA_REFERENCE,
      CITY_KEY           = EXTRA_LOCATION,
      REGION_KEY         = EXTRA_STATUS,
      NOTES_KEY          = EXTRA_NOTES,
      NOTES              = EXTRA_NOTES,
      ADDRESS_LINE_3_KEY = EXTRA_OWNER,
      POSTAL_CODE_KEY    = EXTRA_CATEGORY,
      PHONE_KEY          = EXTRA_LABEL,
      EMAIL_KEY          = EXTRA_COMMENT,
      URL_KEY            = EXTRA_CHECKSUM,
      ORGANIZATION_URL   = EXTRA_CHECKSUM;
}
