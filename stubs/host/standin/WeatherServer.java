// Stand-in for the weather web API that ZhijiaActivity asks (GET https://api.heweather.com/x3/weather?city=PINYIN&key=K):
// an HTTPS server on 127.0.0.1:443 (stubs/hosts maps the host name here) with the self-signed certificate of
// stubs/host/weather.p12, the trust store that surefire's javax.net.ssl.trustStore setting hands the app. It answers
// from a small table of cities in the API's shape {"HeWeather data service 3.0":[{status, basic, aqi.city, now}]};
// a city not in the table gets status "unknown city", a request without key "invalid key".
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class WeatherServer {

	/** pinyin -> name, pm25, air quality, humidity %, temperature °C */
	private static final String[][] CITIES = {
			{ "beijing", "北京", "86", "良", "31", "8" },
			{ "shanghai", "上海", "42", "优", "68", "15" },
			{ "hangzhou", "杭州", "57", "良", "74", "17" },
			{ "guangzhou", "广州", "35", "优", "81", "24" },
			{ "shenzhen", "深圳", "28", "优", "79", "25" } };

	private static HttpsServer server;

	private WeatherServer() {
	}

	public static synchronized void start() {
		if (server != null)
			return;
		try {
			char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
				ks.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			s.setHttpsConfigurator(new HttpsConfigurator(ssl));
			s.createContext("/x3/weather", WeatherServer::serve);
			s.start();
			server = s;
		} catch (Exception e) {
			throw new IllegalStateException("weather stand-in cannot start on 127.0.0.1:443", e);
		}
	}

	private static void serve(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		String[] c = null;
		for (String[] city : CITIES)
			if (city[0].equalsIgnoreCase(q.get("city")))
				c = city;
		JsonObject item = new JsonObject();
		if (q.get("key") == null || q.get("key").isEmpty()) {
			item.addProperty("status", "invalid key");
		} else if (c == null) {
			item.addProperty("status", "unknown city");
		} else {
			item.addProperty("status", "ok");
			JsonObject basic = new JsonObject();
			basic.addProperty("city", c[1]);
			item.add("basic", basic);
			JsonObject city = new JsonObject();
			city.addProperty("pm25", c[2]);
			city.addProperty("qlty", c[3]);
			JsonObject aqi = new JsonObject();
			aqi.add("city", city);
			item.add("aqi", aqi);
			JsonObject now = new JsonObject();
			now.addProperty("hum", c[4]);
			now.addProperty("tmp", c[5]);
			item.add("now", now);
		}
		JsonArray list = new JsonArray();
		list.add(item);
		JsonObject answer = new JsonObject();
		answer.add("HeWeather data service 3.0", list);
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
