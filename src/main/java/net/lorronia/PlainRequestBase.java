package net.lorronia;

public abstract class PlainRequestBase extends HttpPostRequest {
    protected PlainRequestBase() {
        super(null, null, false);
    }
}
