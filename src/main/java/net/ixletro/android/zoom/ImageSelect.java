/*
 * Lets the user choose an image source and returns it as a URI: an app icon, an icon pack, a media
 * pick, a remote URL or none. onCreate shows the type dialog, and separate listener classes call
 * the launch and show methods here. Results come back through onActivityResult and onDismiss.
 * returnResult sets RESULT_OK with the URI and optional extras and finishes. Any other exit keeps
 * the RESULT_CANCELED set in onCreate. The app picker is dialog id 0, built in onCreateDialog.
 */
package net.ixletro.android.zoom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImageSelect extends Activity implements DialogInterface.OnDismissListener {
	
	private static final int REQ_CODE_AI_PICK = 0;
	
	private static final int REQ_CODE_IP_ICON = 4;
	
	private void showImageTypeDialog() {
		final String[] names = {
				getString(R.string.ml_image_type_app_icon),
				getString(R.string.ml_image_type_ipack),
				getString(R.string.ml_image_type_media),
				getString(R.string.ml_image_type_remote),
				getString(R.string.ml_image_type_none)
		};
		
		new AlertDialog.Builder(this)	
			.setAdapter(
					new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, names),
					new ImageSelectTypeListener(this, names) )
				.setOnCancelListener(new ImageSelectCancelListener(this))
				.setTitle(R.string.dt_image_type)
				.show();
	}

	/**
	 * pkg and cls are added only as a pair, and ufs only when given.
	 */
	final void returnResult(Uri uri, String pkg, String cls, Integer ufs) {
        Intent intent = new Intent();
		
		intent.setData(uri);
		
		if (pkg != null && cls != null) {
			intent.putExtra("pkg", pkg);
			intent.putExtra("cls", cls);
		}
		
		if (ufs != null)
			intent.putExtra("ufs", ufs);

		setResult(RESULT_OK, intent);

        finish();
	}

	final void launchIconPack(String packPackage) {
		startActivityForResult(IpackUtils.iconSelectIntent(packPackage), REQ_CODE_IP_ICON);	
	}

	final void showUrlDialog() {
		UrlDialog ud = UpdateSchedule.createUrlDialog(this, null, null);
        ud.dialog.setOnDismissListener(new ImageSelectDismissListener(this));
		ud.doneButton.setOnClickListener(new ImageSelectOkListener(this, ud));
		ud.dialog.show();	
	}
	
	final void showIconPackDialog() {
		final List<String> packs = new ArrayList<String>();
		// The "download more" entry goes last, at the index equal to the pack count.
		for (String pack : IpackUtils.getLabels()) packs.add(pack);
		packs.add(getString(R.string.ml_download_more_icons));
		
		new AlertDialog.Builder(this)	
		.setAdapter(
				new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, packs),
				new ImageSelectIconListener(this, packs) )
				.setOnCancelListener(new ImageSelectBackCancelListener(this))
				.setTitle(R.string.dt_icon_packs)
				.show();	
	}
	
	final void pickImage() {
       Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(
        		Intent.createChooser(intent, getString(R.string.dt_select_image)),
        		REQ_CODE_AI_PICK
        		);
	}
	
	@Override
	protected void onActivityResult(int request, int result, Intent intent) {
		
		// The activity finishes after any media pick result. A result without a URI shows an error
		// and returns nothing.
		if (request == REQ_CODE_AI_PICK) {
			if (result == RESULT_OK) {
	            Uri uri = intent.getData();
	            AppLog.debug("ImageSelect", "URI: " + uri);
	            if (uri == null)
	            	Messages.showErrorRes(this, R.string.f_no_image_uri);
	            else {
						returnResult(uri, null, null, null);	            	
	            }
			}
			finish();			
		}
		else if (request == REQ_CODE_IP_ICON) {
			if (result == RESULT_OK) {
				if (TextUtils.isEmpty(intent.getDataString()))
					AppLog.warn("ImageSelect", "no data back from ipack");
				else {

					AppLog.debug("ImageSelect", "got icon uri: " + intent.getDataString());

					// The icon pack's URI is converted to an ipack URI before being returned.
					returnResult(IpackUtils.toIpackUri(intent.getData()), null, null, null);
				}
			}
			finish();
		}
		// 2: back from the store's icon packs
		else if (request == 2)
			finish();
	}
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

        setResult(RESULT_CANCELED);
		showImageTypeDialog();
	}

	 @Override
	    protected Dialog onCreateDialog(int id) {	 
	        Dialog dialog = null;
	        
	        switch(id) {
	        
	        case 0:
	            dialog = new AppSelectDialog(this);
	            break;
	        }
	        
	        dialog.setOnDismissListener(this);
	        return dialog; 
	    }

	 public void onDismiss(DialogInterface dialog) {  
	        // Only the app picker dialog yields a result; the exact class is compared.
	        if (dialog.getClass() == AppSelectDialog.class) {
	        	AppInfo ai = ((AppSelectDialog)dialog).getSelected();
	        	if (ai != null) {
	        		// An existing icon URI is preferred. Failing that, the app icon is cached and
	        		// a link to the cache is used. If caching fails, an error is shown and nothing
	        		// is returned.
	        		Uri uri = ai.resolveIconUri(this);
	        		if (uri == null) {
		        		if (BitmapHelper.cacheAppIcon(this, ai))
		        			uri = ai.getIconLink(this);
	        			else
	        				Messages.showErrorRes(this, R.string.f_cache_failure);
	        		}
	        		
	        		if (uri != null)
	        			returnResult(uri, ai.packageName, ai.className, null);
	        	}
	        	
	        	// Removing the dialog makes the next showDialog(0) build a fresh picker.
	        	removeDialog(0);	            	
	        }
	        // Any dismissal ends the activity, whether or not an icon was returned.
	        finish();
	 }
	 	 
}
