/*
 * Passes its arguments unchanged to HttpPostRequest, whose constructor sends the request.
 */
package net.lorronia;

public abstract class PlainRequestBase extends HttpPostRequest {
    protected PlainRequestBase(String serviceUrl, String body, boolean asJson) {
        super(serviceUrl, body, asJson);
    }
}
