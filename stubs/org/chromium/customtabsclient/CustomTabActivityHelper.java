/*
 * Stand-in for the Chromium custom-tabs client helper (org.chromium.customtabsclient), Google's
 * sample code that no registry serves: opens a URL in a Custom Tab when some installed package
 * offers the Custom Tabs service, and hands it to the fallback otherwise.
 */
package org.chromium.customtabsclient;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;

import java.util.List;

public class CustomTabActivityHelper {

	/**
	 * Opens a URL when no Custom Tab provider is installed.
	 */
	public interface CustomTabFallback {
		void openUri(Activity activity, String uri);
	}

	/**
	 * Launches customTabsIntent for url in the first package answering the Custom Tabs service
	 * action, or calls fallback.openUri(activity, url) when there is none.
	 */
	public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, String url,
			CustomTabFallback fallback) {
		Intent servico = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
		List<ResolveInfo> provedores = activity.getPackageManager().queryIntentServices(servico, 0);
		if (provedores == null || provedores.isEmpty()) {
			fallback.openUri(activity, url);
			return;
		}
		customTabsIntent.intent.setPackage(provedores.get(0).serviceInfo.packageName);
		customTabsIntent.launchUrl(activity, Uri.parse(url));
	}
}
