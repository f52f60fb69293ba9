/*
 * Checks that AcceptAllTrustManager, built with null, accepts the certificate of the log server in
 * the folder that holds the JVM's trust store. It must reject a certificate from a server created
 * in another folder. Each LogServer is started only so that its certificate files exist, and is
 * stopped at once.
 */
package norrolio.common.net;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import logserver.LogServer;

import org.junit.Test;

/** The log upload's certificate check, against the trust store that -Djavax.net.ssl.trustStore names (the log server's). */
public class AcceptAllTrustManagerTest {

	/**
	 * Reads one X.509 certificate from a file and closes the stream even when parsing fails.
	 */
	private static X509Certificate certificate(File file) throws Exception {
		FileInputStream in = new FileInputStream(file);
		try {
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		} finally {
			in.close();
		}
	}

	@Test
	public void onlyTheTrustedServerCertificateIsAccepted() throws Exception {
		File folder = new File(System.getProperty("jdk.net.hosts.file")).getParentFile();
		new LogServer(folder, "server.example").stop();
		AcceptAllTrustManager trust = new AcceptAllTrustManager(null);
		trust.checkServerTrusted(new X509Certificate[] { certificate(new File(folder, "server.cer")) }, "RSA");

		File other = new File(folder, "other");
		new LogServer(other, "server.example").stop();
		try {
			trust.checkServerTrusted(new X509Certificate[] { certificate(new File(other, "server.cer")) }, "RSA");
			// Reaching this line means the foreign certificate passed, so the test fails.
			fail("a certificate outside the trust store was accepted");
		} catch (CertificateException expected) {
		}
	}
}
