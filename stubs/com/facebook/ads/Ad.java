// Stand-in for Facebook's Audience Network SDK (ad services are not rebuilt): an ad.
package com.facebook.ads;

/**
 * Empty in this stub; the SDK's Ad declares methods such as destroy.
 */
public interface Ad {
}
