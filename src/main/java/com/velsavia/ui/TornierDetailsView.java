/*
 * Inflates tornier_details_layout and fills it from a Tornier through setTornier. It writes the
 * name and the number from getText into two text views. The helpers are private, so setTornier is
 * the only public way to fill the view.
 */
package com.velsavia.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsavia.entities.Tornier;
import com.velsavia.mindo.R;

public class TornierDetailsView extends RelativeLayout 
{

	private Context context;
	
	public TornierDetailsView(Context context) 
	{
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.tornier_details_layout, this, true);
	}

	@SuppressLint("NewApi")
	private void setImage(Bitmap tornierImageBitmap){
		RelativeLayout tornierDetailsImageContainer = (RelativeLayout)findViewById(R.id.tornierDetailsImageContainer);
			tornierDetailsImageContainer.removeAllViews();
			ImageView img = new ImageView(context); 
			img.setImageBitmap(tornierImageBitmap);
			tornierDetailsImageContainer.addView(img);
	}
	
	private void setName(String text){
		((TextView)findViewById(R.id.tornierDetailsName)).setText(text);
	}
	
	/**
	 * The int goes into the "Price : N $" pattern. For example, 20 shows as "Price : 20 $".
	 */
	private void setText(int text) {
		((TextView)findViewById(R.id.productPriceText)).setText("Price : " + text + " $");
	}

	public void setTornier(final Tornier tornier) 
	{
		setName(tornier.getName());
		setText(tornier.getText());
	}
}
