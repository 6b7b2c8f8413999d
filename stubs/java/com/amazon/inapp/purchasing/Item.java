// Stand-in for Amazon's in-app purchasing SDK (com.amazon.inapp.purchasing): a product and its price.
package com.amazon.inapp.purchasing;

/**
 * Has no title, description or item type.
 */
public class Item
{
	private final String m_Sku;
	private final String m_Price;

	Item(String sku, String price)
	{
		m_Sku = sku;
		m_Price = price;
	}

	public String getSku()
	{
		return m_Sku;
	}

	public String getPrice()
	{
		return m_Price;
	}
}
