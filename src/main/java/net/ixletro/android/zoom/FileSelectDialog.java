/*
 * Modal grid browser that picks a file or directory on the SD card. show stores the filters and
 * lists the start directory. Tapping a directory descends into it, while tapping a file or
 * long-pressing any entry records it and dismisses the dialog. The back key climbs to the parent
 * directory and cancels once the parent is the root. The caller reads getSelectedFile after the
 * dialog closes, and it stays null if the dialog is cancelled before any choice. listDirectory
 * rebuilds the entries list in place, and FileListAdapter shares that list. The filters and
 * current directory are carried through onSaveInstanceState and onRestoreInstanceState.
 */
package net.ixletro.android.zoom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileSelectDialog extends Dialog
    implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	
	/**
	 * The value 1 hides plain files so that only directories are listed; any other value lists
	 * files too.
	 */
	private int filterMode;
	private GridView grid;
	private Context context;
	private int titleResId;
	private boolean showHidden = true, hapticFeedback = true, selectedIsDirectory;
	boolean showExtensions = true;
	private FileListAdapter adapter;
	private String nameFilterRegex = null;
	

	/**
	 * currentDir stays null until a listing succeeds; onKeyDown and onSaveInstanceState check for
	 * that.
	 */
	private File currentDir = null, selectedFile = null;

	LayoutInflater inflater;
	
	private List entries = new ArrayList();
	
	public FileSelectDialog(Context context) {
		super(context);
		this.context = context;
		
		setContentView(R.layout.gridselect);
		inflater = LayoutInflater.from(context);

		findViewById(R.id.button_cancel).setOnClickListener(new FileSelectCancelListener(this));

		adapter = new FileListAdapter(this, entries);
		grid = (GridView) findViewById(R.id.grid);
		grid.setOnItemLongClickListener(this);
		grid.setOnItemClickListener(this);
		grid.setAdapter(adapter);
	}
	
	/**
	 * Whether the choice is a directory is recorded at the moment it is chosen, because a long
	 * press can pick a directory.
	 */
	private void onFileChosen(File f) {
		selectedIsDirectory = f.isDirectory();
		selectedFile = f;
		dismiss();
	}
		
	private void listDirectory(boolean showPathInTitle, File dir) {
		File sdCard = FileUtils.getSdCardDir();
		// An SD card must be present even when the directory lies elsewhere; without it the dialog
		// shows an error and cancels.
		if (dir == null || sdCard == null) {
			Messages.showErrorRes(context, R.string.f_no_sd_card);
			cancel();
		}
		else {
			currentDir = dir;

			entries.clear();

			final List<File> dirs = new ArrayList<File>();
            // listFiles gives null for a directory that cannot be read; entries then stays
            // cleared, but the adapter is still refreshed and the title still updated.
            final File[] filelist = dir.listFiles();
            if (filelist != null) {
                for (int i = 0; i < filelist.length; i++) {
                    File f = filelist[i];

                    // The name regex applies only to plain files, so every directory that passes
                    // the hidden-name check is listed.
                    if (showHidden || !f.getName().startsWith(".")) {
                        if (f.isDirectory()) {
                            dirs.add(f);
                        } else {
                            // filter mode 1 lists directories only
                            if (filterMode != 1) {
                                if (nameFilterRegex == null || f.getName().matches(nameFilterRegex))
                                    entries.add(f);
                            }
                        }
                    }
                }

                // Directories are sorted in descending order and each is then inserted at index 0,
                // which reverses them: b, a, c sorts to c, b, a, and inserting c, then b, then a
                // gives a, b, c ahead of the sorted files. File ordering compares path names.
                Collections.sort(dirs, Collections.reverseOrder());
                Collections.sort(entries);

                // directories go first, in alphabetical order
                for (int i = 0; i < dirs.size(); i++) {
                    entries.add(0, dirs.get(i));
                }
            }

            adapter.notifyDataSetChanged();
            grid.invalidate();

            // show passes false here, so the first listing keeps the title resource; later
            // navigation shows the full path.
            if (showPathInTitle)
                setTitle(currentDir.toString());
        }
    }
	
	public File getSelectedFile() {
		return selectedFile;
	}
	
	public FileSelectDialog show(int filterMode,
								 boolean showHidden, boolean hapticFeedback, boolean showExts,
								 File startDir,
								 String nameFilterRegex) { 
		this.filterMode = filterMode;
		this.nameFilterRegex = nameFilterRegex;
		this.showHidden = showHidden;
		this.hapticFeedback = hapticFeedback;
		this.showExtensions = showExts;
		// A null or nonexistent start directory falls back to the SD card root. The title resource
		// id is kept so that onSaveInstanceState can store it.
		setTitleRes(R.string.dt_file_select);

		// show dir or sd card
		if (startDir == null || !startDir.exists())
			listDirectory(false, FileUtils.getSdCardDir());
		else
			listDirectory(false, startDir);

		return this;
	}
	
	public void setTitleRes(int resid) {
		titleResId = resid;
		setTitle(resid);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		File whichFile = (File) entries.get(position);
		// A directory is reopened by its name under currentDir, while a file is passed on just as
		// it was listed.
		File chosenFile = new File(currentDir, whichFile.getName());
		
		if (whichFile.isDirectory()) {
			listDirectory(true, chosenFile);
		} 
		else
			onFileChosen(whichFile);
	}

	@Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		if (hapticFeedback)
            parent.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		onFileChosen((File) entries.get(position));
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;
		// With no directory listed yet the key goes to the default handling. From /sdcard the
		// parent is "/", so the dialog cancels; from /sdcard/Music it lists /sdcard.
		if (keyCode == KeyEvent.KEYCODE_BACK && currentDir != null) {
			File parent = currentDir.getParentFile();
			if (parent.toString().equals("/")) {
				cancel();
			}
			else
				listDirectory(true, parent);
		}
		else 
			res = super.onKeyDown(keyCode, event);
		
		return res;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		filterMode = savedInstanceState.getInt("budg");
		nameFilterRegex = savedInstanceState.getString("mse");
		titleResId = savedInstanceState.getInt("td");
		showHidden = savedInstanceState.getBoolean("sh");
		hapticFeedback = savedInstanceState.getBoolean("hf");
		showExtensions = savedInstanceState.getBoolean("se");
		if (savedInstanceState.containsKey("dog"))
			listDirectory(true, new File(savedInstanceState.getString("dog")));
		else
			listDirectory(true, FileUtils.getSdCardDir());
	}

	@Override
	public Bundle onSaveInstanceState() {
		// The directory and regex are stored only when they are non-null; onRestoreInstanceState
		// checks for the directory key and reads a missing regex as null.
		final Bundle state = super.onSaveInstanceState();

		state.putInt("budg", filterMode);
		state.putInt("td", titleResId);
		state.putBoolean("sh", showHidden);
		state.putBoolean("hf", hapticFeedback);
		state.putBoolean("se", showExtensions);
		if (currentDir != null)
			state.putString("dog", currentDir.toString());
		if (nameFilterRegex != null)
			state.putString("mse", nameFilterRegex);
		return state;
    }
}
