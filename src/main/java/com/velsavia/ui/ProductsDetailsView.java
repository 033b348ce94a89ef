/*
 * Inflates products_details_layout and fills it from a Product: the name, a price line from the
 * discounted price, and an image picked from four drawables by the product's token count.
 */
package com.velsavia.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsavia.entities.Product;
import com.velsavia.mindo.R;

public class ProductsDetailsView extends RelativeLayout 
{

	private Context context;
	
	public ProductsDetailsView(Context context) 
	{
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.products_details_layout, this, true);
	}

	@SuppressLint("NewApi")
	public void setImage(Bitmap productImageBitmap){
		RelativeLayout productDetailsImageContainer = (RelativeLayout)findViewById(R.id.productDetailsImageContainer);
			productDetailsImageContainer.removeAllViews();
			// Each call replaces the previous image, because the container is cleared first.
			ImageView img = new ImageView(context); 
			img.setImageBitmap(productImageBitmap);
			productDetailsImageContainer.addView(img);
	}
	
	public void setName(String text){
		((TextView)findViewById(R.id.productDetailsName)).setText(text);
	}
	
	/**
	 * The price is shown in a fixed pattern. For example, 20 gives "Price : 20 $".
	 */
	public void setPrice(int productPrice) {
		((TextView)findViewById(R.id.productPriceText)).setText("Price : " + productPrice + " $");
	}

	public void setProduct(final Product product) 
	{
		setName(product.getProductName());
		setPrice(product.getProductPriceAfterDiscount());
		Bitmap image;
		
		// Token ranges: under 10 gets few coins, 10 to 100 gets coins, 101 to 499 gets a bag, and
		// 500 and up gets bags. For example, exactly 100 fails the first test and falls through to
		// coins.
		if(product.getProductTokens() > 100 && product.getProductTokens() < 500)
			image = BitmapFactory.decodeResource(context.getResources(), R.drawable.product_bag);
		
		else if(product.getProductTokens() >= 500)
			image = BitmapFactory.decodeResource(context.getResources(), R.drawable.product_bags);
		else if(product.getProductTokens() < 10)
			image = BitmapFactory.decodeResource(context.getResources(), R.drawable.product_fewcoins);
		else
			image = BitmapFactory.decodeResource(context.getResources(), R.drawable.product_coins);
		
		setImage(image);
	}
}
