package net.lorronia;

public abstract class SecureRequestBase extends HttpPostRequest {
    protected SecureRequestBase() {
        super(null, null, false);
    }
}
