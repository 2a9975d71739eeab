/*
 * Builds a diagnostic grid from an error code: the UI constructor finds the panel's GridLayout,
 * converts the icon size from dp to pixels, and calls addStatusRow once per passed check and once
 * for the failing one. Each row is an icon in column 0 and a white label in column 1, both laid
 * out through createLayoutParams. The same iconSize field also plays a version role: the int
 * constructors set it directly, getLocalVersion returns it, and checkVersionStatus switches on it
 * when comparing another ModuleVersions' local and remote versions. processComponents does not
 * touch the panel; it rewraps registrar components with a ComponentFactory.
 */
package maps.dynamite;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.components.ComponentRegistrar;
import com.cyverex.android.document.verificator.R;

import components.Component;
import components.ComponentProcessor;
import factories.ComponentFactory;
import app.util.HostActivity;

import java.util.ArrayList;
import java.util.List;

public final class DiagnosticPanel implements VersionChecker, ComponentProcessor, ModuleVersions {

  /**
   * Holds 32 dp until the UI constructor converts it to pixels. The int constructors overwrite it
   * with a plain value, and that value is what getLocalVersion returns and what checkVersionStatus
   * switches on.
   */
  public int iconSize = 32;

  public DiagnosticPanel(HostActivity activity, String errorString) {

    GridLayout errDetails = activity.findViewById(R.id.panel_detailed_error);
    // This conversion must run before any addStatusRow call, because icons are sized from this
    // field. For example, at a density of 2.0, 32 dp becomes 64 px.
    this.iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.iconSize, activity.getResources().getDisplayMetrics());

    byte failedRow;
    String errString;

    // Each known code first adds passed-check rows, then one failed row at failedRow. For example,
    // DOC_ERROR gives ok rows 0 and 1 and a failure at row 2. Unknown codes add nothing.
    if(errorString.equals("INTERNET_CONNECTION")) {
      // errorString must be non-null, because equals is called on it before any check.
      failedRow = 0;
      errString = activity.getString(R.string.internet_connection_2);
    }
    else {
      if(errorString.equals("QR_CODE_READING")) {
        failedRow = 0;
        errString = activity.getString(R.string.qr_code_readable);
      }
      else if(errorString.equals("QR_CODE_CONTENT")) {
        this.addStatusRow(activity, errDetails, true, 0, activity.getString(R.string.qr_code_readable));
        failedRow = 1;
        errString = activity.getString(R.string.qr_code_content);
      }
      else if(errorString.equals("DB_READING")) {
        this.addStatusRow(activity, errDetails, true, 0, activity.getString(R.string.qr_code_content));
        failedRow = 1;
        errString = activity.getString(R.string.db_readable);
      }
      else if(errorString.equals("DOC_NOT_EXIST")) {
        this.addStatusRow(activity, errDetails, true, 0, activity.getString(R.string.qr_code_content));
        failedRow = 1;
        errString = activity.getString(R.string.doc_exist);
      }
      else if(errorString.equals("DOC_ERROR")) {
        this.addStatusRow(activity, errDetails, true, 0, activity.getString(R.string.qr_code_content));
        this.addStatusRow(activity, errDetails, true, 1, activity.getString(R.string.db_readable));
        failedRow = 2;
        errString = activity.getString(R.string.doc_error);
      }
      else if(errorString.equals("HASH_ERROR")) {
        this.addStatusRow(activity, errDetails, true, 0, activity.getString(R.string.qr_code_content));
        this.addStatusRow(activity, errDetails, true, 1, activity.getString(R.string.db_readable));
        failedRow = 2;
        errString = activity.getString(R.string.doc_error_hash);
      }
      else {
        // An unknown code leaves the grid without rows. iconSize has already been converted by
        // this point.
        return;
      }
    }

