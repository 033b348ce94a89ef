/*
 * Holds one shop product's values as plain fields, filled through the setters when the product
 * list is parsed and read back by the shop and its product cards; id, price and discount can be
 * set but have no getter here.
 */
package com.velsavia.entities;

public class Product
{
	private int productId;
	private String productName;
	private int productPrice;
	private int productDiscount;
	private int productPriceAfterDiscount;
	private int productTokens;
	/**
	 * Filled from the productKey element; the same key, such as coins_400, is what a paid purchase
	 * reports to the server.
	 */
	private String SKU;

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductPrice(int productPrice) {
		this.productPrice = productPrice;
	}

	public void setProductDiscount(int productDiscount) {
		this.productDiscount = productDiscount;
	}

	public int getProductPriceAfterDiscount() {
		return productPriceAfterDiscount;
	}

	public void setProductPriceAfterDiscount(int productPriceAfterDiscount) {
		this.productPriceAfterDiscount = productPriceAfterDiscount;
	}

	public int getProductTokens() {
		return productTokens;
	}

	public void setProductTokens(int productTokens) {
		this.productTokens = productTokens;
	}

	public String getSKU() {
		return SKU;
	}

	public void setSKU(String SKU) {
		this.SKU = SKU;
	}
}
