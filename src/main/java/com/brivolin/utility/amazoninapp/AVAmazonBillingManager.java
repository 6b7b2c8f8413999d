/*
 * Bridges Amazon's purchasing API to Unity. The constructor registers this object as the observer,
 * so the SDK delivers purchase and item-data answers to the overridden callbacks, while the
 * request methods only start work and return. Each purchase answer is matched to its SKU through
 * the request ID recorded when the purchase began.
 */
package com.brivolin.utility.amazoninapp;

import android.app.Activity;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.brivolin.lioncare.R;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Amazon in-app purchasing. Each response goes to the Unity object "AVAmazonInAppManager".
 */
public class AVAmazonBillingManager extends BasePurchasingObserver
{
	private static final String MANAGER = "AVAmazonInAppManager";
	
	private final Activity m_Activity;
	/** The SKU of each purchase request, by request ID. */
	private final Map<String, String> m_PurchaseRequests = new HashMap<String, String>();
	
	public AVAmazonBillingManager(Activity activity)
	{
		super(activity);
		m_Activity = activity;
		PurchasingManager.registerObserver(this);
	}
	
	public void requestPurchase(String sku)
	{
		// Records the returned request ID so onPurchaseResponse can name the SKU.
		m_PurchaseRequests.put(PurchasingManager.initiatePurchaseRequest(sku), sku);
	}
	
	/**
	 * Asks for the SKUs in R.array.skus. Unity gets "sku|price" for each known one, and each
	 * unknown SKU on its own.
	 */
	public void requestPurchasePrices()
	{
		// A set, so a SKU listed twice in resources is asked for once.
		PurchasingManager.initiateItemDataRequest(new HashSet<String>(Arrays.asList(m_Activity.getResources().getStringArray(R.array.skus))));
	}
	
	@Override
	public void onPurchaseResponse(PurchaseResponse response)
	{
		// remove keeps the map from growing; an unrecorded request ID yields a null SKU.
		String sku = m_PurchaseRequests.remove(response.getRequestId());
		// Any status other than SUCCESSFUL counts as a failure and is sent as "sku|status", for
		// example "YOUR_SKU_2|FAILED".
		if (response.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL)
			UnityPlayer.UnitySendMessage(MANAGER, "PurchaseSucceeded", sku);
		else
			UnityPlayer.UnitySendMessage(MANAGER, "PurchaseFailed", sku + "|" + response.getPurchaseRequestStatus());
	}
	
	@Override
	public void onItemDataResponse(ItemDataResponse response)
	{
		// Known items are sent first, then each unavailable SKU as a separate message.
		for (Item item : response.getItemData().values())
			UnityPlayer.UnitySendMessage(MANAGER, "PriceReceived", item.getSku() + "|" + item.getPrice());
		for (String sku : response.getUnavailableSkus())
			UnityPlayer.UnitySendMessage(MANAGER, "SkuUnavailable", sku);
	}
}
