/*
 * A PopupWindow that wraps a PopupLayout whose dismiss button closes the window. setContent must
 * be called before show. show asks the HasPopupDisplay for its view and sets the filled layout as
 * the window content. Placing the window on screen is left to PopupWindow's own show methods.
 */
package com.velsavia.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.velsavia.interfaces.HasPopupDisplay;

public class PopupView extends PopupWindow {
	private HasPopupDisplay display;
	private Context context;
	private PopupLayout popup;
	
	public PopupView(Context context){
		super(context);
		this.context = context;
		
		setBackgroundDrawable(null);
		
		popup = new PopupLayout(context);

		popup.setXClicHandler(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(); 
			}
		});
		
		setOutsideTouchable(false);
	}


	public void show(){
        popup.setContentView(display.getPopupView(context));
		super.setContentView(popup);
	}

	
	public ViewGroup getBody() {
		return popup.getBody();
	}

	public void setContent(HasPopupDisplay displayable) {
		this.display = displayable;
	}
}
