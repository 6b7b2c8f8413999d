// Stand-in for Amazon's in-app purchasing SDK (com.amazon.inapp.purchasing): the known products among those
// asked for, and the SKUs the store does not know.
package com.amazon.inapp.purchasing;

import java.util.Map;
import java.util.Set;

/**
 * Has no request id or status, unlike Amazon's response.
 */
public class ItemDataResponse
{
	private final Map<String, Item> m_ItemData;
	private final Set<String> m_UnavailableSkus;

	ItemDataResponse(Map<String, Item> itemData, Set<String> unavailableSkus)
	{
		m_ItemData = itemData;
		m_UnavailableSkus = unavailableSkus;
	}

	public Map<String, Item> getItemData()
	{
		return m_ItemData;
	}

	public Set<String> getUnavailableSkus()
	{
		return m_UnavailableSkus;
	}
}
