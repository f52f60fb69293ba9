/*
 * An Apache DefaultHttpClient whose connection manager sends https on port 443 through the shared
 * TrustAllSSLSocketFactory and http on port 80 through plain sockets.
 */
package norrolio.common.net;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ClientConnectionManagerFactory;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpParams;

public final class SslHttpClient extends DefaultHttpClient {
		@Override
		protected final ClientConnectionManager createClientConnectionManager() {
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", TrustAllSSLSocketFactory.getInstance(), 443));

			HttpParams params = getParams();
			// A connection-manager factory class named in the client params takes precedence. It
			// is loaded by reflection and given this same scheme registry, so the https mapping
			// still applies.
			String className = 
								(String) params.getParameter("http.connection-manager.factory-class-name");
			            ClientConnectionManagerFactory factory = null;
			            if (className != null) {
			                try {
			                    Class clazz = Class.forName(className);
			                    factory = (ClientConnectionManagerFactory) clazz.newInstance();
			                } catch (ClassNotFoundException ex) {
			                    // Reflection failures become unchecked errors, so a bad class name
			                    // fails client setup instead of falling back to the default
			                    // manager.
			                    throw new IllegalStateException("Invalid class name: " + className);
			                } catch (IllegalAccessException ex) {
			                    throw new IllegalAccessError(ex.getMessage());
			                } catch (InstantiationException ex) {
			                    throw new InstantiationError(ex.getMessage());
			                }
			            }

			            // With no factory configured, a SingleClientConnManager is used, which
			            // manages a single connection for this client.
			            return factory != null ?
			                factory.newInstance(params, registry) :
			                new SingleClientConnManager(getParams(), registry);
		}
	}
