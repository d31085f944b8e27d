package com.google.ads;

/**
 * Stand-in for the AdMob SDK's Ad, which is not rebuilt here: what an AdListener hears from.
 */
public interface Ad {
}
