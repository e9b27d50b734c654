/*
 * Provides a text element whose text is typed in, read from a local file or read from a cached
 * copy of a remote URI, optionally rendered as HTML and shown from a chosen start line. The
 * PackedObject constructor and toConfig map source type and format to saved strings, writing only
 * non-default values. getText builds the displayed text for a given size. setProperty handles
 * startLine, string textSize and centre, and passes everything else to TextElementBase.
 */
package net.ixletro.android.zoom;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

public class TextElement
    extends TextElementBase
    implements PackedSource, ImageSource
{
    /**
     * Indexed by sourceType: 0 user text, 1 local file path, 2 remote URI. The strings are what
     * gets saved, so the order must not change.
     */
    private final static String [] SOURCE_TYPES = {"user", "file", "remote"};
    /**
     * Display names for the formats, in the same order as FORMAT_VALUES.
     */
    private static int [] FORMAT_NAME_RES = {R.string.ml_text_format_none,
                                             R.string.ml_text_format_html};
    /**
     * Saved names indexed by TextFormat ordinal, so their order must match NONE then HTML.
     */
    private static String [] FORMAT_VALUES = {"none", "html"};

    private TextFormat format = TextFormat.NONE;
    private boolean centre = false;
    private int sourceType = 0;
    private int updateFreq = -1;
    /**
     * One-based. Plain typed text ignores it; file sources and HTML output apply it.
     */
    private int startLine = 1;

	public TextElement()
	{
		super();
        type = StateType.TEXT;
	}

	public TextElement(final PackedObject po)
	{
		super(po);
        type = StateType.TEXT;

        centre = po.getBooleanOrFalse("centre");
        updateFreq = po.getInt("updateFreq", -1);
        if (po.hasKey("startLine"))
            startLine = po.getIntOrMinusOne("startLine");

        // A missing type means typed text and a missing format means none, matching toConfig,
        // which omits both defaults.
        String typeString = po.hasKey("type") ? po.getString("type") : SOURCE_TYPES[0];
        sourceType = Utils.indexOfString(typeString, SOURCE_TYPES);

        String formatString = po.hasKey("format") ? po.getString("format") :
            FORMAT_VALUES[TextFormat.NONE.ordinal()];
        format = TextFormat.values()[Utils.indexOfString(formatString, FORMAT_VALUES)];
    }

    public static String [] formatNames(final Resources stringSource)
    {
        return Utils.getStrings(stringSource, FORMAT_NAME_RES);
    }


    /**
     * Source type 1 uses the text as a path. Any other type treats the text as a URI and returns
     * its cache file, as remote sources need.
     */
    private File resolveFile()
    {
        return (sourceType == 1) ? new File(text) : UpdateSchedule.cacheFile(Uri.parse(text));
    }

    @Override
    public int getUpdateFreq()
    {
        return updateFreq;
    }

    /**
     * Plain text reads only a window of lines sized to the view, while HTML reads the whole file
     * and skips rendered lines afterwards.
     */
    public CharSequence getText(final Context context,
                                final int width, final int height)
    {
        CharSequence cs;

        // Only want to get lines near start line.
        // But if HTML, go through whole file because line breaks can come at
        // arbitrary points.

        int startLineI, linesNeeded;
        if (getFormat() == TextFormat.HTML)
        {
            startLineI = 0;
            linesNeeded = 999999;
        }
        else
        {
            // A throwaway TextView with the element's size settings supplies the line height.
            // Example: a height of 200 with a line height of 20 asks for 13 lines, three more than
            // the ten that fit.
            TextView tv = new TextView(context);
            tv.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            tv.setSingleLine(false);
            tv.setTextSize(getTextSize());
            tv.setTextScaleX(getTextScaleWidth());
            if (isCentre())
                tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            linesNeeded = (height/tv.getLineHeight()) + 3;
            // Converts the one-based start line to the form passed to readFileLines.
            startLineI = startLine - 1;
        }

        String s;
        boolean ok = true;
        switch (sourceType)
        {
            case 0:
                // Typed text always has its variables expanded, and the start line is not applied
                // unless the format is HTML.
                s = super.getDisplayText(context, true).toString();
                break;

            case 1:
            case 2:
                File f = resolveFile();
                if (f != null && f.exists())
                {
                    if (getFormat() == TextFormat.HTML)
                    {
                        // A file that cannot be opened gives no text, as readFileLines does.
                        s = FileUtils.readFile(f);
                        if (s == null)
                            s = "";
                    }
                    else
                        s = FileUtils.readFileLines(f, startLineI, linesNeeded);
                }
                else
                {
                    // A missing file yields a message instead of text, and ok set to false keeps
                    // that message out of HTML parsing.
                    s = Utils.formatString(context.getString(R.string.f_file_doesnt_exist),
                                           text);
                    ok = false;
                }

                break;

            default:
                AppLog.error("WET", "getText: bad text type: " + getSourceType());
                s = "";
        }

        cs = s;

		// Skips startLine - 1 newlines in the rendered text. Example: startLine 3 moves past the
		// second newline so output begins at the third line; with fewer newlines the result is
		// empty.
		if (ok && (s.length() > 0) &&
            (getFormat() == TextFormat.HTML))
        {
            Spanned hs = Html.fromHtml(s);

            int pos = 0;
            int lines = 0;
            while (lines < startLine - 1 && pos < hs.length())
                if (hs.charAt(pos++) == '\n')
                    lines++;

            AppLog.debug("WET", "startLine: " + startLine +
                                       " linecount " + lines +
                                       " start at char: " + pos);

            cs = hs.subSequence(pos, hs.length());
        }

        return cs;
    }

	@Override
	public PackedObject toConfig(final int copyHint)
	{
		PackedObject po = new PackedObject(getTypeName(), 1);
		super.save(po, copyHint);

        po.putBoolean("centre", centre);

        if (sourceType == 2)
            po.putInt("updateFreq", updateFreq);

        if (sourceType != 0)
            po.putString("type", SOURCE_TYPES[sourceType]);

        if (format != TextFormat.NONE)
            po.putString("format", FORMAT_VALUES[format.ordinal()]);

        if ((startLine != 1) && ((copyHint & 1) == 0))
            po.putInt("startLine", startLine);

		return po;
	}

	@Override
	public Element copy(final boolean copyResources)
	{
        // copyResources is not used; the copy is built from a full config with copyHint 0.
        return new TextElement(toConfig(0));
	}

    public void setFormat(final TextFormat f)
    {
        format = f;
    }

    /**
     * Returns true only when the property was recognised and its value applied.
     */
    @Override
    public boolean setProperty(final String pName, final String op, final Object pValue)
    {
        boolean done;
        if (pName.equals("startLine"))
        {
            done = false;
            if (Utils.isClassMatch(pValue, String.class))
            {
                // A string change is resolved against the current start line within 1 and
                // Integer.MAX_VALUE; null means it was not accepted.
                Integer newLine = ZoomElement.parseChangedInt(pValue, getStartLine(), 1, Integer.MAX_VALUE);
                if (newLine != null)
                {
                    if ((getSourceType() != 0))
                    {
                        // not user text
                        File f = resolveFile();
                        if (f != null)
                        {
                            String fileText = FileUtils.readFile(f);
                            if ((fileText != null))
                            {
                                // HTML files are counted as rendered text, matching how getText
                                // skips lines.
                                int lines = Utils.countLines((getFormat() == TextFormat.HTML) ?
                                       Html.fromHtml(fileText).toString() : fileText);

                                if (newLine > lines)
                                {
                                    // Past the end, the position moves two lines before the
                                    // counted total and is floored at line 1 below.
                                    newLine = lines - 2;
                                }

                                // Example: with 10 counted lines a request for 15 becomes 8, while
                                // with 2 lines it becomes 0 and is raised to 1 here.
                                if (newLine < 1)
                                {
                                    newLine = 1;
                                }
                            }
                        }
                    }

                    setStartLine(newLine);
                    done = true;
                }
            }
        }
        else if (pName.equals("textSize") && pValue.getClass().equals(String.class))
        {
            // textSize given as a string; other types are handled by the base class
            done = true;
            // Same 6 to 160 range as the base class applies to Integer values.
            Integer newSize = ZoomElement.parseChangedInt(pValue, getTextSize(), 6, 160);
            if (newSize != null)
                setTextSize(newSize);
            else
                done = false;
        }
        else if (pName.equals("centre"))
        {
            done = false;
            if (Utils.isClassMatch(pValue, Boolean.class))
            {
                setCentre((Boolean)pValue);
                done = true;
            }
        }
        else
            done = super.setProperty(pName, op, pValue);

        return done;
    }

    @Override
    public boolean isUpdatable()
    {
        // Only remote sources are updatable.
        return (sourceType == 2);
    }

    @Override
    public void release()
    {
    }

    public void setCentre(final boolean c)
    {
        centre = c;
    }

    @Override
    public Uri getUri()
    {
        return Uri.parse(text);
    }

    public void setStartLine(final int line) { startLine = line; }
    public void setSourceType(final int t) { sourceType = t; }
    public void setUpdateFreq(final int uf) { updateFreq = uf; }

    public int getStartLine() { return startLine;}
    public String getTypeName() { return "TextElement"; }
    public int getSourceType() { return sourceType;}
    public TextFormat getFormat() { return format;}
    public final boolean isCentre() { return centre; }
    public boolean isFileType() { return (sourceType == 1); }
    /**
     * Uses the text as a path whatever the source type.
     */
    public File getFile() { return new File(text); }
}
