/*
 * Inflates popup_view into a frame with a dismiss button and a body container, and clears its own
 * background. Content views are swapped into the body. Clicks on the dismiss button go to a
 * replaceable handler that does nothing by default.
 */
package com.velsavia.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velsavia.mindo.R;
import com.velsavia.utils.PortingUtil;

@SuppressLint("NewApi")
public class PopupLayout extends RelativeLayout {

	protected OnClickListener handler = new OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	protected Context context;

	protected ImageView btnDismiss;
	protected RelativeLayout body;

	public PopupLayout(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.popup_view, this, true);

		this.context = context;

		btnDismiss = (ImageView)findViewById(R.id.popupDismissBtn);
		btnDismiss.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The handler field is read on each click, so setXClicHandler still works after
				// construction.
				handler.onClick(v);
			}
		});

		body = (RelativeLayout)findViewById(R.id.popupBody);
		PortingUtil.setBackground( this, null );
	}



	public void setContentView(
			View contentView
			){
		// A null view is ignored and the current body content stays. Otherwise the body ends up
		// holding only the new view.
		if(contentView != null)
		{
			body.removeAllViews();
			body.addView(contentView);
		}
	}

	public void setXClicHandler(OnClickListener handler) {
		this.handler = handler;
	}

	public ViewGroup getBody() {
		return this.body;
	}

}
