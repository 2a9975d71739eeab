// Stand-in for Firebase Dynamic Links (the getDynamicLink call): resolves the link the app was
// opened with, locally, to the deep link it carries. A `link` query parameter is the deep link;
// otherwise the link itself is. No link gives a null result.
package links;

import android.net.Uri;

import calls.ApiCall;
import instance.PendingLink;
import tasks.ResultTask;

public class LinkRequest implements ApiCall {

    public final String dataString;

    public LinkRequest(Object provider, String dataString) {
        this.dataString = dataString;
    }

    @Override
    public void execute(ResultTask task) {
        if (dataString == null) {
            task.setResult(null);
            return;
        }
        Uri link;
        try {
            link = Uri.parse(dataString);
            String deepLink = link.getQueryParameter("link");
            if (deepLink != null) {
                link = Uri.parse(deepLink);
            }
        } catch (RuntimeException e) {
            // An opaque link (e.g. mailto:) has no query to read.
            task.setException(e);
            return;
        }
        task.setResult(new PendingLink(new LinkData(link.toString())));
    }
}
