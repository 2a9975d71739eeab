package net.lorronia;

/** The base class to return the result data.
 */
public abstract class ResultBase {
    //  ----------------------------------------------------  Fields.
    public String
      text = "";

    public ResultError
      error = null;
}
