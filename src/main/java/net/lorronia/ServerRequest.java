/*
 * Base of the requests UserServerThread handles: an action name plus a result listener.
 */
package net.lorronia;

import app.stamp.LocationListener;

public abstract class ServerRequest
{
    public String action = "";
    public LocationListener callback = null;
}
