/*
 * Lets the web page drive the native title bar of the host activity. execute maps six action names
 * to private handlers and returns false for any other. The title and right-button handlers look up
 * their view by id and keep it in a field. They apply the change in a Runnable on the UI thread,
 * but answer the callback at once, before that Runnable has run. init and show only echo back a
 * non-empty first argument.
 */
package com.vallanor.impay.cordova;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vallanor.impay.base.DroidBaseActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;

import org.apache.commons.lang.StringUtils;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class NavigationBar extends CordovaPlugin {
	
	private String title;
	private String rightTitle;
	/**
	 * Views found by the most recent setTitle, setupRightButton or hideRightButton call; the
	 * queued Runnables read them from these fields.
	 */
	private TextView tv_title;
	private Button rightBtn;


    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean bRetValue = true;
        
        if(action.equals("init")){
        	this.init(args,callbackContext);
        }else if(action.equals("show")){
        	this.show(args,callbackContext);
        }else if(action.equals("setTitle")){
        	this.setTitle(args,callbackContext);
        }else if(action.equals("setupLeftButton")){
        	this.setupLeftButton(args,callbackContext);
        }else if(action.equals("hideRightButton")){
        	this.hideRightButton(args,callbackContext);
        }else if(action.equals("setupRightButton")){
        	this.setupRightButton(args,callbackContext);
        } else{
    		LogUtil.printInfo("==== Unknown Navigation Bar action: " + action + "=========");
			bRetValue = false;
        } 


        return bRetValue;
    }
    
    
    private void setTitle(JSONArray args, CallbackContext callbackContext) throws JSONException{
    	final String title = args.getString(0);

    	// The lookup happens on the calling thread, and the null check in the Runnable covers a
    	// layout with no title view.
    	tv_title =  (TextView)cordova.getActivity().findViewById(R.id.tv_title);
    	
    	this.cordova.getActivity().runOnUiThread(new Runnable() {
    	    public void run() {
    	        if(tv_title != null){
    		    	tv_title.setText(title);
  	        }
    	        
    	    }
    	});
    	
    	callbackContext.success();
    }
    
    /**
     * Requires a string, a string and a JSON object; the object is read only so that a missing one
     * throws. Nothing changes on screen and no callback result is sent.
     */
    private void setupLeftButton(JSONArray args, CallbackContext callbackContext) throws JSONException{
    	String title = args.getString(0);
    	String image = args.getString(1);
    	args.getJSONObject(2);
    	
    	System.out.println(title+"==========" + image);
    }
    
    private void setupRightButton(JSONArray args, CallbackContext callbackContext) throws JSONException{
    	// Kept in a field because the Runnable reads it when it runs, not when it is queued.
    	rightTitle = args.getString(0);
    	String image = args.getString(1);
    	args.getJSONObject(2);
    	
    	
    	System.out.println(rightTitle+"==========" + image);
    	
    	rightBtn = (Button)cordova.getActivity().findViewById(R.id.btn_add);
    	this.cordova.getActivity().runOnUiThread(new Runnable() {
    	    public void run() {
    	        if(rightBtn != null){
		    	       // A blank title hides the button with INVISIBLE, which keeps its space in
		    	       // the layout. Otherwise titles longer than two characters get size 12 and
		    	       // shorter ones 16, so "OK" shows at 16 and "Done" at 12.
		    	       if(!StringUtils.isBlank(rightTitle)){
		    	    	   rightBtn.setText(rightTitle);
		    	    	   rightBtn.setVisibility(View.VISIBLE);
		    	    	   if(rightTitle.length()>2){
		    	    		   rightBtn.setTextSize(12);
		    	    	   }else{
		    	    		   rightBtn.setTextSize(16);
		    	    	   }
		    	    	   
		    	    	   ((DroidBaseActivity)cordova.getActivity()).setButtonListener(rightBtn);
		    	       }else{
		    	    	   rightBtn.setVisibility(View.INVISIBLE);
		    	       }

  	        }
    	        
    	    }
    	});
    	
    	callbackContext.success(title);
    	
    	System.out.println("=======Done setupRightButton=======");
    	
    }

    private void hideRightButton(JSONArray args, CallbackContext callbackContext) throws JSONException{
    	// Takes no arguments and clears the text as well as hiding, so the button carries no old
    	// title.
    	rightBtn = (Button)cordova.getActivity().findViewById(R.id.btn_add);
    	this.cordova.getActivity().runOnUiThread(new Runnable() {
    	    public void run() {
    	        if(rightBtn != null){
		    	       	   rightBtn.setText("");
		    	    	   rightBtn.setVisibility(View.INVISIBLE);
  	        }
    	        
    	    }
    	});
    	
    	callbackContext.success("");
    	
    	System.out.println("=======Done hideRightButton=======");
    }

    
    private void init(JSONArray args, CallbackContext callbackContext) throws JSONException{
    	String message = args.getString(0);
        // getString(0) throws if the argument is missing; an empty string gets the error callback,
        // and anything else is echoed back as success.
        if (message != null && message.length() > 0) {
            callbackContext.success(message);
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    	
    }
    
    private void show(JSONArray args, CallbackContext callbackContext) throws JSONException{
    	// Same echo rule as init, with the message printed first.
    	String message = args.getString(0);
    	System.out.println(message.toString() + "============");
        if (message != null && message.length() > 0) {
            callbackContext.success(message);
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }
}
