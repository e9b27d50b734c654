/*
 * Keeps the app's list of Template layouts and moves it to and from XML. The XML goes either to an
 * internal app file (exportToDevice, importFromDevice) or to files in a Zoom data directory on
 * external storage (exportLayout, importFromSD). Writing goes through toConfig, which packs the
 * list under indexed layout keys; reading goes back through fromPacked, which appends one Template
 * per key. File operations hold one lock shared by every store, and both imports clear the current
 * list before loading.
 */
package net.ixletro.android.zoom;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// this class is for controlling access to data structures of Templates
// and reading/writing/export etc.

public class LayoutStore implements PackedSource{

	private List layouts;

	/**
	 * Static, so file reads and writes are serialized across all stores; the list accessors do not
	 * take it.
	 */
	private static final Object lock = new Object();

	public LayoutStore(){
		layouts = new ArrayList();
	}

	public String getRootName(){
		return "Zoom";
	}

	/**
	 * Appends counters cumulatively until the name is free: with Home and Home1 taken, it tries
	 * Home1 and then Home12, and returns Home12.
	 */
	public String uniqueName(String from){
		int i = 1;
		String thisName = from;
		while(indexOfLayout(thisName) >= 0){
			thisName = thisName + String.valueOf(i);
			i++;
		}
		return thisName;
	}

	/**
	 * Collects names of layouts not named family (null excludes none) whose cell counts match; -1
	 * for width or height accepts any size.
	 */
	public final ArrayList findLayoutNames(String family, int width, int height){
		ArrayList results = new ArrayList();
		
		for (Iterator itl = getLayouts().iterator(); itl.hasNext(); ){
			Template t = (Template) itl.next();
	
			if (((family == null) || (!t.getName().equals(family)))
			&&  ((width == -1) || (t.getCellsWide() == width))
			&&  ((height == -1) || (t.getCellsHigh() == height))
			)
				results.add(t.getName());
		}

		return results;
	}

	/**
	 * A fresh Template of the given size comes first when resources is given, followed by the
	 * stored layouts themselves.
	 */
	public final List layoutsWithNew(int width, int height, Resources resources){
		List results = new ArrayList();

		if (resources != null){
			Template t = new Template(resources);
			t.setCells(width, height);
			results.add(t);
		}

		for (Iterator i=layouts.iterator(); i.hasNext(); )
			results.add(i.next());

		return results;
	}

	public PackedObject toConfig(int copyHint){
		PackedObject packed = new PackedObject(getRootName(), 1);
		packed.putString("version", "XXXVERSION_HEREXXX");
		packed.putList("layout", layouts, copyHint);
		return packed;
	}

	public void setLayout(int lindex, Template l){
		layouts.set(lindex, l);
	}

	/**
	 * Removes version from source, then reads layout keys indexed from 0 until the first missing
	 * one. It appends to whatever the list holds, so callers clear first to replace the list.
	 */
	public void fromPacked(PackedObject source){
		source.removeKey("version");

		boolean done = false;
		for (int i=0; !done; i++){
			String key = PackedObject.indexedKey("layout", i);
			PackedObject layoutSource = source.getPacked(key);
			if (layoutSource == null)
				done = true;
			else
				layouts.add(new Template(layoutSource));
		}
	}

	public void addLayout(Template t){
		layouts.add(t);
	}

	/**
	 * Returns false when packing gives no XML, otherwise whatever the write reports.
	 */
	public boolean exportToDevice(Context context, String filename){
		boolean result = false;
		synchronized(lock){
			String xml = toConfig(0).toXmlString();
			if (xml != null)
				result = FileUtils.writeInternalText(context, xml, filename, Context.MODE_PRIVATE);
		}
		return result;
	}
	/**
	 * Sets the shared Template cell data, then writes all layouts into the data directory.
	 * toXmlString takes the same lock again, which works because Java monitors are reentrant.
	 */
	public boolean exportLayout(String filename, int copyHint, String cellData){
		boolean result = false;
		synchronized(lock){
			File zoomDir = FileUtils.getZoomDir("data", false);
			if (zoomDir != null){
				Template.setCellData(cellData);
				File f =  new File(zoomDir, filename);
				String xmlString = toXmlString(copyHint);
				if (xmlString != null)
					result = FileUtils.writeFileText(xmlString, f, false);
			}
		}
		return result;
	}

