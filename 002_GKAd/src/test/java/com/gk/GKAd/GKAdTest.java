/*
 * Runs Robolectric tests at three levels: GKAdView with GKAdAutoReloader against a GKAdServer on
 * its fixed port, AdServerService.connectServer against canned replies, and HttpConnection against
 * an echo server. The canned and echo servers come from serve on a system-chosen port that url
 * reads back. Every server is stopped in finally so a failed assertion does not leave its port
 * bound.
 */
package com.gk.GKAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.gk.GKAd.http.HttpConnection;
import com.gk.GKAd.json.bean.AdServerService;
import com.gk.GKAd.json.bean.GKAdBean;
import com.gk.GKAd.task.GKAdAutoReloader;
import com.gk.GKAd.view.GKAdView;
import com.gk.stub.GKAdServer;
import com.google.ads.AdView;
import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class GKAdTest {

	/** A server on a free port that answers every request with the body, or with what it was sent when body is null. */
	private static HttpServer serve(String body) throws IOException {
		// Port 0 makes the system choose, so url must read the port back.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			// For a POST with no query this gives "POST null ...", and a GET with an empty body
			// ends in a space.
			String sent = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] answer = (body == null ? sent : body).getBytes(StandardCharsets.UTF_8);
			// A length of -1 tells the server there is no body, since 0 would mean a chunked body;
			// the empty reply then arrives with nothing after the headers.
			exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		return server;
	}

	private static String url(HttpServer server) {
		return "http://localhost:" + server.getAddress().getPort() + "/ad";
	}

	/** The library's view built with its three attributes, reloaded as an app would. */
	private GKAdView reload(String appId, AdView adMobView) throws InterruptedException {
		GKAdView view = new GKAdView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
				.addAttribute(R.attr.appId, appId)
				.addAttribute(R.attr.connectUrl, "http://localhost:" + GKAdServer.PORT + "/ad")
				.addAttribute(R.attr.adLink, "http://localhost/click").build());
		GKAdAutoReloader reloader = new GKAdAutoReloader(new Handler(Looper.getMainLooper()), view, adMobView);
		// Up to 1000 rounds of 10 ms, about ten seconds, stopping once either view is GONE, which
		// the test takes as the choice made.
		for (int i = 0; i < 1000 && view.getVisibility() != View.GONE && adMobView.getVisibility() != View.GONE; i++) {
			Thread.sleep(10);
			// Runs the callbacks posted so far to the main looper's Handler.
			shadowOf(Looper.getMainLooper()).idle();
		}
		reloader.shutdown();
		return view;
	}

	@Test
	public void viewShowsTheAdOrHandsThePlaceToAdMob() throws Exception {
		GKAdServer server = new GKAdServer(GKAdServer.PORT);
		server.start();
		try {
			AdView adMobView = new AdView(RuntimeEnvironment.getApplication(), null);
			// confu is expected to get ad 1001, so the GK view shows and the AdMob view hides.
			GKAdView view = reload("confu", adMobView);
			assertEquals(View.GONE, adMobView.getVisibility());
			assertEquals(View.VISIBLE, view.getVisibility());
			String html = shadowOf(view).getLastLoadData().data;
			assertTrue(html, html.contains("<a href=\"http://localhost/click?adId=1001\">"));

			// A fresh AdView, because the first was left GONE.
			adMobView = new AdView(RuntimeEnvironment.getApplication(), null);
			view = reload("unknown", adMobView);
			assertEquals(View.GONE, view.getVisibility());
			assertEquals(View.VISIBLE, adMobView.getVisibility());
		} finally {
			server.stop();
		}
	}

	@Test
	public void connectServerDecodesTheAnswerOrGivesNull() throws IOException {
		GKAdBean request = new GKAdBean();
		request.setRequestKind(1);
		request.setAppId("confu");
		// All three must yield null: a no-ad reply, an empty reply and a non-JSON page.
		for (String body : new String[] { "{\"response_kind\":0}", "", "<html>down</html>" }) {
			HttpServer server = serve(body);
			try {
				assertNull(body, new AdServerService().connectServer(request, url(server)));
			} finally {
				server.stop(0);
			}
		}
		HttpServer server = serve("{\"response_kind\":1,\"ad_id\":\"7\",\"img_url\":\"http://localhost/7.png\"}");
		try {
			GKAdBean answer = new AdServerService().connectServer(request, url(server));
			assertEquals(1, answer.getResponseKind());
			assertEquals("7", answer.getAdId());
			assertEquals("http://localhost/7.png", answer.getImgUrl());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void httpConnectionPostsAFormAndGetsWithAQuery() throws IOException {
		HttpServer echo = serve(null);
		try {
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("data", "{\"a\":1}");
			// POST sends no query, hence null, and the form is URL-encoded: {"a":1} becomes
			// %7B%22a%22%3A1%7D.
			assertEquals("POST null data=%7B%22a%22%3A1%7D", new HttpConnection().connectMethodPost(url(echo), parameters));
			parameters.put("data", "a b&c=d");
			// GET moves the form to the query, a space going to %20 and & and = escaped; the empty
			// body leaves a trailing space.
			assertEquals("GET data=a%20b%26c%3Dd ", new HttpConnection().connectMethodGet(url(echo), parameters));
		} finally {
			echo.stop(0);
		}
	}
}
