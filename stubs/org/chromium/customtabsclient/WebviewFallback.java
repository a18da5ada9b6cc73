/*
 * Stand-in for the Chromium custom-tabs client sample's WebviewFallback
 * (org.chromium.customtabsclient), which no registry serves: opens the link without a Custom
 * Tab, as an ACTION_VIEW intent for the URL (any browser on the device shows it).
 */
package org.chromium.customtabsclient;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class WebviewFallback implements CustomTabActivityHelper.CustomTabFallback {

	@Override
	public void openUri(Activity activity, String uri) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}
}
