/*
 * Stand-in for the Facebook SDK's GameRequestContent: what a game request sends. The stand-in
 * dialog shows nothing, so only the recipients it names are kept (to, or else the suggestions).
 */
package com.facebook.share.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class GameRequestContent {

    public enum ActionType {
        SEND, ASKFOR, TURN
    }

    public enum Filters {
        APP_USERS, APP_NON_USERS
    }

    private final List<String> to;
    private final List<String> suggestions;

    private GameRequestContent(Builder builder) {
        to = builder.to;
        suggestions = builder.suggestions;
    }

    /** The user ids given with setTo (comma-separated), or an empty list. */
    public List<String> getTo() {
        return to;
    }

    public List<String> getSuggestions() {
        return suggestions;
    }

    public static class Builder {
        private List<String> to = Collections.emptyList();
        private List<String> suggestions = Collections.emptyList();

        /**
         * These setters ignore their argument, unlike the SDK's builder, which keeps each value
         * for the dialog.
         */
        public Builder setActionType(ActionType actionType) {
            return this;
        }

        public Builder setFilters(Filters filters) {
            return this;
        }

        public Builder setMessage(String message) {
            return this;
        }

        public Builder setTo(String to) {
            this.to = to != null ? Arrays.asList(to.split(",")) : Collections.<String>emptyList();
            return this;
        }

        public Builder setData(String data) {
            return this;
        }

        public Builder setTitle(String title) {
            return this;
        }

        public Builder setObjectId(String objectId) {
            return this;
        }

        public Builder setSuggestions(List<String> suggestions) {
            this.suggestions = suggestions != null ? suggestions : Collections.<String>emptyList();
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
