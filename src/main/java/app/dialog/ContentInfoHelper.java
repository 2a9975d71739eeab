/*
 * Static pass-throughs that forward their arguments unchanged to ContentInfo.Builder, or to
 * Notification.Action.Builder in setAuthRequired; every call wrapped here needs API 31.
 */
package app.dialog;

import android.app.Notification;
import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;

public abstract class ContentInfoHelper {
    public static ContentInfo.Builder newContentInfoBuilder(ClipData data, int source) {
        return new ContentInfo.Builder(data, source);
    }

    public static void setLinkUri(ContentInfo.Builder builder, Uri uri) {
        builder.setLinkUri(uri);
    }

    public static void setExtras(ContentInfo.Builder builder, Bundle bundle) {
        builder.setExtras(bundle);
    }

    public static void setAuthRequired(Notification.Action.Builder builder, boolean required) {
        builder.setAuthenticationRequired(required);
    }

    /**
     * setFlags replaces the whole flag set rather than adding one bit.
     */
    public static void setFlags(ContentInfo.Builder builder, int flag) {
        builder.setFlags(flag);
    }
}
