/*
 * Gives every gateway test one shared embedded Jetty server. The server hosts UbiGateway at
 * /gateway with configDir "conf" on a free port. Requests go out as GET queries or single-file
 * multipart POSTs, and read returns the body bytes with the connection for header lookups. A
 * separate helper builds a UbiConfigController from an edited copy of conf/ubiserver.xml, outside
 * the server. Paths such as "conf" are relative, so tests must run from the directory that holds
 * conf.
 */
package com.syroria.drm;

import com.syroria.drm.manager.UbiConfigController;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.BeforeClass;

/**
 * Starts the gateway servlet once, in an embedded Jetty on a free port with configDir "conf", and
 * sends requests to it.
 */
public abstract class GatewayTestBase {

	private static Server server;
	private static String gatewayUrl;

	@BeforeClass
	public static synchronized void startGateway() throws Exception {
		// Each subclass runs this @BeforeClass; the null check under synchronized keeps a single
		// server for the whole run.
		if (server != null) return;
		// Port 0 lets the system choose a free port, which is read back from the connector once
		// started.
		server = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		ServletHolder holder = context.addServlet(UbiGateway.class, "/gateway");
		holder.setInitParameter("configDir", "conf");
		server.setHandler(context);
		server.start();
		// The URL ends in "?", so callers pass a query that starts with reqtype and add further
		// pairs through param.
		gatewayUrl = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/gateway?";
	}

	protected static class Reply {
		public HttpURLConnection conn;
		public byte[] body;

		public String header(String name) {
			return conn.getHeaderField(name);
		}

		public String text() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	protected static String param(String name, String value) throws Exception {
		// URLEncoder encodes a space as '+', which the servlet container decodes back.
		return "&" + name + "=" + URLEncoder.encode(value, "UTF-8");
	}

	protected static Reply get(String query) throws Exception {
		return read((HttpURLConnection) new URL(gatewayUrl + query).openConnection());
	}

	/**
	 * POSTs one file as multipart/form-data, with the given request headers (name, value pairs).
	 */
	protected static Reply upload(String query, String fileName, byte[] content, String... headers) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(gatewayUrl + query).openConnection();
		// The boundary is fixed, so file content must never contain this text.
		String boundary = "----gatewaytest";
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// headers holds name, value pairs; an odd count throws on the missing value.
		for (int i = 0; i < headers.length; i += 2) {
			conn.setRequestProperty(headers[i], headers[i + 1]);
		}
		OutputStream out = conn.getOutputStream();
		// The body is one part, a field named "file" carrying fileName, closed by the final
		// boundary below.
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(content);
		out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		out.close();
		return read(conn);
	}

	private static Reply read(HttpURLConnection conn) throws Exception {
		Reply reply = new Reply();
		reply.conn = conn;
		// From status 400 up, getInputStream would throw, so the error stream is read and the test
		// can still inspect the body.
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) != -1) body.write(buf, 0, len);
		in.close();
		reply.body = body.toByteArray();
		return reply;
	}

	/**
	 * A URF file: big-endian page count, then a big-endian length and the bytes of each page.
	 */
	protected static byte[] urf(String... pages) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// DataOutputStream writes ints big-endian, so a page "page one" gives count 1, length 8,
		// then its 8 bytes.
		out.writeInt(pages.length);
		for (int i = 0; i < pages.length; i++) {
			byte[] page = pages[i].getBytes(StandardCharsets.UTF_8);
			out.writeInt(page.length);
			out.write(page);
		}
		return bytes.toByteArray();
	}

	/**
	 * conf/ubiserver.xml with regex from replaced by to, loaded with conf/report.xml from a new
	 * config directory.
	 */
	protected static UbiConfigController config(String from, String to) throws Exception {
		String xml = new String(Files.readAllBytes(Paths.get("conf/ubiserver.xml")), StandardCharsets.UTF_8);
		Path dir = Files.createTempDirectory("ubiconf");
		// from is a regex applied by replaceAll to the whole file; passing "x","x" yields an
		// unchanged copy.
		Files.write(dir.resolve("ubiserver.xml"), xml.replaceAll(from, to).getBytes(StandardCharsets.UTF_8));
		Files.copy(Paths.get("conf/report.xml"), dir.resolve("report.xml"));
		// Each call gets its own temp directory and a fresh controller, separate from the running
		// server's config.
		UbiConfigController config = new UbiConfigController(dir.toString());
		config.makeRepository();
		return config;
	}
}
