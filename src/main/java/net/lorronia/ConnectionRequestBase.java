/*
 * Passes its arguments straight to HttpPostRequest, so constructing a subclass sends the request.
 */
package net.lorronia;

abstract public class ConnectionRequestBase extends HttpPostRequest {
    protected ConnectionRequestBase(String serviceUrl, String body, boolean asJson) {
        super(serviceUrl, body, asJson);
    }
}
