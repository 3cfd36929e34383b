// Stand-in for the Google Mobile Ads initialization status (shows no ads); it carries nothing.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