	/**
	 * A missing file counts as success when missingIsError is false. Layouts are cleared only once
	 * the text parses, so a parse failure leaves the store as it was.
	 */
	public boolean importFromSD(String filename, boolean missingIsError, String cellData){
		boolean result = false;
		synchronized(lock){
			try{
				File sdCardDir = FileUtils.getSdCardDir();
				if (sdCardDir != null) {
					File zoomDir = new File(sdCardDir, "Zoom");
					File dataDir = new File(zoomDir, "data");
					File dataFile = new File(dataDir, filename);
					if (dataFile.exists()){
						String xmlString = FileUtils.readFile(dataFile);
						if (xmlString == null)
							AppLog.error("Data", "readSD: null xmlString");
						else{
							// The parse-error flag is static, so it is reset here to reflect only
							// this parse.
							PackedObject.clearParseError();
							Template.setCellData(cellData);
							PackedObject packed = new PackedObject(xmlString);
							if (PackedObject.hasParseError())
								AppLog.error("Data", "readSD: packed xml string error");
							else{
								try{
									clearLayouts();
									fromPacked(packed);
									result = true;
								}
								catch(Exception e){
									AppLog.logThrowable("Data", "fromPackedObject", e);
								}
							}
						}
					}
					else if (!missingIsError)
						result = true;
					else
						AppLog.error("Data", "readSD: file doesn't exist: " +  dataFile);
				}
			} catch (Exception e) {
				AppLog.logThrowable("Data", "readSD: failed:", e);
			}
		}
		return result;
	}

	/**
	 * Returns the first layout with exactly this name, or -1.
	 */
	public int indexOfLayout(String name){
		int index = -1;
		for (int i=0; i<layouts.size(); i++){
			Template t = (Template)layouts.get(i);
			if (t.getName().equals(name)){
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Returns the live list, so changes to it change the store.
	 */
	public final List getLayouts(){
		return layouts;
	}

	public void clearLayouts(){
		layouts.clear();
	}

	/**
	 * Unlike importFromSD, this clears first, so a parse error leaves the store empty. It still
	 * returns true for any non-empty text.
	 */
	public boolean importFromDevice(Context context, String filename){
		boolean result = false;
		synchronized(lock){
			clearLayouts();
			PackedObject.clearParseError();
			String xml = FileUtils.readInternalText(context, filename);
			if (!TextUtils.isEmpty(xml)){
				result = true;
				PackedObject packed = new PackedObject(xml);
				if (PackedObject.hasParseError())
					AppLog.error("Data", "readDevice: packed xml string error");
				else
					fromPacked(packed);
			}
		}
		return result;
	}

	public final Template getLayout(int index){
		return (Template) layouts.get(index);
	}

	/**
	 * Returns null, after logging, when packing throws.
	 */
	public String toXmlString(int copyHint){
		String result = null;

		synchronized(lock){
			PackedObject packed = null;
			try{
				packed = toConfig(copyHint);
			} 
			catch(Exception e){
				AppLog.logThrowable("Data", "getAsXMLString", e);
			}
			if (packed != null)
				result = packed.toXmlString();
		}
		return result;
	}

	/**
	 * Each Template adds its own doodle names to the shared result list.
	 */
	public List collectDoodleFileNames(){
		List result = new ArrayList();
		for (Iterator itl = layouts.iterator(); itl.hasNext(); )
			((Template)itl.next()).collectDoodleData(result);
		return result;
	}

	public void removeLayout(int index){
		layouts.remove(index);
	}
}
