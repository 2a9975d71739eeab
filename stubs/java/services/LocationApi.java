// Stand-in for Play services location (LocationServices.API): the location API's id, read only to
// load the location classes.
package services;

public final class LocationApi {
    public static final int ID = 0;
}
