// Stand-in for Amazon's ads SDK (com.amazon.device.ads): what a loaded advert is.
package com.amazon.device.ads;

/**
 * Unlike Amazon's class, it has no getters such as getAdType.
 */
public class AdProperties
{
}
