/*
 * Keeps flashlight home-screen widgets in step with the flash service. Widget IDs are gathered in
 * a shared static set from update callbacks and from the manager's own list. A GET_STATE broadcast
 * asks the service for the flash state. An UPDATE_STATE broadcast carries the answer, and every
 * tracked widget is then redrawn with the open or closed icon and a click handler. Clicking a
 * widget sends an ICON_CLICK broadcast, and building that click intent also starts the service if
 * it isn't running.
 */
package xml;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.alvilix.fastestflashlight.R;
import com.alvilix.fastestflashlight.service.FlashNotiService;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class FlashLightAppWidget extends AppWidgetProvider {

	/**
	 * Filled by onUpdate and UPDATE_STATE, pruned by onDeleted. Being static, every receiver
	 * instance the system creates shares the same set.
	 */
	private static Set<Integer> widgetIds = new HashSet<>();
	private final String updateAllAction = "com.alvilix.widget.UPDATE_ALL";
	
	/**
	 * Shows the closed icon until a state broadcast arrives, then sends GET_STATE. No click
	 * handler is attached here; that comes from UPDATE_ALL or UPDATE_STATE.
	 */
	static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId) {
		Log.d("FlashLightAppWidget","updateAppWidget() ");
		// Construct the RemoteViews object
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.flash_light_app_widget);
		views.setImageViewResource(R.id.appwidget_icon, R.drawable.widget_close);
		

		// Instruct the widget manager to update the widget
		appWidgetManager.updateAppWidget(appWidgetId, views);
		// ask the service to report the current flash state
		context.sendBroadcast(new Intent("com.alvilix.widget.GET_STATE"));
		
	}
	

	
   
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    	// There may be multiple widgets active, so update all of them
    	Log.d("FlashLightAppWidget","onUpdate() ");
    	for (int appWidgetId : appWidgetIds) {
    		updateAppWidget(context, appWidgetManager, appWidgetId);
    		widgetIds.add(appWidgetId);
    	}

    }
    
    @Override  
    public void onReceive(Context context, Intent intent) {  
        final String action = intent.getAction();  
        
        Log.d("FlashLightAppWidget","OnReceive:Action: "+action);
  
        // Gives each tracked widget only the click handler and sets no icon. The RemoteViews built
        // here is used as the widget's full update.
        if (updateAllAction.equals(action)) {  
        	Iterator<Integer> it = widgetIds.iterator();
        	while(it.hasNext()){
        		int widgetId=it.next();
        		RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.flash_light_app_widget);  
                  
                views.setOnClickPendingIntent(R.id.appwidget_icon, getIconClickIntent(context));  
          
  
                AppWidgetManager manager = AppWidgetManager.getInstance(context);  
                manager.updateAppWidget(widgetId, views);
        	}
        	
            
        }else if("com.alvilix.widget.UPDATE_STATE".equals(action)){
        	// A missing extra reads as false, so an UPDATE_STATE without it shows the closed icon.
        	boolean isOpen = intent.getBooleanExtra("is_open", false);
        	Log.d("FlashLightAppWidget","OnReceive:isOpen: "+isOpen);
        	
        	// Merging the manager's current IDs also covers widgets that onUpdate never passed in.
        	// The HashSet drops duplicates.
        	ComponentName componentName = new ComponentName(context,FlashLightAppWidget.class);
        	int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(componentName);
        	for(int i=0;i<ids.length;i++){
        		widgetIds.add(ids[i]);
        	}
        
        	
	        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	        updateAllAppWidgets(context, appWidgetManager, widgetIds,isOpen);
        }
  
        // The base class routes the standard widget actions to onUpdate, onDeleted, onEnabled and
        // onDisabled, so those callbacks depend on this call.
        super.onReceive(context, intent);  
  
    }  
    
    /**
     * Builds a fresh RemoteViews for each widget. The click handler is set again on each one,
     * because each full update replaces the widget's previous views.
     */
    private void updateAllAppWidgets(Context context, AppWidgetManager appWidgetManager, Set<Integer> widgetIds,boolean isOpen) { 
    	  
        Log.d("FlashLightAppWidget","updateAllAppWidgets(): size="+widgetIds.size());
          
        Iterator<Integer> it = widgetIds.iterator(); 
        
        while(it.hasNext()){
        	int widgetId=it.next();
              
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.flash_light_app_widget);
            if(isOpen){
            	Log.d("FlashLightAppWidget","updateAllAppWidgets(): isOpen=true");
            	remoteViews.setImageViewResource(R.id.appwidget_icon, R.drawable.widget_open);
            }else{
            	Log.d("FlashLightAppWidget","updateAllAppWidgets(): isOpen=false");
            	remoteViews.setImageViewResource(R.id.appwidget_icon, R.drawable.widget_close);
            }
              
            remoteViews.setOnClickPendingIntent(R.id.appwidget_icon, getIconClickIntent(context));  
              
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
          
    }
    
    /**
     * Starts the service if its static started flag is false. Since the request code is 0 and the
     * action is the same, every call describes the same PendingIntent.
     */
    private PendingIntent getIconClickIntent(Context context){
    	//start the flash service
    	if(!FlashNotiService.started){
    		context.startService(new Intent(context,FlashNotiService.class));	
    	}
    	  
        Intent flashIntent = new Intent();  
        flashIntent.setAction("com.alvilix.widget.ICON_CLICK");   
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, flashIntent, 0);
        return pendingIntent;
    }
    
    
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Log.d("FlashLightAppWidget","onDeleted() ");
		for(int i=0;i<appWidgetIds.length;i++) {
			// The int is boxed to Integer, so Set.remove matches the stored values. IDs that
			// aren't in the set are ignored.
			widgetIds.remove(appWidgetIds[i]);
		}
		super.onDeleted(context, appWidgetIds);
	}


	@Override
	public void onEnabled(Context context) {
		Log.d("FlashLightAppWidget","onEnabled() ");
		// Sends the UPDATE_ALL action that onReceive handles by attaching click handlers.
		context.sendBroadcast(new Intent("com.alvilix.widget.UPDATE_ALL"));
	}


	@Override
	public void onDisabled(Context context) {
		Log.d("FlashLightAppWidget","onDisabled() ");
	}
    
}
