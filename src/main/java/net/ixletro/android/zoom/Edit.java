/*
 * Interactive editor for a Template of ZoomElements drawn at widget size: touches on the element
 * container select, drag and resize elements, arrow buttons nudge them in move and resize modes,
 * and dialogs add, copy, delete, reorder and align them. Element geometry is kept in layout units
 * and converted to screen pixels through xScale and yScale, so updateScale must run before
 * anything is sized or drawn. Editing a single element and editing template properties go to the
 * EditElement and EditProperties activities, and onActivityResult merges what they return into
 * layout. Each touch-down pushes a copy of the layout onto a bounded undo stack, and drawElement
 * and refreshElements rebuild the per-slot views after every change. The edited layout is returned
 * to the caller only by saveAndFinish, because onCreate sets RESULT_CANCELED as the default
 * result.
 */
package net.ixletro.android.zoom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the click listener for the toolbar, arrow buttons and container, and as the touch
 * listener for the element container.
 */
public class Edit extends Activity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Static, so a copied element is shared by every Edit instance and outlives this activity
     * until releaseClipboard clears it.
     */
    static ZoomElement clipboardElement = null;
    /**
     * Request codes that onActivityResult uses to tell the element editor's result from the
     * properties editor's result.
     */
    static final int REQ_EDITELEM   = 0;
    static final int REQ_PROPERTIES = 99;

    MyFrameLayout containerLayout;
    private FrameLayout rootLayout, elementContainer;
    private ImageView borderImage;
    private TextView hintText;

    private ToggleButton toggleButton;
    private ImageButton 
	doneButton, undoButton, touchModeButton,
	arrowUp, arrowDown, arrowLeft, arrowRight,
	arrowUpAlt, arrowDownAlt, arrowLeftAlt, arrowRightAlt;

    /**
     * The template being edited; undo swaps in a whole new instance, so other code must not hold
     * on to an old reference.
     */
    Template layout;
    /**
     * Read from the extras or the saved state; mode 1 forces the widget name suffix and the
     * properties dialog in onCreate, and changes how a cancelled properties dialog is handled.
     */
    private int widgetMode;
    boolean landscape;

    /**
     * Screen pixels per layout unit. Both are equal when the fit toggle is on, and both are 1 when
     * it is off.
     */
    private float xScale, yScale;

    /**
     * Screen-pixel distance from the element's top-left corner to the finger at touch-down, so a
     * dragged element keeps its grip point instead of jumping.
     */
    private int dragOffsetX, dragOffsetY;

    /**
     * Time of the last touch-down; handleTouchUp treats a release within 1000 ms as a tap.
     */
    private long lastTouchTime;

    TouchMode touchMode = TouchMode.NORMAL;
    /**
     * Order must match TouchMode's ordinals, because showTouchModeDialog uses the array position
     * as the radio id and checks touchMode.ordinal().
     */
    int[] touchModeLabels = {
	R.string.ml_touch_mode_normal,
	R.string.ml_touch_mode_move,
	R.string.ml_touch_mode_resize,
    };

    /**
     * Screen position of the last touch-down; the base for touchDistance and the spot where
     * placeNewElement puts a new element.
     */
    int touchDownX, touchDownY;
    int lastTouchX, lastTouchY; // latest on-screen x,y of active drag

    // edges being dragged: 1 top, 2 right, 4 bottom, 8 left; 0 means move
    private int dragEdges;

    /**
     * Indexed by message id: slot i posts and removes messages whose what equals i.
     */
    Handler [] delayHandlers = new Handler [2];

    int activeIndex = -1;  // during a drag
    int selectedIndex = -1; // until next touch

    /**
     * Lets onResume skip compacting the window on the first resume, while onCreate may have just
     * opened the properties dialog non-fullscreen.
     */
    private boolean firstResume = true;
    /**
     * Index the element editor was opened for; -1 means its result is added as a new element
     * instead of replacing one.
     */
    private int pendingElementIndex;

    /**
     * Template copies, newest last, capped at 10 entries by pushUndo.
     */
    private List undoStack = new ArrayList();

    /**
     * Only passed through to the properties editor and to the saved state.
     */
    private ArrayList existingNames = null;

    /**
     * Keys shared by the saved instance state, the intent extras and the extras sent to the child
     * activities.
     */
    private final static String cNamesKey   = "ln";
    private final static String cModeKey    = "mode";
    private static final String cLayoutKey  = "layout";
    private static final String cTouchModeKey  = "touchMode";

    //////////////////////////////////////////////////////////////////////

    private Bundle restoreState(Bundle state){
	// Reads the keys that onSaveInstanceState writes. Values that are absent leave the fields as
	// they were, and the layout bundle is returned, or null when missing, which onCreate treats as
	// a new template.
	existingNames = state.getStringArrayList(cNamesKey);

	if (state.containsKey(cModeKey))
	    widgetMode = state.getInt(cModeKey);
	
	if(state.containsKey(cTouchModeKey)){
	    // valueOf must be able to parse the string stored from touchMode.toString().
	    touchMode = TouchMode.valueOf(state.getString(cTouchModeKey));
	}

	return state.getBundle(cLayoutKey);
    }

    //////////////////////////////////////////////////////////////////////
    public static void releaseClipboard(){
	// Resets the element's states before dropping the reference, and does nothing when the
	// clipboard is already empty.
	if(clipboardElement != null){
	    clipboardElement.resetStates();
	    clipboardElement = null;
	}
    }
    //////////////////////////////////////////////////////////////////////

    void showAlignmentMenu(final int position){
	final String [] menuItems = {
	    getString(R.string.ml_align_size),
	    getString(R.string.ml_align_position),
	    getString(R.string.ml_align_partial_overlaps),
	};

	// Sorting orders the entries alphabetically in the current language, so their order varies by
	// locale.
	Arrays.sort(menuItems);

	ArrayAdapter adapter = 
	    new ArrayAdapter(this, android.R.layout.select_dialog_item, menuItems); 

	// The listener receives the sorted array, so a clicked position indexes the same order the
	// dialog shows.
	new AlertDialog.Builder(this)
	    .setAdapter(adapter,
			new AlignMenuClickListener(this, menuItems, position))
	    .setTitle(R.string.dt_element_alignment)
	    .show();
    }


    private void updateScale(int widgetWidth, int widgetHeight){

	// When the toggle is on, the widget cell is scaled to fill the container along one axis; when
	// off it is drawn one layout unit per pixel.
	if(toggleButton.isChecked()){
		  
	    int cellWidth = CellInfo.getCellWidth(this, layout.getCellsWide(), landscape);
	    int cellHeight = CellInfo.getCellHeight(this, layout.getCellsHigh(), landscape);

	    AppLog.debug("Edit", "cell dimensions: " 
			     + CellInfo.getWidth(this, landscape) + "," + CellInfo.getHeight(this, landscape) + " "
			     + CellInfo.getWidthMargin(this, landscape) + "," + CellInfo.getHeightMargin(this, landscape));
		    
	    int containerWidth  = containerLayout.getWidth();
	    int containerHeight = containerLayout.getHeight();
	    
	    AppLog.debug("Edit", "containerDim: " + containerWidth + "," + containerHeight);
	    AppLog.debug("Edit", "widget dim: " + cellWidth + "," + cellHeight);
	    AppLog.debug("Edit", "adjusted screenDim: " + containerWidth + "," + containerHeight);
	    
	    // The axis choice depends on the two values passed in, cell counts in every call here.
	    // With 4 wide by 2 high the width branch runs, for example a 480 px container over a 320
	    // unit cell gives 1.5. A square 2 by 2 fits by width in portrait and by height in
	    // landscape.
	    if((widgetWidth <= widgetHeight) && ((widgetWidth != widgetHeight) || landscape)){
		yScale = (float)containerHeight/cellHeight;
		xScale = yScale;
	    }
	    else{
		xScale = (float)containerWidth/cellWidth;
		yScale = xScale;
	    }
	}
	else{
	    xScale = 1;
	    yScale = 1;
	}
	
	AppLog.debug("Edit", "xScale: " + xScale + " yScale: " + yScale);
    }
    //////////////////////////////////////////////////////////////////////
    
    
    private void startDelay(int id, long millis){
	// Removes the pending message for this id before replacing the handler, so at most one delayed
	// message per id is outstanding.
	if(delayHandlers[id] != null)
	    delayHandlers[id].removeMessages(id);
	
	// EditHandler gets this activity, and the message's what is the slot id, so cancelDelay(id)
	// can remove it.
	delayHandlers[id] = new EditHandler(this);
	delayHandlers[id].sendEmptyMessageDelayed(id, millis);
    }
    
    //////////////////////////////////////////////////////////////////////
    
    void startElementEditor(int index, ZoomElement element){
	// edit existing element if index != -1
	// else add this one
	
	pendingElementIndex = index;

	// For an existing element the passed element is ignored and the one at index is sent instead;
	// for -1 the caller's new element is sent.
	if (index != -1)
	    element = layout.getElementAt(index);
	    
	// The whole layout goes along with the element so the editor can see its context; the result
	// arrives in onActivityResult under REQ_EDITELEM.
	startActivityForResult(new Intent(this, EditElement.class)
			       .putExtra("element", element.toConfig(0).getBundle())
			       .putExtra(cLayoutKey, layout.toConfig(0).getBundle()),
			       REQ_EDITELEM);
    }

    //////////////////////////////////////////////////////////////////////

    
    void drawElement(int position, boolean show){
	
	// draw or hide the graphic view corresponding to
	// element in position
	// can pass false to enforce hiding without having
	// to destroy the element

	
	int frameVisibility   = View.GONE;
	int textVisibility    = View.GONE;
	int colorVisibility   = View.GONE;
	int hintVisibility    = View.GONE;
	int imageVisibility   = View.GONE;

	// Position -1 means no element, so nothing is touched.
	if (position != -1){

	    // Each slot index has a fixed set of views looked up through the ResourceIdTables arrays;
	    // the frame view wraps the slot's content.
	    int frameId   = ResourceIdTables.buttonIds[position];
	    
	    // In unscaled mode elements marked invisible are skipped, leaving every view of the slot
	    // GONE; in scaled mode they are drawn with a distinct frame.
	    if (show && (toggleButton.isChecked() || layout.getElementAt(position).isVisible())){
	    
	    ZoomElement element = layout.getElementAt(position);

	    Resources res = this.getResources();
	    
	    // These sizes are in layout units and are used further down to size four spacer views: the
	    // views from spinnerIds and rowIds get the element's x and y, and those from iconIds and
	    // textIds get the gap from the element's right and bottom edges to the cell size less both
	    // margins.
	    int widgetWidth = CellInfo.getCellWidth(this, layout.getCellsWide(), landscape);
	    int widgetHeight = CellInfo.getCellHeight(this, layout.getCellsHigh(), landscape);

	    // A drag grabbing any edge counts as resizing and a drag with no edges as moving; both
	    // only apply to the slot under the active drag.
	    boolean resizing = activeIndex == position && dragEdges > 0;
	    boolean moving = (activeIndex == position) && dragEdges == 0;
	    
	    boolean invisible = !element.isVisible();

	    Element elementState = element.getBaseState();
	    
	    // Image, oval, rectangle and doodle elements all render into the slot's ImageView; text
	    // uses a TextView and buttons use a Button.
	    if(elementState.getType() == StateType.IMAGE
	       || (elementState.getType() == StateType.OVAL)
	       || (elementState.getType() == StateType.RECT)
	       || (elementState.getType() == StateType.DOODLE)
	       ){
		
		ImageView iv = 
		    (ImageView) findViewById(ResourceIdTables.backgroundIds[position]);

		hintVisibility = View.GONE;

		int w = toScreenX(element.getWidth(landscape));
		int h = toScreenY(element.getHeight(landscape));

		// Bitmaps are not rebuilt during a move or resize, so the old image stays while only the
		// maximum size below follows the drag.
		if(!moving && !resizing){

		    if(elementState.getType() == StateType.IMAGE){

			ImageElement image = (ImageElement)elementState;		    

			if(image.hasUri()){

			    Uri uri = image.getParsedUri();
			    AppLog.debug("Edit", "pos: " + position + " uri: " + uri);
			    // ipack URIs are converted first, resource URIs are loaded by the view itself, and
			    // any other URI is decoded to a bitmap at the target size.
			    if(uri.getScheme().equals("ipack")){

				Uri actualUri = IpackUtils.fromIpackUri(uri);

				iv.setImageURI(actualUri);
			    }
			    else if(uri.getScheme().equals(ContentResolver.SCHEME_ANDROID_RESOURCE)){
				iv.setImageURI(uri);
			    }
			    else{
				Bitmap bitmap = 
				    BitmapHelper.fromUri(this, uri, w, h);

				if(bitmap != null){
				    iv.setImageBitmap(bitmap);
				    // Bitmaps are registered under the Edit tag so onDestroy can recycle them
				    // together.
				    BitmapRecycler.storeBitmap("Edit", "drawElement", 
							       String.valueOf(position), bitmap);
				}
			    }
			    
			    // Alpha is applied only when the service reports RemoteViews support.
			    if(UpdateService.isRemoteViewsSupported(this))
				iv.setAlpha(image.getAlpha());
			}
		    }
		    else if(elementState.getType() == StateType.OVAL){
			OvalElement oval = (OvalElement)elementState;
			Bitmap bitmap = oval.render(w, h);
		
			if(bitmap != null){
			    iv.setImageBitmap(bitmap);
			    BitmapRecycler.storeBitmap("Edit", "drawElement", 
							       String.valueOf(position), bitmap);
			}
		    }
		    else if(elementState.getType() == StateType.DOODLE){
			DoodleElement doodle = (DoodleElement)elementState;
			Bitmap bitmap = doodle.renderBitmap(w, h);
		
			if(bitmap != null){
			    iv.setImageBitmap(bitmap);
			    BitmapRecycler.storeBitmap("Edit", "drawElement", 
							       String.valueOf(position), bitmap);
			}
		    }
		    else if(elementState.getType() == StateType.RECT){
			RectElement rect = (RectElement)elementState;
			Bitmap bitmap = rect.render(w, h);
		
			if(bitmap != null){
			    iv.setImageBitmap(bitmap);
			    BitmapRecycler.storeBitmap("Edit", "drawElement", 
							       String.valueOf(position), bitmap);
			}
		    }
		}

		// Caps the image at the element's screen size in both the rendered and the dragging case.
		iv.setMaxWidth(w);
		iv.setMaxHeight(h);

		imageVisibility = View.VISIBLE;
	    }
	    else if(elementState.getType() == StateType.TEXT){
		TextElement textElem = (TextElement)elementState;

		boolean centred = textElem.isCentre();
		
		// Centred text uses the slot's hint view and other text the tag view; the visibility flags
		// below show only the one chosen.
		TextView tv = 
		    (TextView)findViewById(centred ? ResourceIdTables.hintIds[position] 
					   : ResourceIdTables.tagIds[position]);

		tv.setText(textElem.getText(this, element.getWidth(landscape), element.getHeight(landscape)));
		tv.setTextColor(textElem.getTextColourValue());
		// Text size is given in layout units, so it is scaled to screen pixels like the geometry.
		tv.setTextSize(toScreenX(textElem.getTextSize()));
		tv.setClickable(false);
		
		tv.setTextScaleX(textElem.getTextScaleWidth());

		if (centred){
		    hintVisibility = View.VISIBLE;
		    textVisibility = View.GONE;
		}
		else{
		    textVisibility = View.VISIBLE;
		    hintVisibility = View.GONE;
		}
	    }
	    else if(elementState.getType() == StateType.BUTTON){
		ButtonElement buttonElement = (ButtonElement)elementState;

		Button buttonView = 
		    (Button)findViewById(ResourceIdTables.colorIds[position]);

		buttonView.setText(buttonElement.getDisplayText(this, true));
		buttonView.setTextColor(buttonElement.getTextColourValue());
		buttonView.setTextSize(toScreenX(buttonElement.getTextSize()));
		buttonView.setTextScaleX(buttonElement.getTextScaleWidth());
		
		// Not clickable so touches pass through to the container's touch handling.
		buttonView.setClickable(false);

		buttonView.setBackgroundResource(android.R.drawable.btn_default);
		// Disabled while moving, giving the dragged button a different look.
		buttonView.setEnabled(!moving);

		colorVisibility = View.VISIBLE;
	    }
	    else{
		AppLog.error("Edit", "drawLayout: unknown element type: " + elementState.getType());
	    }

	    ////////////////////////////////////////////////////////////////

	    ((TextView)findViewById(ResourceIdTables.spinnerIds[position])).setWidth
		(toScreenX(element.getX(landscape)) );

	    ((TextView)findViewById(ResourceIdTables.iconIds[position])).setWidth
		(toScreenX(widgetWidth - (layout.getMarginWidth() * 2) - element.getRight(landscape)));

	    ((TextView)findViewById(ResourceIdTables.rowIds[position])).setHeight
		(toScreenY(element.getY(landscape)));
		
	    ((TextView)findViewById(ResourceIdTables.textIds[position])).setHeight
		(toScreenY(widgetHeight - (layout.getMarginWidth() * 2) 
			   - element.getBottom(landscape)));
	    
	    ///////////////////
	    
	    int bgId;

	    
	    // Frame priority is resizing, then moving, then invisible, then normal; unscaled mode
	    // always uses the dummy background.
	    if(toggleButton.isChecked()){
		bgId = resizing ? R.drawable.element_frame_background_resizing :
		    (moving ? R.drawable.element_frame_background_moving :
		     (invisible ? R.drawable.element_frame_background_invisible 
		      :
		      R.drawable.element_frame_background_normal
		      )
		     )
		    ;
	    }
	    else {
		bgId = R.drawable.element_frame_background_dummy;

	    }

	    frameVisibility = View.VISIBLE;
	    findViewById(frameId).setBackgroundDrawable(res.getDrawable(bgId));
	    }
	    
	    // Visibilities are applied even when the element is not shown, so the defaults of GONE
	    // hide a slot completely.
	    findViewById(ResourceIdTables.colorIds[position]).setVisibility(colorVisibility);
	    findViewById(ResourceIdTables.backgroundIds[position]).setVisibility(imageVisibility);
	    findViewById(ResourceIdTables.tagIds[position]).setVisibility(textVisibility);
	    findViewById(ResourceIdTables.hintIds[position]).setVisibility(hintVisibility);
	    
	    findViewById(frameId).setVisibility(frameVisibility);
	}
    }

    //////////////////////////////////////////////////////////////////////

    void setTouchMode(TouchMode mode){
	touchMode = mode;

	// Left, right and up arrows appear in both move and resize modes; the alt arrows, which shrink
	// the element, appear only in resize mode.
	Utils.setVisible(arrowLeft, mode != TouchMode.NORMAL);
	Utils.setVisible(arrowRight, mode != TouchMode.NORMAL);
	Utils.setVisible(arrowUp, mode != TouchMode.NORMAL);

	Utils.setVisible(arrowLeftAlt, mode == TouchMode.RESIZE);
	Utils.setVisible(arrowRightAlt, mode == TouchMode.RESIZE);
	Utils.setVisible(arrowDownAlt, mode == TouchMode.RESIZE);
	Utils.setVisible(arrowUpAlt, mode == TouchMode.RESIZE);

	// The down arrow is set INVISIBLE rather than hidden through Utils, so it keeps its place in
	// the layout.
	if(mode != TouchMode.NORMAL)
	    arrowDown.setVisibility(View.VISIBLE);
	else
	    arrowDown.setVisibility(View.INVISIBLE);

	// Clickable only in move and resize modes, where taps on the container reach onClick.
	containerLayout.setClickable(mode != TouchMode.NORMAL);

	updateHint();
    }
    //////////////////////////////////////////////////////////////////////

    void moveElementX(ZoomElement element, int left, int width){
	// The container is measured in screen pixels, so callers must pass screen coordinates here.
	int containerWidth = elementContainer.getWidth();
	
	// left and width are screen pixels; the result is stored in layout units and clamped to the
	// container. Example: container 300, width 100, left 250 gives x = toLayoutX(200).
	if((left + width) > containerWidth)
	    element.setX(landscape, toLayoutX(containerWidth - width));
	else if(left < 0)
	    element.setX(landscape, 0);
	else
	    element.setX(landscape, toLayoutX(left));
    }
    //////////////////////////////////////////////////////////////////////

    private void setFullscreen(boolean onOff){
	// Compact on means the fullscreen state; onCreate turns it off while the properties dialog is
	// opened.
	Utils.setWindowCompact(this.getWindow(), onOff);
    }

    //////////////////////////////////////////////////////////////////////
    public boolean onTouch(View v, MotionEvent event){

	boolean consumed = false;

	// Coordinates are relative to the element container; lx and ly are the same point in layout
	// units for hit tests and edge resizing.
	final int x = (int)event.getX();
	final int y = (int)event.getY();
	final int lx = toLayoutX(x), ly = toLayoutY(y);

	switch(event.getAction()){
	case MotionEvent.ACTION_DOWN:
	    // handleTouchDown always returns true, which makes Android deliver the rest of the gesture
	    // to this listener.
	    consumed = handleTouchDown(x, y, lx, ly);
	    break;
	case MotionEvent.ACTION_MOVE:
	    consumed = handleTouchMove(x, y, lx, ly);
	    break;
	case MotionEvent.ACTION_UP:
	    consumed = handleTouchUp(x, y, lx, ly);
	    break;
	default:
	    AppLog.warn("Edit", "unhandled touch event");
	}

	return consumed;
    }
    //////////////////////////////////////////////////////////////////////

    private boolean handleTouchUp(int x, int y, int lx, int ly){

	// Any release cancels the pending delayed message started on touch-down.
	cancelDelay(0);	
	
	if (touchMode == TouchMode.NORMAL){
	    // A tap opens the element editor when it is released within 1000 ms, lands on an element
	    // and moved less than 20 pixels.
	    if((System.currentTimeMillis() - lastTouchTime < 1000)
	       && (selectedIndex != -1)
	       && (touchDistance(x, y) < 20)){
		startElementEditor(selectedIndex, layout.getElementAt(selectedIndex));
	    }
	}
	else{
	    updateHint();
	}
	
	// Ending the drag before redrawing restores the normal frame on the element.
	activeIndex = -1;
	refreshElements();
	
	return false;
    }

    /**
     * Manhattan distance from the touch-down point: down at 100,50 and now at 112,60 gives 12 + 10
     * = 22, above the 20 pixel drag threshold.
     */
    private int touchDistance(int x, int y){
	return 
	    (Math.abs(Math.abs(touchDownX) - Math.abs(x)) +
	     Math.abs(Math.abs(touchDownY) - Math.abs(y))
	     );
    }
    //////////////////////////////////////////////////////////////////////
    
    void resolveOverlaps(int position){

	ZoomElement activeElement = layout.getElementAt(position);
	Rect activeRect = activeElement.getBounds(landscape);
	int cellHeight = CellInfo.getCellHeight(this, layout.getCellsHigh(), landscape);
	int cellWidth = CellInfo.getCellWidth(this, layout.getCellsWide(), landscape);

	// The 40 screen-pixel minimum size converted into layout units, the same floor used for
	// dragging and clamping.
	int minW = toLayoutX(40), minH = toLayoutY(40);

	for (int i = 0; i < layout.getElementCount(); i++){
	    if (i == position)
		continue;
	    ZoomElement element = layout.getElementAt(i);
	    
	    Rect elementRect = element.getBounds(landscape);

	    // nested elements are left alone
	    if(elementRect.contains(activeRect) || activeRect.contains(elementRect))
		continue;

	    if(Rect.intersects(activeRect, elementRect)){

		// A copy is intersected because Rect.intersect overwrites its receiver, and elementRect
		// must keep its original edges.
		Rect rect = new Rect(elementRect.left, elementRect.top, elementRect.right, elementRect.bottom);
		rect.intersect(activeRect);

		// The overlap's shorter side chooses the axis. Active 0,0,100,100 and element
		// 50,80,150,200 overlap in 50,80,100,100, which is wider than tall, and since the overlap
		// top 80 lies inside the active element the element's top moves to 100.
		if(rect.width() > rect.height()){
		    // more horizontal overlap, so resize in vertical dim

		    if((rect.top > activeRect.top)
		       && (rect.top < activeRect.bottom)
		       )
			elementRect.top = rect.bottom;
		    else
			elementRect.bottom = rect.top;

		    // After cutting, an element thinner than the minimum regains minH, shifted back up if
		    // that pushes its bottom to the cell height or beyond.
		    if (elementRect.height() < minH){
			elementRect.bottom = elementRect.top + minH;
			if (elementRect.bottom >= cellHeight)
			    elementRect.top = cellHeight - minH;
		    }
		}
		else{ 
		    // more vertical overlap, so resize in horiz dim

		    if((rect.left > activeRect.left)
		       && (rect.left < activeRect.right)
		       )
			elementRect.left = rect.right;
		    else
			elementRect.right = rect.left;

		    // Same minimum and edge shift as the vertical case, applied to width.
		    if (elementRect.width() < minW){
			elementRect.right = elementRect.left + minW;
			if (elementRect.right >= cellWidth)
			    elementRect.left = cellWidth - minW;
		    }
		}
		
		element.setBounds(elementRect, landscape);
	    }
	}

	refreshElements();
    }

    //////////////////////////////////////////////////////////////////////

    void snapToOthers(int position, boolean resizing){
	ZoomElement activeElement = layout.getElementAt(position);

	for (int i = 0; i < layout.getElementCount(); i++){
	    if (i == position)
		continue;
	    ZoomElement element = layout.getElementAt(i);

	    // Any other element within 40 layout units of the active one takes its value: sizes when
	    // resizing, x and y otherwise. Width 100 against the active 120 becomes 120, while 60
	    // against 120 stays.
	    if(resizing){
		if (Math.abs(element.getWidth(landscape) - activeElement.getWidth(landscape)) < 40)
		    element.setWidth(landscape, activeElement.getWidth(landscape));
		
		if (Math.abs(element.getHeight(landscape) - activeElement.getHeight(landscape)) < 40)
		    element.setHeight(landscape, activeElement.getHeight(landscape));
		
	    }
	    else{
		if (Math.abs(element.getX(landscape) - activeElement.getX(landscape)) < 40)
		    element.setX(landscape, activeElement.getX(landscape));
		
		if (Math.abs(element.getY(landscape) - activeElement.getY(landscape)) < 40)
		    element.setY(landscape, activeElement.getY(landscape));
	    }
	}

	refreshElements();
    }

    //////////////////////////////////////////////////////////////////////

    void initElementBounds(ZoomElement element){

	// Sets both orientations so the element starts filling the whole cell inside the margins, one
	// unit short on each axis.
	for(boolean ls: new boolean []{true, false}){

	    element.setX(ls, 0);
	    element.setY(ls, 0);
	    
	    element.setWidth(ls,
			     CellInfo.getCellWidthForLayout(this, layout.getCellsWide()) 
			     - (layout.getMarginWidth() * 2) 
			     - 1
			     );
	    
	    element.setHeight(ls,
			      CellInfo.getCellHeightForLayout(this, layout.getCellsHigh()) 
			      - (layout.getMarginWidth() * 2) 
			      - 1
			      );
	}
    }
    //////////////////////////////////////////////////////////////////////

    void moveElementY(ZoomElement element, int top, int height){
	
	int containerHeight = elementContainer.getHeight();
	
	if((top + height) > containerHeight){
	    element.setY(landscape, toLayoutY(containerHeight - height));
	}
	else if(top < 0){
	    element.setY(landscape, 0);
	}
	else
	    element.setY(landscape, toLayoutY(top));
    }
    //////////////////////////////////////////////////////////////////////
    
    private boolean handleTouchDown(int x, int y, int lx, int ly){

	// Recorded before anything else so the tap test in handleTouchUp measures from this press.
	lastTouchTime = System.currentTimeMillis();

	// The hit test runs in layout units; -1 means empty space.
	selectedIndex = findElementAt(lx, ly);

	// Every press pushes an undo step, even on empty space, so an undo restores the layout as it
	// was before this gesture.
	pushUndo();

	if (selectedIndex != -1){
	    ZoomElement element = layout.getElementAt(selectedIndex);
	    dragOffsetX = x - toScreenX(element.getX(landscape));
	    dragOffsetY = y - toScreenY(element.getY(landscape));

	    activeIndex = selectedIndex;
	    
	    dragEdges = 0;
	    // Move mode leaves dragEdges at 0, so any drag moves the element.
	    if(touchMode != TouchMode.MOVE){

		int edgeSizeX;
		// Resize mode uses half the size, so nearly every touch picks an edge on each axis; normal
		// mode uses 30 percent of the size but at least 40 pixels. A 200 pixel wide element gets
		// 60 pixel edge zones, and an offset of 50 selects the left edge.
		if(touchMode == TouchMode.RESIZE){
		    edgeSizeX = toScreenX(element.getWidth(landscape))/2;
		}
		else edgeSizeX = Math.max(toScreenX(element.getWidth(landscape)) * 30/100, 40);
		int edgeSizeY;
		if (touchMode == TouchMode.RESIZE)
		    edgeSizeY = toScreenY(element.getHeight(landscape))/2;
		else edgeSizeY = Math.max(toScreenY(element.getHeight(landscape)) * 30/100, 40);
		
		if(dragOffsetX < edgeSizeX)
		    dragEdges |= 8;
		else if(x > (toScreenX(element.getRight(landscape)) - edgeSizeX))
		    dragEdges |= 2;
		
		if(dragOffsetY < edgeSizeY)
		    dragEdges |= 1;
		else if(y > (toScreenY(element.getBottom(landscape)) - edgeSizeY))
		    dragEdges |= 4;
	    }

	    drawElement(selectedIndex, true);
	}

	touchDownX = x;
	touchDownY = y;

	lastTouchX = x;
	lastTouchY = y;

        // The delayed message is only started in normal mode; moving, releasing or pausing cancels
        // it.
        if (touchMode == TouchMode.NORMAL)
            startDelay(0, 1000);

	return true;
    }

    ////////////////////////////////////////////////////////////////////

    void openProperties(){
	// The whole layout is sent under the element key, and the mode comes from the launching
	// intent, not from widgetMode.
	startActivityForResult(new Intent(this, EditProperties.class)
			       .putExtra("element", layout.toConfig(0).getBundle())
			       .putExtra(cModeKey, getIntent().getIntExtra(cModeKey, 0))
			       .putStringArrayListExtra(cNamesKey, existingNames)
			       ,
			       REQ_PROPERTIES
			       );
    }

    //////////////////////////////////////////////////////////////////////

    private void cancelDelay(int id){
	// Clears the slot as well, so a later cancel or start finds nothing pending.
	if(delayHandlers[id] != null){
	    delayHandlers[id].removeMessages(id);
	    delayHandlers[id] = null;
	}
    }
    //////////////////////////////////////////////////////////////////////

    void showNewElementMenu(int x, int y){

	// At the element limit a toast shows instead of the menu.
	if(layout.getElementCount() >= Template.MAX_ELEMENTS){
	    Messages.showLongToastRes(this, R.string.f_reached_max_elements, Template.MAX_ELEMENTS);
	}
	else{
	    List menuItems = new ArrayList();
	    List iconValues = new ArrayList();

	    // One entry per ElementType in declaration order, with a paste entry added last when the
	    // clipboard holds an element.
	    for (ElementType et: ElementType.values()){
		menuItems.add(ZoomElement.getTypeName(getResources(), et));
		iconValues.add(ZoomElement.getIconResource(et));
	    }
	    
	    if(clipboardElement != null){
		menuItems.add(getString(R.string.ml_paste_element));
		iconValues.add(R.drawable.icon_clipboard_paste_small);
	    }

	    LayoutInflater layoutInflater = LayoutInflater.from(this);
	    
	    ListAdapter listAdapter = 
		new IconTextAdapter(layoutInflater, menuItems, iconValues);
	    
	    // The listener receives the labels and the touch position, so entries are identified by
	    // label text.
	    new AlertDialog.Builder(this)
		.setAdapter(listAdapter, new AddElementClickListener(this, menuItems, x, y))
		.setTitle(R.string.dt_new_element_type).show();
	}
    }

    //////////////////////////////////////////////////////////////////////

    private void placeNewElement(ZoomElement element, int w, int h){
	// Uses the layout sizes for the cell, not the on-screen ones.
	int cellWidth = CellInfo.getCellWidthForLayout(this, layout.getCellsWide());
	int cellHeight = CellInfo.getCellHeightForLayout(this, layout.getCellsHigh());

	int defaultW = cellWidth/2;
	int defaultH = cellHeight/2;

	// A missing, zero or oversized request falls back to half the cell: with a 300 unit cell
	// width, -1 or 200 become 150, while 80 stays.
	if((w <= 0) || (w > defaultW))
	    w = defaultW;

	if((h <= 0) || (h > defaultH))
	    h = defaultH;
	
	element.setHeight(landscape, h);
	element.setWidth(landscape, w);

	// The touch-down point becomes the top-left corner, clamped so the element stays in the
	// container.
	moveElementX(element, touchDownX, toScreenX(w));
	moveElementY(element, touchDownY, toScreenY(h));

	// Called after the size and position are set for the current orientation only.
	element.scaleForOrientation(this, landscape);
    }

    //////////////////////////////////////////////////////////////////////

    private boolean handleTouchMove(int x, int y, int lx, int ly){
	boolean consumed = false;

	lastTouchX = x;
	lastTouchY = y;

	// Nothing changes until the finger has moved more than 20 pixels from the press and a drag is
	// active; crossing that cancels the delayed message.
	if((touchDistance(x, y) > 20) && activeIndex != -1){

	    cancelDelay(0);
	    
	    ZoomElement element = layout.getElementAt(selectedIndex);
	    
	    // A move keeps the grip offset and lets moveElementX and moveElementY clamp to the
	    // container.
	    if (dragEdges == 0){
		moveElementX(element, 
			     x - dragOffsetX, 
			     toScreenX(element.getWidth(landscape))
			     );

		moveElementY(element, y - dragOffsetY, 
			     toScreenY(element.getHeight(landscape))
			     );
		
		drawElement(selectedIndex, true);
	    }
	    else{
		// A left-edge drag keeps the right edge fixed: x 50 with width 100 dragged to lx 30 gives
		// width 120 at x 30. Results below the minimum are ignored, so the edge stops at it.
		if ((dragEdges & 8) > 0){
		    int newWidth = element.getX(landscape) - lx 
			+ element.getWidth(landscape);
		    if(newWidth >= toLayoutX(40)){
			element.setX(landscape, lx);
			element.setWidth(landscape, newWidth);
		    }
		}
		else if ((dragEdges & 2) > 0){
		    // A right-edge drag adds the edge's travel to the width: right 150 with width 100
		    // dragged to lx 170 gives 120.
		    int newWidth = lx - element.getRight(landscape) + element.getWidth(landscape);
		    if (newWidth >= toLayoutX(40)){
			element.setWidth(landscape,newWidth);
		    }
		}
		
		// Top and bottom follow the same rules as left and right, and can combine with them for
		// corner drags.
		if((dragEdges & 1) > 0){
		    int newHeight = element.getY(landscape) - ly 
			+ element.getHeight(landscape);
		    if (newHeight >= toLayoutY(40)){
			element.setY(landscape, ly);
			element.setHeight(landscape, newHeight);
		    }
		}
		else if ((dragEdges & 4) > 0){
		    int newHeight = ly - element.getBottom(landscape) + element.getHeight(landscape);
		    if (newHeight >= toLayoutY(40))
			element.setHeight(landscape, newHeight);
		}
		drawElement(selectedIndex, true);
	    }
	}
	
	return consumed;
    }
    //////////////////////////////////////////////////////////////////////

    int toLayoutX(int x){
	// Truncates: with xScale 1.5, 100 pixels becomes 66, and toScreenX(66) gives 99, so a round
	// trip can lose a pixel.
	return (int)(x/xScale);
    }

    //////////////////////////////////////////////////////////////////////

    int findElementAt(int x, int y){
	// Searched from the highest index down, so where elements overlap the one with the higher
	// index is picked.
	for (int i = layout.getElementCount() - 1; i >= 0; --i)
	    if (layout.getElementAt(i).containsPoint(landscape, x, y))
		return i;
		  
	return -1;
    }

    //////////////////////////////////////////////////////////////////////

    final void refreshLayout(){
	// The order matters: the scale is needed by every later step, and clampElements reads the root
	// size that updateContainer sets.
	updateScale(layout.getCellsWide(), layout.getCellsHigh());
	updateHint();
	updateTitle();
	updateContainer();
	clampElements();
	refreshElements();
    }
    //////////////////////////////////////////////////////////////////////

    int toLayoutY(int y){
	return (int)(y/yScale);
    }

    //////////////////////////////////////////////////////////////////////

    private void applyBackground(){
	// Falls back to black when no wallpaper drawable is available.
	Drawable bg = BitmapHelper.getWallpaperDrawable(this);

	if(bg == null)
	    containerLayout.setBackgroundColor(Color.BLACK); 
	else 
	    containerLayout.setBackgroundDrawable(bg);
    }

    //////////////////////////////////////////////////////////////////////

    /*
      slide, resize
      avoid resizing beyond container

      also avoid resizing to 0

    */
    
    private void moveSelectedByArrow(int xOffset, int yOffset){

	// An index outside the element list does nothing.
	if((selectedIndex > -1) && (selectedIndex < layout.getElementCount())){
	    
	    ZoomElement element = layout.getElementAt(selectedIndex);
	    
	    int x  = element.getX(landscape);
	    int y = element.getY(landscape);
	    int w  = element.getWidth(landscape);
	    int h = element.getHeight(landscape);

	    // In move mode each press moves the element one layout unit on one axis, never below 0 or
	    // past the cell size including margin.
	    if(touchMode == TouchMode.MOVE){
		// If x is not above the step, the element goes to 0: x 1 with offset -1 ends at 0.
		if(xOffset < 0){
		    if(x > Math.abs(xOffset))
			x += xOffset;
		    else
			x = 0;
		}
		else if(xOffset > 0){
		    int e = element.getRight(landscape);
		    int maxWidth = CellInfo.getCellWidthWithMargin(this,
								   layout.getCellsWide(), 
								   layout.getMarginWidth(), 
								   landscape
								   );
		    
		    // A step that would reach the maximum lines the right edge up with it: maxWidth 300,
		    // right 299 and width 100 give x 200.
		    if ((e + xOffset) >= maxWidth)
			x = maxWidth - element.getWidth(landscape);
		    else
			x += xOffset;
		}
		else if(yOffset < 0){
		    if(y > Math.abs(yOffset))
			y += yOffset;
		    else
			y = 0;
		}
		else if(yOffset > 0){
		    int e = element.getBottom(landscape);
		    int maxHeight = CellInfo.getCellHeightWithMargin(this,
								     layout.getCellsHigh(),
								     layout.getMarginWidth(), 
								     landscape
								     );
		    
		    if((e + yOffset) >= maxHeight)
			y  = maxHeight - element.getHeight(landscape);
		    else
			y += yOffset;
		}
	    }
	    else if(touchMode == TouchMode.RESIZE){

		// Resize mode: offsets of 1 grow the element towards the arrow, offsets of 2 shrink it
		// from the opposite side, down to the minimum size.
		int minW = toLayoutX(40);
		int minH = toLayoutY(40);

		// -2 shrinks from the right by reducing the width; +2 shrinks from the left by moving x
		// right and reducing the width.
		if (xOffset == -2){
		    if(w > minW)
			w--;
		}
		else if (xOffset == 2){
		    if(w > minW){
			x++;
			w--;
		    }
		}
		else if(yOffset == -2){
		    if(h > minH)
			h--;
		}
		else if(yOffset == 2){
		    if(h > minH){
			y++;
			h--;
		    }
		}
		else if(xOffset == -1){
		    // Growing left stops at x 0, since the step is limited to the current x.
		    int offset = xOffset;
		    offset = Math.min(Math.abs(offset), x);
		    x -= offset;
		    w += offset;
		}
		else if(xOffset == 1){
		    // Growing right is capped so that x plus width never passes the cell width including
		    // margin.
		    int maxWidth = CellInfo.getCellWidthWithMargin(this, 
								   layout.getCellsWide(), 
								   layout.getMarginWidth(), 
								   landscape
								   );
		    if ((x + w + xOffset) >= maxWidth)
			w = maxWidth - x;
		    else
			w += xOffset;
		}
		else if(yOffset == -1){
		    int offset = yOffset;
		    offset = Math.min(Math.abs(offset), y);
		    y -= offset;
		    h += offset;
		}
		else if(yOffset == 1){
		    int maxHeight = CellInfo.getCellHeightWithMargin(this, 
								     layout.getCellsHigh(), 
								     layout.getMarginWidth(), 
								     landscape
								     );
		    // Unlike the right arrow, the height is grown first and then capped at the maximum.
		    h += yOffset;
		    if ((y + h) >= maxHeight)
			h = maxHeight - y;
		}
	    } 
	    else{
		AppLog.error("Edit", "handleArrow: bad touch mode: " + touchMode);
	    }

	    // All four values are written back even if only one changed; arrow steps push no undo
	    // entry.
	    element.setX(landscape, x);
	    element.setY(landscape, y);
	    element.setWidth(landscape, w);
	    element.setHeight(landscape, h);

	    drawElement(selectedIndex, true);
	    updateHint();
	}
    }
    //////////////////////////////////////////////////////////////////////

    int toScreenX(int x){
	// The layout units the elements store become screen pixels; see toLayoutX for rounding.
	return (int)(x*xScale);
    }

    //////////////////////////////////////////////////////////////////////

    private void clampElements(){
	// Limits come from the on-screen root size set by updateContainer, converted back to layout
	// units after taking off both margins.
	ViewGroup.LayoutParams cLayout = rootLayout.getLayoutParams();

	int maxX = 
	    toLayoutX(cLayout.width - toScreenX(layout.getMarginWidth() * 2));
	int maxY = 
	    toLayoutY(cLayout.height - toScreenY(layout.getMarginWidth() * 2));

	for (ZoomElement element: (List<ZoomElement>) layout.getElements()){
	    
	    // A start beyond the limit is shifted back by the width: maxX 200, x 210 and width 50 give
	    // x 150.
	    if(element.getX(landscape) > maxX)
		element.setX(landscape, maxX - element.getWidth(landscape));
	    if(element.getX(landscape) < 0)
		element.setX(landscape, 0);
	    
	    // A far edge beyond the limit trims the size to end one unit inside it.
	    if(element.getRight(landscape) > maxX)
		element.setWidth(landscape, maxX - element.getX(landscape) - 1);
		
	    if(element.getY(landscape) > maxY)
		element.setY(landscape, maxY - element.getHeight(landscape));
	    if(element.getY(landscape) < 0)
		element.setY(landscape, 0);
	    
	    if(element.getBottom(landscape) > maxY)
		element.setHeight(landscape, maxY - element.getY(landscape) - 1);
	    
	    // The minimum-size steps run last, so they win over the limit steps for small elements.
	    int minW = toLayoutX(40);
	    if(element.getWidth(landscape) < minW)
		element.setWidth(landscape, minW);
	    
	    int minH = toLayoutY(40);
	    if(element.getHeight(landscape) < minH)
		element.setHeight(landscape, minH);
	}
    }

    //////////////////////////////////////////////////////////////////////

    int toScreenY(int y){
	return (int)(y*yScale);
    }

    //////////////////////////////////////////////////////////////////////

    private void updateTitle(){

	// Mode extra 0 shows the template title; any other value shows the widget title.
	boolean isTemplate = getIntent().getIntExtra(cModeKey, 0) == 0;

	int titleRes;
	if(isTemplate)
	    titleRes = R.string.at_edit_template;
	else
	    titleRes = R.string.at_edit_widget;

	setTitle(Utils.getFormattedString(this, titleRes, layout.getName()));
    }

    //////////////////////////////////////////////////////////////////////

    private void updateContainer(){
	
	// Sizes the root to the scaled cell, which is what clampElements later uses as the bounds.
	ViewGroup.LayoutParams cLayout = rootLayout.getLayoutParams();

	cLayout.width = 
	    toScreenX(CellInfo.getCellWidth(this, layout.getCellsWide(), landscape));

	cLayout.height = 
	    toScreenY(CellInfo.getCellHeight(this, layout.getCellsHigh(), landscape));

	AppLog.debug("Edit", "init container: " + cLayout.width + "/" + cLayout.height);

	rootLayout.setLayoutParams(cLayout);

	// The rounded background fills the area inside the margins with radius 10; if no bitmap is
	// made, a solid colour is used.
	Bitmap roundedBackground = 
	    BitmapHelper.createRoundedRect(cLayout.width - (layout.getMarginWidth() * 2),
					   cLayout.height - (layout.getMarginWidth() * 2),
					   10, layout.getBackColourValue());
        
	if (roundedBackground == null){
	    elementContainer.setBackgroundColor(layout.getBackColourValue()); 
	}
	else{
	    ((ImageView)findViewById(R.id.widget_back_image)).setImageBitmap(roundedBackground);

	    // Registered with the recycler under the Edit tag so onDestroy can recycle it.
	    BitmapRecycler.putBitmap("Edit", "widgetback", roundedBackground);
	}

	((TextView)findViewById(R.id.bspaceLeft)).setWidth(toScreenX(layout.getMarginWidth()));
	((TextView)findViewById(R.id.bspaceRight)).setWidth(toScreenX(layout.getMarginWidth()));

	((TextView)findViewById(R.id.bspaceTop)).setHeight(toScreenY(layout.getMarginWidth()));
	((TextView)findViewById(R.id.bspaceBottom)).setHeight(toScreenY(layout.getMarginWidth()));

	Bitmap frame = null;
	// A border frame is only built for a positive border width, with a radius of at least 10.
	if(layout.getBorderWidth() > 0){
	    frame = BitmapHelper.createRoundedFrame
                (cLayout.width, 
		 cLayout.height,
		 toScreenX(layout.getBorderWidth()),
		 Math.max(layout.getBorderWidth(), 10),
		 layout.getBorderColourValue()
                 );

            if(frame != null){
                borderImage.setImageBitmap(frame);
                BitmapRecycler.putBitmap("Edit", "widgetborder", frame);
            }

        }

	// Hides the border view when no frame was built, including for a zero border width.
	borderImage.setVisibility(frame == null ? View.GONE : View.VISIBLE);
    }

    //////////////////////////////////////////////////////////////////////

    final void refreshElements(){
	// Slots at or beyond the element count are drawn with show false, which hides them.
	for (int i = 0; i < layout.getHighest(); ++i)
	    drawElement(i, i < layout.getElementCount());
	
	// Requests a collection after possibly many bitmaps have been replaced.
	System.gc();
    }

    //////////////////////////////////////////////////////////////////////

    final void showElementMenu(){

	// Entry order depends on the element and the layout, so the listener receives the label list
	// to map clicks.
	ZoomElement element = layout.getElementAt(selectedIndex);

	List menuItems  = new ArrayList();
	List iconValues = new ArrayList();

	menuItems.add(getString(R.string.ml_delete));
	iconValues.add(R.drawable.icon_delete_small);

	menuItems.add(getString(R.string.ml_copy));
	iconValues.add(R.drawable.icon_clipboard_copy_small);

	////////////////////////////////////
	
	menuItems.add(getString(R.string.ml_element_alignment));
	iconValues.add(R.drawable.icon_alignment_small);
	
	menuItems.add(getString(R.string.ml_fit_element_to_widget));
	iconValues.add(R.drawable.icon_expand_small);

	////////////////////////////////////

	if(element.isCompound()){
	    menuItems.add(getString(R.string.ml_set_active_state));
	    iconValues.add(R.drawable.icon_switcher_small);
	}

	// Reordering is only offered when there is more than one element.
	if(layout.getElementCount() > 1){
	    menuItems.add(getString(R.string.ml_change_order));
	    iconValues.add(R.drawable.icon_levels_small);
	}

	// Always present; the icon shows whether the element is currently visible.
	menuItems.add(getString(R.string.ml_element_visible));
	if(element.isVisible())
	    iconValues.add(R.drawable.icon_tick_small);
	else
	    iconValues.add(R.drawable.icon_cancel);

	LayoutInflater layoutInflater = LayoutInflater.from(this);

	ListAdapter listAdapter = 
	    new IconTextAdapter(layoutInflater, menuItems, iconValues);
	
	new AlertDialog.Builder(this)
	    .setAdapter(listAdapter, new ElementMenuClickListener(this, menuItems, element))
	    .setTitle(R.string.dt_element_actions).show();
    }

    //////////////////////////////////////////////////////////////////////

    final void showActiveStateDialog(){
	LayoutInflater factory = getLayoutInflater();
	
        final View view = factory.inflate(R.layout.order_slider, null);
        final TextView hint = (TextView)view.findViewById(R.id.text);
        final SeekBar seekBar = (SeekBar)view.findViewById(R.id.seeker);

	ZoomElement element = layout.getElementAt(selectedIndex);

	// The seek bar covers 0 to lastStateIndex - 1; ActiveStateSeekListener receives the hint view
	// and the element to act on.
	seekBar.setMax(element.getLastStateIndex() - 1);
	seekBar.setProgress(element.getLastStateIndex());

	seekBar.setOnSeekBarChangeListener(new ActiveStateSeekListener(this, hint, element));

	hint.setText(element.getBaseState().getConditionDescription(getResources()));
	    
	Dialog dialog = new AlertDialog.Builder(this)
	    .setView(view)
	    .create();
	dialog.setCanceledOnTouchOutside(true);
	dialog.show();
    }

    //////////////////////////////////////////////////////////////////////

    final void showLayerIndexDialog(){
	LayoutInflater factory = getLayoutInflater();
	
        final View view = factory.inflate(R.layout.order_slider, null);
        final TextView hint = (TextView)view.findViewById(R.id.text);
        final SeekBar seekBar = (SeekBar)view.findViewById(R.id.seeker);

	// One position per element, starting at the selected element's index, which the hint shows as
	// text.
	seekBar.setMax(layout.getElementCount() - 1);
	seekBar.setProgress(selectedIndex);

	seekBar.setOnSeekBarChangeListener(new ElementPositionSeekListener(this, hint));

	hint.setText(String.valueOf(selectedIndex));
	    
	Dialog dialog = new AlertDialog.Builder(this)
	    .setView(view)
	    .create();

	dialog.setCanceledOnTouchOutside(true);
	dialog.show();
	    
    }
    //////////////////////////////////////////////////////////////////////

    private void showTouchModeDialog(){
	RadioGroup rg = new RadioGroup(this);
	
	int pos = 0;
	for(int label: touchModeLabels){
	    RadioButton rb = new RadioButton(this);
	    // Radio ids are the positions 0, 1 and 2, matching touchModeLabels.
	    rb.setId(pos);
	    rb.setText(" " + getString(label));
	    rg.addView(rb, pos++, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
							      ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	rg.setPadding(10, 0, 0, 0);

	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	alertDialogBuilder.setTitle(R.string.dt_touch_mode);
	alertDialogBuilder.setView(rg);
	Dialog dialog = alertDialogBuilder.create();

	// Checked before the listener is attached, so setting the current mode does not trigger a
	// change.
	rg.check(touchMode.ordinal());
	rg.setOnCheckedChangeListener(new TouchModeCheckedListener(this, dialog));

	dialog.setCanceledOnTouchOutside(true);
	dialog.show();
    }


    //////////////////////////////////////////////////////////////////////

    final void confirmDeleteElement(){
	// The confirmation names the selected element; only Yes runs DeleteElementConfirmListener.
	new AlertDialog.Builder(this)
	    .setTitle(Utils.getFormattedString(this, 
					       R.string.dt_delete_element_confirm, 
					       layout.getElementAt(selectedIndex).getName())
		      )
	    .setPositiveButton(R.string.bl_yes, new DeleteElementConfirmListener(this))
	    .setNegativeButton(R.string.bl_no, null).show();
    }

    //////////////////////////////////////////////////////////////////////

    private void cancelDelays(){
	for (int i = 0; i < delayHandlers.length; ++i)
	    cancelDelay(i);
    }
    //////////////////////////////////////////////////////////////////////

    final void updateHint(){
	// show the selected element's layout position and size

	boolean visible = true;

	// An empty layout shows the add-element prompt; in move or resize mode with a selection it
	// shows position and size in layout units, such as 10,20 100x50; otherwise it is hidden.
	if (layout.getElementCount() == 0)
	    hintText.setText(R.string.hint_new_element);
	else if((touchMode != TouchMode.NORMAL) && (selectedIndex >= 0)){	    
	    ZoomElement element = layout.getElementAt(selectedIndex);

	    hintText.setText(
			     element.getX(landscape)
			     + "," + element.getY(landscape)
			     + " "
			     + element.getWidth(landscape)
			     + "x" + element.getHeight(landscape)
			     );
	}
	else
	    visible = false;

	Utils.setVisible(hintText, visible);
    }
    //////////////////////////////////////////////////////////////////////

    private void initViews(){

	// Called from onCreate and again after each configuration change, so every view field is
	// replaced and listeners must be wired again here.
	setContentView(R.layout.edit);

	arrowLeft   = (ImageButton)findViewById(R.id.arrow_left);
	arrowRight  = (ImageButton)findViewById(R.id.arrow_right);
	arrowUp     = (ImageButton)findViewById(R.id.arrow_up);
	arrowDown = (ImageButton)findViewById(R.id.arrow_down);
	arrowLeftAlt   = (ImageButton)findViewById(R.id.arrow_left_alt);
	arrowRightAlt  = (ImageButton)findViewById(R.id.arrow_right_alt);
	arrowUpAlt     = (ImageButton)findViewById(R.id.arrow_up_alt);
	arrowDownAlt = (ImageButton)findViewById(R.id.arrow_down_alt);

	arrowUp.setOnClickListener(this);
	arrowDown.setOnClickListener(this);
	arrowLeft.setOnClickListener(this);
	arrowRight.setOnClickListener(this);
	arrowUpAlt.setOnClickListener(this);
	arrowDownAlt.setOnClickListener(this);
	arrowLeftAlt.setOnClickListener(this);
	arrowRightAlt.setOnClickListener(this);

	hintText = (TextView)findViewById(R.id.hint_new_element);

	undoButton = (ImageButton)findViewById(R.id.button_undo);
	undoButton.setOnClickListener(this);
	// Starts disabled; pushUndo enables it.
	undoButton.setEnabled(false);
	
	doneButton = (ImageButton)findViewById(R.id.button_done);
	doneButton.setOnClickListener(this);

	borderImage = (ImageView)findViewById(R.id.border_image);

	touchModeButton = (ImageButton)findViewById(R.id.button_touch_mode);
	touchModeButton.setOnClickListener(this);

	(findViewById(R.id.button_cancel)).setOnClickListener(this);

	toggleButton = (ToggleButton)findViewById(R.id.button_toggle);
	toggleButton.setOnClickListener(this);

	containerLayout = (MyFrameLayout)findViewById(R.id.edit_container_layout);
	containerLayout.setOnClickListener(this);

	// The layout callback is given to EditSizeChangeListener so size changes of the container can
	// be handled.
	containerLayout.setOnLayoutCallback(new EditSizeChangeListener(this));
	
	rootLayout = (FrameLayout)findViewById(R.id.widget_root_layout);
	elementContainer = (FrameLayout)findViewById(R.id.element_container_layout);

	// Only the element container receives touch events; the other views use the click listener.
	elementContainer.setOnTouchListener(this);
    }

    //////////////////////////////////////////////////////////////////////
    private boolean saveAndFinish(){

        // Resets the touch mode before the result is built.
        touchMode = TouchMode.NORMAL;

	Intent intent = new Intent();
	// The caller gets the full layout bundle under the layout key with RESULT_OK.
	intent.putExtra(cLayoutKey, layout.toConfig(0).getBundle());

	setResult(Activity.RESULT_OK, intent);

	finish();
	return true;
    }

    //////////////////////////////////////////////////////////////////////

    private void showOptionsMenu(){
	String[] menuItems = { 
	    getString(R.string.ml_new_element),
	    getString(R.string.ml_properties)
	};

	// The icon array lines up with menuItems, and the listener maps clicks by label.
	new AlertDialog.Builder(this)
	    .setAdapter(
			new IconTextAdapter(LayoutInflater.from(this),
					    menuItems,
					    new int []{
						R.drawable.icon_add, 
						R.drawable.icon_properties
					    }
					    ),
			new OptionsMenuClickListener(this, menuItems)
			)
	    .setTitle(R.string.dt_options)
	    .show();
    }

    //////////////////////////////////////////////////////////////////////
    final void pushUndo(){
	// Stores a copy, so later edits to layout do not change the saved step.
	undoStack.add(layout.copy());
	
	// keep at most 10 undo steps
	while(undoStack.size() > 10)
	    undoStack.remove(0);

	// When more than 10 steps exist, the oldest is dropped first.
	undoButton.setEnabled(true);
    }
    
    private void undo(){
	// The newest step is removed and becomes the live layout.
	Template undoLayout = (Template)undoStack.remove(undoStack.size() - 1);

	// Slots that only the current layout uses are hidden before the swap; with 5 current elements
	// and 3 restored, slots 3 and 4 are hidden.
	for (int i = undoLayout.getElementCount(); i < layout.getElementCount(); ++i)
	    drawElement(i, false);

	layout = undoLayout;

	refreshLayout();

	// Disabled once the stack is empty, so the button cannot be used with nothing to undo.
	if(undoStack.size() == 0){
	    undoButton.setEnabled(false);
	}
    }
    //////////////////////////////////////////////////////////////////////

    protected void onActivityResult(int requestCode, int resultCode, Intent i){
	if(resultCode == Activity.RESULT_CANCELED){

	    // Cancelling properties finishes the editor too: always in widget mode 1, and in mode 0
	    // when the layout's name is not valid.
	    if((requestCode == REQ_PROPERTIES) 
	       && ((widgetMode == 1) 
		   || ((widgetMode == 0) && !layout.isNameValid(getResources()))
		   )){
		setFullscreen(true);
		finish();
	    }

	}
	else if(resultCode == Activity.RESULT_OK){

	    switch(requestCode){
	    case REQ_PROPERTIES:

		// Only the listed properties are copied onto the existing layout, so its elements stay.
		Template newLayout = 
		    new Template
		    (new PackedObject(i.getBundleExtra(cLayoutKey))
		     );

		// The cell counts are stored together with the current CellInfo preferences string.
		layout.setCells(CellInfo.toPrefsString(this),
				newLayout.getCellsWide(),
				newLayout.getCellsHigh()
				);
		layout.setName(newLayout.getName());
		layout.setBackColour(newLayout.getBackColour());
		layout.setMarginWidth(newLayout.getMarginWidth());
		layout.setBorderWidth(newLayout.getBorderWidth());
		layout.setBorderColour(newLayout.getBorderColour());
		layout.setVisible(newLayout.isVisible());

		// Redraws right away while the window is not collapsed; otherwise only the fullscreen
		// state is restored.
		if(Utils.isWindowNotCollapsed(this.getWindow())){
		    updateScale(layout.getCellsWide(), layout.getCellsHigh());
		    updateContainer();
		    refreshElements();
		}
		else{
		    setFullscreen(true);
		}
		
		break;

	    case REQ_EDITELEM:
		if (i.hasExtra("element")){

		    ZoomElement element =
			new ZoomElement
			(new PackedObject
			 (i.getBundleExtra("element")
			  )
			 );

		    // A new element gets a default size and position only when it has no size for the
		    // current orientation.
		    if (pendingElementIndex == -1){
			// The width and height extras default to -1, which placeNewElement replaces with half
			// the cell size.
			if(!element.hasSize(landscape)){
			    placeNewElement(element, 
					    i.getIntExtra("width", -1),
					    i.getIntExtra("height", -1));
			}

			layout.addElement(element);
		    }
		    else
			layout.setElement(pendingElementIndex, element);
		    
		    updateHint();
		    refreshElements();
		    
		    // The tip is shown after each element is saved; TipCounter decides whether it appears.
		    TipCounter.showWarning(this, 0, R.string.tip_first_element, 1);
		}
		break;
		
	    default:
		AppLog.error("Edit", "oar: unknown request code: " + requestCode);
	    }
	}
    }
    
    //////////////////////////////////////////////////////////////////////

    public void onClick(View v){

	int id = v.getId();

	if(id == R.id.button_touch_mode){
	    showTouchModeDialog();
	}
	else if(id == R.id.button_toggle){
	    // Toggling the fit switch changes the scale, so the container and all elements are
	    // rebuilt.
	    updateScale(layout.getCellsWide(), layout.getCellsHigh());
	    updateContainer();
	    refreshElements();
	}
	else if(id == R.id.button_undo){
	    undo();
	}
	else if(id == R.id.button_cancel){
	    finish();
	}
	else if(id == R.id.button_done){
	    saveAndFinish();
	}
	else if(id == R.id.arrow_left){
	    // Main arrows pass offsets of 1 and alt arrows offsets of 2, which moveSelectedByArrow
	    // treats as grow and shrink.
	    moveSelectedByArrow(-1, 0);
	}
	else if(id == R.id.arrow_right){
	    moveSelectedByArrow(1, 0);
	}
	else if(id == R.id.arrow_up){
	    moveSelectedByArrow(0, -1);
	}
	else if(id == R.id.arrow_down){
	    moveSelectedByArrow(0, 1);
	}
	else if(id == R.id.arrow_left_alt){
	    moveSelectedByArrow(-2, 0);
	}
	else if(id == R.id.arrow_right_alt){
	    moveSelectedByArrow(2, 0);
	}
	else if(id == R.id.arrow_up_alt){
	    moveSelectedByArrow(0, -2);
	}
	else if(id == R.id.arrow_down_alt){
	    moveSelectedByArrow(0, 2);
	}
    }

    //////////////////////////////////////////////////////////////////////

    public void onConfigurationChanged(Configuration newConfig){
	super.onConfigurationChanged(newConfig);

	// Read before re-inflation, because initViews replaces the toggle and the new one must get the
	// same state.
	boolean scaled = toggleButton.isChecked();

	landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;

	// re-inflate
	initViews();

	// Restores the scale choice on the new toggle.
	toggleButton.setChecked(scaled);

	applyBackground();
	// Reapplies arrow visibility and the hint to the newly inflated views.
	setTouchMode(touchMode);

	if(layout.getElementCount() > 0)
	    TipCounter.showWarning(this, 0, R.string.tip_element_orientation, 1);
    }

    //////////////////////////////////////////////////////////////////////

    public void onCreate(Bundle state){
	super.onCreate(state);

	// The orientation preference is applied before the layout is inflated.
	int rot = Prefs.getScreenOrientation(this);

	setRequestedOrientation(rot);

	// Makes leaving without Done return a cancel.
	setResult(RESULT_CANCELED);

	IpackUtils.queryPacks(this, false);
	
	// with no title bar
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	
	// initViews calls setContentView, so it must follow the window feature request above.
	landscape = CellInfo.isLandscape(this); 

	initViews();

	// The editor starts in fit-to-container mode.
	toggleButton.setChecked(true);
	
	applyBackground();

	Bundle stateToRestore = null;

	// Saved instance state wins over the launch extras.
	if (state != null){
	    stateToRestore = restoreState(state);
	}
	else{
	    Intent intent = getIntent();

	    if (intent != null){
		stateToRestore = restoreState(intent.getExtras());
	    }
	}

	boolean doProps = false;

	// No layout bundle means a new template, which opens properties first.
	if(stateToRestore == null){
	    layout = new Template(getResources());
	    doProps = true;
	}
	else{
	    layout = new Template(new PackedObject(stateToRestore));

	    // In mode 1 the name gets the .w suffix if missing, and properties always open.
	    if (widgetMode == 1){
		// ensure it thinks its a widget
		String widgetName = layout.getName();
		if(!widgetName.endsWith(".w"))
		    layout.setName(widgetName + ".w");
		doProps = true;
	    }
	    else if(!layout.isNameValid(getResources()))
		doProps = true;
	}

	// The window is made non-fullscreen before properties open; onResume restores fullscreen on
	// later resumes.
	if(doProps){
	    setFullscreen(false);
	    openProperties();
	}

	setTouchMode(TouchMode.NORMAL);
    }

    //////////////////////////////////////////////////////////////////////

    public void onDestroy(){
	super.onDestroy();

	// Recycles every bitmap registered under the Edit tag.
	BitmapRecycler.recycleBitmapsFor("Edit");

	AppLog.debug("Edit", "destroy");
    }

    //////////////////////////////////////////////////////////////////////

    public boolean onKeyDown(int keyCode, KeyEvent event){
	boolean consumed = true;
	switch(keyCode){
	case KeyEvent.KEYCODE_BACK:
	    // Back first leaves move or resize mode; in normal mode it saves and finishes like Done.
	    if (touchMode != TouchMode.NORMAL){
		setTouchMode(TouchMode.NORMAL);
	    }
	    else{
		// saveAndFinish returns true, so the Done button is shown pressed.
		if (saveAndFinish())
		    doneButton.setPressed(true);
	    }
	    break;
	case KeyEvent.KEYCODE_MENU:
	    showOptionsMenu();
	    break;
	default:
	    consumed = super.onKeyDown(keyCode, event);
	}
	return consumed;
    }

    //////////////////////////////////////////////////////////////////////

    public void onPause(){
	super.onPause();
	// Cancels every delayed message so none fires while paused.
	cancelDelays();
    }

    //////////////////////////////////////////////////////////////////////

    protected void onResume(){
	super.onResume();

	// Skipped on the first resume, so any non-fullscreen state set in onCreate lasts until a later
	// resume.
	if(!firstResume)
	    setFullscreen(true);

	firstResume = false;
    }
    //////////////////////////////////////////////////////////////////////

    protected void onSaveInstanceState(Bundle state){
	super.onSaveInstanceState(state);

	// The names list is only written when present.
	if (existingNames != null)
	    state.putStringArrayList(cNamesKey, existingNames);
	
	// The layout, mode and touch mode are stored under the keys restoreState reads.
	state.putBundle(cLayoutKey, layout.toConfig(0).getBundle());

	state.putInt(cModeKey, widgetMode);
	state.putString(cTouchModeKey, touchMode.toString());
    }

    //////////////////////////////////////////////////////////////////////
}
