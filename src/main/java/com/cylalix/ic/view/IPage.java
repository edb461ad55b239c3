/*
 * Abstract base for a page whose view is built by initView and driven by a host through load,
 * unload and close-button callbacks.
 */
package com.cylalix.ic.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

public abstract class IPage {
	
	protected View view;
	protected Context context;
	protected Handler handler;
	protected Intent intent;
	
	/**
	 * initView runs here, before any subclass field initializer or constructor body, so it can
	 * rely only on context, handler and intent.
	 */
	public IPage(Context context,Handler handler,Intent intent){
		this.context = context;
		this.handler = handler;
		this.intent = intent;
		initView();
	}
	
    public void setHandler(Handler handler){
    	this.handler = handler;
    }
    
    public View getView(){
    	return view;
    }
    
    public abstract void viewDidLoad();
    
    public abstract void viewDidUnload();
    
    public abstract void showCloseBtn();
    
    public abstract void hideCloseBtn();
    
    protected abstract void initView(); 
   
}
