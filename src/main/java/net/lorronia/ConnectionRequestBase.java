package net.lorronia;

abstract public class ConnectionRequestBase extends HttpPostRequest {
    protected ConnectionRequestBase() {
        super(null, null, false);
    }
}