    // The failing row always comes last and uses the ok_not icon, just below any passed rows.
    this.addStatusRow(activity, errDetails, false, failedRow, errString);

  }

  /**
   * Stores the value as given, with no dp conversion, so it acts as a version or mode rather than
   * a pixel size.
   */
  public DiagnosticPanel(int value) {
    this.iconSize = value;
  }

  public DiagnosticPanel(int localVersion, int notUsed) {
    // Maps localVersion 3 to 3 and every other value to 2; the second argument is ignored. For
    // example, (5, 0) gives iconSize 2.
    this(localVersion == 3?3:2);
  }

  @Override
  public int getLocalVersion(Context context, String sdkAction) {
    // Returns iconSize, so new DiagnosticPanel(3) reports local version 3.
    return this.iconSize;
  }

  @Override
  public int getRemoteVersion(Context context, String sdkAction, boolean panelAction) {
    // The remote version is 0 for every argument combination.
    return 0;
  }

  @Override
  public List<Component<?>> processComponents(ComponentRegistrar registrar) {
    List<Component<?>> newComponents = new ArrayList<>();
    for (Component<?> component : registrar.getComponents()) {
      String name = component.name;
      if (name != null) {
        ComponentFactory factory = new ComponentFactory(
            1,
            component,
            name
        );
        component = new Component<>(
            name,
            component.providedInterfaces,
            component.dependencies,
            component.instantiation,
            component.type,
            factory,
            component.publishedEvents
        );
      }
      newComponents.add(component);
    }
    return newComponents;
  }

  @Override
  public VersionStatus checkVersionStatus(Context context, String sdkAction, ModuleVersions versions) {
    // selection ends as 0 when both versions are 0, as 1 when remote >= local, and as -1
    // otherwise.
    VersionStatus apimanager = new VersionStatus();
    int local;
    int remote;
    // Case 0 always queries the remote version with true. Any other value passes false when a
    // local version exists and true when it is 0.
    switch(this.iconSize) {
      case 0:
        apimanager.localVersion = versions.getLocalVersion(context, sdkAction);
        apimanager.remoteVersion = versions.getRemoteVersion(context, sdkAction, true);
        local = apimanager.localVersion;
        remote = apimanager.remoteVersion;
        if(local == 0) {
          if(remote == 0) {
            apimanager.selection = 0;
            return apimanager;
          }

          local = 0;
        }

        // Examples: local 0, remote 5 gives 1; local 3, remote 3 gives 1; local 4, remote 3 gives
        // -1.
        if(remote >= local) {
          apimanager.selection = 1;
        }
        else {
          apimanager.selection = -1;
        }

        return apimanager;
      default:
        apimanager.localVersion = versions.getLocalVersion(context, sdkAction);
        if(apimanager.localVersion != 0) {
          apimanager.remoteVersion = versions.getRemoteVersion(context, sdkAction, false);
        }
        else {
          apimanager.remoteVersion = versions.getRemoteVersion(context, sdkAction, true);
        }

        local = apimanager.localVersion;
        remote = apimanager.remoteVersion;
        if(local == 0) {
          if(remote == 0) {
            apimanager.selection = 0;
            return apimanager;
          }

          local = 0;
        }

        if(remote >= local) {
          apimanager.selection = 1;
        }
        else {
          apimanager.selection = -1;
        }

        return apimanager;
    }
  }

  /**
   * Row and column map to GridLayout.spec. Margins are raw pixels (30 on the right, 3 elsewhere),
   * and both sizes wrap content unless the caller overrides them.
   */
  public static GridLayout.LayoutParams createLayoutParams(int row, int col) {
    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
    param.height = GridLayout.LayoutParams.WRAP_CONTENT;
    param.width = GridLayout.LayoutParams.WRAP_CONTENT;
    param.rightMargin = 30;
    param.topMargin = 3;
    param.leftMargin = 3;
    param.bottomMargin = 3;
    param.columnSpec = GridLayout.spec(col);
    param.rowSpec = GridLayout.spec(row);
    return param;
  }

  /**
   * Adds two views to the given row. Two calls with the same row place their views in the same
   * cells, so callers use a distinct row per check, as the constructor does.
   */
  public void addStatusRow(HostActivity activity, GridLayout layout, boolean isOk, int row, String statusStr) {
    ImageView img = new ImageView(activity);
    img.setImageResource(isOk?R.drawable.ok:R.drawable.ok_not);
    GridLayout.LayoutParams lp = createLayoutParams(row, 0);
    // Replaces wrap_content with a square of iconSize pixels, so the icon size does not depend on
    // the drawable's own size.
    lp.width = this.iconSize;
    lp.height = this.iconSize;
    img.setLayoutParams(lp);
    layout.addView(img);
    // The params are already attached to the view, so the change applies at
    // the next layout.
    lp.setGravity(Gravity.CENTER);
    TextView tv = new TextView(activity);
    tv.setText(statusStr);
    tv.setTextColor(Color.WHITE);
    // Pixels, matching getTextSize, so the text grows by 20%.
    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize()*1.2f);
    lp = createLayoutParams(row, 1);
    tv.setLayoutParams(lp);
    // Right padding of 20 px keeps the label away from the grid's right edge.
    tv.setPadding(0, 0, 20, 0);
    layout.addView(tv);
    // As with the icon, the gravity is set on params already attached to the view, so it takes
    // effect at the next layout.
    lp.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
  }

}
