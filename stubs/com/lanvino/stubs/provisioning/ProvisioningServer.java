package com.lanvino.stubs.provisioning;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Stand-in for the provisioning server, for tests and tries on this machine. It answers each user,
 * on any path with basic auth, the provisioning document given for that user in an XML data file,
 * and 401 on wrong credentials:
 *
 * <pre>
 * &lt;provisioning&gt;&lt;user id="alice" password="secret"&gt;&lt;config&gt;...&lt;/config&gt;&lt;/user&gt;&lt;/provisioning&gt;
 * </pre>
 *
 * Run alone: {@code java ProvisioningServer.java PORT DATAFILE}.
 */
public class ProvisioningServer {
	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, String> documents = new HashMap<>();
	private final HttpServer server;

	public static void main(String[] args) throws Exception {
		ProvisioningServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
		System.out.println("Provisioning stand-in listening on http://127.0.0.1:" + server.port());
	}

	/** Starts on 127.0.0.1 at the given port (0: a free one). */
	public static ProvisioningServer start(int port, Path dataFile) throws Exception {
		return new ProvisioningServer(port, dataFile);
	}

	private ProvisioningServer(int port, Path dataFile) throws Exception {
		Document data = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().parse(dataFile.toFile());
		NodeList users = data.getElementsByTagName("user");
		for (int i = 0; i < users.getLength(); i++) {
			Element user = (Element) users.item(i);
			passwords.put(user.getAttribute("id"), user.getAttribute("password"));
			Node document = user.getFirstChild();
			while (document != null && document.getNodeType() != Node.ELEMENT_NODE) {
				document = document.getNextSibling();
			}
			documents.put(user.getAttribute("id"), document == null ? "" : serialize(document));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		String user = null;
		if (header != null && header.startsWith("Basic ")) {
			String credentials = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8);
			int colon = credentials.indexOf(':');
			String id = colon < 0 ? credentials : credentials.substring(0, colon);
			if (colon >= 0 && credentials.substring(colon + 1).equals(passwords.get(id))) {
				user = id;
			}
		}
		byte[] body = (user == null ? "Unauthorized" : documents.get(user)).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", user == null ? "text/plain" : "application/xml; charset=UTF-8");
		exchange.sendResponseHeaders(user == null ? 401 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String serialize(Node node) throws Exception {
		StringWriter writer = new StringWriter();
		javax.xml.transform.Transformer transformer = TransformerFactory.newDefaultInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		transformer.transform(new DOMSource(node), new StreamResult(writer));
		return writer.toString();
	}
}
