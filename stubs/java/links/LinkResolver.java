// Stand-in for Firebase Dynamic Links (FirebaseDynamicLinks): holds the API client that runs link
// requests and the provider handed to each request.
package links;

import api.ApiClient;
import app.instance.InstanceProvider;

public class LinkResolver extends InstanceProvider {

    public final Object provider;
    public final ApiClient api;

    public LinkResolver(Object provider, ApiClient api) {
        this.provider = provider;
        this.api = api;
    }
}
