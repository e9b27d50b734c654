/*
 * Runs the main screen, which lists stored templates and widgets in two tabs and starts edit,
 * import, export, backup and cleanup actions from them. Templates live in the in-memory
 * LayoutStore. They are loaded from the device file data.xml in onCreate before any view is built,
 * and saveData writes them back after changes; widgets are read through WidgetStore. Editing goes
 * through the Edit activity, started for a result with request code 0 for templates or 1 for
 * widgets, and editIndex carries the edited template's position over to onActivityResult. The
 * options menu is rebuilt on each prepare with numeric item ids that onOptionsItemSelected
 * dispatches on, and dialog choices go to separate listener objects that are given this activity.
 */
package net.ixletro.android.zoom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Zoom extends Activity implements View.OnClickListener
{
    TabHost tabHost;
	/**
	 * The template list adapter is built over templateStore.getLayouts() in onCreate, and changes
	 * here show in the list after refreshLists.
	 */
	LayoutStore templateStore;
	ListView templateList, widgetList;
	ImageButton addButton, doneButton;
	/**
	 * Position of the template being edited, set by openEditor and invokeEdit and read in
	 * onActivityResult; -1 means the result is added as a new template instead of replacing one.
	 */
	private int editIndex;
	
	private TextView newTemplateHint;
	/**
	 * Set only by startTimers on a first run and set back to null in onPause.
	 */
	Handler delayHandler = null;
	
	// returns -1 when there is no version failure
	private int recordVersion(SharedPreferences sp)
	{
		// 'ide' keeps the time the app was first seen; it is rewritten when missing or later than
		// the current clock, e.g. a stored 2000 with now 1500 is reset to 1500.
		long ide = sp.getLong("ide", -1);
		long now = System.currentTimeMillis();
		
		if((ide == -1) || ide > now)
			sp.edit().putLong("ide", now).commit();
		
		long vd;

		// 'lv' holds the last recorded version string and 'lvd' the time it was recorded; "none"
		// and now are only the defaults when nothing is stored.
		String oldVersion = sp.getString("lv", "none");
		
		vd = sp.getLong("lvd", now);				
		
		AppLog.debug("Zoom", "lv: " + oldVersion + " date: " + vd + " now " + now);
		
		// A stored version that differs from the current one is replaced by the current version,
		// with the current time as its date.
		if(!oldVersion.equals("XXXVERSION_HEREXXX"))
		{
			AppLog.debug("Zoom", "versionchange, " + oldVersion + " -> " + "XXXVERSION_HEREXXX");
			sp.edit().putString("lv", "XXXVERSION_HEREXXX").putLong("lvd", now).commit();
		}

		return -1;				
	}
	
	/**
	 * Deletes the files in dir last modified more than ageSecs seconds ago and returns how many
	 * deletions succeeded; a null dir counts as no SD card, and an error is shown only when report
	 * is set.
	 */
	private int deleteOldCache(File dir, long ageSecs, boolean report)
	{
    	int deleted = 0;
    	
    	if(dir == null)
    	{
    		if(report)
    			Messages.showErrorRes(this, R.string.f_no_sd_card);
    	}
    	else
    	{
    		File [] files = dir.listFiles();
	    	if(!Utils.isNullOrEmpty(files))
	    	{
	    		for(File f:files)
	    		{
	    			// .nomedia is kept so that the directory stays hidden from media scanning.
	    			if(!f.getName().equals(".nomedia"))
	    			{
		    			// Age is in whole seconds: a file modified 90,500 ms ago is 90 s old and
		    			// is deleted for ageSecs 0, while one modified 800 ms ago is 0 s old and
		    			// stays, since 0 > 0 is false.
		    			long ageFileSecs = (System.currentTimeMillis() - f.lastModified()) / 1000;
		    			
		    			if(ageFileSecs > ageSecs)
		    			{
		    				if(f.delete())
		    				{
		    					AppLog.debug("Zoom", "cache deletion: " + f);
		    					deleted++;
		    				}
		    				else
		    					AppLog.debug("Zoom", "cache deletion failed: " + f.getName());
		    			}
	    			}
	    		}
	    	}
    	}
    	
    	return deleted;
	}
	
	/**
	 * Starts Edit for a template (mode 0, index -1 for a new one) or for a stored widget (any
	 * other mode, with index passed to WidgetStore.loadLayout). The request code is mode, so
	 * onActivityResult handles the result only for modes 0 and 1.
	 */
	void openEditor(int mode, int index)
	{				    		
		Template l = null;
		editIndex = index;
		Intent iEdit = new Intent(this, Edit.class);
		
		if(mode != 0)
		{
			l = WidgetStore.loadLayout(this, index);
			iEdit.putExtra("mode", 2);
		}
		else
		{
			if(index != -1)
				l = templateStore.getLayout(index);
			iEdit.putExtra("mode", 0);
		}

		// A new template (index -1) sends no layout extra.
		if(l != null)
			iEdit.putExtra("layout", l.toConfig(0).getBundle());

		// 'ln' carries the template names from findLayoutNames, which is passed the edited
		// template's name, or null for a new one.
		iEdit.putStringArrayListExtra("ln", templateStore.findLayoutNames((l != null) ? l.getName() : null, -1, -1));
		iEdit.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);							
		
		startActivityForResult(iEdit, mode);	
	}	
	
	/**
	 * Opens the editor on a copy or an example as a new template; its name is made unique first,
	 * since the lists find templates by name.
	 */
	final void invokeEdit(Template l)
	{
		l.setName(templateStore.uniqueName(l.getName()));
		// -1 makes onActivityResult add the result as a new template rather than replace one.
		editIndex = -1;
		Intent iEdit = new Intent(this, Edit.class);
		iEdit.putExtra("mode", 0);
		iEdit.putExtra("layout", l.toConfig(0).getBundle());
		iEdit.putStringArrayListExtra("ln", templateStore.findLayoutNames(null, -1, -1));
		iEdit.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(iEdit, 0);
	}
	
	/**
	 * Reads a template file, builds a Template from it and saves it under a unique name; a failed
	 * read or an empty name shows an error, and any exception is only logged.
	 */
	void importTemplateFile(File f)
	{
		try
		{
			String templateFileText = FileUtils.readFile(f);						
			if(templateFileText == null)
				Messages.showErrorRes(this, R.string.f_read_datafile, f.toString());
			else
			{
				PackedObject po = new PackedObject(templateFileText);
		    	// Cell data from CellInfo is set on Template before the template is built from the
		    	// text, the same step that exportTemplate and copyTemplateToClipboard take before
		    	// serializing.
		    	Template.setCellData(CellInfo.toPrefsString(this));
		    	Template l = new Template(po);
		    	if(TextUtils.isEmpty(l.getName()))
		    		Messages.showErrorRes(this, R.string.f_import_no_name);
		    	else
		    	{
		    		saveTemplate(l);
		    		Messages.showToastRes(this, R.string.f_done);
		    		// Runs after saving, so a template with missing resources is still kept and
		    		// the user only sees a warning.
		    		reportMissingResources(l);
		    	}
			}
		}
		catch (Exception e)
		{
			AppLog.logException("Zoom", "importTemplate", e);		
		}
	}
	
	/**
	 * Keeps a doodle file only when a template or widget uses it; every other file except .nomedia
	 * is deleted.
	 */
	private void deleteUnusedDoodles(boolean report)
	{
		File doodleDir = DoodleElement.getDoodleDir();
		if(doodleDir == null)
		{			
			if(report)
				Messages.showErrorRes(this, R.string.f_no_sd_card);
		}
		else
		{
			int deleted = 0;
			// Files are matched by plain name against both lists, so a doodle used only by a
			// widget is kept as well.
			List<String> templateDoodles = templateStore.collectDoodleFileNames();
			List<String> widgetDoodles = WidgetStore.loadDoodleFileNames(this);
			File [] files = doodleDir.listFiles();
			if(!Utils.isNullOrEmpty(files))
			{
				for(File f:files)
				{
					if(!f.getName().equals(".nomedia"))
					{				
		    			if(	
		    				!templateDoodles.contains(f.getName()) &&
		    				!widgetDoodles.contains(f.getName())
		    				)
		    			{
		    				if(f.delete())
		    					deleted++;
		    				else
		    					AppLog.debug("Zoom", "doodle deletion failed: " + f.getName());
		    			}
					}
				}
			}
			// The count covers only files whose deletion succeeded.
			if(report)
				Messages.showToastRes(this, R.string.f_files_deleted, deleted);
		}
	}
	
	/**
	 * Writes all templates to the device file data.xml; returns false with a warning after a write
	 * failure, or with an error after running out of memory.
	 */
	private boolean saveData()
	{
		boolean ok = false;
		try
		{						
			ok = templateStore.exportToDevice(this, "data.xml");
			if(!ok)
				Messages.showWarningRes(this, R.string.f_write_datafile);		
		}
		catch(OutOfMemoryError oome)
		{
			Messages.showErrorRes(this, R.string.f_oom);
		}
		return ok;
	}	
	
	/**
	 * Offers copy, delete and export for the template at position ti, with icons in the same order
	 * as itemNames; returns true in every case.
	 */
	boolean showTemplateActions(final int ti)
	{
		final String itemNames [] = {
				getString(R.string.ml_copy),
				getString(R.string.ml_delete),
				getString(R.string.ml_export_template)
		};
		new AlertDialog.Builder(this).setAdapter(new IconTextAdapter(
				LayoutInflater.from(this), 
				itemNames,
				new int [] { 
						R.drawable.icon_copy_small, 
						R.drawable.icon_delete_small,
						R.drawable.icon_export_small
				}),
				new LayoutMenuListener(this, itemNames, ti)).
				setTitle(R.string.dt_template_actions).
				show();
		return true;
	}
	
	/**
	 * Loads templates from the named SD data through LayoutStore.importFromSD, passing defaultData
	 * and the current cell prefs string, then shows success or a read warning and returns the
	 * outcome.
	 */
	boolean restoreDataFrom(String dataDirName, boolean defaultData)
	{
		boolean ok;
		if(templateStore.importFromSD(dataDirName, defaultData, CellInfo.toPrefsString(this)))
		{
			ok = true;
			Messages.showToastRes(this, R.string.f_data_restored);		
		}
		else
		{
			ok = false;
			Messages.showWarningRes(this,  R.string.f_read_datafile);
		}
		return ok;
	}
	
	boolean showWidgetActions(final Template l)
	{
		final String itemNames[] = { 
				getString(R.string.ml_copy_widget_to_template),
				getString(R.string.ml_delete)
		};

		new AlertDialog.Builder(this).setAdapter(new IconTextAdapter(
				LayoutInflater.from(this),
				itemNames, 
				new int [] { 
						R.drawable.icon_copy_small, 
						R.drawable.icon_delete_small 
				}),
				new WidgetActionListener(this, itemNames, l)).
				setTitle(R.string.dt_widget_actions).
				show();
		return true;
	}
	
	/**
	 * Offers to export template index as XML to the clipboard or to the SD card; ExportXmlListener
	 * receives the choice.
	 */
	void showExportOptions(int index)
	{
		final String itemNames [] = {
				getString(R.string.ml_export_xml_to_clipboard),
				getString(R.string.ml_export_xml_to_sd)
		};
		new AlertDialog.Builder(this).setAdapter(new IconTextAdapter(
				LayoutInflater.from(this),
				itemNames, 
				new int [] { 
						R.drawable.icon_export_clipboard_small,
						R.drawable.icon_export_sd_small
				}),
				new ExportXmlListener(this, itemNames, index)).
				setTitle(R.string.dt_export_options).
				show();
	}
	
	/**
	 * The name is made unique before the template is added, then the whole store is saved and the
	 * template list refreshed.
	 */
	private void saveTemplate(Template template)
	{
		template.setName(templateStore.uniqueName(template.getName()));
		templateStore.addLayout(template);
		saveAndRefresh();		
	}
	
	/**
	 * Loads templates from data.xml when the file exists; a missing file counts as success since
	 * there is nothing to load, while a read failure or running out of memory returns false, and
	 * onCreate then finishes the activity.
	 */
	private boolean checkDataFile()
	{
		boolean ok = false;
		try
		{						
			if(FileUtils.fileExists(this, "data.xml"))
			{
				ok = templateStore.importFromDevice(this, "data.xml");
				if(!ok)
					Messages.showWarningRes(this, R.string.f_read_datafile);		
			}
			else
				ok = true;
		}
		catch(OutOfMemoryError oome)
		{
			Messages.showErrorRes(this, R.string.f_oom);
		}
		return ok;
	}
	
    /**
     * Must run after setContentView(R.layout.zoom), since each view is looked up by id in that
     * layout.
     */
    private void initViews()
	{
    	doneButton = (ImageButton)findViewById(R.id.button_done);
    	doneButton.setOnClickListener(this);
    	
    	addButton = (ImageButton)findViewById(R.id.button_add);
    	addButton.setOnClickListener(this);
    	
    	newTemplateHint = (TextView)findViewById(R.id.hint_new_template);
    	
    	templateList = (ListView)findViewById(R.id.template_list);
    	templateList.setOnItemClickListener(new LayoutClickListener(this));
    	templateList.setOnItemLongClickListener(new LayoutLongClickListener(this));
    	
    	widgetList = (ListView)findViewById(R.id.widget_list);
    	widgetList.setOnItemClickListener(new WidgetListClickListener(this));
    	widgetList.setOnItemLongClickListener(new WidgetListLongClickListener(this));
    	
		tabHost = (TabHost)findViewById(R.id.tabhost);
		// setup() is required before adding tabs when the TabHost is found by id rather than
		// through a TabActivity.
		tabHost.setup();

		String tt = getString(R.string.tab_header_templates);
		String wt = getString(R.string.tab_header_widgets);
		
		tabHost.addTab(
				tabHost.newTabSpec(tt).
				setIndicator(tt).
				setContent(R.id.template_list));
		
		tabHost.addTab(
				tabHost.newTabSpec(wt).
				setIndicator(wt).
				setContent(R.id.widget_list));
				
		tabHost.setOnTabChangedListener(new TabChangeListener(this));
		// The tab content's top padding equals the first tab indicator's layout height, so the
		// lists start below the tab row instead of under it.
		int tabHeight = tabHost.getTabWidget().getChildAt(0).getLayoutParams().height;
		findViewById(android.R.id.tabcontent).setPadding(0, tabHeight, 0 , 0);	    	    	
	}
	
    /**
     * Returns the templates folder from FileUtils.getZoomDir and shows the no-SD-card error when
     * it is null; callers must check for null.
     */
    private File getTemplatesDir()
    {
		File zoomDir = FileUtils.getZoomDir("templates", false);
    	
		if(zoomDir == null)
			Messages.showErrorRes(this, R.string.f_no_sd_card);
		return zoomDir;
    }
    
    void exportTemplate(int index)
    {
    	File templatesDir = getTemplatesDir();
    	if(templatesDir != null)
    	{
	    	Template l = templateStore.getLayout(index);
	    	
	    	// The file name is the sanitized template name plus .ztl.xml, the same suffix that
	    	// showImportDialog filters on.
	    	String fname = FileUtils.sanitizeFileName(l.getName()) + ".ztl.xml";
	    	File fout = new File(templatesDir, fname);
	    	// An existing file with that name is removed before writing.
	    	if(fout.exists())
	    			fout.delete();
	    	Template.setCellData(CellInfo.toPrefsString(this));
	    	// Exported text uses toConfig(1), whereas the editor intents carry toConfig(0).
	    	if(FileUtils.writeFileText(l.toConfig(1).toXmlString(), fout, false))
	    		Messages.showLongToastRes(this, R.string.f_wrote_file, fout.toString());
	    	else
	    		Messages.showErrorRes(this, R.string.f_write_file_fail, fout.toString());
    	}
    }
    
    /**
     * Lists the resources that findMissingResources reports for the template, comma-separated, in
     * one warning dialog; nothing is shown when the list is empty.
     */
    private void reportMissingResources(Template l)
    {
    	List<String> names = new ArrayList<String>();
    	l.findMissingResources(this, names);
    	if(!names.isEmpty())
    		Messages.showTitledText(this, getString(R.string.word_warning), 
    				Utils.formatString(getString(R.string.dc_import_missing_resources),
    						Utils.joinList(names, ", ")));
    }
    
    /**
     * Shown by onClick in place of the editor while calibration is still needed, with now, later
     * and never buttons.
     */
    private void showCalibrationPrompt()
	{
		AlertDialog ad = new AlertDialog.Builder(Zoom.this).
		setMessage(R.string.dc_need_calibrate).
		setTitle(R.string.dt_need_calibrate).
		setPositiveButton(R.string.bl_calibrate_now, new CalibrationHelpListener(this)).
		setNeutralButton(R.string.bl_calibrate_later, new CalibrateLaterListener(this)).
		setNegativeButton(R.string.bl_calibrate_never, new CalibrateNeverListener(this)).
		create();
		ad.show();		
	}
    
    /**
     * Puts the template's XML export from toConfig(1) on the clipboard; if there is no clipboard
     * service, only a warning is logged.
     */
    final void copyTemplateToClipboard(int ti)
    {
    	ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
    	if(cm == null)
    		AppLog.warn("Zoom", "no clipboard manager");
    	else
    	{		    	
	    	Template l = templateStore.getLayout(ti);
	        Template.setCellData(CellInfo.toPrefsString(this));
	    	cm.setText(l.toConfig(1).toXmlString());
			Messages.showToastRes(Zoom.this, R.string.f_done);			
    	}
    }
    
    final void confirmDeleteTemplate(final int ti)
    {
		// The template is looked up only to show its name in the title; DeleteConfirmListener
		// receives the position ti.
		Template l = templateStore.getLayout(ti);
		AlertDialog ad = new AlertDialog.Builder(Zoom.this).
				setTitle(Utils.getFormattedString(this, R.string.dt_delete_layout_confirm, l.getName())).
				setPositiveButton(R.string.bl_yes, new DeleteConfirmListener(this, ti)).
				setNegativeButton(R.string.bl_no, null).
				create();
			
			ad.show();   		
    }
    
    /**
     * Saves, then finishes; the activity finishes and true is returned even when the save failed
     * and its warning was shown.
     */
    private boolean saveAndExit()
    {
		saveData();
		finish();	
		return true;
    }
    
    /**
     * Only the template list's adapter is notified; the hint is updated afterwards because it
     * depends on that list's count.
     */
    final void refreshLists()
    {
    	((LayoutListAdapter)(templateList.getAdapter())).notifyDataSetChanged();    	
		updateHint();
    }
    
    final void confirmAction(int dialogTitleRes)
    {
		// The same title resource is also passed to DataConfirmListener.
		AlertDialog ad = new AlertDialog.Builder(Zoom.this).
			setTitle(dialogTitleRes).
			setPositiveButton(R.string.bl_yes, new DataConfirmListener(this, dialogTitleRes)).
			setNegativeButton(R.string.bl_no, null).create();				
		ad.show();  				    	
    }
    
    /**
     * Offers delete, backup and restore for the template data; DataOptionsListener receives the
     * chosen item with itemNames.
     */
    private void showTemplateMenu()
    {
		final String itemNames [] = {
				getString(R.string.ml_delete), 
				getString(R.string.ml_backup_templates),
				getString(R.string.ml_restore_templates)
		};

		AlertDialog ad = new AlertDialog.Builder(this).setAdapter(new IconTextAdapter(
				LayoutInflater.from(this),
				itemNames, 
				new int [] { 
						R.drawable.icon_delete_small, 
						R.drawable.icon_save_small, 
						R.drawable.icon_restore_small,
						R.drawable.icon_import_small
				}),
				new DataOptionsListener(this, itemNames)).setTitle(R.string.ml_submenu_templates).
				create();
	
		ad.show();
    }
    
    final void confirmDeleteWidget(final int widgetId)
    {
		AlertDialog ad = new AlertDialog.Builder(Zoom.this).
			setMessage(R.string.dc_delete_active_widget).
			setTitle(R.string.dt_delete_active_widget).
			setPositiveButton(R.string.bl_delete_active_widget, new DeleteWidgetListener(this, widgetId)).
			setNegativeButton(R.string.bl_cancel, null).
			create();
		ad.show();
    }
    
    /**
     * The new-template hint shows only on the templates tab (index 0) while that list is empty,
     * e.g. it stays hidden on the widgets tab even with no templates.
     */
    final void updateHint()
    {
		Utils.setVisible(newTemplateHint, tabHost.getCurrentTab() == 0 && templateList.getAdapter().getCount() == 0);    	
    }
    
    /**
     * Lists the example names from Template.getExampleNames; ExampleTemplateListener receives the
     * choice.
     */
    private void showExampleTemplates()
    {
    	String names[] = Template.getExampleNames(getResources());    	
    	AlertDialog ad = new AlertDialog.Builder(Zoom.this).
    	setAdapter(new ArrayAdapter<String>(Zoom.this, android.R.layout.select_dialog_item, names), new ExampleTemplateListener(Zoom.this)).
		setTitle(R.string.dt_example_template_select).
    	create();
    	ad.show();    	
    }
    
    final void saveAndRefresh()
    {		
		saveData();
		refreshLists();
    }
    
    private void showDeviceInfo()
    {
    	// The replacements fill dc_device_info in this order: SDK level, release, build id, model,
    	// home activity and cell prefs string.
    	Messages.showTitledTextMixed(this,
    			R.string.ml_device_info, 
    			Utils.formatString(getString(R.string.dc_device_info),
    					Build.VERSION.SDK_INT,
    					Build.VERSION.RELEASE,
    					Build.ID,
    					Build.MODEL,
    					Utils.getHomeActivityName(getPackageManager()),
    					CellInfo.toPrefsString(this)));
    }
    
    /**
     * Queues message 0 after 700 ms and message 1 after 2000 ms on a ZoomHandler; only a first run
     * calls this, after disabling the add and done buttons.
     */
    private void startTimers()
    {
		delayHandler = new ZoomHandler(Zoom.this);
		delayHandler.sendEmptyMessageDelayed(0, 700);
		delayHandler.sendEmptyMessageDelayed(1, 2000);
    }
    
    private void showImportDialog()
    {
		final FileSelectDialog fsd = new FileSelectDialog(Zoom.this);
		fsd.show(
				0, false,
				Prefs.getBoolean(Zoom.this, "pk_hap"), false,
				getTemplatesDir(),
				".*" + Pattern.quote(".ztl.xml") + "$");

		// DialogDismissListener receives the dialog itself to act on its dismissal.
		fsd.setOnDismissListener(new DialogDismissListener(this, fsd));
		fsd.show();
    }
    
    /**
     * Offers alphabetical, creation-order and size-then-alphabetical sorting; SortOrderListener
     * receives the choice.
     */
    private void showSortOptions()
    {    	
		final String itemNames [] = {
				getString(R.string.ml_sort_alpha),
				getString(R.string.ml_sort_creation),
				getString(R.string.ml_sort_size_then_alpha)
		};
		new AlertDialog.Builder(this).setAdapter(new IconTextAdapter(
				LayoutInflater.from(this), 
				itemNames,
				new int [] { 
						R.drawable.icon_alpha_small, 
						R.drawable.icon_clock_small, 
						R.drawable.icon_size_small 
				}),
				new SortOrderListener(this, itemNames)).
				setTitle(R.string.dt_sort_options).
				show();    	
    }
    
 	/**
 	 * Checks for an SD card first so that its absence gets its own error; otherwise exportLayout
 	 * writes the templates under dataName, and the result is shown and returned.
 	 */
 	public boolean backupDataTo(String dataName)
    {
    	boolean ok;
    	if(FileUtils.getSdCardDir() == null)
    	{
    		ok = false;
    		Messages.showErrorRes(this, R.string.f_no_sd_card);
    	}
    	else
    	{
    		if(templateStore.exportLayout(dataName, 1, CellInfo.toPrefsString(this)))
    		{
	    		ok = true;
	    		Messages.showToastRes(this, R.string.f_done);
    		}
    		else
    		{
    			ok = false;    		
    			Messages.showWarningRes(this, R.string.f_write_datafile);
    		}
    	}
    	return ok;    	
    }
    
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent returnedData)
    {
    	// Only RESULT_OK results are handled, and only for request code 0 (templates) or 1
    	// (widgets); results for other codes, such as 2 from Prefs, are ignored.
    	if(resultCode == RESULT_OK)
    	{
	        switch(reqCode)
	    	{
	    		case 0:
	    		case 1:
	                System.gc();
	    	        // A result without a layout extra changes nothing.
	    	        if(returnedData.hasExtra("layout"))
					{
	                    Template returnedLayout = new Template(new PackedObject(returnedData.getBundleExtra("layout")));
	                
		                if(reqCode == 0)
		        		{
		                	// editIndex -1, set for new templates and copies, adds the result; any
		                	// other value replaces the template at that position.
		                	if(editIndex == -1)
		                		templateStore.addLayout(returnedLayout);
		                	else
		                		templateStore.setLayout(editIndex, returnedLayout);
		                    // The list is refreshed whatever the outcome of the save, since
		                    // saveData's result is not checked here.
		                    refreshLists();
		                    saveData();
		                    TipCounter.showWarning(this, 0, R.string.tip_first_template_done, 1);
		        		}
		        		else
		        		{
		        			// Widget results are stored through WidgetStore, so the template list
		        			// and data.xml are left unchanged.
		        			WidgetStore.handleAndStore(this, returnedLayout);
		                    Utils.warnIfNoBackgroundData(this, returnedLayout);
		        		}
	    	        }
	                break;
	    	}
    	}
    }	
	
    @Override
    public void onClick(View v)
    {
    	int vid = v.getId();
    	if(vid == R.id.button_add)
    	{
			// The calibration prompt replaces the editor only while the device has no preset, the
			// cell is not locked and the 'bc' state flag, true by default, is still set.
			if(
					!CellInfo.hasPreset(getPackageManager()) &&
					!CellInfo.isCellLocked(this) &&
					Utils.getStatePrefs(this).getBoolean("bc", true))
    			showCalibrationPrompt();
    		else
    			openEditor(0, -1);			
    	}
    	else if(vid == R.id.button_done)
    		saveAndExit();
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppInitializer.initialize(this);
        
        templateStore = new LayoutStore();
    	
    	SharedPreferences statePrefs = Utils.getStatePrefs(this);
    	// Checked before recordVersion, which writes 'lv', so a first install is still detected.
    	boolean firstVersion = !statePrefs.contains("lv");    	
		int versionResult = recordVersion(statePrefs);
		
		// Below Android 2.2 (Froyo), only a toast is shown and no view is set up.
		if(Utils.getSdkInt() < Build.VERSION_CODES.FROYO)
		{
			Messages.showLongToastRes(this, R.string.f_android_version_too_low);
		}
		else if(versionResult != -1)
		{
			AppLog.debug("Zoom", "version failure");
			Messages.showLongToastRes(this, versionResult);
		}
		else
    	if(!checkDataFile())
    		finish(); // reading fail message shown
    	else
    	{
    		setContentView(R.layout.zoom);
    		initViews();
    		
    		// The sort mode 'LS' (default 1) and the tab 'LT' (default 0) come from the state
    		// prefs, and both lists share the same sort mode.
    		int sortMode = Utils.getStatePrefs(this).getInt("LS", 1);
    		
    		templateList.setAdapter(new LayoutListAdapter(
    				this, 
    				sortMode,
    				false, 0, 
    				templateStore.getLayouts()));
    		
    		widgetList.setAdapter(new LayoutListAdapter(
    				this,
    				sortMode,
    				false, 0,
    				WidgetStore.loadValid(this)));

    		tabHost.setCurrentTab(Utils.getStatePrefs(this).getInt("LT", 0));
    		updateHint();
        	
    		if(firstVersion)
        	{
        		// On a first install, built-in cell values are loaded and both buttons are
        		// disabled before the timers start.
        		CellInfo.loadBuiltinValues(this);

        		addButton.setEnabled(false);
        		doneButton.setEnabled(false);        		
        		startTimers();        		
            }
    		else
    			TipCounter.showWarning(this, 0, R.string.tip_widget_menu, 4);
    	}
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();    	
    	// Releases Edit's static clipboard when this main screen is destroyed.
    	Edit.releaseClipboard();
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back saves and finishes like the done button, which is shown pressed because saveAndExit
		// always returns true; the key is consumed.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
	    	if(saveAndExit())
	    		doneButton.setPressed(true);			
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;
		// Ids match those added in onPrepareOptionsMenu; submenu headers 9996 to 9998 and unknown
		// ids fall to default and report the item as unhandled.
		switch(item.getItemId())
		{
			case 0:
				showTemplateMenu();
				break;
			case 4:
				// Request code 2 is not one that onActivityResult acts on.
				startActivityForResult(new Intent(this, Prefs.class), 2);
				break;
			case 5:
				HTMLView.startDocView(this, "about.html", -1, 2);
				break;
			case 6:
				HTMLView.startDocView(this, "credits.html", -1, 2);
				break;
			case 7:
				HTMLView.startDocView(this, "licences.html", -1, 2);
				break;
			case 8:
				HTMLView.startDocView(this, "ug_index.html", -1, 0);
				break;
			case 9:
				showDeviceInfo();
				break;
			case 10:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/changes/index.html")));
				break;
			case 11:
				CellInfo.sendCalibrationEmail(this);
				break;
			case 12:
				showSortOptions();
				break;
			case 13:
			{
				// Age 0 removes each file at least one second old, except .nomedia, from the
				// bitmap cache, tmp and downloads folders. Only a missing bitmap cache reports no
				// SD card, and the toast shows the summed count, e.g. 3 + 0 + 2 = 5.
				int deleted = 0;
				deleted += deleteOldCache(BitmapHelper.getCacheDir(), 0, true);
				deleted += deleteOldCache(FileUtils.getZoomDir("tmp", false), 0, false);
				deleted += deleteOldCache(FileUtils.getZoomDir("downloads", false), 0, false);
				Messages.showToastRes(this, R.string.f_files_deleted, deleted);
				break;
			}
			case 14:
				showExampleTemplates();
				break;
			case 15:
				deleteUnusedDoodles(true);
				break;
			case 19:
				HTMLView.startDocView(this, "support.html", -1, 0);
				break;
			case 20:
				showImportDialog();
				break;
			default:
				handled = false;
				break;
		}
		return handled;
	}

    @Override
    protected void onResume()
    {
        super.onResume();
        // The cell lock, which the menu follows, may have changed while another screen was shown.
        invalidateMenu();
    }

    /** With an action bar (Android 3.0 on), onPrepareOptionsMenu runs only once the menu is invalidated. */
    void invalidateMenu()
    {
        if(Utils.getSdkInt() >= Build.VERSION_CODES.HONEYCOMB)
            invalidateOptionsMenu();
    }

    @Override
    public void onPause()
    {
        super.onPause();
		// Removes pending message 0 and drops the handler.
		if(delayHandler != null)
		{
			delayHandler.removeMessages(0);
			delayHandler = null;
		}
    }	

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu)
    {    	
    	super.onPrepareOptionsMenu(menu);

    	// The menu is cleared and rebuilt on every call, so state-dependent items follow the
    	// current tab and the cell lock.
    	menu.clear();
    	
    	SubMenu tmenu = menu.addSubMenu(Menu.NONE, 9996, Menu.NONE, getString(R.string.ml_submenu_browse_templates)).setIcon(android.R.drawable.ic_menu_view);
    	tmenu.add(Menu.NONE, 14, Menu.NONE, R.string.ml_builtin_templates);
    	tmenu.add(Menu.NONE, 20, Menu.NONE, R.string.ml_import_template);

    	// The template data submenu (id 0) appears only on the templates tab.
    	if(tabHost.getCurrentTab() == 0)
    		menu.add(Menu.NONE, 0, Menu.NONE, R.string.ml_submenu_templates).setIcon(android.R.drawable.ic_menu_save);
    	
    	menu.add(Menu.NONE, 4, Menu.NONE, R.string.ml_prefs).setIcon(android.R.drawable.ic_menu_preferences);
    	menu.add(Menu.NONE, 12, Menu.NONE, R.string.ml_sort).setIcon(android.R.drawable.ic_menu_sort_alphabetically);

    	SubMenu amenu = menu.addSubMenu(Menu.NONE, 9998, Menu.NONE, R.string.ml_submenu_info).setIcon(android.R.drawable.ic_menu_info_details);
    	
    	amenu.add(Menu.NONE, 5, Menu.NONE, R.string.ml_about);
    	amenu.add(Menu.NONE, 6, Menu.NONE, R.string.ml_credits);
    	amenu.add(Menu.NONE, 8, Menu.NONE, R.string.ml_userguide);
    	amenu.add(Menu.NONE, 19, Menu.NONE, R.string.ml_support_info);
    	amenu.add(Menu.NONE, 9, Menu.NONE, R.string.ml_device_info);
    	amenu.add(Menu.NONE, 10, Menu.NONE, R.string.ml_release_notes);
    	amenu.add(Menu.NONE, 7, Menu.NONE, R.string.ml_licences);
    	
    	SubMenu mmenu = menu.addSubMenu(Menu.NONE, 9997, Menu.NONE, getString(R.string.ml_submenu_more)).setIcon(android.R.drawable.ic_menu_more);
    	// The calibration email item appears only while the cell is locked.
    	if(CellInfo.isCellLocked(this))
    		mmenu.add(Menu.NONE, 11, Menu.NONE, getString(R.string.ml_email_cell_info));
    	mmenu.add(Menu.NONE, 13, Menu.NONE, getString(R.string.ml_clean_cache));
    	mmenu.add(Menu.NONE, 15, Menu.NONE, getString(R.string.ml_clean_doodles));

    	return true;
    }   
}
