/*
 * Reads a "products" element into Product objects held in a static list, behind a lazily created
 * singleton. Each child element of a product is matched by name to a Product setter, and numbers
 * are read through the inherited value parsers. Progress is kept in a static status that goes
 * Empty, Filling, then Full or Error. Repeated parses add to the same list, so callers check
 * getStatus before they use getProducts.
 */
package com.velsavia.entities;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class Products extends XmlSource
{
	private static Products instance = null;
	private static List<Product> products = new ArrayList<Product>();
	private static ProductsListStatus status = ProductsListStatus.Empty;
	
	public static enum ProductsListStatus
	{
		Full, Empty, Filling, Error
	}
	
	private Products() {}
	
	public synchronized static Products getInstance() 
	{
		if (instance == null)
			instance = new Products();
		return instance;
	}
	
	@Override
	protected void parseXml() 
	{
		// Filling is set before any read, so a caller polling getStatus sees the load in progress.
		// Any exception, such as a bad number or a wrong tag, ends in Error, and the products
		// added before it stay in the list.
		status = ProductsListStatus.Filling;	
		try
		{
			parser.require(XmlPullParser.START_TAG, ns, "products");
			while (parser.next() != XmlPullParser.END_TAG) 
			{
				// Whitespace text and other events that are not start tags are passed over between
				// products.
				if (parser.getEventType() != XmlPullParser.START_TAG)
					continue;
				Product product = new Product();
				// Every child of the root must be a "product" element, or require throws and the
				// status becomes Error.
				parser.require(XmlPullParser.START_TAG, ns, "product");
				while (parser.next() != XmlPullParser.END_TAG) 
				{
					if (parser.getEventType() != XmlPullParser.START_TAG)
						continue;
					String node = parser.getName();
					if (node.equals("productId"))
					{
						product.setProductId(parseIntValue("productId"));
					}
					else if (node.equals("name"))
					{
						product.setProductName(parseStringValue("name"));
					}
					else if (node.equals("price"))
					{
						product.setProductPrice(parseIntValue("price"));
					}
					else if (node.equals("discount"))
					{
						// The discount text may carry a percent sign, e.g. "15%" becomes 15. Text
						// that still does not parse goes to the catch and sets Error.
						product.setProductDiscount(Integer.parseInt(parseStringValue("discount").replace("%", "")));
					}
					else if (node.equals("priceAfterDiscount"))
					{
						product.setProductPriceAfterDiscount(parseIntValue("priceAfterDiscount"));
					}
					else if (node.equals("tokens"))
					{
						product.setProductTokens(parseIntValue("tokens"));
					}
					else if (node.equals("productKey"))
					{
						product.setSKU(parseStringValue("productKey"));
					}
					else
					{
						// Child elements with unknown names are handed to the inherited skip and
						// are not stored.
						skip(); 
					}
				}
				products.add(product);
			}
			status = ProductsListStatus.Full;
		}
		catch(Exception e)
		{
			status = ProductsListStatus.Error;
		}
	}

	public List<Product> getProducts() {
		return products;
	}

	public ProductsListStatus getStatus() {
		return status;
	}

	public void setStatus(ProductsListStatus status)
	{
		// The status is static, so this changes what every caller of getStatus sees.
		Products.status = status;
	}
}
