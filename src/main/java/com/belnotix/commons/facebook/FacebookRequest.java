/*
 * Describes one Graph API call: path, optional string parameters, HTTP method and result listener.
 * These are assembled with a builder that writes into a single instance, which build returns. The
 * method is GET unless set, and the listener can also be replaced after building.
 */
package com.belnotix.commons.facebook;

import java.util.Map;

public class FacebookRequest {
	private Map<String, String> parameters;
	private String httpMethod = "GET";
	private String path;
	private FacebookRequestListener listener;

	public static class Builder {
		private final FacebookRequest content;

		{
			content = new FacebookRequest();
		}

		public FacebookRequest build() {
			return content;
		}

		public Builder path(String path) {
			content.path = path;
			return this;
		}

		public Builder parameters(Map<String, String> parameters) {
			content.parameters = parameters;
			return this;
		}

		public Builder httpMethod(String httpMethod) {
			content.httpMethod = httpMethod;
			return this;
		}

		public Builder listener(FacebookRequestListener listener) {
			content.listener = listener;
			return this;
		}
	}

	public String getPath() {
		return path;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public String getHttpMethod() {
		return httpMethod;
	}

	public FacebookRequestListener getListener() {
		return listener;
	}

	public void setListener(FacebookRequestListener listener) {
		this.listener = listener;
	}
}
