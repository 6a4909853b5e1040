/*
 * Small helpers over an XmlPullParser's current event: tag checks by type and name, and attribute
 * lookup by name.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlParserUtils {
    /**
     * The event type is tested first, so getName is only consulted for a tag event. The name match
     * is exact and case-sensitive.
     */
    public static boolean isEndTagNamed(XmlPullParser param, String tagName) throws XmlPullParserException {
        return isEndTag(param) && param.getName().equals(tagName);
    }

    public static boolean isEndTag(XmlPullParser param) throws XmlPullParserException {
        return param.getEventType() == XmlPullParser.END_TAG;
    }

    public static boolean isStartTagNamed(XmlPullParser param, String tagName) throws XmlPullParserException {
        return isStartTag(param) && param.getName().equals(tagName);
    }

    public static boolean isStartTag(XmlPullParser param) throws XmlPullParserException {
        return param.getEventType() == XmlPullParser.START_TAG;
    }

    /**
     * Linear scan that returns the value of the first attribute whose name matches exactly, or
     * null when none does.
     */
    public static String getAttribute(XmlPullParser param, String attrName) {
        for (int i = 0, count = param.getAttributeCount(); i < count; ++i) {
            if (param.getAttributeName(i).equals(attrName)) return param.getAttributeValue(i);
        }
        return null;
    }
}
