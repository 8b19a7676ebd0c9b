/*
 * Stand-in for a Google Mobile Ads SDK internal type (not served here), written from its callers in
 * src/main/java/com/google/android/gms/internal/ads/ (II, lI, ll, O00, o00): the map PW.b returns (adapter name -> config bundles).
 */
package com.google.android.gms.internal.ads;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Adapter name -> its config bundles.
 */
public class Of0 extends LinkedHashMap<String, List<Bundle>> {
}
