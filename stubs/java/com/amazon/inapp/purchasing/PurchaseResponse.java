// Stand-in for Amazon's in-app purchasing SDK (com.amazon.inapp.purchasing): a purchase request's outcome,
// with the purchased SKU when it succeeded.
package com.amazon.inapp.purchasing;

public class PurchaseResponse
{
	/**
	 * Amazon's enum also has INVALID_SKU and ALREADY_ENTITLED, never given here.
	 */
	public enum PurchaseRequestStatus { SUCCESSFUL, FAILED }

	private final String m_RequestId;
	private final PurchaseRequestStatus m_Status;
	private final String m_Sku;

	PurchaseResponse(String requestId, PurchaseRequestStatus status, String sku)
	{
		m_RequestId = requestId;
		m_Status = status;
		m_Sku = sku;
	}

	public String getRequestId()
	{
		return m_RequestId;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus()
	{
		return m_Status;
	}

	/** The purchased SKU; null unless the purchase succeeded. */
	public String getSku()
	{
		return m_Sku;
	}
}
