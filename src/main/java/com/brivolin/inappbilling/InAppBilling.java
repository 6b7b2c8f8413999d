/*
 * Connects to the Google Play billing service, starts purchases, restores owned items and fetches
 * prices, and reports every outcome to a Unity object by message. onCreate must run first: it
 * binds the service, and the connection callback then sets m_Service, which every store call uses.
 * A purchase starts in RequestPurchase, which remembers the SKU, and ends in onActivityResult, so
 * the host activity must forward its results there. Purchases and restores both go through Owned
 * into one in-memory map that HasPurchased and GetAmountPurchased read, so counts cover only what
 * this object has seen since it was made.
 */
package com.brivolin.inappbilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.brivolin.lioncare.R;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Google Play in-app billing, version 3. Every result goes to the Unity object
 * "AVInAppBillingManager"; the purchases seen are kept for hasPurchasedManaged and
 * getAmountPurchased.
 */
public class InAppBilling
{
	/**
	 * Request code for the store's purchase screen; onActivityResult uses it to tell the store's
	 * answer from the activity's other results.
	 */
	public static final int REQUEST_CODE = 10001;
	private static final String MANAGER = "AVInAppBillingManager";
	private static final int API_VERSION = 3;
	/**
	 * Text for store response codes 0 to 8, indexed by code; callers clamp larger codes to the
	 * last entry, so a code of 12 reads as "Item not owned".
	 */
	private static final String[] RESPONSES = { "OK", "User cancelled", "Service unavailable", "Billing unavailable", "Item unavailable", "Developer error", "Error", "Item already owned", "Item not owned" };
	
	private Activity m_Activity;
	private IInAppBillingService m_Service;
	/**
	 * SKU of the latest RequestPurchase, used to name the item in failure messages, because a
	 * failed result carries no purchase data; a second request before the first answers overwrites
	 * it.
	 */
	private String m_PendingSku = "";
	/**
	 * SKU to count of purchases seen; a key is present only once the SKU has been bought or
	 * restored.
	 */
	private final Map<String, Integer> m_Purchased = new HashMap<String, Integer>();
	
	private final ServiceConnection m_Connection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// Set only once binding completes, which is after onCreate returns, and cleared on
			// disconnect; store calls made while it is null throw and are reported through their
			// own catch blocks.
			m_Service = IInAppBillingService.Stub.asInterface(service);
		}
		
		public void onServiceDisconnected(ComponentName name)
		{
			m_Service = null;
		}
	};
	
	public void onCreate(Activity activity)
	{
		m_Activity = activity;
		// setPackage limits the bind to the Play Store app, and BIND_AUTO_CREATE starts the
		// service if it is not running.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		activity.bindService(intent, m_Connection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Takes the store's answer to RequestPurchase. Returns false for any other request code.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != REQUEST_CODE)
			return false;
		// A missing Intent counts as code 6, "Error", while a missing RESPONSE_CODE extra reads as
		// 0.
		int response = data == null ? 6 : data.getIntExtra("RESPONSE_CODE", 0);
		try
		{
			// Both the activity result and the store code must report success; for example
			// RESULT_OK with null data gives code 6, takes the failure branch and reports "Error".
			// RESULT_CANCELED always reports "User cancelled", whatever the code.
			if (resultCode == Activity.RESULT_OK && response == 0)
			{
				// The SKU comes from productId in the purchase JSON rather than m_PendingSku, so
				// the success message names the product the store returned.
				String sku = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA")).getString("productId");
				Owned(sku, 1);
				UnityPlayer.UnitySendMessage(MANAGER, "PurchaseSucceeded", sku);
			}
			else
				Failed(m_PendingSku, resultCode == Activity.RESULT_CANCELED ? RESPONSES[1] : RESPONSES[Math.min(response, 8)]);
		}
		catch (Exception e)
		{
			Failed(m_PendingSku, e.toString());
		}
		// Returns true for every REQUEST_CODE result, failures included, so the caller treats the
		// result as consumed.
		return true;
	}
	
	public void RequestPurchase(String sku)
	{
		m_PendingSku = sku;
		try
		{
			// The "inapp" type asks for a one-time item rather than a subscription; the developer
			// payload is empty.
			Bundle buy = m_Service.getBuyIntent(API_VERSION, m_Activity.getPackageName(), sku, "inapp", "");
			int response = buy.getInt("RESPONSE_CODE");
			// A nonzero code means no purchase screen is shown; for example code 7 reports "Item
			// already owned" and starts nothing.
			if (response != 0)
			{
				Failed(sku, RESPONSES[Math.min(response, 8)]);
				return;
			}
			PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
			m_Activity.startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
		}
		catch (Exception e)
		{
			Failed(sku, e.toString());
		}
	}
	
	/**
	 * Each purchase the store says is owned is kept and sent to Unity.
	 */
	public void RestorePurchases()
	{
		try
		{
			// Every SKU in the returned item list is counted as owned and reported as restored.
			Bundle owned = m_Service.getPurchases(API_VERSION, m_Activity.getPackageName(), "inapp", null);
			for (String sku : owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"))
			{
				// Adding zero leaves an existing count unchanged and raises an absent SKU to 1.
				Owned(sku, 0);
				UnityPlayer.UnitySendMessage(MANAGER, "PurchaseRestored", sku);
			}
		}
		catch (Exception e)
		{
			// Any exception ends the loop and reports RestoreFailed with the exception text; SKUs
			// handled before it stay counted and reported.
			UnityPlayer.UnitySendMessage(MANAGER, "RestoreFailed", e.toString());
		}
	}
	
	/**
	 * Asks the store for the prices of the SKUs in R.array.skus. Unity gets "sku|price" for each.
	 */
	public void RequestPurchasePrices()
	{
		Bundle query = new Bundle();
		// The SKU list comes from the app's resources and is copied into an ArrayList, the type
		// the Bundle entry needs.
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(Arrays.asList(m_Activity.getResources().getStringArray(R.array.skus))));
		try
		{
			Bundle details = m_Service.getSkuDetails(API_VERSION, m_Activity.getPackageName(), "inapp", query);
			for (String json : details.getStringArrayList("DETAILS_LIST"))
			{
				JSONObject item = new JSONObject(json);
				// For example, productId "YOUR_SKU_1" with price "$0.99" sends "YOUR_SKU_1|$0.99".
				UnityPlayer.UnitySendMessage(MANAGER, "PriceReceived", item.getString("productId") + "|" + item.getString("price"));
			}
		}
		catch (Exception e)
		{
			UnityPlayer.UnitySendMessage(MANAGER, "PricesFailed", e.toString());
		}
	}
	
	public boolean HasPurchased(String sku)
	{
		return m_Purchased.containsKey(sku);
	}
	
	public int GetAmountPurchased(String sku)
	{
		// SKUs never seen read as 0.
		return m_Purchased.containsKey(sku) ? m_Purchased.get(sku) : 0;
	}
	
	/**
	 * A purchase adds one; a restore only makes sure the SKU counts as owned once.
	 */
	private void Owned(String sku, int added)
	{
		// Worked: a first purchase gives max(0+1,1)=1 and a second gives 2; a restore of an unseen
		// SKU gives max(0,1)=1, and a restore at 2 stays at 2.
		m_Purchased.put(sku, Math.max(GetAmountPurchased(sku) + added, 1));
	}
	
	private void Failed(String sku, String reason)
	{
		// Unity receives "sku|reason" in one string.
		UnityPlayer.UnitySendMessage(MANAGER, "PurchaseFailed", sku + "|" + reason);
	}
}
