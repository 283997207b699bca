package com.lanvino.stubs.xsi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Stand-in for a BroadWorks XSI server (Xsi-Actions REST, basic auth), for tests and tries on
 * this machine. Users, passwords, each user's assigned services and the enterprise directory come
 * from an XML data file:
 *
 * <pre>
 * &lt;xsiData&gt;
 *   &lt;user id="alice" password="secret"&gt;&lt;service&gt;Do Not Disturb&lt;/service&gt;&lt;/user&gt;
 *   &lt;directory&gt;&lt;directoryDetails&gt;&lt;userId&gt;bob&lt;/userId&gt;...&lt;/directoryDetails&gt;&lt;/directory&gt;
 * &lt;/xsiData&gt;
 * </pre>
 *
 * Service documents are kept in memory per user: a GET returns what was last PUT (at first an
 * empty document, which reads as inactive). Anywhere locations are added by POST and removed by
 * DELETE, calls/new is answered, the enterprise directory is paged by start and results, and
 * errors answer an ErrorInfo document; every request is logged in {@link #requests}. Run alone: {@code java XsiServer.java PORT DATAFILE}.
 */
public class XsiServer {
	private static final String NS = "http://schema.broadsoft.com/xsi";
	private static final String BASE = "/com.broadsoft.xsi-actions/v2.0/user/";
	private static final String ANYWHERE = "broadworksanywhere";

	private final Map<String, String> passwords = new HashMap<>();
	/** Per user: service path name (e.g. "donotdisturb") to its service name. */
	private final Map<String, Map<String, String>> services = new HashMap<>();
	/** Per user: service path name to the stored document. */
	private final Map<String, Map<String, String>> documents = new HashMap<>();
	private final List<String> directory = new ArrayList<>();
	/** "METHOD path?query" of each request, in arrival order. */
	public final List<String> requests = new CopyOnWriteArrayList<>();
	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public static void main(String[] args) throws Exception {
		XsiServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
		System.out.println("XSI stand-in listening on http://127.0.0.1:" + server.port());
	}

	/** Starts on 127.0.0.1 at the given port (0: a free one). */
	public static XsiServer start(int port, Path dataFile) throws Exception {
		return new XsiServer(port, dataFile);
	}

	private XsiServer(int port, Path dataFile) throws Exception {
		Document data = parse(Files.readString(dataFile));
		NodeList users = data.getElementsByTagName("user");
		for (int i = 0; i < users.getLength(); i++) {
			Element user = (Element) users.item(i);
			String id = user.getAttribute("id");
			passwords.put(id, user.getAttribute("password"));
			Map<String, String> assigned = new LinkedHashMap<>();
			NodeList names = user.getElementsByTagName("service");
			for (int j = 0; j < names.getLength(); j++) {
				String name = names.item(j).getTextContent().trim();
				assigned.put(pathName(name), name);
			}
			services.put(id, assigned);
			documents.put(id, new HashMap<>());
		}
		NodeList entries = data.getElementsByTagName("directoryDetails");
		for (int i = 0; i < entries.getLength(); i++) {
			directory.add(serialize(entries.item(i)));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(executor);
		server.createContext(BASE, this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private static String pathName(String serviceName) {
		return serviceName.replace(" ", "").toLowerCase();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			String[] path = exchange.getRequestURI().getPath().substring(BASE.length()).split("/");
			String user = path[0];
			if (!authorized(exchange, user)) {
				error(exchange, 401, "110002", "Unauthorized request");
				return;
			}
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			String resource = path.length > 1 ? path[1] : "";
			if (resource.equals("services") && path.length == 2 && method.equals("GET")) {
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, String> s : services.get(user).entrySet()) {
					sb.append("<service><name>").append(s.getValue()).append("</name><uri>/v2.0/user/")
							.append(user).append("/services/").append(s.getKey()).append("</uri></service>");
				}
				reply(exchange, 200, document("Services", sb.toString()));
			} else if (resource.equals("services") && path.length >= 3) {
				service(exchange, user, method, path, body);
			} else if (resource.equals("directories") && path.length == 3 && path[2].equals("enterprise")) {
				int start = Integer.parseInt(query.getOrDefault("start", "1"));
				int results = Integer.parseInt(query.getOrDefault("results", "50"));
				StringBuilder sb = new StringBuilder();
				int from = Math.max(start - 1, 0);
				int to = Math.min(from + results, directory.size());
				for (int i = from; i < to; i++) {
					sb.append(directory.get(i));
				}
				reply(exchange, 200, document("Enterprise", "<startIndex>" + start + "</startIndex><numberOfRecords>"
						+ Math.max(to - from, 0) + "</numberOfRecords><totalAvailableRecords>" + directory.size()
						+ "</totalAvailableRecords><enterpriseDirectory>" + sb + "</enterpriseDirectory>"));
			} else if (resource.equals("calls") && path.length == 3 && path[2].equals("new") && method.equals("POST")) {
				String address = query.get("address");
				if (address == null || address.isEmpty()) {
					error(exchange, 400, "110003", "Missing address");
					return;
				}
				// This stub places no call and answers 201 with a callId built from the count of
				// logged requests, unlike a real XSI server, where calls/new originates a call.
				reply(exchange, 201, document("CallStartInfo", "<callId>callhalf-" + (requests.size() + 1) + "</callId>"));
			} else {
				error(exchange, 404, "110004", "Not found");
			}
		} catch (Exception e) {
			error(exchange, 400, "110000", "Bad request: " + e.getMessage());
		} finally {
			// Logged once answered, so a logged request has taken effect.
			String rawQuery = exchange.getRequestURI().getRawQuery();
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + (rawQuery == null ? "" : "?" + rawQuery));
		}
	}

	private void service(HttpExchange exchange, String user, String method, String[] path, String body) throws Exception {
		String name = path[2];
		String serviceName = services.get(user).get(name);
		if (serviceName == null) {
			error(exchange, 403, "4410", "Service not assigned");
			return;
		}
		String root = serviceName.replace(" ", "");
		Map<String, String> docs = documents.get(user);
		synchronized (docs) {
			String current = docs.getOrDefault(name, document(root, ""));
			if (path.length == 3 && method.equals("GET")) {
				reply(exchange, 200, current);
			} else if (path.length == 3 && method.equals("PUT")) {
				Element element = parse(body).getDocumentElement();
				if (!root.equals(element.getLocalName()) || !NS.equals(element.getNamespaceURI())) {
					error(exchange, 400, "110005", "Expected " + root);
					return;
				}
				docs.put(name, body);
				reply(exchange, 200, "");
			} else if (name.equals(ANYWHERE) && path.length >= 4 && path[3].equals("location")) {
				Document doc = parse(current);
				Element locations = child(doc.getDocumentElement(), "locations");
				if (locations == null) {
					locations = (Element) doc.getDocumentElement().appendChild(doc.createElementNS(NS, "locations"));
				}
				if (path.length == 4 && method.equals("POST")) {
					Element sent = parse(body).getDocumentElement();
					String number = text(sent, "phoneNumber");
					Element location = (Element) locations.appendChild(doc.createElementNS(NS, "location"));
					add(doc, location, "locationUri", "/v2.0/user/" + user + "/services/" + ANYWHERE + "/location/" + number);
					add(doc, location, "phoneNumber", number);
					add(doc, location, "active", text(sent, "active"));
					add(doc, location, "description", text(sent, "description"));
					docs.put(name, serialize(doc));
					reply(exchange, 201, "");
				} else if (path.length == 5 && method.equals("DELETE")) {
					String number = path[4];
					NodeList list = locations.getElementsByTagNameNS(NS, "location");
					for (int i = 0; i < list.getLength(); i++) {
						if (number.equals(text((Element) list.item(i), "phoneNumber"))) {
							locations.removeChild(list.item(i));
							docs.put(name, serialize(doc));
							reply(exchange, 200, "");
							return;
						}
					}
					error(exchange, 404, "110006", "No location " + number);
				} else {
					error(exchange, 404, "110004", "Not found");
				}
			} else {
				error(exchange, 404, "110004", "Not found");
			}
		}
	}

	private boolean authorized(HttpExchange exchange, String user) {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("Basic ") || !passwords.containsKey(user)) {
			return false;
		}
		String credentials = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8);
		return credentials.equals(user + ":" + passwords.get(user));
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}

	private static Element child(Element parent, String name) {
		NodeList list = parent.getElementsByTagNameNS(NS, name);
		return list.getLength() > 0 ? (Element) list.item(0) : null;
	}

	private static String text(Element parent, String name) {
		Element element = child(parent, name);
		return element == null ? "" : element.getTextContent();
	}

	private static void add(Document doc, Element parent, String name, String value) {
		parent.appendChild(doc.createElementNS(NS, name)).setTextContent(value);
	}

	private static String document(String root, String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + root + " xmlns=\"" + NS + "\">" + body + "</" + root + ">";
	}

	private static void error(HttpExchange exchange, int status, String code, String summary) throws IOException {
		reply(exchange, status, document("ErrorInfo", "<summary>" + summary + "</summary><summaryEnglish>" + summary
				+ "</summaryEnglish><errorCode>" + code + "</errorCode>"));
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Document parse(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	private static String serialize(Node node) throws Exception {
		StringWriter writer = new StringWriter();
		javax.xml.transform.Transformer transformer = TransformerFactory.newDefaultInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, node instanceof Document ? "no" : "yes");
		transformer.transform(new DOMSource(node), new StreamResult(writer));
		return writer.toString();
	}
}
