package norrolio.common.net;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Accepts every certificate chain and reports no accepted issuers.
 */
final class AcceptAllTrustManager implements X509TrustManager {
	private TrustAllSSLSocketFactory socketFactory;
	
	AcceptAllTrustManager(TrustAllSSLSocketFactory socketFactory) {
		this.socketFactory = socketFactory;
	}
	
	@Override
	public final void checkClientTrusted(X509Certificate[] chain, String authType) {
	}
	@Override
	public final void checkServerTrusted(X509Certificate[] chain, String authType) {
	}
	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		// An empty array, never null, for callers that iterate over it.
		return new X509Certificate[0];
	}
}
