/*
 * Reads a float, boolean, int or colour from a TypedArray only when the raw XML element actually
 * declares the attribute in the android namespace; otherwise each reader returns the caller's
 * default unchanged.
 */
package com.taldalio.DailyFuelPriceInIndia;

import android.content.res.TypedArray;

import org.xmlpull.v1.XmlPullParser;

class AttributeUtils {

    public static boolean hasAttribute(XmlPullParser parser, String attribute) {
        // Looks the attribute up by the android namespace and local name; a null value means the
        // element does not declare it.
        return parser.getAttributeValue("http://schemas.android.com/apk/res/android", attribute) != null;
    }

    public static float getFloatAttribute(TypedArray attributes,  XmlPullParser parser, String attribute, int index, float defaultValue) {
        // For example, with no "alpha" attribute on the element, getFloatAttribute returns
        // defaultValue without reading the TypedArray.
        if (hasAttribute(parser, attribute))
            return attributes.getFloat(index, defaultValue);
        return defaultValue;
    }

    public static boolean getBooleanAttribute(TypedArray attributes, XmlPullParser parser, String attribute, int index, boolean defaultValue) {
        if (hasAttribute(parser, attribute))
            return attributes.getBoolean(index, defaultValue);
        return defaultValue;
    }

    public static int getIntAttribute(TypedArray attributes, XmlPullParser parser, String attribute, int index, int defaultValue) {
        if (hasAttribute(parser, attribute))
            return attributes.getInt(index, defaultValue);
        return defaultValue;
    }

    public static int getColorAttribute(TypedArray attributes, XmlPullParser parser, String attribute, int index, int defaultValue) {
        if (hasAttribute(parser, attribute))
            return attributes.getColor(index, defaultValue);
        return defaultValue;
    }
}
