/*
 * Holds a tree of named values in an Android Bundle and converts it to and from a small XML form.
 * Scalar values are stored as strings and parsed back by the typed getters, nested objects are
 * nested Bundles, and each Bundle carries a name string under "c." and a version under "v.".
 * toXmlString writes one class element per Bundle with name, index and ve attributes in that
 * order, and the String constructor reads that form back through parseXml, which relies on those
 * attribute positions. Parse failure is reported through a static flag shared by all instances,
 * cleared before a parse and read after it.
 */
package net.ixletro.android.zoom;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

class PackedObject
{
    /**
     * This flag is static, so one flag serves all parses: each parse of a text clears it first,
     * and callers check it after.
     */
    private static boolean parseError = false;

    /**
     * Package-visible; parseXml may replace it with a newly built Bundle when the top-level
     * element has an empty index attribute.
     */
    Bundle bundle;
    /**
     * Not stored in the Bundle or the XML; getPacked passes it on to each nested object it wraps.
     */
    private int index = 0;

    /**
     * Wraps the given Bundle without copying, so changes through this object show in the caller's
     * Bundle.
     */
    public PackedObject(final Bundle bundle)
    {
        this.bundle = bundle;
    }

    public PackedObject(final String xmlDoc)
    {
        this.bundle = new Bundle();
        // Clears the shared flag itself, so hasParseError after construction reflects this parse
        // only.
        parseError = false;

        try {
            XmlPullParserFactory factory;
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser pullParser = factory.newPullParser();
            pullParser.setInput(new StringReader ( xmlDoc ));
            // parseXml is handed this.bundle; a top-level class element with index "" swaps in a
            // new Bundle rather than filling this one.
            if (!parseXml(pullParser, bundle))
                parseError = true;
        } catch (XmlPullParserException e) {
            parseError = true;
            AppLog.error("PackedObject", "constructor: " + e.toString());
        }

        // On failure the object is left empty rather than half filled; the static flag is the only
        // sign of the error.
        if (parseError) bundle.clear();
    }

    /**
     * The version is stored only above 1, since a missing "v." reads back as 0 from getInt and
     * appendXml then omits it.
     */
    public PackedObject(final String packedName, final int version)
    {
        this.bundle = new Bundle();
        bundle.putString("c.", packedName);
        if (version > 1)
            bundle.putInt("v.", version);
    }

    public static PackedObject fromAssetFile(final Resources res, final String xmlFileName)
    {
        // Null when the asset cannot be read or its XML fails to parse; otherwise an object built
        // from the whole file.
        PackedObject packedObject = null;

        final AssetManager am = res.getAssets();
        String xmlDoc = null;
        try {
            InputStream is = am.open(xmlFileName);
            if (is == null) {
                AppLog.error("PackedObject", "null input stream for filename " + xmlFileName);
                xmlDoc = null;
            } else {
                xmlDoc = FileUtils.readStream(new InputStreamReader(is));
            }
        } catch (IOException e) {
            AppLog.logThrowable("PackedObject", "fromAssetFile, " + xmlFileName, e);
            xmlDoc = null;
        }
        if (xmlDoc == null) {
            AppLog.debug("PackedObject", "fromAssetFile: empty xml");
        } else {
            clearParseError();
            final PackedObject po = new PackedObject(xmlDoc);
            if (!PackedObject.hasParseError())
                packedObject = po;
        }

        return packedObject;
    }

