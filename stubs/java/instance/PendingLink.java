// Stand-in for Firebase Dynamic Links (PendingDynamicLinkData): the result handed to the app, with
// the deep link as a Uri.
package instance;

import android.net.Uri;

import links.LinkData;

public class PendingLink {

    public final LinkData linkData;

    public PendingLink(LinkData linkData) {
        this.linkData = linkData;
    }

    public Uri getLink() {
        return linkData.deepLink == null ? null : Uri.parse(linkData.deepLink);
    }
}
