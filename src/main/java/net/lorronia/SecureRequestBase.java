/*
 * Forwards its arguments to HttpPostRequest; construction performs the POST.
 */
package net.lorronia;

public abstract class SecureRequestBase extends HttpPostRequest {
    protected SecureRequestBase(String serviceUrl, String body, boolean asJson) {
        super(serviceUrl, body, asJson);
    }
}
