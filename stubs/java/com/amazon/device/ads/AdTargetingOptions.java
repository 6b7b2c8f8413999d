// Stand-in for Amazon's ads SDK (com.amazon.device.ads): the targeting of a load.
package com.amazon.device.ads;

/**
 * Unlike Amazon's, it holds no targeting settings.
 */
public class AdTargetingOptions
{
}
