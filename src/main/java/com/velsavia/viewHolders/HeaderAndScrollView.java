/*
 * A compound view that inflates a layout into itself and exposes its header text view and scroll
 * body so callers can set the title, swap the scrolled content and fix the overall height.
 */
package com.velsavia.viewHolders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velsavia.mindo.R;

public class HeaderAndScrollView extends RelativeLayout
{

	// ----------------------------------------------------------------
	// | Members  
	// ----------------------------------------------------------------
	private TextView header;
	private ScrollView scrollBody;

	
	// ----------------------------------------------------------------
	// | Constructor 
	// ----------------------------------------------------------------
	public HeaderAndScrollView(Context context)
	{
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this with attachToRoot true makes the layout's views children of this
		// RelativeLayout, which is why the findViewById calls below can locate them.
		inflater.inflate(R.layout.header_and_scroll_layout, this, true);
		scrollBody = (ScrollView) findViewById(R.id.scrollBody);
		header = (TextView) findViewById(R.id.header);
	}
	
	// ----------------------------------------------------------------
	// | API 
	// ----------------------------------------------------------------
    public void setHeaderText(String text)
    {
    	header.setText(text);
    }
	public void setBody(View v)
	{
		// A ScrollView accepts only one direct child, so the old content is cleared first to let
		// setBody be called repeatedly.
		scrollBody.removeAllViews();
		scrollBody.addView(v);
	}
	public void setBodyHight(int height)
	{
		// The height is in pixels and applies to this whole view, not just the scroll body; the
		// width always fills the parent.
		LayoutParams parms = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		setLayoutParams(parms);
	}
	
}
