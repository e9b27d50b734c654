/*
 * Holds a grid widget layout: its size in cells, colours, margin, border, visibility and an
 * ordered list of ZoomElement items, all read from and written to PackedObject configs. Loading
 * reads the scalar fields first, then the elements stored at indexed keys. It can then rescale
 * element geometry when the config's own cell data differs from the static cellData shared by all
 * instances, so cellData must already be set at load time. Most queries fan out over the elements
 * and merge their answers into OR-combined flag words, file watchers, update schedules, condition
 * checks, or property changes addressed by element name. Element condition flags are turned into
 * update flags and into the first round of condition checks.
 */
package net.ixletro.android.zoom;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Template implements PackedSource
{
    /**
     * Asset names under templates/, indexed by the id passed to the Context constructor.
     */
    private final static String [] TEMPLATE_FILES = 
        {
        "appgrid.xml", 
        "btbutton.xml", 
        "doodlebattery.xml", 
        "timetabs.xml", 
        "webscroller.xml", 
        "wifibutton.xml"
        };

    /**
     * Display names in the same order as TEMPLATE_FILES, so the two arrays must stay aligned.
     */
    private final static int [] TEMPLATE_NAME_RES  =
        {
        R.string.ml_example_template_appgrid, 
        R.string.ml_example_template_btbutton, 
        R.string.ml_example_template_doodlebattery, 
        R.string.ml_example_template_timetabs, 
        R.string.ml_example_template_webscroller, 
        R.string.ml_example_template_wifibutton
        };

    /**
     * Six entries in the same order again, handed out one at a time by getExampleNameRes.
     */
    private final static int [] EXAMPLE_NAME_RES  =
        {
        R.string.dc_example_app_grid,
        R.string.dc_example_bt_button,
        R.string.dc_example_doodle_battery,
        R.string.dc_example_time_tabs,
        R.string.dc_example_web_scroller,
        R.string.dc_example_wifi_button,
        };

    /**
     * Words for 1 to 10, indexed by count minus one in getSizeLabel, so a cell count above 10 has
     * no label.
     */
    private final static int [] NUMBER_RES  =
        {
        R.string.n_one,
        R.string.n_two,
        R.string.n_three,
        R.string.n_four,
        R.string.n_five,
        R.string.n_six,
        R.string.n_seven,
        R.string.n_eight,
        R.string.n_nine,
        R.string.n_ten
        };

    public final static int MAX_ELEMENTS = ResourceIdTables.layoutIds.length;

    /**
     * -1 means no id. It is set to -1 when a config has no id and by clearId, and copy keeps it.
     */
    private int id = -1;
    /**
     * Raw list whose loops all cast to ZoomElement, so only ZoomElement instances may be added.
     */
    private List elements = new ArrayList();
    private int cellsWide = 1;
    private int cellsHigh = 1;

    private String name;
    private String backColour = "#00000000";
    private String borderColour = "#FFFFFFFF";
    private int marginWidth = 0;
    private int borderWidth = 1;
    private boolean visible = true;
    /**
     * High-water mark of the element count. addElement raises it, removal never lowers it, and
     * load restores it from the config or falls back to the loaded count.
     */
    private int highestNumElements = 0;

	/**
	 * id must be 0 to 5 to index TEMPLATE_FILES. If the asset fails to load, the template keeps
	 * its defaults and has no elements, so the doodle loop does nothing.
	 */
	public Template(final Context context, final int id)
	{
        String templateFile = TEMPLATE_FILES[id];
		PackedObject po =
            PackedObject.fromAssetFile(context.getResources(), "templates/" + templateFile);
		if (po == null)
			AppLog.error("WL", "error loading asset file: " + templateFile);
		else
			load(po);

        // Only this constructor loads doodles; the other two do not.
        for (ZoomElement we: (List<ZoomElement>)elements)
            we.loadDoodles(context);
	}

    /**
     * Empty template with the default name, which isNameValid treats as not custom.
     */
    public Template(final Resources res)
    {
        name = res.getString(R.string.default_template_name);
    }

	/**
	 * Used by copy; the cell-data rescaling in load applies on this path.
	 */
	public Template(final PackedObject po)
	{
        load(po);
	}

    /**
     * Cell size info shared by every Template. setCellData sets it, load compares it with a
     * config's own cellData, and toConfig writes it when copyHint bit 0 is set.
     */
    private static String cellData = null;
    /**
     * Multiplies each element's position and size for one orientation by the ratio of new to old
     * cell size, truncating to int. Example: an old width of 100 and a new one of 150 give 1.5, so
     * x 40 becomes 60 and width 90 becomes 135.
     */
    private void scaleElements(final int oldCellWidth, final int oldCellHeight,
                               final int newCellWidth, final int newCellHeight,
                               final boolean landscape)
    {
        float wChange = (float)newCellWidth / (float)oldCellWidth;
        float hChange = (float)newCellHeight / (float)oldCellHeight;

        AppLog.debug("WL", "land: " + landscape + " ws: " + wChange + " hs: " + hChange);

        for (ZoomElement we: (List<ZoomElement>)elements)
        {
            we.setX(landscape, (int)(we.getX(landscape) * wChange));
            we.setY(landscape, (int)(we.getY(landscape) * hChange));

            we.setWidth(landscape, (int)(we.getWidth(landscape) * wChange));
            we.setHeight(landscape, (int)(we.getHeight(landscape) * hChange));
        }
    }

    /**
     * Rescales elements when a config saved under one cell info string is loaded under another.
     * Identical strings, or a string that fails to parse, leave the elements unchanged.
     */
    private void scaleFromInfo(final String origInfo, final String curInfo)
    {
        AppLog.debug("WL", "scale from info: " + origInfo + " to " + curInfo);

        // parse both and resize elements
        int origSizes[][] = CellInfo.parseSizes(origInfo);
        int curSizes[][] = CellInfo.parseSizes(curInfo);

        if (origSizes == null)
            AppLog.warn("WL", "bad orig info: " + origSizes);
        else if (curSizes == null)
            AppLog.warn("WL", "bad cur info: " + curSizes);
        else if (!origInfo.equals(curInfo))
        {
            // Index 0 is portrait and index 1 is landscape. Sizes 0 and 2 feed the width, and 1
            // and 3 feed the height.
            for (int landIndex = 0; landIndex < 2; landIndex++)
            {
                boolean landscape = (landIndex == 1);

                // Cell sizes before and after, for the same cell count, each worked out from that
                // string's two sizes for this orientation.
                int cwOrig = CellInfo.computeSize(getCellsWide(), origSizes[landIndex][0], origSizes[landIndex][2]);
                int chOrig = CellInfo.computeSize(getCellsHigh(), origSizes[landIndex][1], origSizes[landIndex][3]);

                int cwNew = CellInfo.computeSize(getCellsWide(), curSizes[landIndex][0], curSizes[landIndex][2]);
                int chNew = CellInfo.computeSize(getCellsHigh(), curSizes[landIndex][1], curSizes[landIndex][3]);

                scaleElements(cwOrig, chOrig, cwNew, chNew, landscape);
            }
        }

        AppLog.debug("WL", "scale done");
    }


	/**
	 * Appends elements to the current list instead of replacing it, so it expects the empty list
	 * every constructor starts with.
	 */
	private void load(final PackedObject po)
	{
		boolean eof = false;
		name = po.getString("name");
		cellsWide = po.getIntOrMinusOne("cellsWide");
		cellsHigh = po.getIntOrMinusOne("cellsHigh");
        backColour = po.getString("backColour");
        borderColour = po.getString("borderColour");
        marginWidth = po.getIntOrMinusOne("marginWidth");
        borderWidth = po.getIntOrMinusOne("borderWidth");
        visible = po.getBoolean("visible", true);

		// Elements sit under indexed keys from 0 upward. Reading stops at the first missing index,
		// so a gap drops every later element.
		int posEl = 0;
		while (!eof)
		{
			PackedObject poe = po.getPacked(po.indexedKey("elements", posEl));
			if (poe == null)
				eof = true;
			else
				elements.add(new ZoomElement(poe));
			posEl++;
		}

        // Configs without this key fall back to the loaded count; for example, 3 elements give 3.
        if (po.hasKey("highestNumElements"))
            highestNumElements = po.getIntOrMinusOne("highestNumElements");
        else
            highestNumElements = getElementCount();

        id = po.hasKey("id") ? po.getIntOrMinusOne("id") : -1;

        // Scaling runs last because it walks the elements just loaded and uses the cell counts
        // just read.
        if (cellData != null && po.hasKey("cellData"))
            scaleFromInfo(po.getString("cellData"), cellData);
	}

    public static String [] getExampleNames(final Resources stringSource)
    {
        return Utils.getStrings(stringSource, TEMPLATE_NAME_RES);
    }

    public static int difference(final int a, final int b)
    {
        return a-b;
    }

    public static int getExampleNameRes(final int index)
    {
        return EXAMPLE_NAME_RES[index];
    }

    public static void setCellData(final String cd)
    {
        cellData = cd;
    }

    public int getId() { return id; }

	public int countOfType(final ElementType et)
	{
		int count = 0;
		for (ZoomElement we: (List<ZoomElement>)elements)
			if (we.getType() == et)
				count++;

		return count;
	}

	/**
	 * Starts at the count of that type plus one and steps up until no element has the name.
	 * Example: with Text1 and Text2 the first try is Text3, and if an element of any type already
	 * has that name, Text4 is returned.
	 */
	public String newElementName(final Resources resources,
                                 final ElementType elementType)
    {
		String name;
		int i = countOfType(elementType) + 1;
		while (true)
		{
			name =
				ZoomElement.getTypeName(resources, elementType) + i;

			boolean clash = false;

			// check vaguely for name uniqueness within template
			for (Iterator<ZoomElement> weIt = elements.iterator(); weIt.hasNext();)
			{
				if (weIt.next().getName().equals(name))
				{
					clash = true;
					break;
				}
			}

			if (!clash)
				break;
			i++;
		}

		return name;
	}

	/**
	 * With copyHint bit 0 clear, the id and highestNumElements are kept. With it set, they are
	 * dropped and the shared cellData is written instead, so loading the result can rescale the
	 * elements.
	 */
	@Override
	public PackedObject toConfig(final int copyHint)
	{
		PackedObject po = new PackedObject(getTypeName(), 1);

        if ((copyHint & 1) == 0)
        {
            po.putInt("highestNumElements", highestNumElements);
            po.putInt("id", id);
        }
        else
        {
            if (cellData != null)
                po.putString("cellData", cellData);
        }

		po.putString("name", name);
		po.putInt("cellsWide", cellsWide);
		po.putInt("cellsHigh", cellsHigh);
		po.putString("backColour", backColour);
		po.putString("borderColour", borderColour);
        po.putInt("marginWidth", marginWidth);
        po.putInt("borderWidth", borderWidth);

        // Only false is written, because load defaults visible to true.
        if (!visible)
            po.putBoolean("visible", visible);

        // Elements are saved with the same copyHint as the template.
        po.putList("elements", elements, copyHint);

		return po;
	}

    public void setCells(final int w, final int h)
    {
        cellsWide = w;
        cellsHigh = h;
    }

    /**
     * Replaces in place and leaves highestNumElements unchanged.
     */
    public void setElement(final int index, final ZoomElement wee)
    {
        elements.set(index, wee);
    }

	public void findMissingResources(final Context context, final List missingPackages)
	{
		for (ZoomElement we: (List<ZoomElement>)elements)
			we.findMissingResources(context, missingPackages);
	}

    public void setBackColour(final String bc)
    {
        backColour = bc;
    }

    /**
     * Rescales elements from the current cell counts to the new ones, with both sizes derived from
     * the same info string, then stores the new counts. Nothing changes when the counts are equal
     * or the string fails to parse.
     */
    public void setCells(final String fromCellsInfo, final int newCellsWide, final int newCellsHigh)
    {
        int origSizes[][] = CellInfo.parseSizes(fromCellsInfo);
        if (origSizes == null)
            AppLog.warn("WL", "bad cell info: " + origSizes);
        else if ((newCellsWide != getCellsWide()) || (newCellsHigh != getCellsHigh()))
        {
            for(int landIndex = 0; landIndex < 2; landIndex++)
            {
                boolean landscape = (landIndex == 1);
                int oldPixelsWide = CellInfo.computeSize(getCellsWide(), origSizes[landIndex][0], origSizes[landIndex][2]);
                int oldPixelsHigh = CellInfo.computeSize(getCellsHigh(), origSizes[landIndex][1], origSizes[landIndex][3]);

                int newPixelsWide = CellInfo.computeSize(newCellsWide, origSizes[landIndex][0], origSizes[landIndex][2]);
                int newPixelsHigh = CellInfo.computeSize(newCellsHigh, origSizes[landIndex][1], origSizes[landIndex][3]);

                scaleElements(oldPixelsWide, oldPixelsHigh, newPixelsWide, newPixelsHigh, landscape);
            }
            // Must come after the loop, which reads the old counts through getCellsWide and
            // getCellsHigh.
            setCells(newCellsWide, newCellsHigh);
        }
    }

    public void collectDoodleData(final List fileNames)
    {
        for (final ZoomElement we: (List<ZoomElement>)getElements())
            we.collectDoodleData(fileNames);
    }

    public void addElement(final ZoomElement we)
    {
        elements.add(we);
        if (elements.size() > highestNumElements)
            highestNumElements = elements.size();
    }

    public void setVisible(final boolean visible)
    {
        this.visible = visible;
    }

    /**
     * Every element is checked even after one reports done, because |= does not short-circuit. The
     * result is true when any element returned true.
     */
    public boolean checkCondition(final Context context, final Condition c,
            final int conditionFlag)
    {
        boolean done = false;

        for (final ZoomElement we: (List<ZoomElement>)getElements())
        {
            AppLog.debug("WL", we.getName() + " check: occured: " +
                c.describe(context.getResources()) + " FLAG: " + conditionFlag);

            done |= we.checkStateCriteria(context.getResources(), c,
                conditionFlag);
        }

        return done;
    }

    /**
     * Only op "set" is accepted. An empty tid targets template properties, where a value of the
     * wrong type or an invalid hex colour is ignored and false is returned. Otherwise tid is an
     * element name, the change goes to every element with that name, and the result is true if any
     * of them accepted it.
     */
    public boolean applyChange(final String tid, final String path, final String op,
        final Object value, final boolean debug)
    {
        boolean changed = false;
        if (!op.equals("set"))
            AppLog.error("WL", "bad op: " + op);
        else if (TextUtils.isEmpty(tid))
        {
            // widget property
            if (path.equals("marginWidth"))
            {
                if (Utils.isClassMatch(value, Integer.class))
                { setMarginWidth((Integer)value); changed = true; }
            }
            else if (path.equals("borderWidth"))
            {
                if (Utils.isClassMatch(value, Integer.class))
                { setBorderWidth((Integer)value); changed = true; }
            }
            else if (path.equals("backColour"))
            {
                if (Utils.isClassMatch(value, String.class) &&
                    ColorPickerView.isValidHex((String)value))
                { setBackColour((String)value); changed = true; }
            }
            else if (path.equals("borderColour"))
            {
                if (Utils.isClassMatch(value, String.class) &&
                    ColorPickerView.isValidHex((String)value))
                { setBorderColour((String)value); changed = true; }
            }
            else AppLog.error("WL", "unknown widget attribute: " + path);
        }
        else
        {
            // assume tid is element name
            List elementList = getElementsNamed(tid);
            if (elementList.isEmpty())
            {
                // no such element
                AppLog.error("WL", "applyChange: unknown element " + tid);
            }
            else for (Iterator<ZoomElement> eit=elementList.iterator(); eit.hasNext(); )
            {
                // maybe multiple elements with same name
                ZoomElement e = eit.next();
                changed |= e.setAttribute(path, op, value);
            }
        } // tag not blank

        return changed;
    }

	/**
	 * Builds one FileWatcher per text file the elements collect, each tagged with this template's
	 * id; the array is empty when there are none.
	 */
	public FileWatcher [] getObservers(final Context context)
	{
		final List files = new ArrayList();
		for (ZoomElement we: (List<ZoomElement>)elements)
			we.collectTextFiles(files);

		FileWatcher [] fws = new FileWatcher[files.size()];
		for (int i = 0; i < files.size(); i++)
		{
            fws[i] = new FileWatcher(context, this.id, (File)files.get(i));
			AppLog.debug("WL", "add file observer: " + fws[i].toString());
		}

		return fws;
	}

    /**
     * Example: 4 wide by 2 high gives the n_four string, then x, then the n_two string. Both
     * counts must be 1 to 10.
     */
    public String getSizeLabel(final Resources r)
    {
        return r.getString(NUMBER_RES[getCellsWide()-1]) +
            "x" +
            r.getString(NUMBER_RES[getCellsHigh()-1]);
    }


    public void setId(final int id)
    {
        this.id = id;
    }

    /**
     * toPos indexes the list after the removal. Example: moving 0 to 2 in [A,B,C] removes A to
     * give [B,C], then inserts at 2 to give [B,C,A]. Only toPos is range checked.
     */
    public void moveElement(final int fromPos, final int toPos)
    {
        if (toPos > elements.size() - 1)
            AppLog.error("WL", "ignore: set element " + fromPos + "to position " + toPos);
        else
        {
            ZoomElement we = (ZoomElement)elements.get(fromPos);

            elements.remove(fromPos);
            elements.add(toPos, we);
        }
    }

    /**
     * Seeds element state from the current conditions. For each condition bit any element listens
     * to, it builds a condition from the present value and passes that same bit. The bits are 1
     * wifi, 2 bluetooth, 4 and 8 the 12- and 24-hour clocks, 0x10 minutes, 0x20 day name, 0x40
     * month name and 0x80 battery percent.
     */
    public void initConditions(final Context context)
    {
        int flags = getConditionFlags();

        AppLog.debug("WL", name + ": initialize conditions: flags: " + flags);

        if ((flags & 0x80) > 0)
        {
            int battLevel = DateTimeVariables.getBatteryPercent(context);
            checkCondition(context, Condition.createBatteryPercentCondition(battLevel),
                128);
        }

        if ((flags & 1) > 0)
            checkCondition(
                context,
                Condition.createWifiCondition(WifiToggle.getWifiState(context)),
                1);

        if ((flags & 2) > 0)
            checkCondition(
                context,
                Condition.createBluetoothCondition(BluetoothToggle.getBluetoothState(context)),
                2);

        if ((flags & 4) > 0)
            checkCondition(context, Condition.createHours12Condition(), 4);

		if ((flags & 8) > 0)
            checkCondition(context, Condition.createHours24Condition(), 8);

        if ((flags & 0x10) > 0)
            checkCondition(context, Condition.createMinutesCondition(), 16);

        if ((flags & 0x20) > 0)
            checkCondition(context, Condition.createDayNameCondition(context.getResources()),
                32);

        if ((flags & 0x40) > 0)
            checkCondition(context, Condition.createMonthNameCondition(context.getResources()),
                64);
    }

    public void setBorderColour(final String bc)
    {
        borderColour = bc;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public String getBackColour()
    {
        return backColour;
    }

    public void setMarginWidth(final int mw)
    {
        marginWidth = mw;
    }

    public void setName(final String name)
    {
        this.name = name;
    }

    /**
     * False for a null or empty name and for the default name given by the Resources constructor.
     */
    public boolean isNameValid(final Resources res)
    {
        return !TextUtils.isEmpty(this.name) &&
            !this.name.equals(res.getString(R.string.default_template_name));
    }

    public String getBorderColour()
    {
        return borderColour;
    }

	// can be multiple with given name
	public final List getElementsNamed(final String name)
	{
		// A fresh list, empty when nothing matches, so callers may change it without touching the
		// elements.
		List l = new ArrayList();
		for (Iterator<ZoomElement> weIt = elements.iterator(); weIt.hasNext();)
		{
			ZoomElement we = weIt.next();
			if (we.getName().equals(name))
				l.add(we);
		}

		return l;
	}

    public void setBorderWidth(final int bw)
    {
        borderWidth = bw;
    }

    public int getMarginWidth()
    {
        return marginWidth;
    }

    /**
     * Tries baseName1, then 2, 3 and so on. Example: with Clock1 and Clock2 present, Clock3 is
     * returned.
     */
    public String uniqueElementName(final String baseName)
    {
        int i = 2;
        String actualName = baseName + "1";
        while (
            getElementsNamed(actualName).size() > 0)
            actualName = baseName + i++;

        return actualName;
    }

    public int getBorderWidth()
    {
        return borderWidth;
    }

    public final ZoomElement getElementAt(final int i)
    {
        return (ZoomElement)elements.get(i);
    }

    public int getBackColourValue()
    {
        return ColorPickerView.parseColour(backColour);
    }

    /**
     * Leaves highestNumElements unchanged.
     */
    public void removeElementAt(final int pos)
    {
        elements.remove(pos);
    }

    public int getBorderColourValue()
    {
        return ColorPickerView.parseColour(borderColour);
    }

    public String getTypeName()
    {
        return "Template";
    }

    /**
     * OR of every element's state flags; 0 when there are no elements.
     */
    public final int getVariableFlags()
    {
        int flags = 0;

        for (ZoomElement we: (List<ZoomElement>)elements)
            flags |= we.getStateFlags();

        return flags;
    }

    /**
     * Adds update bits for the conditions the elements listen to on top of their state flags. Day
     * or month name adds 4, either hour clock adds 2, minutes adds 1, wifi adds 8, bluetooth adds
     * 0x10 and battery adds 0x20. Example: a single minutes condition and no state flags give 1.
     */
    public final int getUpdateFlags()
    {
        int flags = getVariableFlags();
        AppLog.debug("WL", "varaibles flags: " + flags);

        int conditionFlags = getConditionFlags();

        if ((conditionFlags & 0x60) > 0)
        {
            AppLog.debug("WL", "add day tick flag");
            flags |= 4;
        }
        if ((conditionFlags & 0xc) > 0)
        {
            AppLog.debug("WL", "add hour tick flag");
            flags |= 2;
        }
        if ((conditionFlags & 0x10) > 0)
        {
            AppLog.debug("WL", "add minute tick flag");
            flags |= 1;
        }
        if ((conditionFlags & 1) > 0)
        {
            AppLog.debug("WL", "add wifi flag");
            flags |= 8;
        }
        if ((conditionFlags & 2) > 0)
        {
            AppLog.debug("WL", "add bt flag");
            flags |= 0x10;
        }
        if ((conditionFlags & 0x80) > 0)
        {
            AppLog.debug("WL", "add battery flag");
            flags |= 0x20;
        }

        return flags;
    }

    /**
     * OR of every element's auto-switch flags, the bit set that initConditions and getUpdateFlags
     * decode.
     */
    public int getConditionFlags()
    {
        int flags = 0;
        for (final ZoomElement we: (List<ZoomElement>)getElements())
            flags |= we.getAutoSwitchFlags();

        return flags;
    }

    public final int getElementCount()
    {
        return elements.size();
    }

    public final String getName() { return name; }
    public final int getCellsHigh() { return cellsHigh; }
    public final int getCellsWide() { return cellsWide; }
    /**
     * Returns the live list, not a copy.
     */
    public final List getElements() { return elements; }
    public final int getHighest() { return highestNumElements; }

    // one update schedule per collected uri and frequency
    public UpdateSchedule [] getUpdateSchedules()
    {
        List uris = new ArrayList();
        List freqs = new ArrayList();

        // collectImages fills the two lists in step, so the uri at index i pairs with the
        // frequency at i.
        for (ZoomElement we: (List<ZoomElement>)elements)
			we.collectImages(uris, freqs);

		UpdateSchedule [] uds = new UpdateSchedule[uris.size()];
  		for (int i = 0; i < uris.size(); i++)
			uds[i] =
                new UpdateSchedule(id, (Uri)uris.get(i),
                                   (Integer)freqs.get(i));

		return uds;
    }

    /**
     * copyHint 0 keeps the id and highestNumElements and writes no cellData, so the copy is never
     * rescaled on load.
     */
    public Template copy()
    {
        return new Template(toConfig(0));
    }

    public void clearId()
    {
        id = -1;
    }

    /**
     * Wide minus high: 4 by 2 gives 2, and 2 by 4 gives -2.
     */
    public int getCellDifference() { return difference(getCellsWide(), getCellsHigh()); }
}
