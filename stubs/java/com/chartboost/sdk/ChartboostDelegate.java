package com.chartboost.sdk;

/**
 * Stand-in for the Chartboost SDK's delegate type, which is not rebuilt here: what onCreate takes.
 */
public interface ChartboostDelegate {
}
