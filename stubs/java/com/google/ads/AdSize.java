// Stand-in for AdMob's old SDK (com.google.ads): the banner size, in dp.
package com.google.ads;

public class AdSize
{
	/**
	 * Fixed at 50 dp here; the real smart banner's height depends on the screen.
	 */
	public static final AdSize SMART_BANNER = new AdSize(50);

	final int m_HeightDp;

	private AdSize(int heightDp)
	{
		m_HeightDp = heightDp;
	}
}
