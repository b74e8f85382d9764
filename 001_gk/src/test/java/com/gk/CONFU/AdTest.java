/*
 * Checks the two ad views of MainActivity. With the ad server running, the web view shows that
 * server's ad for this app and the other view is hidden. Without the server, the web view is
 * hidden and the other view stays visible, and pausing clears the reloader's ses field.
 */
package com.gk.CONFU;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;

import org.junit.Test;

import android.view.View;

import com.gk.GKAd.http.HttpConnection;
import com.gk.stub.GKAdServer;

public class AdTest extends AppTest {

	/** Waits until the reloader's first answer has hidden one of the two ad views. */
	private void awaitHidden(int id) throws InterruptedException {
		await(() -> {
			// idle(0) runs whatever is already posted to the main looper, so work posted there
			// reaches the views between polls.
			idle(0);
			return activity.findViewById(id).getVisibility() == View.GONE;
		});
	}

	@Test
	public void showsTheServersAdForTheAppsId() throws Exception {
		GKAdServer server = new GKAdServer(GKAdServer.PORT);
		server.start();
		try {
			launch();
			awaitHidden(R.id.adMobView);
			View gkAdView = activity.findViewById(R.id.gkAdWebView);
			assertEquals(View.VISIBLE, gkAdView.getVisibility());
			assertTrue(gkAdView.isEnabled());
			String html = shadowOf((android.webkit.WebView) gkAdView).getLastLoadData().data;
			assertTrue(html, html.contains("<a href=\"http://localhost:18080/click?adId=1001\">"));
			assertTrue(html, html.contains("src=\"http://localhost:18080/img/confu_banner.png\""));
			HashMap<String, String> form = new HashMap<String, String>();
			form.put("data", "{\"requestKind\":1, \"appId\":\"confu\"}");
			// A direct request with the same request kind and app ID must name the same ad that
			// the page shows.
			String answer = new HttpConnection().connectMethodGet("http://localhost:18080/ad", form);
			assertTrue(answer, answer.contains("\"ad_id\":\"1001\""));
		} finally {
			// Stopping the server in finally keeps it from answering later tests, which expect no
			// server.
			server.stop();
		}
	}

	@Test
	public void showsAdMobWithoutAServerAndStopsOnPause() throws Exception {
		launch();
		awaitHidden(R.id.gkAdWebView);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adMobView).getVisibility());
		controller.pause();
		Object reloader = org.robolectric.util.ReflectionHelpers.getField(activity, "reloader");
		assertEquals(null, org.robolectric.util.ReflectionHelpers.getField(reloader, "ses"));
	}
}
