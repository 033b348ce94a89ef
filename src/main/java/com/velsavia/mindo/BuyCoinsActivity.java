/*
 * Lists coin packs from the shared Products singleton and runs in-app billing purchases for them
 * through IabHelper. onCreate calls reset, which builds the helper and waits briefly for the
 * product list. It then fills the ListView and the SKU list, and starts billing setup followed by
 * an inventory query for those SKUs. Tapping a row launches a purchase; a successful purchase is
 * consumed, then the consume callback reports SKU, user id and order id to the server. The server
 * reply is loaded into UserProfile and MainActivity opens.
 */
package com.velsavia.mindo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.velsavia.billingUtils.IabHelper;
import com.velsavia.billingUtils.IabResult;
import com.velsavia.billingUtils.Inventory;
import com.velsavia.billingUtils.Purchase;
import com.velsavia.classes.DataBaseManager;
import com.velsavia.entities.Product;
import com.velsavia.entities.Products;
import com.velsavia.entities.UserProfile;
import com.velsavia.ui.ProductsDetailsView;
import com.velsavia.utils.MindoUrls;
import com.velsavia.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;

public class BuyCoinsActivity extends BaseActivity {
	
	// The helper object
    IabHelper mHelper;
    /**
     * onActivityResult hands results back to mHelper, which recognises the purchase flow by this
     * request code.
     */
    final static int RC_REQUEST = 10001; // some arbitrary number to use for startActivityForResult
    List<String> items = new ArrayList<String>();
    /**
     * SKUs in the same order as the Products list; rebuilt by showProducts and passed to
     * queryInventoryAsync once setup finishes.
     */
    List<String> items_SKU = new ArrayList<String>();
    private String message = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_coins);
        reset();
        
        // The extra is cast to String, so any non-String value stored under this key would throw
        // here.
        if (getIntent().getExtras()!= null){
        	 Object buyMessageObj = getIntent().getExtras().get("com.velsavia.mindo.isBuyMessage");
        	 message = buyMessageObj != null ? (String)buyMessageObj : null;
        }
        
        // A toast appears only for a non-null, non-empty message; it is then set to empty.
        if (message != null && !"".equals(message)){
        	Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show(); 
        }          
        
        message = "";
    }
	
	 // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        }
    };
    
    /**
     * Also called again after a failed purchase launch, once the old helper has been disposed, so
     * it rebuilds the helper, the list and the billing setup from scratch.
     */
    private void reset(){
		String base64EncodedPublicKey_partA = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAylgcQV591b5pcc87UcfMPxTq5PS4obPJDE"; 
		String base64EncodedPublicKey_partB="o+Q7EfUvUUjmnQcSs+iyIR7NLWkcf5sjz5lcVpGhfPjac+dGlKSxn/WB90fdipTWcAmnYBymM5M5YJWHPuqnE"; 
		String base64EncodedPublicKey_partC="v/7hr9chSzDcii7x3rhQPiWDDHaHmxCiv81dFP8ZshsY3VWoM0PLmQAGdNiWWFhFQBohQX4l/RG8/jxqBNRq962X+Tfx3lr4jrEax+sAXb9KjNz3SuGvMh7ieRthjIWDvXyUUTGMUTpWxl99dTazWXKExp0zy5tHDl0t2VJ3NG4AxpOacYq4ZM3LB7wV7DQ6meyO/VF8dnU28AjYRHROSe7vuv9cf0QIDAQAB";
		// The three parts are joined in order A, B, C and passed to IabHelper as its public key.
		String base64EncodedPublicKey = base64EncodedPublicKey_partA+base64EncodedPublicKey_partB+base64EncodedPublicKey_partC;
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);
		
		// Wait up to 30 * 100 ms for the products list to be loaded
		int i = 0;
		// Returns without showing products or starting billing if the list reports Error or never
		// becomes Full in time.
		while (Products.getInstance().getStatus() != Products.ProductsListStatus.Full)
		{
			if (Products.getInstance().getStatus() == Products.ProductsListStatus.Error)
				return;
			
			// Sleeps happen for i = 0 to 29, so the wait is at most 30 × 100 ms = 3 s; the next
			// pass sees i = 30 and returns.
			if (i++ < 30)
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			
			else
				return;
		}
		
		// Runs before startSetup so items_SKU is already filled when the setup callback queries
		// the inventory.
		showProducts();
		
		// Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                
            	result.isSuccess();
                
        		// Query the inventory of owned items.
        		mHelper.queryInventoryAsync(true, items_SKU, mGotInventoryListener);
            }
        });
    }
    
    public void showProducts()
    {
    	try {
			
    		// Clearing first stops repeated calls from reset appending duplicate SKUs.
    		items.clear();
        	items_SKU.clear();
        	
        	List<ProductsDetailsView> productsViewList = new ArrayList<ProductsDetailsView>();
        	// One view is built per product up front; the adapter hands these same views back
        	// rather than inflating rows.
        	for(Product p : Products.getInstance().getProducts())
        	{
        		ProductsDetailsView productView = new ProductsDetailsView(this);
        		productView.setProduct(p);
        		productsViewList.add(productView);
        		
        		items_SKU.add(p.getSKU());
        	}
        	
        	ProductsDetailsView[] productsArray = new ProductsDetailsView[productsViewList.size()];
        	productsViewList.toArray(productsArray);
        	
            ListView productlist = (ListView) findViewById(R.id.productsList);
            productlist.setDivider(null);
    	    ProductsArrayAdapter adapter = new ProductsArrayAdapter(this, productsArray);
    	    productlist.setAdapter(adapter);
    	    
    	    productlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {        
    	        @Override
    	        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    	        	// call Buy method for this item
    	        	try
    	        	{
    	        		// Row position is used directly as an index into Products, relying on the
    	        		// views having been built in that list's order.
    	        		Product item = Products.getInstance().getProducts().get(position);
        	        	
        	        	// An empty developer payload is sent with every purchase.
        	        	String payload = "";
        	        	mHelper.launchPurchaseFlow(BuyCoinsActivity.this, 
        	        			item.getSKU(), 
        	        			RC_REQUEST,
        		            	mPurchaseFinishedListener, 
        		            	payload);
    	        	}
    	        	catch(Exception e)
    	        	{
    	        		// Any exception while launching disposes the helper and rebuilds
    	        		// everything via reset.
    	        		mHelper.dispose();
    	        		reset();
    	        		e.printStackTrace();
    	        	}
    	        }
    	    });
			
    	} catch (Exception e) {
            // An exception anywhere while building the list leaves the adapter and click listener
            // unset and only shows this toast.
            Toast.makeText(getApplicationContext(), "Sorry, something went wrong while loading coins packs, please try again later", Toast.LENGTH_LONG).show();   
		}
    }
    
    /**
     * Serves the prebuilt ProductsDetailsView instances as list rows.
     */
    public class ProductsArrayAdapter extends ArrayAdapter<ProductsDetailsView> {
		  private final ProductsDetailsView[] values;
		  
		  public ProductsArrayAdapter(Context context, ProductsDetailsView[] values) {
		    super(context, R.layout.products_details_layout, values);
		    this.values = values;
		  }

		  @Override
		  public View getView(int position, View convertView, ViewGroup parent) {
		   // convertView is ignored; each position always returns its own prebuilt view from the
		   // constructor's array.
		   return values[position];
		  }
	}
    
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, com.velsavia.billingUtils.Purchase purchase) 
        {
        	try{
	            // On failure a dialog shows the billing message and nothing is consumed; on
	            // success the purchase is consumed, so the same SKU can be bought again.
	            if (result.isFailure()) {
	            	Utils.showOKMsg(BuyCoinsActivity.this, "OnIabPurchaseFinishedListener", "Purchase failed " + result.getMessage());
	            	return;
	            }
	            else {
	                // Consume the purchase
	            	mHelper.consumeAsync(purchase, mConsumeFinishedListener);
	            }
        	}
        	catch(Exception e){
        	}
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(com.velsavia.billingUtils.Purchase purchase, IabResult result) {
        	// Fills the server URL pattern with the SKU, the user id as a string and the order id,
        	// in that order.
        	String url = String.format(MindoUrls.getBuyProductUrl(), purchase.getSku(), UserProfile.getInstance().getUserId() + "", purchase.getOrderId());
            DataBaseManager.sendRequest(BuyCoinsActivity.this, url, new DataBaseManager.HasOnResponseHandler() {
				
				
				@Override
				public void onResponse(HttpResponse response) throws IllegalStateException,
						IOException { 
					try{
						// A null response does nothing; otherwise the body is parsed into
						// UserProfile before MainActivity is opened.
						if(response != null){
							InputStream in = response.getEntity().getContent();
							UserProfile.getInstance().setXml(in);
							
							Intent intent = new Intent(BuyCoinsActivity.this, MainActivity.class);
							BuyCoinsActivity.this.startActivity(intent);
							
						}
					}
					catch(Exception e){
						// Any failure reading or parsing the reply is shown in a dialog, and the
						// user stays on this screen.
						Utils.showOKMsg(BuyCoinsActivity.this, "onIabPurchaseFinished", "DataBaseManager.post.onResponse, errorCode: " + e);
					}
				}
				
				@Override
				public void onResponseError(int errorCode)
						throws IllegalStateException, IOException {
					Log.w("URLPOST", "error posting to url, error code :" + errorCode);
					Utils.showOKMsg(BuyCoinsActivity.this, "onIabPurchaseFinished", "DataBaseManager.post.onResponseError, errorCode: " + errorCode);
				}
			});
        }
    };

	/**
	 * handleActivityResult returns false for results the helper does not own, which then go to the
	 * default handling.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
    
	@Override
    public void onDestroy() {
        super.onDestroy();
        try{
        	 // mHelper is nulled even if dispose throws, so later code sees no helper either way.
        	 if (mHelper != null) 
        		 mHelper.dispose();
             
             mHelper = null;
        }
        catch(Exception e)
        {
        	mHelper = null;
        }
    }

	@Override
	public String getClassName() {
		// Gives the runtime class name.
		return this.getClass().getName();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean bHandleEvent = false;
	    // Back opens MainActivity and reports the key as handled, so the default back behaviour is
	    // skipped; every other key goes to the superclass.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {

        	Intent intent = new Intent(BuyCoinsActivity.this, MainActivity.class);
        	startActivity(intent);
        	bHandleEvent = true;
	    }

	    return bHandleEvent
	        ? true
	        : super.onKeyDown(keyCode, event);
	}
}
