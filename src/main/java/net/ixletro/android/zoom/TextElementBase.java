/*
 * Shared state for elements that show text: the text, its colour, size and horizontal scale, saved
 * to and loaded from a PackedObject after Element's own fields. setProperty validates typed values
 * before storing them, and a cached flag word records which date and time variables the text uses.
 */
package net.ixletro.android.zoom;

import android.content.Context;

public abstract class TextElementBase
    extends Element
{
    /**
     * TextElement reads it as typed text, a path or a URI depending on its source type.
     */
    protected String text = "";
    private String textColour = "#FF000000";
    private int textSize = 12;
    private float textScaleWidth = 1;

    /**
     * -1 means not yet computed. The value is computed once on first read and then kept until
     * computeVariableFlags is called again.
     */
    private int variableFlags = -1;

	public TextElementBase()
	{
		super();
	}

	public TextElementBase(final PackedObject po)
	{
		super(po);

		setText(po.getString("text"));
        textColour = po.getString("textColour");
        textSize = po.getIntOrMinusOne("textSize");
        textScaleWidth = po.getFloatOrMinusOne("textScaleWidth");
	}

    /**
     * With format true, date and time variables in the text are expanded; with false, the raw text
     * is returned.
     */
    public CharSequence getDisplayText(final Context context, final boolean format)
    {
        return format ? DateTimeVariables.expandVariables(context, text) : text;
    }

    public void setTextScaleWidth(final float tsw)
    {
        textScaleWidth = tsw;
    }

    public void setText(final String text)
    {
        this.text = text;
    }

	@Override
	public void save(final PackedObject po, final int copyHint)
	{
		super.save(po, copyHint);

        po.putString("text", text);
        po.putString("textColour", textColour);
        po.putInt("textSize", textSize);
        po.putFloat("textScaleWidth", textScaleWidth);
	}

	/**
	 * Returns false for unknown names and for values of the wrong type or out of range.
	 */
	@Override
	public boolean setProperty(final String pName, final String op, final Object pValue)
	{
        boolean done = false;
        if (pName.equals("text"))
        {
            if (Utils.isClassMatch(pValue, String.class))
            {
                setText((String)pValue);
                done = true;
            }
        }
        else if (pName.equals("textSize"))
        {
            if (Utils.isClassMatch(pValue, Integer.class))
            {
                Integer newSize = (Integer)pValue;
                // Out-of-range sizes are clamped rather than rejected: 3 becomes 6 and 200 becomes
                // 160.
                if (newSize < 6) newSize = 6;
                if (newSize > 160) newSize = 160;
                setTextSize(newSize);
                done = true;
            }
        }
        else if (pName.equals("textScaleWidth"))
        {
            if (Utils.isClassMatch(pValue, Float.class))
            {
                final float fv = (Float)pValue;
                // Scales above 1 are rejected, and there is no lower bound here.
                if (fv <= 1)
                {
                    setTextScaleWidth(fv);
                    done = true;
                }
                else
                {
                    AppLog.error("WETC", "textScaleWidth too large");
                    done = false;
                }
            }
        }
        else if (pName.equals("textColour"))
        {
            if (Utils.isClassMatch(pValue, String.class))
            {
                String s = (String)pValue;
                if ( ColorPickerView.isValidHex(s ))
                {
                    setTextColour(s);
                    done = true;
                }
            }
        }

        return done;
	}

    public void setTextColour(final String tc)
    {
        textColour = tc;
    }

    public void setTextSize(final int sz)
    {
        textSize = sz;
    }

    public final int getVariableFlags()
    {
        if (variableFlags < 0)
            computeVariableFlags();

        return variableFlags;
    }

    public void computeVariableFlags()
    {
        // The flags of the date and time variables in the text; setText does not reset them.
        variableFlags = DateTimeVariables.getFlagsFor(text);
    }

    public final float getTextScaleWidth() {return textScaleWidth; }
    public final String getColour() { return textColour; }
    public final int getTextColourValue() { return ColorPickerView.parseColour(textColour); }
    public final int getTextSize()     { return textSize; }
}
