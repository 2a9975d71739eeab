package net.lorronia;

/** The base class to return the result data.
 */
public abstract class ResultBase {
    //  ----------------------------------------------------  Fields.
    public String
      action = "";

    public ServerCallback
      callback = null;
}
