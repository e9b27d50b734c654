/*
 * Builds home-screen widget views from each widget's stored layout template and pushes them
 * through AppWidgetManager, drawing shaped elements, backgrounds and borders into bitmaps. Widget
 * ids go into a static queue through queueWidgetIds. Each service start launches one worker thread
 * unless one is already running. The worker drains the queue with updateWidget and then stops the
 * service unless the "pk_service" preference is set. The queue and the running flag are static
 * state shared by all callers and guarded by lock. Rendered bitmaps are cached as files named
 * after their size and colours, and are sent as in-memory bitmaps only when caching fails.
 */
package net.ixletro.android.zoom;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class UpdateService extends Service implements Runnable {

	/**
	 * Monitor for running and pendingIds; every read and write of those two fields in this class
	 * happens inside synchronized(lock).
	 */
	private static Object lock = new Object();
	/**
	 * True from the moment a start launches a worker until hasPendingIds finds the queue empty, so
	 * at most one draining worker is started at a time.
	 */
	private static boolean running = false;
	/**
	 * FIFO queue of boxed widget ids; duplicates are kept, so a widget queued twice is rebuilt
	 * twice.
	 */
	private static Queue pendingIds = new LinkedList();

	/**
	 * Null until the first isRemoteViewsSupported call, then holds that probe's result for the
	 * rest of the process.
	 */
	private static Boolean remoteViewsSupported = null;

	/**
	 * Returns null when no layout is stored for widgetId. Otherwise it fills one RemoteViews
	 * covering slots 0 to highest-1, and it sets all five slot visibilities on every pass so views
	 * from an earlier update do not linger.
	 */
	public static RemoteViews buildRemoteViews(Context context, int widgetId){		
		RemoteViews rv = null;
		
		final Template layout = WidgetStore.loadLayout(context, widgetId);
		if(layout == null)
			AppLog.debug("US", "**************************** update "+widgetId+": null");
		else{
			AppLog.debug("US", "**************************** update "+widgetId+": "+layout.getName());

			// The returned flag picks landscape or portrait element geometry.
			final boolean isLandscape = isLandscapeLayout(context);
	
			final int highest = layout.getHighest();
			AppLog.debug("US", "max index "+highest);
			
			// The layout resource depends on the highest slot index, e.g. highest 3 uses
			// layoutIds[2]. Anything below 1 falls back to the single-element layout.
			rv = new RemoteViews(context.getPackageName(),
					(highest < 1) ? 
							R.layout.appwidget_one : ResourceIdTables.layoutIds[highest - 1]);
			
			final int cellWidthPixels  = CellInfo.getCellWidthForLayout(context, layout.getCellsWide());
			final int cellHeightPixels = CellInfo.getCellHeightForLayout(context, layout.getCellsHigh());
	
			// Margins are removed from both sides. For example, a 320-pixel cell with margin 8
			// gives 304; the height also subtracts getMarginWidth.
			final int bgWidth  = cellWidthPixels  - layout.getMarginWidth() * 2;
			final int bgHeight = cellHeightPixels - layout.getMarginWidth() * 2;
	
			// A colour value of 0 skips the background image entirely.
			if(layout.getBackColourValue() != 0){
				AppLog.debug("US", "have background colour");
				setImageFromBackRect(rv, widgetId, R.id.widget_back_image, 
						bgWidth, bgHeight, 
						layout.getBackColourValue(), 6);
			}
	
			rv.setInt(R.id.bspaceBottom, "setHeight", layout.getMarginWidth());
			rv.setInt(R.id.bspaceTop, "setHeight", layout.getMarginWidth());
			rv.setInt(R.id.bspaceLeft, "setWidth", layout.getMarginWidth());
			rv.setInt(R.id.bspaceRight, "setWidth", layout.getMarginWidth());
	
			// The border is shown only when the layout is visible and its width is positive;
			// otherwise it is explicitly set to GONE.
			int visibility = View.GONE;
			if(layout.isVisible() && (layout.getBorderWidth() > 0)){
				setImageFromBorderRect(rv, widgetId, R.id.border_image, 
						cellWidthPixels, cellHeightPixels, 
						layout.getBorderWidth(),
						layout.getBorderColourValue(),
						6);
				visibility = View.VISIBLE;
			}
			rv.setViewVisibility(R.id.border_image, visibility);	
	
			// update elements and elements labels (if label exists)
			for(int i=0;i<highest;i++){
				AppLog.debug("UT", "check update: " + i + "(highest: " + highest + ")");
	
				// label visibility
				int labelVis = View.GONE;
		
				// text visibilities, non-centred (tag) and centred (hint)
				int tagVis = View.GONE;
				int hintVis = View.GONE;
	
				// button visibility
				int buttonVis = View.GONE;
	
				// image visibility
				int imageVis = View.GONE; 
				
				// Stays -1 when the slot has no element, is hidden, or has an unrecognised type;
				// otherwise it is the view that receives text, image and click intent.
				int id = -1;
				// Slots at or beyond the element count keep every view GONE.
				if(i < layout.getElementCount()){ // there is an element at this position
					final ZoomElement      element = layout.getElementAt(i); // scaled element	
					final Element baseElement = element.getBaseState(); // base element	
					final int width  = element.getWidth(isLandscape);
					final int height = element.getHeight(isLandscape);
					
					AppLog.debug("UT", "update element " + i + " / " + element.getName());
					
					// A hidden layout or element leaves all views GONE and skips the margin and
					// click setup.
					if(layout.isVisible() && element.isVisible()){ 	
						element.logDimensions(isLandscape);
	
						// Oval and rect elements share the background image view and the same
						// cached-render path.
						if(baseElement.getType() == StateType.OVAL){
							final OvalElement oe = (OvalElement) baseElement;
							
							id = ResourceIdTables.backgroundIds[i];
							setImageFromElement(rv, widgetId, id, width, height, oe);
							imageVis = View.VISIBLE;
							
						}else if(baseElement.getType() == StateType.RECT){
							final RectElement re = (RectElement) baseElement;
							
							id = ResourceIdTables.backgroundIds[i];
							setImageFromElement(rv, widgetId, id, width, height, re);	
							imageVis = View.VISIBLE;
							
						}else if(baseElement.getType() == StateType.DOODLE){
							final DoodleElement de = (DoodleElement) baseElement;

							id = ResourceIdTables.backgroundIds[i];
							imageVis = View.VISIBLE;
							// The placeholder action comes before the file URI, so the placeholder
							// remains only when the doodle has no bitmap file.
							setPlaceholderImage(rv, id);
							final File f = de.getBitmapFile();
							if(f != null){
								rv.setImageViewUri(id, Uri.fromFile(f));
							}
						}else if(baseElement.getType() == StateType.IMAGE){
							final ImageElement ie = (ImageElement) baseElement;	
							// Image elements without a URI leave the slot hidden.
							if(ie.hasUri()){
								id = ResourceIdTables.backgroundIds[i];
								imageVis = View.VISIBLE;
								final Uri uri= ie.getParsedUri();
								final String s = uri.getScheme();
								if(s.equals("ipack")){
									rv.setImageViewUri(id, IpackUtils.fromIpackUri(uri));
								}
								else if(uri.getScheme().equals(ContentResolver.SCHEME_ANDROID_RESOURCE)){
									rv.setImageViewUri(id, uri);
								}
								else if(s.equals("icon")){
									// "icon" URIs are decoded at the element's size and sent as a
									// bitmap, registered with BitmapRecycler under the widget and
									// view id.
									final Bitmap b = BitmapHelper.fromUri(context, ie.getParsedUri(), width, height);
									if(b != null){
										rv.setImageViewBitmap(id, b);
										BitmapRecycler.storeBitmap(String.valueOf(widgetId), "wimage", String.valueOf(id), b);
									}
								}
								else{
									if(UpdateSchedule.hasAllowedScheme(uri))
										setPlaceholderImage(rv, id);
									
									// Other schemes go through checkCacheImage; a placeholder is
									// set first only for schemes that UpdateSchedule allows.
									rv.setImageViewUri(id, BitmapHelper.checkCacheImage(context, uri, width, height));
								}
								// Alpha is applied only when the local probe showed that setAlpha
								// works through RemoteViews.
								if(isRemoteViewsSupported(context))
									rv.setInt(id, "setAlpha", ie.getAlpha());
							}
						}else if(baseElement.getType() == StateType.TEXT){ // text element

							final TextElement te = (TextElement) baseElement;
		
							// Centred text goes to the hint view and other text to the tag view;
							// only the chosen one becomes visible.
							if(te.isCentre()){
								id = ResourceIdTables.hintIds[i];
								hintVis = View.VISIBLE;
							}else{
								id = ResourceIdTables.tagIds[i];
								tagVis = View.VISIBLE;
							}

							rv.setInt(id, "setTextColor", te.getTextColourValue());
	
							rv.setFloat(id, "setTextSize", te.getTextSize());
							rv.setFloat(id, "setTextScaleX", te.getTextScaleWidth());
							final CharSequence text = te.getText(context, width, height);
							rv.setTextViewText(id, text.subSequence(0, text.length()));
						}else if(baseElement.getType() == StateType.BUTTON){

							final ButtonElement be = (ButtonElement) baseElement;
							
							// Buttons use the colorIds view, which is shown through buttonVis.
							id = ResourceIdTables.colorIds[i];
							final CharSequence text = be.getDisplayText(context, true);
							rv.setTextViewText(id, text);

							rv.setInt(id, "setTextColor", be.getTextColourValue());
							rv.setFloat(id, "setTextSize", be.getTextSize());
							rv.setFloat(id, "setTextScaleX", be.getTextScaleWidth());
							buttonVis = View.VISIBLE;
						}else{
							id = -1;
						}
						// apply margins
						rv.setInt(ResourceIdTables.spinnerIds[i],  "setWidth",  element.getX(isLandscape));

						AppLog.debug("US", "hspace: " + element.getX(isLandscape) + " vspace " + element.getY(isLandscape));

						rv.setInt(ResourceIdTables.rowIds[i],      "setHeight", element.getY(isLandscape));
						rv.setInt(ResourceIdTables.iconIds[i],     "setWidth",  bgWidth  - element.getRight(isLandscape));
						rv.setInt(ResourceIdTables.textIds[i], "setHeight", bgHeight - element.getBottom(isLandscape));

						// An element with actions gets a click intent on its view and hides its
						// label; without actions the label is shown.
						if(baseElement.hasActions()){
							labelVis = View.GONE;
							rv.setOnClickPendingIntent(id, 
									element.createPendingIntent(context, 
											widgetId, 
											layout.getName()));
						}else{
							labelVis = View.VISIBLE;
						}
					}
				}
				
				rv.setViewVisibility(ResourceIdTables.labelIds[i],    labelVis);                                
				rv.setViewVisibility(ResourceIdTables.colorIds[i],   buttonVis);                                
				rv.setViewVisibility(ResourceIdTables.backgroundIds[i],    imageVis);                                
		
				rv.setViewVisibility(ResourceIdTables.tagIds[i],     tagVis);                                
				rv.setViewVisibility(ResourceIdTables.hintIds[i],    hintVis);                                
			}
		}
		return rv; 
	}
	
	/**
	 * Any exception from building or pushing is logged and swallowed, so the worker loop moves on
	 * to the next id.
	 */
	public static void updateWidget(Context context, int widgetId){
		try{
			final RemoteViews rv = buildRemoteViews(context, widgetId);
			if(rv != null){
				AppWidgetManager.getInstance(context).updateAppWidget(widgetId, rv);
			}
		}
		catch(Exception e){
			AppLog.logThrowable("US", "doUpdate", e);
		}
	}

	/**
	 * For example, ("back", 304, 200, c, 1, 6) gives "back.304x200.c.1.6.bmp". Any change to size,
	 * colour, border or corners therefore produces a different file name.
	 */
	static private String buildCacheFileName( final String prefix,
				final int width, 
				final int height, 
				final int value, 
				final int border, 
				final int corners){
		return prefix + "." + 
				width + "x" + height + "." + 
				value + "." + 
				border + "." + 
				corners + 
		     ".bmp";
	}

	/**
	 * If no placeholder bitmap is available, the view is left unchanged.
	 */
	private static void setPlaceholderImage(final RemoteViews rv, final int imageId){
		final Bitmap bitmap = BitmapHelper.getPlaceholderBitmap();
		if(bitmap != null){
			rv.setImageViewBitmap(imageId, bitmap);
		}
	}

	/**
	 * Reuses a cached file if one exists; otherwise it renders and caches one. The bitmap is sent
	 * directly only if caching returns no URI. With no cache directory, nothing is rendered or
	 * set.
	 */
	private static void setImageFromBackRect(final RemoteViews rv, 
			final int widgetId, final int imageId, final int width, final int height, 
			final int colour, final int corners){
		AppLog.debug("US", "setImageFromBackRect: "+width+"x"+height+" col "+colour);

		Uri uri = null;
		
		// decision logic similar to setImageFromElement
		
		Bitmap bitmap = null;

		final File cacheDir = BitmapHelper.getCacheDir();
		if(cacheDir != null){
			final String cacheName = buildCacheFileName("back", width, height, colour, 1, corners);
			final File file = new File(cacheDir, cacheName);
			if(file.exists()){
				uri = Uri.fromFile(file);
			}else{
				// build bitmap
				bitmap = BitmapHelper.createRoundedRect(width, height, corners, colour);

				if(bitmap != null){
					uri = BitmapHelper.cacheBitmap(bitmap, cacheName, -1);
				}
			}
		}

		if(uri != null){
			rv.setImageViewUri(imageId, uri);
		}else if(bitmap != null){
			rv.setImageViewBitmap(imageId, bitmap);
			BitmapRecycler.storeBitmap(String.valueOf(widgetId), "backimage", String.valueOf(imageId), bitmap);
		}
	}

	/**
	 * Same flow as setImageFromBackRect under the "brdr" prefix, with the border width in the
	 * name's border field.
	 */
	private static void setImageFromBorderRect(final RemoteViews rv, final int widgetId, final int imageId, 
			final int width, final int height, final int border, final int colour, final int corners){
		// logic similar to setImageFromElement

		Bitmap bitmap = null;
		Uri uri = null;

		final File cacheDir = BitmapHelper.getCacheDir();
		if(cacheDir != null){
			final String cacheName = buildCacheFileName("brdr", width, height, colour, border, corners);

			final File file = new File(cacheDir, cacheName);
			if(file.exists()){
				uri = Uri.fromFile(file);
			}else{
				bitmap = BitmapHelper.createRoundedFrame(width, height, border, corners, colour);
				if(bitmap != null)
					uri = BitmapHelper.cacheBitmap(bitmap, cacheName, -1);	
			}			
		}

		if(uri != null)
			rv.setImageViewUri(imageId, uri);
		else if(bitmap != null){
			rv.setImageViewBitmap(imageId, bitmap);
			BitmapRecycler.storeBitmap(String.valueOf(widgetId), "borderimage", String.valueOf(imageId), bitmap);
		}
	}

	/**
	 * Rect and oval elements are rendered at width by height and cached as files. For rects, the
	 * shade value is combined with the corner settings; for example, shade 2, corner index 3 and
	 * radius 5 give 2 + 300 + 5000 = 5302. The start and end colours fill the name's last two
	 * fields.
	 */
	private static void setImageFromElement(
			final RemoteViews rv, final int widgetId, final int imageId,
			final int width, final int height, final ShadedElement element){
		Uri uri = null;
		Bitmap bitmap = null;

		final File cacheDir = BitmapHelper.getCacheDir();
		if(cacheDir != null){
			final boolean isRect = (element.getType() == StateType.RECT);
			final String prefix = isRect ? "rect" : "oval";
			int shadeIndex = element.getShade();
			if(isRect){ // corner settings are part of the cache key
				final RectElement re = (RectElement) element;
				shadeIndex += re.getCornerIndex() * 100 + re.getCornerRadius() * 1000;
			}
			final String cacheName = buildCacheFileName(prefix, width, height, shadeIndex, element.getStartColorInt(), element.getEndColorInt());
			final File file = new File(cacheDir, cacheName);
			if(file.exists()){
				uri = Uri.fromFile(file);
			}else{
				// build bitmap
				bitmap = element.render(width, height);

				if((bitmap!=null)){
					AppLog.debug("US", "CACHE: "+ cacheName);
					uri = BitmapHelper.cacheBitmap(bitmap, cacheName, -1);
				}
			}
		}

		if(uri != null){
			rv.setImageViewUri(imageId, uri);
		}else if(bitmap != null){
			rv.setImageViewBitmap(imageId, bitmap);
			BitmapRecycler.storeBitmap(String.valueOf(widgetId), "wimage", String.valueOf(imageId), bitmap);
		}
	}

	/**
	 * Probes by applying a test layout locally with setAlpha; any exception marks the feature
	 * unsupported. The answer is computed once per process.
	 */
	public static boolean isRemoteViewsSupported(Context context){
		// result of the first test is cached
		if(remoteViewsSupported != null){
			return remoteViewsSupported;
		}else{
			final RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.remote_views_test);
			try{
				rv.setInt(R.id.image, "setAlpha", 0);
				rv.apply(context, null);
				// looks like it succeeded
				remoteViewsSupported = true;
			}catch(Exception e){
				remoteViewsSupported = false;
			}
			return remoteViewsSupported;
		}
	}
	
	/**
	 * Only enqueues ids; they are processed once a start runs startUpdateThread or while a worker
	 * is already draining.
	 */
	public static void queueWidgetIds(List<Integer> idList){
		synchronized(lock){
			for(int id: idList)
				pendingIds.add(id);
		}
	}

	public static void queueWidgetIds(int[] ids){
		synchronized(lock){
			for(int id: ids)
				pendingIds.add(id);
		}
	}

	/**
	 * Clearing running under the same lock as the emptiness check means a start arriving
	 * afterwards launches a fresh worker instead of leaving newly queued ids unprocessed.
	 */
	private static boolean hasPendingIds(){
		boolean response = false;

		synchronized(lock){
			response = !pendingIds.isEmpty();
			if(!response)
				UpdateService.running = false; // about to quit, not to be restarted
		}

		return response;
	}

	/**
	 * Returns 0 when the queue is empty.
	 */
	private static int nextPendingId(){
		int nextId = 0;
		synchronized(lock){
			if(pendingIds.peek() == null)
				nextId = 0;
			else
				nextId = (Integer) pendingIds.poll();
		}
		return nextId;
	}

	/**
	 * Rebuilds every widget, since landscape or portrait geometry may now differ.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		ScaleWidgetProvider.updateAll(this);
	}

	/**
	 * A forced portrait preference gives false and a forced landscape preference gives true; any
	 * other value defers to CellInfo.isLandscape.
	 */
	private static boolean isLandscapeLayout(Context context){
		boolean response = true;

		final int orientation = Prefs.getScreenOrientation(context);
		if(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			response = false;
		else if(orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			response = CellInfo.isLandscape(context);

		return response;
	}

	/**
	 * The intent and startId are only logged; every start initialises the app and launches a
	 * worker only if none is running.
	 */
	public void startUpdateThread(Intent intent, int startId) {

		AppInitializer.initialize(this);

		AppLog.debug("US", "onStart " + startId);

		synchronized(lock) {
			if(!running) {
				running = true;
				AppLog.debug("US", "new thread ");
				new Thread(this).start();
			}
		}

		AppLog.debug("US", "onStart done");
	}

    /**
     * Binding is not supported; the service is driven only through start requests.
     */
    @Override
	public IBinder onBind(Intent i){
		return(null);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		AppLog.debug("US", "destroyed");
	}

	/**
	 * Both start callbacks go through the same worker launch.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		startUpdateThread(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		startUpdateThread(intent, startId);
		// If the process is killed, the system restarts the service and redelivers the last
		// intent.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void run() {
		AppLog.debug("UT", "run");

		while(hasPendingIds())
			updateWidget(UpdateService.this, nextPendingId());

		// The service stays alive only when the "pk_service" preference is set, or when a start
		// since hasPendingIds cleared running has begun another worker.
		synchronized(lock){
			// Checked under lock so that a start arriving meanwhile, which sets running again,
			// keeps the service alive for its new worker.
			if(!running && !Prefs.getBoolean(this, "pk_service")){
				AppLog.debug("UT", "stopping service...");
				this.stopSelf();
			}
		}

		AppLog.debug("UT", "thread exit");
	}
}
