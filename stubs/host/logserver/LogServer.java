/*
 * Stand-in for the remote log server at the URL in GameApplication, which can't be had: an HTTPS
 * server on this machine's loopback address, port 443. It takes the POST of a zipped log, keeps the
 * log.txt it holds in <folder>/received, and answers {"d": true}, or {"d": false} for any other body.
 * On start it makes, in its folder, its key (keytool), the trust store "trust.p12" holding its
 * certificate and the hosts file "hosts" naming this machine for the host: the settings
 * -Djavax.net.ssl.trustStore and -Djdk.net.hosts.file take these two to point the app here.
 */
package logserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LogServer implements HttpHandler {
	public static final String PASSWORD = "logserver";

	private final File received;
	private final HttpsServer server;

	public LogServer(File folder, String hostName) throws Exception {
		received = new File(folder, "received");
		received.mkdirs();
		File keyFile = new File(folder, "server.p12");
		if (!keyFile.exists())
			createKeys(folder, keyFile, hostName);
		InetAddress address = InetAddress.getLoopbackAddress();
		FileOutputStream hosts = new FileOutputStream(new File(folder, "hosts"));
		hosts.write((address.getHostAddress() + " " + hostName + " localhost\n").getBytes("US-ASCII"));
		hosts.close();

		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		InputStream keyIn = new FileInputStream(keyFile);
		keyStore.load(keyIn, PASSWORD.toCharArray());
		keyIn.close();
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", this);
		server.start();
	}

	private static void createKeys(File folder, File keyFile, String hostName) throws Exception {
		File certificate = new File(folder, "server.cer");
		String keytool = System.getProperty("java.home") + "/bin/keytool";
		run(keytool, "-genkeypair", "-alias", "logserver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=" + hostName, "-ext", "SAN=dns:" + hostName, "-storetype", "PKCS12",
				"-keystore", keyFile.getPath(), "-storepass", PASSWORD);
		run(keytool, "-exportcert", "-alias", "logserver", "-keystore", keyFile.getPath(), "-storepass", PASSWORD,
				"-file", certificate.getPath());
		run(keytool, "-importcert", "-noprompt", "-alias", "logserver", "-file", certificate.getPath(),
				"-storetype", "PKCS12", "-keystore", new File(folder, "trust.p12").getPath(), "-storepass", PASSWORD);
	}

	private static void run(String... command) throws Exception {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		byte[] output = readAll(process.getInputStream());
		if (process.waitFor() != 0)
			throw new IOException("keytool failed: " + new String(output, "UTF-8"));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int read; (read = in.read(buffer)) != -1;)
			out.write(buffer, 0, read);
		return out.toByteArray();
	}

	/** The logs received so far, oldest first. */
	public File[] receivedLogs() {
		File[] logs = received.listFiles();
		java.util.Arrays.sort(logs);
		return logs;
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		boolean success = false;
		if (exchange.getRequestMethod().equals("POST")) {
			ZipInputStream zip = new ZipInputStream(exchange.getRequestBody());
			try {
				for (ZipEntry entry; !success && (entry = zip.getNextEntry()) != null;) {
					if (entry.getName().equals("log.txt")) {
						FileOutputStream log = new FileOutputStream(new File(received, String.format("%06d-log.txt", received.list().length)));
						log.write(readAll(zip));
						log.close();
						success = true;
					}
				}
			} catch (ZipException notZip) {
			}
		}
		byte[] answer = ("{\"d\": " + success + "}").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, answer.length);
		OutputStream body = exchange.getResponseBody();
		body.write(answer);
		body.close();
	}
}
