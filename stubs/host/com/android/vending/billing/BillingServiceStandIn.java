// Stand-in for Google Play's billing service (version 3), not Google's: it answers unpaid (nothing is
// owned, a purchase comes back cancelled, the catalogue is empty) unless a test's own call adds a product
// or sets a purchase paid.
package com.android.vending.billing;

import android.app.Activity;
import com.brivolin.lioncare.AVUnityActivity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Each detail has only productId, type and price, where Google Play's JSON also carries title and
 * description; apiVersion and packageName are ignored.
 */
public class BillingServiceStandIn extends IInAppBillingService.Stub
{
	private final Context m_Context;
	private final Map<String, String> m_Prices = new HashMap<String, String>();
	private final Set<String> m_Paid = new HashSet<String>();
	private final ArrayList<String> m_Owned = new ArrayList<String>();
	private String m_BuyingSku;

	public BillingServiceStandIn(Context context)
	{
		m_Context = context;
	}

	/** For tests only: the catalogue has this product at this price. */
	public void addProduct(String sku, String price)
	{
		m_Prices.put(sku, price);
	}

	/** For tests only: a purchase of this SKU is paid. */
	public void setPaid(String sku)
	{
		m_Paid.add(sku);
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
			if (m_Prices.containsKey(sku))
				details.add(json("productId", sku, "type", type, "price", m_Prices.get(sku)));
		Bundle answer = response(0);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		m_BuyingSku = sku;
		Intent page = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
		Bundle answer = response(0);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(m_Context, 0, page, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		// Only the SKU list is given, where Google Play also returns the purchase data and
		// signature lists.
		Bundle answer = response(0);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(m_Owned));
		return answer;
	}

	/**
	 * The purchase page's answer to the last buy intent, as the activity result it sends back:
	 * the purchase when paid, else cancelled.
	 */
	public void answerPurchase(AVUnityActivity activity, int requestCode)
	{
		if (!m_Paid.contains(m_BuyingSku))
		{
			activity.onActivityResult(requestCode, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
			return;
		}
		m_Owned.add(m_BuyingSku);
		// Unlike Google Play's answer, this has no INAPP_DATA_SIGNATURE, and the data has no
		// purchaseToken.
		Intent data = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json("productId", m_BuyingSku, "purchaseState", "0"));
		activity.onActivityResult(requestCode, Activity.RESULT_OK, data);
	}

	private static Bundle response(int code)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}

	private static String json(String... keysAndValues)
	{
		try
		{
			JSONObject json = new JSONObject();
			for (int i = 0; i < keysAndValues.length; i += 2)
				json.put(keysAndValues[i], keysAndValues[i + 1]);
			return json.toString();
		}
		catch (JSONException e)
		{
			throw new IllegalArgumentException(e);
		}
	}
}
