/*
 * Builds ModuleOption objects from an XML pull parser, one for each ModuleOption start tag,
 * filling fields from the tag's attributes. Resource names are turned into ids through the given
 * Context. The first complete parse is kept in a static cache and returned on every later call,
 * and the parser passed to those calls is then ignored. The parser is read through to
 * END_DOCUMENT.
 */
package com.talnebex.manmamanam.content.android.module;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ModuleXmlParser {
    /**
     * Assigned only after the whole document parses. If an exception escapes, it stays null and
     * the next call parses again.
     */
    private static List<ModuleOption> cache = null;
    public static List<ModuleOption> parseXML(Context app, XmlPullParser parser) throws XmlPullParserException, IOException {
        List<ModuleOption> moduleOptions;
        if (cache != null)
            moduleOptions = cache;
        else {
            moduleOptions = new ArrayList<ModuleOption>();
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // Discards anything collected before the document start event.
                        moduleOptions.clear();
                        break;
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("ModuleOption")) {
                            ModuleOption moduleOption = new ModuleOption();
                            parseAttributes(app, parser, moduleOption);
                            moduleOptions.add(moduleOption);
                        }
                        break;
                }
                // Text, end tags and other events need no handling and are simply skipped here.
                eventType = parser.next();
            }
            cache = moduleOptions;
        }
        return moduleOptions;
    }

    private static void parseAttributes(Context app, XmlPullParser parser, ModuleOption module) {
        int attributesCount = parser.getAttributeCount();
        for (int i = 0; i < attributesCount; i++) {
            String attributeName = parser.getAttributeName(i);
            String attributeValue = parser.getAttributeValue(i);
            switch (attributeName) {
                case "Title":
                    module.setTitle(attributeValue);
                    break;
                case "Info":
                    module.setInfo(attributeValue);
                    break;
                case "Name":
                    // Locale.ROOT keeps upper-casing independent of the device locale, so
                    // "consult" maps to CONSULT. An unknown name makes valueOf throw
                    // IllegalArgumentException, which leaves parseXML uncached.
                    module.setType(ModuleOptionType.valueOf(attributeValue.toUpperCase(Locale.ROOT)));
                    break;
                case "MainColor":
                    // getIdentifier returns 0 when no color with that name exists in the app
                    // package.
                    int colorID = app.getResources().getIdentifier(attributeValue, "color", app.getPackageName());
                    module.setMainColorID(colorID);
                    break;
                // Accepted but has no effect on the option.
                case "Fragment":
                    break;
                case "Activity":
                    try {
                        // When the class is not found, the stack trace is printed and the option
                        // keeps no activity class.
                        module.setActivityClass((Class<? extends Activity>) Class.forName(attributeValue));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                // Any attribute not matched by a case is ignored.
                case "Icon":
                    int drawableID = app.getResources().getIdentifier(attributeValue, "drawable", app.getPackageName());
                    module.setIcon(drawableID);
                    break;
            }
        }
    }

}
