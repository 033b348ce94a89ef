/* Stand-in for Google Play billing's Inventory: the stand-in store owns nothing, so it stays empty. */
package com.velsavia.billingUtils;

public class Inventory {
}
