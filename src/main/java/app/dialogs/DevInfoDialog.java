/*
 * Fills a device information dialog from two byte arrays in the "USER_PARAMS" bundle. DeviceInfo
 * decodes one array into date, time, series, model and color fields, and McuIdDecoder decodes the
 * other into an id string. The layout is set up on every call, but the views are filled only while
 * userParams is still null. Series, model and color select a display name and an item code through
 * two parallel chains of checks. Combinations that are not listed keep "Unknown" and "xxxxxx".
 */
package app.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyverex.android.document.verificator.R;

import app.dialog.CloseButtonDialogFragment;

import net.lorronia.ExtraKeys;

import device.DeviceInfo;
import mcu.McuIdDecoder;

public class DevInfoDialog extends CloseButtonDialogFragment {

	/**
	 * userParams also acts as the "already filled" flag, because it is assigned at the start of
	 * the first build.
	 */
	public Bundle userParams = null;
	public DeviceInfo devInfo = null;

  public static final int DEFAULT_FLAGS = 0;

    @Override
    public final View getContentView() {

      // This call sits outside the guard, so it runs on every call, while the views below are
      // filled only once.
      setupCloseButton(R.layout.dlg_dev_information);

      if (userParams == null) {

        userParams = requireArguments().getBundle("USER_PARAMS");

        byte[] extra = userParams.getByteArray(ExtraKeys.DEVICE_INFO_KEY);
        devInfo = new DeviceInfo(extra);

        extra = userParams.getByteArray(ExtraKeys.MCU_ID_KEY);
        McuIdDecoder mcuId = new McuIdDecoder(extra);

        TextView textView = contentView.findViewById(R.id.tv_dev_info_mcu_id);
        textView.setText(mcuId.mcuId);

        textView = contentView.findViewById(R.id.tv_dev_info_date);
        // The year is padded to four digits, and the month and day to two, separated by dots.
        textView.setText(String.format("%04d.%02d.%02d", devInfo.year, devInfo.month, devInfo.day));

        textView = contentView.findViewById(R.id.tv_dev_info_time);
        // Each part is padded to two digits: hour 9, minute 5, second 0 give "09:05:00".
        textView.setText(String.format("%02d:%02d:%02d", devInfo.hour, devInfo.minute, devInfo.second));

        String str = "Unknown";

        textView = contentView.findViewById(R.id.tv_dev_info_type);

        // The ifs have no else, but their conditions are mutually exclusive, so at most one of
        // them sets str. Any nonzero color counts as the second color variant.
        if(devInfo.series == 0x00 &&  devInfo.model == 0x00 && devInfo.color == 0x00) str = "COLOP e-mark (black)";
        if(devInfo.series == 0x00 &&  devInfo.model == 0x00 && devInfo.color != 0x00) str = "COLOP e-mark (white)";

        if(devInfo.series == 0x00 &&  devInfo.model == 0x01 && devInfo.color == 0x00) str = "PrintBrush XDR (black)";
        if(devInfo.series == 0x00 &&  devInfo.model == 0x01 && devInfo.color != 0x00) str = "PrintBrush XDR (white)";

        if(devInfo.series == 0x00 &&  devInfo.model == 0x02 && devInfo.color == 0x00) str = "COLOP e-mark create (black)";
        if(devInfo.series == 0x00 &&  devInfo.model == 0x02 && devInfo.color != 0x00) str = "COLOP e-mark create (white)";

        // Model 3 in series 0 matches regardless of color.
        if(devInfo.series == 0x00 &&  devInfo.model == 0x03) str = "COLOP e-mark secure";

        if(devInfo.series == 0x01 &&  devInfo.model == 0x01 ) str = "COLOP e-mark go";

        textView.setText(str);

        str = "xxxxxx";

        textView = contentView.findViewById(R.id.tv_dev_info_item_code);

        // The item codes follow the same conditions in the same order as the names above; keep
        // both chains in step when a combination is added.
        if(devInfo.series == 0x00 &&  devInfo.model == 0x00 && devInfo.color == 0x00) str = "153117";
        if(devInfo.series == 0x00 &&  devInfo.model == 0x00 && devInfo.color != 0x00) str = "153111";
        if(devInfo.series == 0x00 &&  devInfo.model == 0x01 && devInfo.color == 0x00) str = "153123";
        if(devInfo.series == 0x00 &&  devInfo.model == 0x01 && devInfo.color != 0x00) str = "153122";
        if(devInfo.series == 0x00 &&  devInfo.model == 0x02 && devInfo.color == 0x00) str = "155135";
        if(devInfo.series == 0x00 &&  devInfo.model == 0x02 && devInfo.color != 0x00) str = "155110";
        if(devInfo.series == 0x00 &&  devInfo.model == 0x03) str = "155810";
        if(devInfo.series == 0x01 &&  devInfo.model == 0x01 ) str = "164238";

        textView.setText(str);
      }
  
      return contentView;
    }
}
