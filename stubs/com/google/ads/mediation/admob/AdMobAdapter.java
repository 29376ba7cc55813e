// Stand-in for the AdMob mediation adapter: only names the network that request extras are meant for.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
