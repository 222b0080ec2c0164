/*
 * Sends XML-RPC calls to one forum endpoint and carries a session cookie between them. Each
 * request's transport copies the cookies field into a Cookie header before sending. After the
 * reply it replaces that field with the name=value part of any Set-Cookie header, so a cookie set
 * by one reply goes out with the next call and callers can read it back to persist it.
 */
package app.core.api;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.apache.xmlrpc.client.XmlRpcClientException;
import org.apache.xmlrpc.client.XmlRpcSunHttpTransport;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/**
 * XML-RPC client of a module's forum server. It sends the session cookie and keeps the one the
 * server sets.
 */
public class ForumApi {
	public static class Result<T> {
		public boolean success;
		public String message;
		public T data;
	}

	// "session=..." or null
	public volatile String cookies;
	private final XmlRpcClient client = new XmlRpcClient();

	public ForumApi(String endpoint, String userAgent, String cookies) {
		this.cookies = cookies;
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		try {
			config.setServerURL(new URL(endpoint));
		} catch (MalformedURLException ex) {
			throw new IllegalArgumentException(ex);
		}
		config.setUserAgent(userAgent);
		client.setConfig(config);
		client.setTransportFactory(() -> new XmlRpcSunHttpTransport(client) {
			@Override
			protected void initHttpHeaders(XmlRpcRequest request) throws XmlRpcClientException {
				super.initHttpHeaders(request);
				if (ForumApi.this.cookies != null) {
					setRequestHeader("Cookie", ForumApi.this.cookies);
				}
			}

			@Override
			protected InputStream getInputStream() throws XmlRpcException {
				InputStream in = super.getInputStream();
				String setCookie = getURLConnection().getHeaderField("Set-Cookie");
				if (setCookie != null) {
					// Keeps only the part before the first ';': "session=abc; Path=/" becomes
					// "session=abc".
					ForumApi.this.cookies = setCookie.split(";", 2)[0];
				}
				return in;
			}
		});
	}

	// Calls "forum.<method>" and returns the reply's struct.
	@SuppressWarnings("unchecked")
	public HashMap<String, Object> call(String method, Object... params) throws XmlRpcException {
		// Method names get the "forum." prefix; a reply that is not a struct throws
		// ClassCastException here.
		return (HashMap<String, Object>) client.execute("forum." + method, params);
	}
}
