/*
 * Holds the settings for a game request dialog, filled in through a nested fluent builder and read
 * back by getters. The builder creates one request object in its instance initializer, and each
 * setter writes straight into it. As a result, build returns that same object, and a setter called
 * after build still changes it. The data field can be given as a plain string or produced by a
 * callback that writes JSON, which is rendered to text before it is stored.
 */
package com.belnotix.commons.facebook;

import com.badlogic.gdx.utils.StreamUtils;
import com.badlogic.gdx.utils.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

public class FacebookGameRequest {
	private FacebookGameRequestListener listener;

	/**
	 * Action type and filter start at None rather than null, so an unset value reads as None; the
	 * other fields stay null until set.
	 */
	private ActionType actionType = ActionType.None;
	private String data;
	private Filter filter = Filter.None;
	private String message;
	private String objectID;
	private List<String> recipients;
	private List<String> suggestions;
	private String title;

	public enum ActionType {
		None, Send, AskFor, Turn
	}

	public enum Filter {
		None, AppUsers, AppNonUsers
	}

	public static class Builder {
		private final FacebookGameRequest content;

		{
			content = new FacebookGameRequest();
		}

		public FacebookGameRequest build() {
			return content;
		}

		public Builder actionType(ActionType actionType) {
			content.actionType = actionType;
			return this;
		}

		public Builder data(String data) {
			content.data = data;
			return this;
		}

		public Builder data(JsonContentWriter writer) {
			content.data = jsonWriterToString(writer);
			return this;
		}

		public Builder filter(Filter filter) {
			content.filter = filter;
			return this;
		}

		public Builder message(String message) {
			content.message = message;
			return this;
		}

		public Builder objectID(String objectID) {
			content.objectID = objectID;
			return this;
		}

		public Builder recipients(List<String> recipients) {
			content.recipients = recipients;
			return this;
		}

		public Builder recipients(String... recipients) {
			// Arrays.asList gives a fixed-size list backed by the varargs array, so adding or
			// removing entries later throws UnsupportedOperationException.
			content.recipients = Arrays.asList(recipients);
			return this;
		}

		public Builder suggestions(List<String> suggestions) {
			content.suggestions = suggestions;
			return this;
		}

		public Builder suggestions(String... suggestions) {
			content.suggestions = Arrays.asList(suggestions);
			return this;
		}

		public Builder title(String title) {
			content.title = title;
			return this;
		}

		public Builder listener(FacebookGameRequestListener listener) {
			content.listener = listener;
			return this;
		}

		/**
		 * Runs the callback against a JsonWriter over a StringWriter and returns whatever text was
		 * written. An IOException is printed and the text written so far is still returned. The
		 * writer is closed quietly in every case.
		 */
		private String jsonWriterToString(JsonContentWriter jsonContentWriter) {
			StringWriter sw = new StringWriter();
			JsonWriter jsonWriter = new JsonWriter(sw);
			try {
				jsonContentWriter.write(jsonWriter);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				StreamUtils.closeQuietly(jsonWriter);
			}
			return sw.toString();
		}

		public interface JsonContentWriter {
			void write(JsonWriter writer) throws IOException;
		}
	}

	public ActionType getActionType() {
		return actionType;
	}

	public String getData() {
		return data;
	}

	public Filter getFilter() {
		return filter;
	}

	public String getMessage() {
		return message;
	}

	public String getObjectID() {
		return objectID;
	}

	public List<String> getRecipients() {
		return recipients;
	}

	public List<String> getSuggestions() {
		return suggestions;
	}

	public String getTitle() {
		return title;
	}

	public FacebookGameRequestListener getListener() {
		return listener;
	}
}
