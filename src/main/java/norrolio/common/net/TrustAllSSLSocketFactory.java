/*
 * An Apache LayeredSocketFactory that builds TLS sockets from an SSLContext with the platform's
 * default key and trust managers. Every socket it hands out first passes the browser-compatible
 * hostname check. connectSocket creates or reuses a socket, binds it if asked, connects, and sets
 * the read timeout. The layered createSocket wraps an existing socket. One shared instance is used
 * by all callers through getInstance.
 */
package norrolio.common.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import norrolio.common.logger.LogLevel;
import norrolio.common.logger.RemoteLogger;

public final class TrustAllSSLSocketFactory implements LayeredSocketFactory {
	private static final TrustAllSSLSocketFactory instance = new TrustAllSSLSocketFactory();
	private static final X509HostnameVerifier hostnameVerifier =
			org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
	private SSLContext sslContext;
	private SSLSocketFactory socketFactory;

	TrustAllSSLSocketFactory() {
		try {
			this.sslContext = SSLContext.getInstance("TLS");
			// Null key and trust managers select the platform defaults. If this throws,
			// socketFactory stays null and the error is only logged, so later createSocket calls
			// fail with NullPointerException.
			this.sslContext.init(null, null, new SecureRandom());
			this.socketFactory = this.sslContext.getSocketFactory();
		} catch (NoSuchAlgorithmException e) {
			RemoteLogger.getInstance().log(LogLevel.ERROR,
					"TrustAllSSLSocketFactory",
					"Failed to instantiate TrustAllSSLSocketFactory!", false);
		} catch (KeyManagementException e) {
			RemoteLogger.getInstance().log(LogLevel.ERROR,
					"TrustAllSSLSocketFactory",
					"Failed to instantiate TrustAllSSLSocketFactory!", false);
		}
	}
	
	public final static TrustAllSSLSocketFactory getInstance() {
		return instance;
	}
	@Override
	public final Socket connectSocket(Socket sock, String host, int port,
			InetAddress localAddress, int localPort, HttpParams params)
			throws IOException {
		if (host == null) {
			throw new IllegalArgumentException(
					"Target host may not be null.");
		}
		if (params == null) {
			throw new IllegalArgumentException("Parameters may not be null.");
		}

		// A socket passed in must already be an SSLSocket, otherwise the cast throws
		// ClassCastException.
		SSLSocket sslsock = (SSLSocket) ((sock != null) ? sock : createSocket());

		// Binding happens only when a local address or a positive port is given. A negative port
		// that comes with an address becomes 0, meaning any port.
		if ((localAddress != null) || (localPort > 0)) {
			// we need to bind explicitly
			if (localPort < 0) {
				localPort = 0; // indicates "any"
			}
			InetSocketAddress isa = new InetSocketAddress(localAddress,
					localPort);
			sslsock.bind(isa);
		}

		int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
		int soTimeout = HttpConnectionParams.getSoTimeout(params);

		InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
		// A connect timeout of 0 waits without limit. The read timeout is applied only once the
		// connection is made.
		sslsock.connect(remoteAddress, connTimeout);
		sslsock.setSoTimeout(soTimeout);
		verifyHost(host, sslsock);
		return sslsock;
	}
	@Override
	public final Socket createSocket() throws IOException {
		return (SSLSocket) this.socketFactory.createSocket();
	}

	@Override
	public final Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		// Wraps an already connected socket, for example one tunnelled through a proxy, and
		// applies the same host check.
		SSLSocket sslsock = (SSLSocket) this.socketFactory.createSocket(socket, host, port, autoClose);
		verifyHost(host, sslsock);
		return sslsock;
	}

	/**
	 * On a hostname mismatch the socket is closed before the exception is rethrown, so the caller
	 * never receives a connection that failed the check.
	 */
	private static void verifyHost(String host, SSLSocket sslsock) throws IOException {
		try {
			hostnameVerifier.verify(host, sslsock);
		} catch (IOException e) {
			try {
				sslsock.close();
			} catch (IOException ignored) {
			}
			throw e;
		}
	}
	@Override
	public final boolean isSecure(Socket sock) {
		// Reports every socket as secure, whatever socket is passed in.
		return true;
	}
}
