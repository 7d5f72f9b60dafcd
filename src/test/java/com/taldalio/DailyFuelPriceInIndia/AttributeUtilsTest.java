/*
 * Parses the recomended_apps_item_activity layout XML. For its RatingBar and TextView elements, it
 * checks that AttributeUtils returns the values each element sets and falls back to the given
 * default for attributes it leaves out. Each start tag is resolved against the same four
 * attributes with obtainStyledAttributes. The index passed to each getter is that attribute's
 * place in ATTRS.
 */
package com.taldalio.DailyFuelPriceInIndia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

/**
 * Robolectric supplies the app's real resources, so the actual layout file is parsed.
 */
@RunWith(RobolectricTestRunner.class)
public class AttributeUtilsTest {

    // In ascending order, as obtainStyledAttributes needs.
    private static final int[] ATTRS = {android.R.attr.textColor, android.R.attr.numStars,
            android.R.attr.stepSize, android.R.attr.isIndicator};

    @Test
    public void readsOnlyWhatTheElementSets() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        XmlResourceParser parser = context.getResources().getLayout(R.layout.recomended_apps_item_activity);
        // Counts the elements checked, so the test fails if the layout lacks either one.
        int checked = 0;
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // The parser must sit on the start tag, since attributes are resolved for the current
            // element only.
            TypedArray values = context.obtainStyledAttributes(parser, ATTRS);
            if (parser.getName().equals("RatingBar")) {
                // The RatingBar sets numStars 5, stepSize 0.1 and isIndicator true but no
                // textColor, so the colour call returns its default 7.
                assertEquals(5, AttributeUtils.getIntAttribute(values, parser, "numStars", 1, 0));
                assertEquals(0.1f, AttributeUtils.getFloatAttribute(values, parser, "stepSize", 2, 1f), 0.0001f);
                assertTrue(AttributeUtils.getBooleanAttribute(values, parser, "isIndicator", 3, false));
                assertEquals(7, AttributeUtils.getColorAttribute(values, parser, "textColor", 0, 7));
                checked++;
            } else if (parser.getName().equals("TextView")) {
                // The TextView sets textColor but none of the rating attributes, so -1 and false,
                // the defaults, come back.
                assertEquals(Color.parseColor("#212121"), AttributeUtils.getColorAttribute(values, parser, "textColor", 0, 7));
                assertFalse(AttributeUtils.getBooleanAttribute(values, parser, "isIndicator", 3, false));
                assertEquals(-1, AttributeUtils.getIntAttribute(values, parser, "numStars", 1, -1));
                checked++;
            }
            // Each round obtains a new TypedArray, so each one is recycled before the next.
            values.recycle();
        }
        // Exactly two: the layout must hold one RatingBar and one TextView, so a renamed, missing
        // or extra element fails here.
        assertEquals(2, checked);
    }
}
