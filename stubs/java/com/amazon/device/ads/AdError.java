// Stand-in for Amazon's ads SDK (com.amazon.device.ads): why an advert failed to load.
package com.amazon.device.ads;

/**
 * Unlike Amazon's AdError, it has no code or message.
 */
public class AdError
{
}
