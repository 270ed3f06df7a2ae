/*
 * Builds an object tree from XML by recursion. inflate hands each attribute of the current element
 * to the instance's inflateAttributes hook. It then walks the child start tags through nextTag,
 * asks inflateBeginTag for a child inflater and recurses into it. The parser must sit on the
 * element's start tag, because its depth marks where reading stops.
 */
package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

abstract class XmlInflater {
    protected static void inflate(XmlInflater self, Resources r, XmlPullParser parser) throws XmlPullParserException,
            IOException {

        int targetDepth;
        AttributeSet attrs = Xml.asAttributeSet(parser);
        int attributeCount = attrs.getAttributeCount();
        String tag;

        // read all attributes
        targetDepth = parser.getDepth();
        for (int i = 0; i < attributeCount; i++) {
            self.inflateAttributes(r, attrs.getAttributeName(i), i, attrs);
        }

        // read all tags
        XmlInflater child = null;
        // Each recursive call reads nested elements up to their own end tag, so this loop only
        // sees direct children.
        while ((tag = XmlInflater.nextTag(parser, targetDepth)) != null) {
            child = self.inflateBeginTag(tag);
            if (child == null) {
                throw new RuntimeException("unknown tag" + tag);
            }

            inflate(child, r, parser); // inflate the child element
        }
    }

    public static String nextTag(XmlPullParser xpp, int targetDepth) throws XmlPullParserException, IOException {
        for (;;) {
            // Text and other events fall through to the depth check. At the end of the document
            // the depth is 0, which also stops the loop.
            switch (xpp.next()) {
            case XmlPullParser.START_TAG:
                return xpp.getName();
            case XmlPullParser.END_TAG:
                if (targetDepth == xpp.getDepth()) {
                    return null;
                }
                break;
            }
            // stop once we left the target depth
            if (xpp.getDepth() < targetDepth) {
                return null;
            }
        }
    }

    @SuppressWarnings("unused")
    protected void inflateAttributes(Resources r, String name, int index, AttributeSet attrs) {

    }

    @SuppressWarnings("unused")
    protected XmlInflater inflateBeginTag(String tagName) {
        // Returning null here makes inflate throw on any child tag unless a subclass overrides
        // this method.
        return null;
    }

    protected abstract ChartEngine getChart();
}
