// Stand-in for Amazon's in-app purchasing SDK (com.amazon.inapp.purchasing): no Amazon store; it answers
// unpaid (a purchase fails, no item is known) unless a test's own call adds a product or sets a purchase
// paid. Answers arrive on the main thread, as the SDK's callbacks do.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PurchasingManager
{
	private static BasePurchasingObserver s_Observer;
	private static final Map<String, String> s_Prices = new HashMap<String, String>();
	private static final Set<String> s_Paid = new HashSet<String>();
	private static int s_RequestCount;

	public static void registerObserver(BasePurchasingObserver observer)
	{
		s_Observer = observer;
	}

	/** For tests only: the store knows this product at this price. */
	public static void addProduct(String sku, String price)
	{
		s_Prices.put(sku, price);
	}

	/** For tests only: a purchase of this SKU is paid. */
	public static void setPaid(String sku)
	{
		s_Paid.add(sku);
	}

	public static String initiatePurchaseRequest(final String sku)
	{
		final String requestId = "purchase-" + ++s_RequestCount;
		// Only setPaid decides the outcome: an unknown SKU can succeed, and a paid one succeeds
		// every time, where Amazon answers invalid SKU or already entitled.
		final boolean paid = s_Paid.contains(sku);
		answer(new Runnable()
		{
			public void run()
			{
				s_Observer.onPurchaseResponse(new PurchaseResponse(requestId, paid ? PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL : PurchaseResponse.PurchaseRequestStatus.FAILED, paid ? sku : null));
			}
		});
		return requestId;
	}

	public static String initiateItemDataRequest(Set<String> skus)
	{
		final Map<String, Item> items = new HashMap<String, Item>();
		final Set<String> unavailable = new HashSet<String>();
		for (String sku : skus)
		{
			if (s_Prices.containsKey(sku))
				items.put(sku, new Item(sku, s_Prices.get(sku)));
			else
				unavailable.add(sku);
		}
		answer(new Runnable()
		{
			public void run()
			{
				s_Observer.onItemDataResponse(new ItemDataResponse(items, unavailable));
			}
		});
		return "items-" + ++s_RequestCount;
	}

	private static void answer(Runnable response)
	{
		new Handler(Looper.getMainLooper()).post(response);
	}
}
