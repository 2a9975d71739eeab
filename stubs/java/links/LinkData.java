// Stand-in for Firebase Dynamic Links (DynamicLinkData): the deep link of a resolved link, as
// parcelled into the DYNAMIC_LINK_DATA intent extra.
package links;

import android.os.Parcel;
import android.os.Parcelable;

public class LinkData implements Parcelable {

    public static final Parcelable.Creator<LinkData> CREATOR = new Parcelable.Creator<LinkData>() {
        @Override
        public LinkData createFromParcel(Parcel in) {
            return new LinkData(in.readString());
        }

        @Override
        public LinkData[] newArray(int size) {
            return new LinkData[size];
        }
    };

    public final String deepLink;

    public LinkData(String deepLink) {
        this.deepLink = deepLink;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(deepLink);
    }
}
