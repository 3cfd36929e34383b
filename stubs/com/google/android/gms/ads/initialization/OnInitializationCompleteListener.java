// Stand-in for the Google Mobile Ads initialization callback (shows no ads).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
	void onInitializationComplete(InitializationStatus initializationStatus);
}