    private static void appendXml(final StringBuilder sb, final Bundle bundle, final String srcName, final int level)
    {
        // One tab per level; childIndent, one tab deeper, serves the value elements, while nested
        // Bundles indent themselves through level + 1.
        final StringBuilder indentBuilder = new StringBuilder(20);
        for (int i=0;i<level;i++)
            indentBuilder.append("\t");
        final String indent = indentBuilder.toString();
        final String childIndent = indentBuilder.append("\t").toString();

        // Attributes are written as name, index, ve in this order because parseXml reads them by
        // position 0, 1 and 2. Example: a root with "c." "Grid", "v." 2 and value "w" "10" gives
        // <class name="Grid" index="" ve="2">, a tab and <w>10</w>, then </class>.
        sb.append(indent).append("<").append("class").append(" ").
        append("name").append("=\"").
        append(bundle.getString("c.")).append("\" ").append("index").
        append("=\"").append(srcName).append("\"");

        final int versionInt = bundle.getInt("v.");
        if ((versionInt) > 1)
            sb.append(" ").append("ve").append("=\"").append(versionInt).append("\"");

        // A copy of the key set, so dropping the two reserved keys leaves the Bundle untouched;
        // with nothing else left the element is self-closing.
        final Set<String> keys = new HashSet<String>(bundle.keySet());
        keys.remove("c.");
        keys.remove("v.");
        if (keys.size() == 0) {
            sb.append("/>\n");
        } else {
            sb.append(">\n");

            final List<String> keysList = new ArrayList<String>();
            final List<String> bundleKeysList = new ArrayList<String>();
            // Null values are logged and skipped; the rest is split so scalar values come first,
            // sorted by key, then nested Bundles, also sorted, which keeps the output order
            // stable.
            for (final String key : keys) {
                final Object objToTest = bundle.get(key);
                if (objToTest == null)
                    AppLog.error("PackedObject", "ignoring null value for key " + key + ", src " + srcName + " depth " + level);
                else if (objToTest.getClass() == Bundle.class)
                    bundleKeysList.add(key);
                else
                    keysList.add(key);
            }
            Collections.sort(keysList);
            Collections.sort(bundleKeysList);

            keysList.addAll(bundleKeysList);
            for (final String key : keysList) {
                final Object obj = bundle.get(key);
                // Only an exact Bundle class counts as nested; any other value is written through
                // its toString.
                if (obj.getClass() == Bundle.class) {
                    appendXml(sb, (Bundle)obj, key, level + 1);
                } else {
                    final String valueString = obj.toString();
                    if (valueString == null) {
                        AppLog.error("PackedObject", "ignoring bad valuestring for key " + key + " depth " + level);
                    } else {
                        // '&' is escaped first so the entities added next are not escaped again:
                        // "a<b&c" becomes "a&lt;b&amp;c".
                        sb.append(childIndent).append("<").append(key).append(">").
                        append(valueString.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;")).
                        append("</").append(key).append(">\n");
                    }
                }
            }
            sb.append(indent).append("</").append("class").append(">\n");
        }
    }

    public static boolean hasParseError()
    {
        return parseError;
    }

    public static String indexedKey(final String key, final int i)
    {
        // Appends the decimal index to the key: indexedKey("item", 3) gives "item3". putList uses
        // it for slots 0 to size-1.
        return key + Integer.toString(i);
    }

    public static void clearParseError()
    {
        parseError = false;
    }

    public int getIndex()
    {
        return index;
    }

    public int getInt(final String key, final int defaultValue)
    {
        // Values are stored as strings, so this parses them; a present key whose text is not a
        // decimal int makes Integer.parseInt throw NumberFormatException, and a missing key gives
        // defaultValue.
        int intValue = defaultValue;
        if (bundle.containsKey(key))
            intValue = Integer.parseInt(bundle.getString(key));

        return intValue;
    }

    public void setIndex(final int index)
    {
        this.index = index;
    }

    public void putFloat(final String key, final float value)
    {
        bundle.putString(key, Float.toString(value));
    }

    public void putString(final String name, final String value)
    {
        bundle.putString(name, value);
    }

    public void putList(final String key, final List items, final int copyHint)
    {
        // Each item becomes a nested Bundle under key0, key1 and so on; an item that is not a
        // PackedSource makes the cast throw ClassCastException.
        for (int ii=0;ii<items.size();ii++)
            bundle.putBundle(indexedKey(key, ii),
                ((PackedSource)items.get(ii)).toConfig(copyHint).getBundle());
    }

    public void putPacked(final String key, final PackedObject packedObject)
    {
        bundle.putBundle(key, packedObject.getBundle());
    }

    public boolean hasKey(final String key)
    {
        return bundle.containsKey(key);
    }

    public boolean getBoolean(final String key, final boolean defaultValue)
    {
        // Boolean.parseBoolean gives true only for "true" in any case; any other stored text,
        // including "", reads as false.
        boolean value = defaultValue;
        if (bundle.containsKey(key))
            value = Boolean.parseBoolean(bundle.getString(key));

        return value;
    }

    public boolean parseXml(final XmlPullParser pullParser, final Bundle bundle)
    {
        // Walks pull events from the current position and fills bundle until a class end tag or
        // end of document. A class start tag recurses into a new Bundle; other start tags set the
        // pending value name, and the TEXT after them is stored under it as a string.
        int type = 0;
        String name = null;
        boolean error = false;
        String attrString=null;
        boolean gotText = false;

        try {
            while ((type = pullParser.getEventType()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    if (pullParser.getName().equals("class")) {
                        // PO starts
                        final String objectName = pullParser.getAttributeValue(0);
                        final Bundle pb = new Bundle();
                        pb.putString("c.", objectName);
                        int versionInt;
                        final int numAttributes = pullParser.getAttributeCount();
                        if (numAttributes > 2)
                            versionInt = Integer.parseInt(pullParser.getAttributeValue(2));
                        else
                            versionInt = 1;
                        pb.putInt("v.", versionInt);
                        attrString = pullParser.getAttributeValue(1);
                        // Steps past the start tag so the recursive call begins on the element's
                        // content instead of meeting this class tag again.
                        pullParser.next();

                        error = (!parseXml(pullParser, pb));

                        if (error)
                            return false;

                        // An empty index marks the top-level object, whose Bundle replaces
                        // this.bundle; otherwise the nested Bundle goes into the parent under the
                        // index value, matching how appendXml names nested keys.
                        if (attrString.length() == 0) {
                            this.bundle = pb;
                        } else {
                            bundle.putBundle(attrString, pb);
                        }
                    } else {
                        name = pullParser.getName();
                        gotText = false;
                    }
                } else if (type == XmlPullParser.TEXT) {
                    if (name != null) {
                        bundle.putString(name, pullParser.getText());
                        gotText = true;
                    }
                } else if (type == XmlPullParser.END_TAG) {
                    // A class end tag closes the current level; the recursive call returns and the
                    // caller's loop then steps past this tag.
                    if (pullParser.getName().equals("class")) {
                        // PO ends
                        break;
                    } else {
                        // An element with no text, such as <w></w> or <w/>, is stored as "" so the
                        // key still exists after a round trip.
                        if ((name != null) && !gotText)
                        bundle.putString(name, "");
                        name = null;
                    }
                }
                pullParser.next();
            }
        } catch (IOException ioe) {
            error = true;
            AppLog.error("PackedObject", "parse string: IOException: " + ioe.toString());
        } catch (XmlPullParserException xpe) {
            error = true;
            AppLog.error("PackedObject", "parse string: XML exception: " + xpe.toString());
        }

        return !error;
    }

    public void putInt(final String key, final int value)
    {
        bundle.putString(key, Integer.toString(value));
    }

    public void putBoolean(final String key, final boolean value)
    {
        bundle.putString(key, Boolean.toString(value));
    }

    public boolean getBooleanOrFalse(final String key)
    {
        boolean value = false;
        if (bundle.containsKey(key))
            value = Boolean.parseBoolean(bundle.getString(key));

        return value;
    }

    public Bundle getNestedBundle(final String key)
    {
        return bundle.getBundle(key);
    }

    public int getIntOrMinusOne(final String key)
    {
        // -1 doubles as the missing-key result, so a stored -1 and an absent key look the same.
        int intValue = -1;
        if (bundle.containsKey(key)) {
            intValue = Integer.parseInt(bundle.getString(key));
        }

        return intValue;
    }

    public Bundle getBundle()
    {
        return bundle;
    }

    public float getFloatOrMinusOne(final String key)
    {
        // As with getIntOrMinusOne, -1 stands for both a missing key and a stored -1.
        float floatValue = -1;
        if (bundle.containsKey(key))
            floatValue = Float.parseFloat(bundle.getString(key));

        return floatValue;
    }

    public String toXmlString()
    {
        // Null when there is no Bundle or appendXml throws; otherwise the XML of the whole tree,
        // written at level 0 with an empty index so parseXml treats it as the top-level object.
        String xmlString = null;

        final StringBuilder stringBuilder = new StringBuilder(8192);
        if (bundle == null) {
            AppLog.error("PackedObject", "toXMLString: null bundle");
        } else {
            try {
                appendXml(stringBuilder, bundle, "", 0);
            } catch (Exception e) {
                AppLog.error("PackedObject", "toXMLString:" + e.toString());
                return xmlString;
            }
            xmlString=stringBuilder.toString();
        }

        return xmlString;
    }

    public String getPackedName()
    {
        return bundle.getString("c.");
    }

    public void removeKey(final String key)
    {
        bundle.remove(key);
    }


    public String getString(final String key)
    {
        return bundle.getString(key);
    }

    public PackedObject getPacked(final String key)
    {
        // Wraps the nested Bundle without copying and passes this object's index down; a missing
        // key gives null.
        final Bundle nb = bundle.getBundle(key);
        PackedObject po = null;
        if (nb != null) {
            po = new PackedObject(nb);
            po.setIndex(getIndex());
        }

        return po;
    }

    @Override
    public String toString()
    {
        return bundle.toString();
    }

    static public Pattern ampersandPattern = Pattern.compile("&");
}
