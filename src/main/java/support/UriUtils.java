package support;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/** Helpers for the stamp carried in a link. */
public final class UriUtils {

    /**
     * URL-decodes the link parameter once more. The stamp is standard Base64, so any space (a '+'
     * that query decoding turned into a space) is turned back into '+'. Null gives "".
     */
    public static String decodeLink(String link) {
        if (link == null) {
            return "";
        }
        try {
            return URLDecoder.decode(link, "UTF-8").replace(' ', '+');
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
