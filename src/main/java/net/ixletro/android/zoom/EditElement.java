/*
 * Edits one element of a template in a full-screen editor. onCreate rebuilds the ZoomElement and
 * its Template from bundles in the saved state or the launching intent. setupElementView then
 * inflates the tab layout for the current state's StateType, binds its controls and fills them
 * from that state's element. Compound elements show up to four state tabs, and switching tab first
 * saves the current state and then activates the chosen one. Dialogs and sub-activities (request
 * codes 2 to 6) feed back through listeners and onActivityResult, mostly by replacing the
 * element's first action or reloading the sample image. Done or Back validates the controls,
 * writes them into the element and returns it as a bundle.
 */
package net.ixletro.android.zoom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class EditElement
		extends Activity 
		implements DialogInterface.OnDismissListener, View.OnClickListener, View.OnLongClickListener {

	/**
	 * Passed as the log tag to AppLog and as the owner key to BitmapRecycler.storeBitmap;
	 * onDestroy recycles every bitmap stored under this key.
	 */
	private static final String EE = "EE";

	// indexed by StateType ordinal
	private static final int[] tabLayouts = { 
		R.layout.tab_view_button,
		R.layout.tab_view_image, 
		R.layout.tab_view_text,
		R.layout.tab_view_doodle,
		R.layout.tab_view_oval,
		R.layout.tab_view_rect };
	
	private Spinner shadingSpinner;
	EditText endColourEdit;
	LinearLayout endColourLayout;
	TextView cornerRadiusText, textSizeText, textScaleXText;
	SeekBar cornerRadiusSeeker, textSizeSeeker;
	private Spinner cornersSpinner;
	private LinearLayout tabViewHolder;
	private LinearLayout tabLayout;
	/**
	 * The four tab slots. Slot i shows state group i + tabOffset; setupElementControls binds all
	 * three arrays on each view setup.
	 */
	private FrameLayout[] tabFrames = new FrameLayout[4];
	private ImageView [] tabIcons  = new ImageView[4];
	private TextView [] tabTexts  = new TextView[4];
	private SeekBar textScaleXSeeker;
	/**
	 * The element being edited. onCreate builds it, and saveAndFinish and onSaveInstanceState
	 * write it back out as a bundle.
	 */
	ZoomElement zoomElement;
	/**
	 * The enclosing layout. saveName uses it to reject duplicate names, and openClickActionAttr
	 * passes it to the attribute editor.
	 */
	private Template zoomTemplate;
	/**
	 * The name captured in onCreate. saveName lets the element keep it even though the template
	 * already contains an element with that name.
	 */
	private String originalName;
	protected ImageButton doneButton;
	private ImageButton doodleBrushButton, doodleEffectButton;
	ImageButton doodleUndoButton;
	protected EditText nameEdit, actionEdit;
	private ImageButton arrowLeft, arrowRight;
	private EditText uriEdit;
	EditText textEdit;
	ImageView sampleImage;
	private LinearLayout sampleImageLayout;
	/**
	 * Zero-based index of the state group shown in tab slot 0. The arrow buttons change it by one,
	 * and refreshTabs decides which slots and arrows are visible.
	 */
	int tabOffset = 0;
	/**
	 * Lets onResume skip setWindowTranslucent(true) on the first resume after onCreate and apply
	 * it on every later one.
	 */
	private boolean firstResume = true;

	SeekBar alphaSeeker;
	TextView alphaText;
	/**
	 * The cache file the crop activity writes to (request code 4). It is loaded as the sample
	 * image only when the crop returns RESULT_OK.
	 */
	private Uri cropUri;
	DoodleView doodleView;
	private Button brushWidthButton;

	/**
	 * Set by onCreateDialog and cleared in onDismiss. onConfigurationChanged uses it to reload an
	 * open AppSelectDialog.
	 */
	private Dialog currentDialog = null;
	private MyScrollView scroller;
	private CheckBox centreCheckbox;
	private ImageButton variablesButton;
	private Spinner textFormatSpinner;
	EditText textColourEdit;

	class CropClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			startCropIntent();
		}
	}

	/**
	 * Lists the value labels from BooleanAction. ActionSelectListener receives the chosen position
	 * together with entity.
	 */
	final void showNewValueDialog(int entity) {
		new AlertDialog.Builder(this)
		.setAdapter(
			new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item,
				BooleanAction.getValueLabels(getResources())
			),
			new ActionSelectListener(this, entity))
		.setTitle(R.string.dt_new_value)
		.show();
	}

	/**
	 * setContentView replaces the whole window content, so it must run before any findViewById in
	 * the setup methods. The window pixel format is then chosen to match the element.
	 */
	final void showEditLayout() {
		setContentView(R.layout.edit_element);
		updateWindowFormat();
	}

	/**
	 * Doodle and compound elements get an opaque window and all others a translucent one. The
	 * attributes are fetched, changed and set back, because changing the fetched object alone does
	 * not update the window.
	 */
	private void updateWindowFormat() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		if(zoomElement.getType() == ElementType.DOODLE || zoomElement.isCompound())
			attrs.format = PixelFormat.OPAQUE;
		else
			attrs.format = PixelFormat.TRANSLUCENT;
		getWindow().setAttributes(attrs);
	}

	/**
	 * The URI text and alpha always come from the element. The sample image is loaded only when
	 * the element reports a URI.
	 */
	private void updateImageControls() {
		ImageElement canEl = (ImageElement) zoomElement.getCurrentElement();
		uriEdit.setText(canEl.getUriString());

		updateAlphaSeeker(canEl.getAlpha());
		if(canEl.hasUri()) {
			loadSampleImage(canEl.getParsedUri());
		}
	}

	private void updateOvalControls() {
		updateGradientControls((OvalElement)zoomElement.getCurrentElement());

	}
	/**
	 * The end-colour row is shown only when the shade index is above 0, matching saveGradient,
	 * which validates the end colour only in that case.
	 */
	private void updateGradientControls(ShadedElement canEl) {
		Utils.replaceText(textColourEdit, canEl.getStartColour());
		Utils.replaceText(endColourEdit, canEl.getEndColour());

		shadingSpinner.setSelection(canEl.getShade(), false);
		Utils.setVisible(endColourLayout, (canEl.getShade() > 0));
	}


	void setWindowTranslucent(boolean translucent) {
		Utils.setWindowCompact(getWindow(), translucent);
	}

	/**
	 * The button text also stores the current width. showBrushWidthSlider and the eraser branch of
	 * onClick parse it back with Integer.parseInt, so it must hold a plain integer.
	 */
	void setBrushWidthText(int sw) {
		brushWidthButton.setText(String.valueOf(sw));
	}

	/**
	 * Order matters here. The per-type layout is inflated into the holder, then the controls are
	 * bound, then filled from the element, and only then are the tabs refreshed. Filling before
	 * binding would reach unbound fields. removeAllViews drops the previous state's controls when
	 * a tab switch rebuilds the view.
	 */
	void setupElementView(StateType type) {
		tabViewHolder = (LinearLayout)findViewById(R.id.tab_view_holder);
		tabViewHolder.removeAllViews();
		getLayoutInflater().inflate(tabLayouts[type.ordinal()], tabViewHolder);
		setupElementControls(type);
		setupElement(type);
		refreshTabs();
	}

	/**
	 * Binds the controls shared by every state type, then the ones specific to the type. Each tab
	 * frame reports a click (switch state) and a long click (state menu) to this activity.
	 */
	private void setupElementControls(StateType type) {

		tabLayout  = (LinearLayout)findViewById(R.id.tab_layout);
		
		tabFrames[0] = (FrameLayout)findViewById(R.id.tab_layout_one);
		tabFrames[1] = (FrameLayout)findViewById(R.id.tab_layout_two);
		tabFrames[2] = (FrameLayout)findViewById(R.id.tab_layout_three);
		tabFrames[3] = (FrameLayout)findViewById(R.id.tab_layout_four);

		tabIcons[0] = (ImageView)findViewById(R.id.tab_icon_one);
		tabIcons[1] = (ImageView)findViewById(R.id.tab_icon_two);
		tabIcons[2] = (ImageView)findViewById(R.id.tab_icon_three);
		tabIcons[3] = (ImageView)findViewById(R.id.tab_icon_four);
		
		tabTexts[0] = (TextView)findViewById(R.id.tab_text_one);
		tabTexts[1] = (TextView)findViewById(R.id.tab_text_two);
		tabTexts[2] = (TextView)findViewById(R.id.tab_text_three);
		tabTexts[3] = (TextView)findViewById(R.id.tab_text_four);

		for(int tabi = 0; tabi < tabFrames.length; tabi++) {
			tabFrames[tabi].setOnClickListener(this);
			tabFrames[tabi].setOnLongClickListener(this);
		}
		arrowLeft  = (ImageButton)findViewById(R.id.arrow_left);
		arrowRight = (ImageButton)findViewById(R.id.arrow_right);

		arrowLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Shifts the visible window of four tabs one group to the left. refreshTabs hides
				// this arrow once tabOffset reaches 0.
				tabOffset--;
				refreshTabs();
			}
		});			
		arrowRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tabOffset++;
				refreshTabs();
			}
		});			

		nameEdit   = (EditText)findViewById(R.id.name);

		actionEdit = (EditText)findViewById(R.id.text_action);

		// OK button
		doneButton = (ImageButton)findViewById(R.id.button_done);
		doneButton.setOnClickListener(this);

		actionEdit = (EditText)findViewById(R.id.text_action);
		findViewById(R.id.button_action).setOnClickListener(this);
		findViewById(R.id.button_cancel).setOnClickListener(this);

		// Binds only the controls present in the layout inflated for this type. The fields of
		// other types keep whatever they last referenced.
		switch (type) {
		case BUTTON:
			setupButtonTab();
			break;
		case RECT:
			setupRectTab();
			break;
		case OVAL:
			setupOvalTab();
			break;
		case DOODLE:
			setupDoodleTab();
			break;
		case IMAGE:
			setupImageTab();
			break;
		case TEXT:
			setupTextFormatTab();
			break;
		default:
			break;
		}
	}


	/**
	 * Non-compound elements hide the whole tab strip. Otherwise each slot shows its group or is
	 * hidden past the last group, and the arrows appear only when they can move the window.
	 */
	final void refreshTabs() {

		if(zoomElement.isCompound()) {
			Utils.setVisible(arrowLeft,  (tabOffset > 0));
			// Example with getLastStateIndex() 6: at tabOffset 1 the test 1 + 4 < 6 holds and the
			// arrow shows; at tabOffset 2 the test 6 < 6 fails and the arrow hides, since slots 0
			// to 3 already reach groups 2 to 5.
			Utils.setVisible(arrowRight, (zoomElement.getLastStateIndex() > 4 && tabOffset + 4 < zoomElement.getLastStateIndex()));

			tabLayout.setVisibility(LinearLayout.VISIBLE);

			for(int i = 0; i < tabFrames.length; i++) {
				// groupNum is 0-based while getActiveIndex() and getState() are 1-based. Hence the
				// -1 in the selection test and the +1 for the label: with tabOffset 2, tab 0 shows
				// group "3".
				int groupNum = i + tabOffset;
				// With three groups and tabOffset 0, slot 3 has groupNum 3, which is not below 3,
				// so that slot is hidden.
				if(groupNum < zoomElement.getLastStateIndex()) {
					tabFrames[i].setVisibility(LinearLayout.VISIBLE);
					setTabSelected(i, groupNum == zoomElement.getActiveIndex() - 1);

					// The label is HTML: the one-based group number in italics, a line break, then
					// the state's condition description. Html.fromHtml turns it into styled text.
					Spanned sp = Html.fromHtml("<i>" + (groupNum + 1) + "</i><br>" + zoomElement.getState(groupNum + 1).getConditionDescription(getResources()));

					tabTexts[i].setText(sp);

				} else {
					tabFrames[i].setVisibility(LinearLayout.GONE);
				}	
			}
		} else {
			tabLayout.setVisibility(LinearLayout.GONE);
		}
	}


	/**
	 * Writes the crop into a cache-directory file with a random suffix, so each crop gets its own
	 * output file. The method stops with a log entry if the directory can neither be found nor
	 * created.
	 */
	final void startCropIntent() {
		File cacheDir = BitmapHelper.getCacheDir();
		if(!(cacheDir.exists() || cacheDir.mkdirs())) {
			AppLog.error(EE, " failed mkdir");
			return;
		}
	
		// The source is the current text of the URI field, not the element's stored URI, so a path
		// typed but not yet saved is the one cropped.
		Uri uri = Uri.parse(Utils.getTrimmedText(uriEdit));

		cropUri = Uri.fromFile(new File(cacheDir, "crop." + Integer.toString(Math.abs(new Random().nextInt()))));
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");

			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			// we want a square area
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("noFaceDetection", true);

			// The crop activity writes its output to cropUri, and onActivityResult handles request
			// code 4 by loading that file.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
			startActivityForResult(intent, 4);
		} catch (Exception e) {
			Messages.showErrorRes(this, R.string.f_no_crop);
		}
	}

	/**
	 * The alpha seeker is set up with true, which ImageAlphaSeekListener receives as its
	 * updateSample argument.
	 */
	private void setupImageTab() {
		uriEdit = (EditText)findViewById(R.id.text_uri);
		sampleImage = (ImageView)findViewById(R.id.sample_image);
		sampleImageLayout = (LinearLayout)findViewById(R.id.sample_image_layout);

		findViewById(R.id.button_choose).setOnClickListener(new ImageSelectClickListener(this));
		cropButton = (ImageButton)findViewById(R.id.button_crop);

		cropButton.setOnClickListener(new CropClickListener());

		setupAlphaSeeker(true);
	}

	private void setupButtonTab() {
		setupTextControls();
	}

	/**
	 * Shared by the button and text tabs. It binds the text field, the colour field, both seekers,
	 * the size buttons and the variables button.
	 */
	private void setupTextControls() {
		textEdit  = (EditText)findViewById(R.id.text);

		setupTextColour();
		setupTextSizeSeeker();
		setupTextScaleSeeker();

		setupTextSizeButtons();
		setupVariablesButton();

	}

	private void setupVariablesButton() {
		variablesButton = (ImageButton)findViewById(R.id.button_variables);
		variablesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showVariableDialog();
			}
		});
	}

	/**
	 * Each listener holds this activity and acts on the corner-radius controls bound by
	 * setupCornerRadiusSeeker.
	 */
	private void setupCornerRadiusButtons() {
		findViewById(R.id.corner_radius_plus).setOnClickListener(new CornerRadiusIncrementListener(this));
		findViewById(R.id.corner_radius_minus).setOnClickListener(new CornerRadiusDecrementListener(this));
	}

	private void setupTextSizeButtons() {
		findViewById(R.id.text_size_plus).setOnClickListener(new TextSizeIncrementListener(this));
		findViewById(R.id.text_size_minus).setOnClickListener(new TextSizeDecrementListener(this));
	}

	/**
	 * The three labels are passed both to the adapter and to TextTypeChoiceListener, so the
	 * listener sees the same list the user picks from.
	 */
	final void showTextTypeDialog() {
		String [] labels = {
				getString(R.string.ml_text_type_user),
				getString(R.string.ml_text_type_file),
				getString(R.string.ml_text_type_remote)
		};
		new AlertDialog.Builder(this)
		.setAdapter(
			new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item,
				labels
			),
			new TextTypeChoiceListener(this, labels))
		.setTitle(R.string.dt_text_type).show();
	}

	/**
	 * The dismiss listener is attached before the final show(), so the pick is read when the
	 * dialog closes.
	 */
	final void showFileSelectDialog() {
		FileSelectDialog fileDialog = new FileSelectDialog(this);
		fileDialog.show(0, false, Prefs.getBoolean(this, "pk_hap"), true, null, null);
		fileDialog.setOnDismissListener(new FilePickDismissListener(this, fileDialog));
		fileDialog.show();
	}

	/**
	 * When the element already uses the remote source (type 2), the dialog is prefilled with its
	 * display text and update frequency. Otherwise it opens with null for both.
	 */
	final void showRemoteUriDialog() {
		Integer updateInterval = null;
		TextElement textElement = (TextElement) zoomElement.getCurrentElement();
		String text;
		// remote text type
		if(textElement.getSourceType() == 2) {
			text = textElement.getDisplayText(this, false).toString();
			updateInterval = textElement.getUpdateFreq();
		} else {
			text = null;
		}
		UrlDialog uriDialog = UpdateSchedule.createUrlDialog(this, text, updateInterval);
		uriDialog.doneButton.setOnClickListener(new RemoteUrlDoneListener(this, uriDialog, textElement));
		uriDialog.dialog.show();
	}

	/**
	 * The result arrives in onActivityResult as request code 3. It carries a data URI and may also
	 * carry "pkg"/"cls" and "ufs" extras.
	 */
	final void startImageSelect() {
		startActivityForResult(new Intent("net.ixletro.android.zoom.ACTION_IMAGE_SELECT"), 3);
	}

	/**
	 * The labels are sorted alphabetically, so their positions no longer line up with
	 * labelsAndVals. The listener therefore receives both the sorted labels and the id array.
	 */
	final void showVariableDialog() {
		int labelsAndVals[] = DateTimeVariables.getLabelIds();
		String [] labels = Utils.getStrings(getResources(), labelsAndVals);
		Arrays.sort(labels);
		new AlertDialog.Builder(this)
		.setAdapter(
			new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item,
				labels
			),
			new VariableChoiceListener(this, labels, labelsAndVals))
		.setTitle(R.string.dt_variable_select).show();
	}

	/**
	 * As in showVariableDialog, the labels are sorted, so SettingChoiceListener gets the sorted
	 * labels together with the unsorted id array.
	 */
	final void showActionSettingDialog() {
		int labelsAndVals[] = SettingAction.getLabelIds();
		String [] labels = Utils.getStrings(getResources(), labelsAndVals);
		Arrays.sort(labels);

		new AlertDialog.Builder(this)
		.setAdapter(
			new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item,
				labels
			),
			new SettingChoiceListener(this, labels, labelsAndVals))
		.setTitle(R.string.ml_action_setting_dialog)
		.show();
	}

	/**
	 * A version check comes first, then the permission to run tasks. Only then is the task picker
	 * started with request code 2, whose result data string becomes a TaskAction.
	 */
	final void pickTaskerIntent() {
		if(Utils.checkTaskerVersion(this)) {			 
			if(TaskerIntent.canRunTasks(this))
				startActivityForResult(TaskerIntent.taskSelectIntent(), 2);
			else
				Messages.showTitledTextRes(this, R.string.dt_warning, R.string.dc_run_tasks_permission);
		}
	}

	/**
	 * An existing attribute action is passed in so the editor starts from it. The layout and
	 * element bundles are always sent, and the result returns as request code 6.
	 */
	final void openClickActionAttr() {
		Intent intent = new Intent(this, EditClickActionAttr.class);
		// type 8: attribute action
		if(zoomElement.getCurrentElement().hasActions() && zoomElement.getCurrentElement().getAction(0).getType() == 8) {
			intent.putExtra("action", zoomElement.getCurrentElement().getAction(0).toConfig(0).getBundle());
		}
		intent.putExtra("layout", zoomTemplate.toConfig(0).getBundle());
		intent.putExtra("element", zoomElement.toConfig(0).getBundle());
		startActivityForResult(intent, 6);
	}

	/**
	 * actionLabels and actionIcons are parallel arrays of ten entries. Position n in the dialog
	 * pairs label n with icon n, and ActionChoiceListener receives the resolved label strings.
	 */
	private void showActionTypeDialog() {

		int[] actionLabels = new int[] {
				R.string.ml_action_none,
				R.string.ml_action_bluetooth,
				R.string.ml_action_broadcast,
				R.string.ml_action_edit,
				R.string.ml_action_load_app,
				R.string.ml_action_attr,
				R.string.ml_action_setting_dialog,
				R.string.ml_action_shortcut,
				R.string.ml_action_task,
				R.string.ml_action_wifi
		}; 

		String [] typeLabels = Utils.getStrings(getResources(), actionLabels);

		int[] actionIcons = new int[] {
				R.drawable.icon_cancel,
				R.drawable.icon_bt,
				R.drawable.icon_broadcast_small,
				R.drawable.icon_edit_small,
				R.drawable.icon_launch_small,
				R.drawable.icon,
				R.drawable.icon_properties,
				R.drawable.icon_shortcut_small,
				R.drawable.icon_tasker_small,
				R.drawable.icon_wifi_small
		}; 

		new AlertDialog.Builder(this)
		.setAdapter(
				new IconTextAdapter(LayoutInflater.from(this), typeLabels, actionIcons),
				new ActionChoiceListener(this, typeLabels)
				)
				.setTitle(R.string.dt_action_type)
				.show();

	}

	/**
	 * Only the first action is shown, matching applyAction, which always writes slot 0.
	 */
	final void updateActionText() {
		if(zoomElement.getCurrentElement().hasActions())
			actionEdit.setText(zoomElement.getCurrentElement().getAction(0).getLabel(this));
		else
			actionEdit.setText(R.string.ml_action_none);
	}

	/**
	 * A rectangle uses the gradient controls plus corner radius and corner selection.
	 */
	private void setupRectTab() {
		setupGradientTab();


		setupCornerRadiusSeeker();
		setupCornerRadiusButtons();

		cornersSpinner = (Spinner)findViewById(R.id.corners_spinner);
		cornersSpinner.setAdapter(
				Utils.createSpinnerAdapter(this,
					RectElement.getCornerLabels(getResources())));

	}

	private void setupOvalTab() {
		setupGradientTab();
	}

	/**
	 * The start colour is read from textColourEdit, the same field text elements use for their
	 * colour. The shading listener is attached before the adapter; updateGradientControls later
	 * selects the shade without animation.
	 */
	private void setupGradientTab() {
		endColourLayout = (LinearLayout)findViewById(R.id.end_colour_layout);
		setupTextColour();
		setupEndColour();
		findViewById(R.id.button_end_colour_help).setOnClickListener(new EndColourHelpClickListener(this));

		shadingSpinner = (Spinner)findViewById(R.id.shading_spinner);
		shadingSpinner.setOnItemSelectedListener(new ShadingSelectedListener(this));
		shadingSpinner.setAdapter(
				Utils.createSpinnerAdapter(
				this,
				ShadedElement.getShadeLabels(getResources())));
	}

	/**
	 * The negative button has no listener, so No only closes the dialog.
	 */
	final void showClearDoodleConfirm() {
		new AlertDialog.Builder(this)		
		.setTitle(R.string.dt_clear_doodle_confirm)
		.setPositiveButton(R.string.bl_yes, new ClearDoodleConfirmListener(this))
		.setNegativeButton(R.string.bl_no, null).show();
	}

	/**
	 * BrushStyleListener receives the resource-id array, while the dialog shows the resolved
	 * strings at the same positions.
	 */
	final void showBrushTypeDialog() {
		int[] labels = {
				R.string.ml_brush_solid_round,
				R.string.ml_brush_solid_square,
				R.string.ml_brush_dotted_short_long,
				R.string.ml_brush_dotted_medium_medium,
				R.string.ml_brush_dotted_long_short,
				R.string.ml_brush_arc
		};
		String [] labelStrs = Utils.getStrings(getResources(), labels);
		new AlertDialog.Builder(this)
		.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item,
				labelStrs
				),
				new BrushStyleListener(this, labels)
		)
		.setTitle(R.string.dt_doodle_brush_type).show();
	}

	/**
	 * Same pattern as showBrushTypeDialog: the ids go to MaskEffectListener, and the resolved
	 * strings at matching positions go to the dialog.
	 */
	final void showBrushEffectDialog() {
		int[] labels = {
				R.string.ml_effect_none,
				R.string.ml_effect_blur_normal,
				R.string.ml_effect_blur_solid,
				R.string.ml_effect_blur_inside,
				R.string.ml_effect_blur_outside,
				R.string.ml_effect_3d
		};
		String [] labelStrs = Utils.getStrings(getResources(), labels);
		new AlertDialog.Builder(this)
		.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item,
				labelStrs
				),
				new MaskEffectListener(this, labels)
		)
		.setTitle(R.string.dt_doodle_brush_effect).show();
	}


	/**
	 * The seek position is the width minus 2, on a range of 0 to 58. For example, a width of 12
	 * starts the bar at 10. StrokeWidthListener handles the changes.
	 */
	final void showBrushWidthSlider() {
		View view = getLayoutInflater().inflate(R.layout.order_slider, null);
		SeekBar seekBar = (SeekBar)view.findViewById(R.id.seeker);
		final int sw = Integer.parseInt(brushWidthButton.getText().toString());
		seekBar.setMax(87 - 29);
		seekBar.setProgress(sw - 2);
		seekBar.setOnSeekBarChangeListener(new StrokeWidthListener(this));

		Dialog dialog = 
			new AlertDialog.Builder(this)
		.setView(view)
		.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Undo starts disabled, and the buffer listener on the doodle view is what enables it later.
	 */
	private void setupDoodleTab() {
		doodleView = (DoodleView) findViewById(R.id.doodle);
		findViewById(R.id.button_doodle_clear).setOnClickListener(new ClearDoodleClickListener(this));

		doodleBrushButton = (ImageButton)findViewById(R.id.button_doodle_brush);
		doodleBrushButton.setOnClickListener(new BrushTypeClickListener(this));
		doodleUndoButton = (ImageButton)findViewById(R.id.button_doodle_undo);
		doodleUndoButton.setOnClickListener(new DoodleUndoClickListener(this));
		doodleUndoButton.setEnabled(false);
		doodleView.setBufferListener(new UndoEnabledListener(this));

		doodleEffectButton = (ImageButton)findViewById(R.id.button_doodle_effect);
		doodleEffectButton.setOnClickListener(new BrushEffectClickListener(this));

		brushWidthButton = (Button)findViewById(R.id.button_brush_width);
		brushWidthButton.setOnClickListener(new BrushWidthClickListener(this));

		scroller = (MyScrollView)findViewById(R.id.scroller);

		// Slot 0 is the eraser and slots 1 onward are the element's colours. Seven view and frame
		// ids are bound, so the arrays need at least seven slots.
		colourViews = new View[DoodleElement.getColourCount() + 1]; // +1: erase
		colourValues = new String[colourViews.length];
		colourFrames = new FrameLayout[colourViews.length];

		colourViews[0] = findViewById(R.id.colour0);
		colourViews[1] = findViewById(R.id.colour1);
		colourViews[2] = findViewById(R.id.colour2);
		colourViews[3] = findViewById(R.id.colour3);
		colourViews[4] = findViewById(R.id.colour4);
		colourViews[5] = findViewById(R.id.colour5);
		colourViews[6] = findViewById(R.id.colour6);

		colourFrames[0] = (FrameLayout)findViewById(R.id.colour_frame0);
		colourFrames[1] = (FrameLayout)findViewById(R.id.colour_frame1);
		colourFrames[2] = (FrameLayout)findViewById(R.id.colour_frame2);
		colourFrames[3] = (FrameLayout)findViewById(R.id.colour_frame3);
		colourFrames[4] = (FrameLayout)findViewById(R.id.colour_frame4);
		colourFrames[5] = (FrameLayout)findViewById(R.id.colour_frame5);
		colourFrames[6] = (FrameLayout)findViewById(R.id.colour_frame6);

		// Every swatch selects on click. Only the colour swatches, not the eraser in slot 0, open
		// a colour picker on long click.
		for(int i = 0; i < colourViews.length; i++) {
			colourViews[i].setOnClickListener(this);
			if(i > 0)
				colourViews[i].setOnLongClickListener(this);
		}
	}

	private void setupTextFormatTab() {
		textFormatSpinner = (Spinner)findViewById(R.id.text_format_spinner);
		textFormatSpinner.setAdapter(
				Utils.createSpinnerAdapter(
						this,
						TextElement.formatNames(getResources())));

		centreCheckbox = (CheckBox)findViewById(R.id.centre_checkbox);
		findViewById(R.id.button_choose).setOnClickListener(new EditClickListener(this));

		setupTextControls();
	}



	/**
	 * Parallel arrays for the doodle palette: the swatch view, its colour string and its highlight
	 * frame. Entry 0 is the eraser.
	 */
	View colourViews[];
	String colourValues[];
	private FrameLayout colourFrames[];

	private void setupTextColour() {
		textColourEdit = (EditText)findViewById(R.id.text_colour);
		findViewById(R.id.button_text_colour).setOnClickListener(new TextColourPickClickListener(this));
	}

	private void setupEndColour() {
		endColourEdit = (EditText)findViewById(R.id.colour_end);
		findViewById(R.id.button_colour_end).setOnClickListener(new EndColourPickClickListener(this));
	}

	/**
	 * The chosen swatch's frame is painted in that swatch's colour as a highlight, and all other
	 * frames are made transparent. Each swatch view is always repainted in its own colour.
	 */
	private void updateColourSelection(int colourIdx) {
		for(int i = 0; i < colourFrames.length; i++) {
			int colour = ColorPickerView.parseColour(colourValues[i]);
			if(i == colourIdx)
				colourFrames[i].setBackgroundColor(colour);
			else
				colourFrames[i].setBackgroundColor(Color.TRANSPARENT);
			colourViews[i].setBackgroundColor(colour);
		}
	}


	/**
	 * The seek position is the text size minus 6, so 0 to 154 covers sizes 6 to 160.
	 * loadTextElement and saveStyledElement both apply that offset of 6.
	 */
	private void setupTextSizeSeeker() {
		textSizeSeeker = (SeekBar)findViewById(R.id.text_size_seeker);
		textSizeSeeker.setMax(154);
		textSizeSeeker.setOnSeekBarChangeListener(new TextSizeSeekListener(this));
		textSizeText = (TextView)findViewById(R.id.text_size_text);
	}

	/**
	 * The seek position equals the corner radius, 0 to 40, with no offset.
	 */
	private void setupCornerRadiusSeeker() {
		cornerRadiusSeeker = (SeekBar)findViewById(R.id.corner_radius_seeker);
		cornerRadiusSeeker.setMax(40);
		cornerRadiusSeeker.setOnSeekBarChangeListener(new CornerRadiusSeekListener(this));
		cornerRadiusText = (TextView)findViewById(R.id.corner_radius_text);
	}



	/**
	 * The seek position is the horizontal text scale times 100, so 0 to 100 means 0.0 to 1.0. A
	 * scale of 0.857 loads as 85, because the cast truncates.
	 */
	private void setupTextScaleSeeker() {
		textScaleXSeeker = (SeekBar)findViewById(R.id.text_scale_x_seeker);
		textScaleXSeeker.setMax(100);
		textScaleXSeeker.setOnSeekBarChangeListener(new TextScaleSeekListener(this));
		textScaleXText = (TextView)findViewById(R.id.text_scale_x_text);
	}

	/**
	 * The name and action are common to all types. The switch fills only the controls bound for
	 * this type by setupElementControls.
	 */
	protected void setupElement(StateType type) {
		Utils.replaceText(nameEdit,  zoomElement.getName());

		updateActionText();

		switch (type) {
		case BUTTON:
			loadButtonElement();
			break;
		case RECT:
			updateCornerControls();
			break;
		case OVAL:
			updateOvalControls();
			break;
		case DOODLE:
			updateDoodleControls();
			break;
		case IMAGE:
			updateImageControls();
			break;
		case TEXT:
			loadTextElement();
			break;
		default:
			break;
		}
	}

	/**
	 * The doodle is rendered at 240 dp square. If the element returns no bitmap, the view is just
	 * sized for a blank canvas.
	 */
	private void updateDoodleControls() {

		DoodleElement canEl = (DoodleElement) zoomElement.getCurrentElement();

		int w = BitmapHelper.dpToPixels(getResources(), 240);
		int h = BitmapHelper.dpToPixels(getResources(), 240);
		Bitmap bitmap = canEl.renderBitmap(w, h);
		if(bitmap == null) {
			doodleView.setSize(w, h);
		} else {
			doodleView.setBitmap(bitmap);
		}

		// The eraser swatch is always opaque black. Swatch n (n of 1 or more) takes the element's
		// colour n - 1, and saveDoodle copies it back with the same shift.
		colourValues[0] = "#FF000000";
		for(int childI = 1; childI < colourViews.length; childI++) {
			colourValues[childI] = canEl.getColour(childI - 1);
		}

		// Swatch 1, the first real colour, starts selected, and the paint colour below is set from
		// the same entry.
		updateColourSelection(1);

		// The scroller is disabled so that touches on the canvas draw instead of scrolling.
		scroller.setEnabled(false);
		doodleView.setEnabled(true);

		TipCounter.showWarning(this, 0, R.string.tip_doodle, 1);

		final Paint p = doodleView.getPaint();
		p.setAntiAlias(true);
		p.setDither(true);
		p.setColor(ColorPickerView.parseColour(colourValues[1]));
		p.setStrokeWidth(12);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeJoin(Paint.Join.ROUND);
		p.setStrokeCap(Paint.Cap.ROUND);
	}

	private void updateCornerControls() {
		RectElement canEl = (RectElement) zoomElement.getCurrentElement();

		updateGradientControls(canEl);

		cornerRadiusSeeker.setProgress(canEl.getCornerRadius());
		cornerRadiusText.setText(String.valueOf(canEl.getCornerRadius()));
		cornersSpinner.setSelection(canEl.getCornerIndex(), false);
	}

	/**
	 * Fills the text controls with the same offsets saveStyledElement reverses. The format spinner
	 * is selected by TextFormat ordinal, so its entries must follow TextFormat order, because
	 * saveText maps the position back through TextFormat.values().
	 */
	private void loadTextElement() {

		TextElement canEl = (TextElement) zoomElement.getCurrentElement();
		textEdit.setText("");
		textEdit.append(canEl.getDisplayText(this, false));
		Utils.replaceText(textColourEdit, canEl.getColour());

		textSizeSeeker.setProgress(canEl.getTextSize() - 6);
		textSizeText.setText(String.valueOf(canEl.getTextSize()));

		textScaleXSeeker.setProgress((int)(canEl.getTextScaleWidth() * 100));
		textScaleXText.setText(String.valueOf(canEl.getTextScaleWidth()));
		centreCheckbox.setChecked(canEl.isCentre());
		
		textFormatSpinner.setSelection(canEl.getFormat().ordinal(), false);
		updateTextStyleVisibility(canEl);
	}

	/**
	 * Loads the same text fields as loadTextElement, but buttons have no centring or format
	 * controls.
	 */
	private void loadButtonElement() {
		
		ButtonElement canEl = (ButtonElement)zoomElement.getCurrentElement();
		
		textEdit.setText("");
		textEdit.append(canEl.getDisplayText(this, false));
		
		Utils.replaceText(textColourEdit, canEl.getColour());

		textSizeSeeker.setProgress(canEl.getTextSize() - 6);
		textSizeText.setText(String.valueOf(canEl.getTextSize()));

		textScaleXSeeker.setProgress((int)(canEl.getTextScaleWidth() * 100));
		textScaleXText.setText(String.valueOf(canEl.getTextScaleWidth()));
	}

	/**
	 * A null conds gives the dialog a fresh Condition; otherwise only the first entry is used.
	 * stateIdx -1 with a null type is the first-state case from onCreate, where cancelling
	 * finishes the activity because there is nothing to edit.
	 */
	public void showElementDialog(boolean isNew, int stateIdx, StateType et, List conds) {
		StateEditDialog dialog = new StateEditDialog(this);
		dialog.loadState(isNew, zoomElement.getType(), et, conds==null?new Condition():(Condition)conds.get(0));
		dialog.setOnDismissListener(new StateDialogDismissListener(this, stateIdx, et));
		if(stateIdx == -1 && et == null) {
			dialog.setOnCancelListener(new CancelFinishListener(this));
		}
		dialog.show();
	}

	/**
	 * stateIdx is zero-based. Delete is offered unless this is a switcher's only state or an
	 * auto-switcher's state 0. Move left needs stateIdx above 0, and above 1 for an auto-switcher,
	 * so nothing moves into position 0. For example, an auto-switcher with 3 states and stateIdx 1
	 * offers delete and move right but not move left.
	 */
	private void showTabMenu(final int stateIdx) {

		boolean isAutoSwitcher = zoomElement.getType() == ElementType.AUTO_SWITCHER;
		final boolean restrict = isAutoSwitcher && stateIdx == 0;

		List<String> items = new ArrayList<String>();
		List<Integer> icons = new ArrayList<Integer>();

		items.add(getString(R.string.ml_state_add_from_this));
		icons.add(R.drawable.icon_add);

		items.add(getString(R.string.ml_state_add_new));
		icons.add(R.drawable.icon_add);

		if((zoomElement.getType() != ElementType.SWITCHER || zoomElement.getLastStateIndex() > 1)
				&& (!isAutoSwitcher || stateIdx != 0)) {
			items.add(getString(R.string.ml_delete));
			icons.add(R.drawable.icon_delete_small);
		}

		if(stateIdx > 0 && (stateIdx > 1 || !isAutoSwitcher)) {
			items.add(getString(R.string.ml_state_move_left));
			icons.add(R.drawable.icon_left_green_small);
		}

		if(stateIdx < zoomElement.getLastStateIndex() - 1
				&& !(restrict)) {
			items.add(getString(R.string.ml_state_move_right));
			icons.add(R.drawable.icon_right_green_small);
		}

		items.add(getString(R.string.ml_state_properties));
		icons.add(R.drawable.icon_properties);

		// StateMenuListener gets the built items list rather than fixed positions, because which
		// entries appear changes from state to state.
		new AlertDialog.Builder(this)
		.setAdapter(
				new IconTextAdapter(
					LayoutInflater.from(this),
					items,
					icons),
					new StateMenuListener(this, items, stateIdx))
					.setTitle(R.string.dt_action_type)
					.show();
	}

	/**
	 * Replaces the element's first action if it has any and otherwise adds one, so this screen
	 * only ever edits action 0.
	 */
	void applyAction(Action action) {
		Element element = zoomElement.getCurrentElement();

		if(element.hasActions()) {
			element.setAction(0, action);
		} else {
			element.addAction(action);
		}

		updateActionText();

	}

	/**
	 * The range 0 to 255 is used unchanged as the element alpha and as the sample image alpha.
	 */
	private void setupAlphaSeeker(final boolean updateSample) {
		alphaText = (TextView)findViewById(R.id.alpha_text);
		alphaSeeker = (SeekBar)findViewById(R.id.alpha_seeker);
		alphaSeeker.setMax(255);
		alphaSeeker.setOnSeekBarChangeListener(new ImageAlphaSeekListener(this, updateSample));
	}

	/**
	 * On failure the error names the field, via colourIdRes, and the rejected string.
	 */
	private boolean checkColour(String colourStr, int colourIdRes) {
		boolean valid = true;

		if(!ColorPickerView.isValidHex(colourStr)) {
			Messages.showErrorRes(this, R.string.f_bad_colour, getString(colourIdRes), colourStr);
			valid = false;
		}
		return valid;
	}

	/**
	 * Nothing is written unless the colour is valid, so a bad colour leaves the element unchanged.
	 * The size and scale undo the seeker offsets: progress 6 gives size 12, and progress 85 gives
	 * scale 0.85.
	 */
	private boolean saveStyledElement(TextElementBase se) {
		boolean saved = false;
		final String textColour = Utils.getTrimmedText(textColourEdit);
		if(checkColour(textColour, R.string.fl_text_colour)) {
			se.setText(Utils.getTrimmedText(textEdit));
			se.setTextColour(textColour);
			se.setTextSize(textSizeSeeker.getProgress() + 6);
			se.setTextScaleWidth(textScaleXSeeker.getProgress() / 100.0F);
			saved = true;
		}
		return saved;
	}

	private boolean saveStyledCurrent() {
		return saveStyledElement((TextElementBase) zoomElement.getCurrentElement());
	}

	/**
	 * Dispatches on the current state's type. An unknown type is logged and returns false, which
	 * stops both saveAndFinish and tab switching.
	 */
	final boolean saveElement() {
		boolean saved = false;

		switch (zoomElement.getCurrentElement().getType()) {
		case BUTTON:
			saved = saveStyledCurrent();
			break;
		case RECT:
			saved = saveCorner();
			break;
		case OVAL:
			saved = saveOval();
			break;
		case DOODLE:
			saved = saveDoodle();
			break;
		case IMAGE:
			saved = saveImage();
			break;
		case TEXT:
			saved = saveText();
			break;
		default:
			AppLog.warn(EE, "saveAndExit: unknown type " + zoomElement.getCurrentElement().getType());
			break;
		}
		return saved;
	}

	/**
	 * An empty name is rejected. A name already used in the template is rejected unless it is the
	 * name the element started with.
	 */
	private boolean saveName() {
		boolean saved = false;

		String name = Utils.getTrimmedText(nameEdit);
		if(name.length() == 0) {
			Messages.showErrorRes(this, R.string.f_please_enter_something, getString(R.string.fl_element_name));
		} else {
			if(!name.equals(originalName) && zoomTemplate.getElementsNamed(name).size() > 0) {
				Messages.showErrorRes(this, R.string.f_name_already_exists, name);
			} else {
				zoomElement.setName(name);
				saved = true;
			}
		}
		return saved;
	}

	/**
	 * Order: the controls are written into the element first, compound elements then re-apply
	 * their active state, and the name comes last. If the name fails, the element changes remain
	 * but the activity stays open.
	 */
	private boolean saveAndFinish() {

		boolean saved = false;

		if(saveElement()) {

			if(zoomElement.isCompound()) {
				zoomElement.reapplyActiveState();
			}

			if(saveName()) {
				Intent i = new Intent();
				i.putExtra("element", zoomElement.toConfig(0).getBundle());

				StateType type = zoomElement.getCurrentElement().getType();
				int width=-1, height=-1;

				// The width and height extras are sent only when known: the sample drawable's
				// intrinsic size for images, or 240 by 240 for doodles.
				if(type == StateType.IMAGE) {
					Drawable drawable = sampleImage.getDrawable();
					if(drawable != null) {
						width =  drawable.getIntrinsicWidth();
						height = drawable.getIntrinsicHeight();
					}				
				}
				if(type == StateType.DOODLE) {
					width =  240;
					height = 240;
				}
				if(width != -1)
					i.putExtra("width", width);
				if(height != -1)
					i.putExtra("height", height);

				setResult(RESULT_OK, i);
				finish();
				saved = true;
			}
		}
		return saved;
	}

	private ImageButton cropButton;

	/**
	 * Where remote views are unsupported, the alpha row is hidden and the seeker is not updated.
	 * saveImage still stores whatever position that hidden seeker holds.
	 */
	private void updateAlphaSeeker(int alpha) {
		if(UpdateService.isRemoteViewsSupported(this)) {
			alphaSeeker.setProgress(alpha);
			alphaText.setText(String.valueOf(alpha));
		} else {
			findViewById(R.id.alpha_layout).setVisibility(LinearLayout.GONE);
		}
	}

	/**
	 * The selected tab gets the silver background and loses focusability; unselected tabs get the
	 * normal background and can take focus.
	 */
	private void setTabSelected(int tabIdx, boolean isSelected) {

		if(isSelected) {
			tabFrames[tabIdx].setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_silver));
			tabFrames[tabIdx].setFocusable(false);
		} else {
			tabFrames[tabIdx].setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_background));
			tabFrames[tabIdx].setFocusable(true);
		}
	}

	/**
	 * The scheme picks the route. ipack URIs are converted by IpackUtils, resource URIs are shown
	 * directly, and any other scheme is decoded into a bitmap bounded by 200 and the preview
	 * height.
	 */
	private void loadSampleImage(Uri imageUri) {
		Bitmap bitmap = null;
		int height = sampleImage.getLayoutParams().height;
		if(imageUri != null && !TextUtils.isEmpty(imageUri.toString())) {
			String scheme = imageUri.getScheme(); 
			Uri displayUri;
			if(scheme.equals("ipack")) {
				displayUri = IpackUtils.fromIpackUri(imageUri);
			} else if(imageUri.getScheme().equals(ContentResolver.SCHEME_ANDROID_RESOURCE)) {
				displayUri = imageUri;
			} else { // content, file etc
				// get a reduced size decoded bitmap
				bitmap = BitmapHelper.fromUri(this, imageUri, 200, height);
				// The load error is shown only when decoding failed and
				// UpdateSchedule.hasAllowedScheme is false for the URI.
				if(bitmap == null && !UpdateSchedule.hasAllowedScheme(imageUri)) {
					// this is usually a bad image
					Messages.showErrorRes(this, R.string.f_problem_load_image, imageUri.toString());
				}
				displayUri = null;
			}

			boolean drawableSet;
			if(bitmap != null) {
				sampleImage.setImageBitmap(bitmap);
				// Stored under EE so that onDestroy recycles it.
				BitmapRecycler.storeBitmap(EE, "loadImage", "sample", bitmap);	
				drawableSet = true;
			} else if(displayUri != null) {
				sampleImage.setImageURI(displayUri);
				drawableSet = true;
			} else {
				drawableSet = false;
			}

			uriEdit.setText(imageUri.toString());
			if(UpdateService.isRemoteViewsSupported(this))
				sampleImage.setAlpha(alphaSeeker.getProgress());
			// Cropping is offered only for a preview that was actually set and not for icon, ipack
			// or resource URIs.
			Utils.setVisible(cropButton, drawableSet && !(scheme.equals("icon") || scheme.equals("ipack") || scheme.equals(ContentResolver.SCHEME_ANDROID_RESOURCE)));
			Utils.setVisible(sampleImage, drawableSet);
			sampleImageLayout.setVisibility(LinearLayout.VISIBLE);
		} else {
			// A null or empty URI clears the field and hides the preview and crop button. This is
			// also the path when a crop or image pick returns no URI.
			uriEdit.setText("");
			sampleImageLayout.setVisibility(LinearLayout.GONE);
			sampleImage.setVisibility(LinearLayout.GONE);
			cropButton.setVisibility(LinearLayout.GONE);
		}
	}

	/**
	 * File names that FileUtils.isHtmlName accepts select HTML, and all others select NONE.
	 */
	void setTextFormat(String fileName) {
		TextFormat tf = FileUtils.isHtmlName(fileName) ? TextFormat.HTML :
			TextFormat.NONE;
		textFormatSpinner.setSelection(tf.ordinal(), true);
	}

	/**
	 * Only user-typed text (source type 0) gets the variables button and an enabled input filter.
	 */
	void updateTextStyleVisibility(TextElement te) {
		int sourceType = te.getSourceType();

		
		Utils.setVisible(variablesButton, (sourceType == 0));
		Utils.setFilterEnabled(textEdit, (sourceType == 0));

		// Only user-typed text (type 0) is edited inline. Other types lock the field, and tapping
		// the text opens the source choice instead.
		if(sourceType == 0) {  // text_user
			textEdit.setOnClickListener(null);
		} else {
			textEdit.setOnClickListener(new TextTypeClickListener(this));
		}	
	}

	/**
	 * A failed bitmap write shows an error but still returns true, so the colour copy and the rest
	 * of the save go ahead. Colour slots are written back shifted down by one, skipping the
	 * eraser.
	 */
	public boolean saveDoodle() {
		DoodleElement canEl = (DoodleElement) zoomElement.getCurrentElement();
		Bitmap bitmap = doodleView.commitAll();
		boolean ok = canEl.saveBitmap(bitmap);
		if(!ok) {
			Messages.showErrorRes(this, R.string.f_write_file_fail, canEl.getFilename());
		}
		for(int i = 1; i < colourValues.length; i++) {
			canEl.setColour(i-1, colourValues[i]);
		}
		return true;
	}

	/**
	 * The end colour is validated only when shading is selected, but it is stored either way.
	 */
	public boolean saveGradient(ShadedElement ce) {
		boolean valid = false;
		final String colourStr    = Utils.getTrimmedText(textColourEdit);
		final String endColourStr = Utils.getTrimmedText(endColourEdit);
		final int shadingType = shadingSpinner.getSelectedItemPosition();
		// no end colour needed without shading
		if(checkColour(colourStr, R.string.fl_colour) &&
				(shadingType == 0 || checkColour(endColourStr, R.string.fl_end_colour))) {
				ce.setStartColour(colourStr);
				ce.setEndColour(endColourStr);
				ce.setShade(shadingType);
				valid = true;
		}
		return valid;
	}

	public boolean saveOval() {
		return saveGradient((OvalElement) zoomElement.getCurrentElement());
	}

	/**
	 * The corner settings are written only after the gradient part has passed validation.
	 */
	public boolean saveCorner() {
		boolean saved;
		RectElement ce = (RectElement) zoomElement.getCurrentElement();
		saved = saveGradient(ce);
		if(saved) {
			ce.setCornerIndex(cornersSpinner.getSelectedItemPosition());
			ce.setCornerRadius(cornerRadiusSeeker.getProgress());
		}
		return saved;
	}

	/**
	 * The format is TextFormat.values() indexed by spinner position, the reverse of the ordinal
	 * selection in loadTextElement.
	 */
	public boolean saveText() {
		boolean saved;
		TextElement ce = (TextElement) zoomElement.getCurrentElement();
		saved = saveStyledElement(ce);
		if(saved) {
			ce.setCentre(centreCheckbox.isChecked());
			ce.setFormat(TextFormat.values()[textFormatSpinner.getSelectedItemPosition()]);
		}
		return saved;
	}

	/**
	 * The URI text is stored without checks, and the method always returns true.
	 */
	public boolean saveImage() {
		ImageElement ce = (ImageElement)zoomElement.getCurrentElement();
		String uriStr = Utils.getTrimmedText(uriEdit);
		ce.setUri(uriStr);
		
		ce.setAlpha(alphaSeeker.getProgress());
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 6: attribute action, 5: shortcut
		if (requestCode == 6) {
			if (resultCode == RESULT_OK) {

				AttributeAction aa = 
					new AttributeAction(new PackedObject(data.getBundleExtra("action")));
				AppLog.debug(EE, "GOT: " + aa.getLabel(this));
				applyAction(aa);
			}
		} else if (requestCode == 5 && resultCode == RESULT_OK) {
			if(data == null) {
				Messages.showErrorRes(this, R.string.f_shortcut_data_err);
				AppLog.error(EE, "no extras");
			} else {
				Intent i = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
				String label = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
				if(i == null)  {
					Messages.showErrorRes(this, R.string.f_shortcut_data_err);								
					AppLog.error(EE, "no intent");
				} else if(label == null)  {
					AppLog.error(EE, "no label");
					Messages.showErrorRes(this, R.string.f_shortcut_data_err);
				} else {
					try {
						// The shortcut's intent URI is parsed once as a check. A malformed one is
						// rejected before any ShortcutAction is stored.
						Intent.parseUri(i.toUri(0), Intent.URI_INTENT_SCHEME);
						applyAction(new ShortcutAction(label, i.toUri(0)));	
					} catch (URISyntaxException e) {
						AppLog.error(EE, "uri syntax exception");
						Messages.showErrorRes(this, R.string.f_shortcut_data_err);
					}
				}
			}
		}
		// 2: tasker task, 4: crop, 3: image select
		if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				applyAction(new TaskAction(data.getDataString()));
			}
		} else if (requestCode == 4) {
			// A cancelled crop leaves the image as it was.
			if (resultCode == RESULT_OK) {
				loadSampleImage(cropUri);
			}
		} else if (requestCode == 3 && resultCode == RESULT_OK) {
			// loadSampleImage also handles a null URI by hiding the preview. The extras are read
			// only when a URI came back: "pkg"/"cls" become a load-app action, and "ufs" sets the
			// update frequency, defaulting to -1.
			Uri uri = data.getData();
			loadSampleImage(uri);
			if(uri != null) {
				if(data.hasExtra("pkg")) {
					applyAction(new LoadAppAction
							(new AppInfo(data.getStringExtra("pkg"), data.getStringExtra("cls"))));
				}
				if(data.hasExtra("ufs")) {
					((ImageElement)zoomElement.getCurrentElement()).setUpdateFreq(data.getIntExtra("ufs", -1));
				}
			}
		}
	}

	/**
	 * The fixed buttons are checked first, then the tab frames, then the doodle swatches. A view
	 * that matches none of them does nothing.
	 */
	@Override
	public void onClick(View v) {
		final int id = v.getId();

		if(id == R.id.button_cancel) {
			finish();
		} else if(id == R.id.button_action) {
			showActionTypeDialog();
		} else if(id == R.id.button_done) {
			saveAndFinish();
		} else {
			// is it a tab?

			int tabChosen  = 0;
			for(; tabChosen < tabFrames.length; tabChosen++) {
				if(tabFrames[tabChosen].equals(v)) {
					break;
				}
			}
			if(tabChosen < tabFrames.length) {
				// newGroup is one-based. For example, slot 2 at tabOffset 1 activates group 4. The
				// switch happens only if the current state and name both save.
				final int newGroup = tabOffset + tabChosen + 1;
	
				if(saveElement() && saveName()) {
					tabFrames[tabChosen].requestFocus();
					zoomElement.setActiveState(newGroup);
					setupElementView(zoomElement.getState(newGroup).getType());
				}
			} else {
				// is it a doodler colour?
				
				if(colourViews != null) {
					for(int i = 0; i < colourViews.length; i++) {
						if(colourViews[i].equals(v)) {
							updateColourSelection(i);
							final Paint p =  doodleView.getPaint();
							// colour 0 is the eraser
							if(i == 0) {
								// Already erasing: the eraser keeps its width.
								if(doodleView.hasSavedPaint())
									break;
								TipCounter.showTip(this, 0, R.string.tip_doodle_erase, 1);
								doodleBrushButton.setEnabled(false);
								doodleEffectButton.setEnabled(false);
								doodleView.savePaint();
								p.reset();
								// The eraser uses the brush width plus 4, so a brush of 12 erases
								// at 16 and the button shows 16. Picking a colour swatch
								// afterwards restores the saved paint and shows its width again.
								int sw = Integer.parseInt(brushWidthButton.getText().toString()) + 4;
								p.setStrokeWidth(sw);
								setBrushWidthText(sw);
								p.setStyle(Paint.Style.STROKE);
								p.setStrokeCap(Paint.Cap.ROUND);
								p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
							} else if(doodleView.hasSavedPaint()) {
								doodleBrushButton.setEnabled(true);
								doodleEffectButton.setEnabled(true);
								doodleView.restorePaint();
								setBrushWidthText((int)doodleView.getPaint().getStrokeWidth());
							}
							// Runs for the eraser as well as for colours; the eraser's CLEAR
							// transfer mode makes its colour irrelevant to what is drawn.
							p.setColor(ColorPickerView.parseColour(colourValues[i]));
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Only an open AppSelectDialog is reloaded. The activity itself is not rebuilt by this
	 * callback.
	 */
	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(currentDialog != null && currentDialog.getClass() == AppSelectDialog.class)
			((AppSelectDialog)currentDialog).reload();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The default result is canceled, so leaving by any path other than saveAndFinish reports
		// RESULT_CANCELED.
		setResult(RESULT_CANCELED);

		// requestFeature must be called before any content view is set, which happens later in
		// showEditLayout.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		Bundle elementBundle;
		Bundle layoutBundle;
		if(savedInstanceState != null) {
			elementBundle = savedInstanceState.getBundle("element");
			layoutBundle = savedInstanceState.getBundle("layout");
		} else {
			layoutBundle = null;
			elementBundle = null;
		}
		// The saved state takes priority. The intent is read only when no element bundle was
		// restored.
		if(elementBundle == null && getIntent() != null) {
			Intent intent = getIntent();
			elementBundle = intent.getBundleExtra("element");
			layoutBundle = intent.getBundleExtra("layout");
		}
		if(elementBundle == null) {
			AppLog.warn(EE, "no element bundle");
			finish();
		} else {
			zoomElement = new ZoomElement(new PackedObject(elementBundle));
		}
		if(layoutBundle == null) {
			AppLog.warn(EE, "no element bundle");
			finish();
		} else {
			zoomTemplate = new Template(new PackedObject(layoutBundle));
		}

		// After finish() for a missing element, the method returns early so nothing below touches
		// a null element.
		if(zoomElement == null)
			return;

		originalName = zoomElement.getName();

		// An element with no states opens the state dialog first; otherwise the editor starts on
		// the current state.
		if(zoomElement.getStateCount() == 0) {
			setWindowTranslucent(false);
			showElementDialog(true, -1, null, null);
		} else {
			showEditLayout();
			setupElementView(zoomElement.getCurrentElement().getType());
		}
	}

	/**
	 * Only id 10 builds a dialog. This activity is set as its dismiss listener, and it is
	 * remembered in currentDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// 10: app select dialog
		switch (id) {
		case 10:
			dialog = new AppSelectDialog(this);
			break;
		default:
			break;
		}
		dialog.setOnDismissListener(this);
		currentDialog = dialog;
		return dialog;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees every bitmap stored under EE, including sample images from loadSampleImage.
		BitmapRecycler.recycleBitmapsFor(EE);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		currentDialog = null;
		// A selected app becomes a load-app action. removeDialog(10) discards the instance, so the
		// next request builds a fresh AppSelectDialog.
		if(dialog.getClass() == AppSelectDialog.class) {
			AppInfo app = ((AppSelectDialog)dialog).getSelected();
			if(app != null) {
				applyAction(new LoadAppAction(app));			
			}
			removeDialog(10);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back first tries to save. If validation fails, returning true consumes the key and the
		// editor stays open. On success finish() has already run, and the pressed Done button is
		// only visual feedback.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// save and stop
			if(!saveAndFinish()) {
				return ret;
			}
			doneButton.setPressed(true);
		}
		ret = super.onKeyDown(keyCode, event);
		return ret;
	}

	/**
	 * A tab long click opens the state menu with the zero-based group index. A swatch long click
	 * opens the colour picker, whose callback is told the swatch index. Returning true consumes
	 * the event.
	 */
	@Override
	public boolean onLongClick(View v) {
		boolean done = false;
		for(int i = 0; i < tabFrames.length; i++) {
			if(tabFrames[i].equals(v)) {
				showTabMenu(i + tabOffset);
				done = true;
				break;
			}
		}
		if(!done && colourViews != null) {
			for(int i = 0; i < colourViews.length; i++) {
				if(colourViews[i].equals(v)) {
					ColorPickerView.showPicker(this, colourValues[i], null, new DoodleColourPickCallback(this, i));
					return true;
				}
			}
		}
		return done;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// From the second resume onward the window is set compact again, for example after
		// returning from a sub-activity.
		if(!firstResume) {
			setWindowTranslucent(true);
		}
		firstResume = false;
	}

	/**
	 * Both bundles are written, and onCreate reads them back in preference to the launching
	 * intent's extras.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle("element", zoomElement.toConfig(0).getBundle());
		outState.putBundle("layout", zoomTemplate.toConfig(0).getBundle());
	}

}
