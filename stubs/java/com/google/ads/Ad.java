// Stand-in for AdMob's old SDK (com.google.ads): an advert, as listeners see it.
package com.google.ads;

public interface Ad
{
}
