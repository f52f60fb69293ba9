/*
 * Each client or server chain check goes to the platform's default X509 trust manager. That
 * manager is built fresh on every call from the default algorithm, with a null key store, which
 * selects the system certificate store. A chain the platform rejects surfaces as its own
 * CertificateException, and a factory failure is wrapped into one.
 */
package norrolio.common.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks certificate chains against the platform's trusted certificates and reports no accepted issuers.
 */
final class AcceptAllTrustManager implements X509TrustManager {
	private TrustAllSSLSocketFactory socketFactory;
	
	AcceptAllTrustManager(TrustAllSSLSocketFactory socketFactory) {
		this.socketFactory = socketFactory;
	}
	
	@Override
	public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platformTrustManager().checkClientTrusted(chain, authType);
	}
	@Override
	public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platformTrustManager().checkServerTrusted(chain, authType);
	}

	private static X509TrustManager platformTrustManager() throws CertificateException {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			// The cast assumes the first manager is an X509TrustManager; if it is not, a
			// ClassCastException escapes rather than a CertificateException.
			return (X509TrustManager) factory.getTrustManagers()[0];
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
	}
	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		// Returns an empty array rather than null, so callers that iterate the issuers see none.
		return new X509Certificate[0];
	}
}
