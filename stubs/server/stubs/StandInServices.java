// Stand-in for the web services the app calls: the places nearby search and the reverse geocoding
// of maps.googleapis.com over https, and the article site muslim.or.id over plain http. It answers
// from the data files in stubs/data (or the directory named by the system property stubs.data) and
// is reached as the JVM's proxies, so the app keeps its real URLs: plain http through an HTTP proxy,
// https through a CONNECT tunnel to an HTTPS server whose certificate for maps.googleapis.com is made
// at start and trusted by the JVM. Like the real service, maps.googleapis.com refuses plain http.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StandInServices {

	private static final Pattern ARTICLE = Pattern.compile("/([a-z0-9-]+)/([a-z0-9-]+)\\.html");
	private static final String HTTPS_HOST = "maps.googleapis.com";
	private static final char[] PASSWORD = "stand-in".toCharArray();
	private static SSLContext tls; // made once per JVM, see tls()

	private final Path data = Paths.get(System.getProperty("stubs.data", "stubs/data"));
	private final List<String[]> mosques;
	private final List<String[]> places;
	private final HttpServer server;
	private final HttpsServer httpsServer;
	private final ServerSocket tunnel;

	private StandInServices(int port) throws IOException {
		mosques = readTsv("mosques.tsv");
		places = readTsv("places.tsv");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		httpsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		httpsServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
		httpsServer.createContext("/", this::handle);
		httpsServer.start();
		tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		daemon(() -> {
			try {
				while (true) {
					Socket client = tunnel.accept();
					daemon(() -> connect(client));
				}
			} catch (IOException e) {
				// closed by stop()
			}
		});
	}

	/**
	 * Starts on free ports and routes the JVM's plain http requests and its https requests
	 * through them; the JVM's HttpsURLConnection then trusts the stand-in certificate only.
	 */
	public static StandInServices start() throws IOException {
		StandInServices s = new StandInServices(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.server.getAddress().getPort()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(s.tunnel.getLocalPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());
		return s;
	}

	public void stop() {
		try {
			tunnel.close();
		} catch (IOException e) {
			// already closed
		}
		httpsServer.stop(0);
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	public static void main(String[] args) throws IOException {
		StandInServices s = new StandInServices(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("stand-in services: http proxy on 127.0.0.1:" + s.server.getAddress().getPort()
				+ ", https proxy (CONNECT) on 127.0.0.1:" + s.tunnel.getLocalPort()
				+ ", https server on 127.0.0.1:" + s.httpsServer.getAddress().getPort());
	}

	/**
	 * The TLS of both sides: a throwaway self-signed certificate for maps.googleapis.com, made by
	 * the JDK's keytool, as key and as the only trusted certificate. The JDK's own provider is
	 * named, as Robolectric may put Conscrypt first; and as the JDK's TLS sets up its EC groups on
	 * first use with the first provider of EC parameters, which Conscrypt then is and which can't
	 * do them all, Conscrypt is set aside while a first engine is made.
	 */
	private static synchronized SSLContext tls() throws IOException {
		if (tls == null) {
			Path file = Files.createTempFile("stand-in", ".p12");
			try {
				Files.delete(file); // keytool makes it
				Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
						"-genkeypair", "-keyalg", "EC", "-alias", HTTPS_HOST, "-dname", "CN=" + HTTPS_HOST,
						"-ext", "SAN=DNS:" + HTTPS_HOST, "-validity", "2", "-storetype", "PKCS12",
						"-keystore", file.toString(), "-storepass", new String(PASSWORD))
						.redirectErrorStream(true).start();
				String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
				if (p.waitFor() != 0)
					throw new IOException("keytool: " + out);
				KeyStore keys = KeyStore.getInstance("PKCS12");
				try (InputStream in = Files.newInputStream(file)) {
					keys.load(in, PASSWORD);
				}
				KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
				kmf.init(keys, PASSWORD);
				TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
				tmf.init(keys);
				SSLContext c = SSLContext.getInstance("TLS", "SunJSSE");
				c.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
				Provider[] providers = Security.getProviders();
				Security.removeProvider("Conscrypt");
				try {
					c.createSSLEngine();
				} finally {
					for (int i = 0; i < providers.length; i++)
						if (providers[i].getName().equals("Conscrypt"))
							Security.insertProviderAt(providers[i], i + 1);
				}
				tls = c;
			} catch (GeneralSecurityException | InterruptedException e) {
				throw new IOException(e);
			} finally {
				Files.deleteIfExists(file);
			}
		}
		return tls;
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	// ---- CONNECT tunnel: only to maps.googleapis.com:443, which leads to the HTTPS server
	private void connect(Socket client) {
		try (Socket c = client) {
			InputStream in = c.getInputStream();
			OutputStream out = c.getOutputStream();
			StringBuilder head = new StringBuilder();
			while (head.indexOf("\r\n\r\n") < 0) {
				int b = in.read();
				if (b < 0 || head.length() > 8192)
					return;
				head.append((char) b);
			}
			if (!head.toString().startsWith("CONNECT " + HTTPS_HOST + ":443 ")) {
				out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
						.getBytes(StandardCharsets.US_ASCII));
				return;
			}
			try (Socket s = new Socket("127.0.0.1", httpsServer.getAddress().getPort())) {
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				daemon(() -> {
					try (c) {
						s.getInputStream().transferTo(out);
					} catch (IOException e) {
						// one side went away
					}
				});
				in.transferTo(s.getOutputStream());
			}
		} catch (IOException e) {
			// one side went away
		}
	}

	private List<String[]> readTsv(String name) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(data.resolve(name), StandardCharsets.UTF_8))
			if (!line.isEmpty() && !line.startsWith("#"))
				rows.add(line.split("\t"));
		return rows;
	}

	/**
	 * No API key is checked here, whereas the real Maps web services answer REQUEST_DENIED to
	 * requests that lack one. A missing or unparsable parameter ends in the HTTP 400 from the
	 * catch below, where the real APIs answer 200 with status INVALID_REQUEST.
	 */
	private void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceFirst(":\\d+$", "");
		String path = uri.getPath();
		Map<String, String> q = new HashMap<String, String>();
		if (uri.getRawQuery() != null)
			for (String kv : uri.getRawQuery().split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		try {
			if (host.equals("maps.googleapis.com") && !(ex instanceof HttpsExchange))
				send(ex, 200, "application/json", "{\"error_message\":\"Requests to this API must be over SSL. Load the API"
						+ " with \\\"https://\\\" instead of \\\"http://\\\".\",\"results\":[],\"status\":\"REQUEST_DENIED\"}");
			else if (host.equals("maps.googleapis.com") && path.equals("/maps/api/place/nearbysearch/json"))
				send(ex, 200, "application/json", nearby(q));
			else if (host.equals("maps.googleapis.com") && path.equals("/maps/api/geocode/json"))
				send(ex, 200, "application/json", geocode(q));
			else if (host.equals("muslim.or.id") && path.equals("/arsip"))
				send(ex, 200, "text/html", archive());
			else if (host.equals("muslim.or.id") && ARTICLE.matcher(path).matches()
					&& Files.isRegularFile(articleFile(path)))
				send(ex, 200, "text/html", article(path));
			else
				send(ex, 404, "text/plain", "Not Found");
		} catch (RuntimeException e) {
			send(ex, 400, "text/plain", "Bad Request: " + e);
		}
	}

	private void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	// ---- places nearby search: the mosques within the radius, nearest first
	private String nearby(Map<String, String> q) {
		double[] at = latLng(q.get("location"));
		double radius = Double.parseDouble(q.get("radius"));
		String types = q.getOrDefault("types", "mosque");
		List<String[]> found = new ArrayList<String[]>();
		for (String[] m : mosques)
			if (types.contains("mosque") && distance(at, m[2], m[3]) <= radius)
				found.add(m);
		found.sort(Comparator.comparingDouble(m -> distance(at, m[2], m[3])));
		StringBuilder sb = new StringBuilder("{\"results\":[");
		for (String[] m : found)
			sb.append(m == found.get(0) ? "" : ",").append("{\"name\":").append(json(m[0]))
					.append(",\"vicinity\":").append(json(m[1]))
					.append(",\"geometry\":{\"location\":{\"lat\":").append(m[2])
					.append(",\"lng\":").append(m[3]).append("}}}");
		return sb.append("],\"status\":\"").append(found.isEmpty() ? "ZERO_RESULTS" : "OK").append("\"}").toString();
	}

	// ---- reverse geocoding: the nearest place of the gazetteer
	private String geocode(Map<String, String> q) {
		double[] at = latLng(q.get("latlng"));
		String[] best = places.get(0);
		for (String[] p : places)
			if (distance(at, p[2], p[3]) < distance(at, best[2], best[3]))
				best = p;
		return "{\"results\":[{\"address_components\":["
				+ (best[0].isEmpty() ? "" : component(best[0], best[0], "administrative_area_level_3") + ",")
				+ component(best[1], best[1], "administrative_area_level_1") + ","
				+ component("Indonesia", "ID", "country") + "]}],\"status\":\"OK\"}";
	}

	private static String component(String longName, String shortName, String type) {
		return "{\"long_name\":" + json(longName) + ",\"short_name\":" + json(shortName)
				+ ",\"types\":[\"" + type + "\",\"political\"]}";
	}

	private static double[] latLng(String s) {
		String[] p = s.split(",");
		return new double[] { Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()) };
	}

	/** Great-circle distance in metres. */
	private static double distance(double[] a, String lat, String lng) {
		double la1 = Math.toRadians(a[0]), la2 = Math.toRadians(Double.parseDouble(lat));
		double dLa = la2 - la1, dLo = Math.toRadians(Double.parseDouble(lng) - a[1]);
		double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static String json(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	// ---- article site: articles/<category>/<slug>.txt, title on the first line, then one block
	// a line: "## " heading, "N. " numbered list item, or paragraph; lines starting "# " are notes
	private Path articleFile(String path) {
		Matcher m = ARTICLE.matcher(path);
		m.matches();
		return data.resolve("articles").resolve(m.group(1)).resolve(m.group(2) + ".txt");
	}

	private List<String> lines(Path file) throws IOException {
		List<String> l = new ArrayList<String>();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8))
			if (!line.isBlank() && !line.startsWith("# "))
				l.add(line.trim());
		return l;
	}

	private String archive() throws IOException {
		StringBuilder sb = new StringBuilder("<html><head><title>Arsip</title></head><body>"
				+ "<div class=\"timeline-page\"><div class=\"row-fluid\"><dl class=\"dl-horizontal\"><dt>Arsip</dt>");
		Path dir = data.resolve("articles");
		try (Stream<Path> files = Files.walk(dir)) {
			for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".txt")).sorted()::iterator) {
				String link = "http://muslim.or.id/" + dir.relativize(f).toString()
						.replace(File.separatorChar, '/').replaceFirst("\\.txt$", ".html");
				sb.append("<dd><a href=\"").append(html(link)).append("\">")
						.append(html(lines(f).get(0))).append("</a></dd>");
			}
		}
		return sb.append("</dl></div></div></body></html>").toString();
	}

	private String article(String path) throws IOException {
		List<String> l = lines(articleFile(path));
		StringBuilder sb = new StringBuilder("<html><head><title>" + html(l.get(0)) + "</title></head><body>"
				+ "<article><div class=\"row-fluid\"><div class=\"article-content\"><h1>" + html(l.get(0))
				+ "</h1><div class=\"post-entry\">");
		boolean inList = false;
		for (String line : l.subList(1, l.size())) {
			boolean item = line.matches("\\d+\\. .*");
			if (inList && !item)
				sb.append("</ol>");
			if (!inList && item)
				sb.append("<ol>");
			inList = item;
			if (item)
				sb.append("<li>").append(html(line.substring(line.indexOf(' ') + 1))).append("</li>");
			else if (line.startsWith("## "))
				sb.append("<h2>").append(html(line.substring(3))).append("</h2>");
			else
				sb.append("<p>").append(html(line)).append("</p>");
		}
		return sb.append(inList ? "</ol>" : "").append("</div></div></div></article></body></html>").toString();
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
