/*
 * Turns a map into JSON text and URL-encodes it with UTF-8. Any failure is printed and gives "".
 */
package prj.iyinghun.platform.sdk.common;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class HttpParam {

    /**
     * The map as a JSON object, URL-encoded so that it travels as one request field.
     */
    public static String map2JsonURLEncodeString(Map map) {
        try {
            return URLEncoder.encode(new JSONObject(map).toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
