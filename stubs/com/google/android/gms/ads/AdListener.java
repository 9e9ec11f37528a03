// Stand-in for the ad SDK's listener (not served by the registries here); no ad calls it.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
