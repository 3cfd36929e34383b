// Stand-in for the Google Mobile Ads banner, which no registry here serves. It shows no ads:
// it is an empty view that takes the layout's place and accepts ad requests.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		// There are no ads to load.
	}
}
