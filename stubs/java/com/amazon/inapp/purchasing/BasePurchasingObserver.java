// Stand-in for Amazon's in-app purchasing SDK (com.amazon.inapp.purchasing): what the purchasing manager
// tells its observer.
package com.amazon.inapp.purchasing;

import android.content.Context;

/**
 * Lacks Amazon's onSdkAvailable and purchase-updates callbacks.
 */
public abstract class BasePurchasingObserver
{
	public BasePurchasingObserver(Context context)
	{
	}

	public void onItemDataResponse(ItemDataResponse response)
	{
	}

	public void onPurchaseResponse(PurchaseResponse response)
	{
	}
}
