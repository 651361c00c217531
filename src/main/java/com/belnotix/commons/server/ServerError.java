/*
 * Turns a server's error reply into a Throwable carrying a message, a code and a specific code.
 * Input can be a parsed JsonValue, raw JSON text, a ResponseBody, or a message with a code. Text
 * that cannot be parsed is kept as the message, and is also used as the code if it is an integer.
 * A JSON object gives its message from "error" or else "message", and an "error" string holding
 * JSON is parsed again in its place.
 */
package com.belnotix.commons.server;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.io.IOException;

import okhttp3.ResponseBody;

public class ServerError extends Throwable {
    private String message;
    private int code;
    private int specificCode;

    public ServerError(JsonValue object) {
        this.setup(object);
    }

    public ServerError(String message, int code) {
        this.message = message;
        this.code = code;
        this.specificCode = code;
    }

    /**
     * If reading the body fails, the stack trace is printed and the fields keep their defaults: a
     * null message and both codes 0.
     */
    public ServerError(ResponseBody body) {
        try {
            this.setup(body.string());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The given status overwrites code, while a code parsed from the body stays in specificCode.
     * For example, status 400 with body {"code":"42"} gives code 400 and specificCode 42; a body
     * without a code gives 400 for both.
     */
    public ServerError(int code, ResponseBody body) {
        this(body);
        this.code = code;
        if (specificCode == 0) {
            specificCode = code;
        }
    }

    public ServerError(String json) {
        this.setup(json);
    }

    /**
     * When parsing throws, the raw text becomes the message, and if it is an integer it also
     * becomes both codes.
     */
    private void setup(String message) {
        try {
            this.setup(new JsonReader().parse(message));
        } catch (Exception e) {
            this.message = message;
            try {
                this.code = Integer.valueOf(message);
                this.specificCode = code;
            } catch (NumberFormatException ignored) {
            }
        }
    }

    private void setup(JsonValue object) {
        if (object != null) {
            // A bare JSON string only sets the message and leaves both codes as they were.
            if (object.isString()) {
                this.message = object.asString();
            } else {
                this.message = object.getString("error", null);
                if (this.message == null) {
                    this.message = object.getString("message", "");
                } else {
                    // An "error" value containing "{" is parsed as JSON and fully replaces this
                    // result; if that parse fails, the string stays as the message.
                    if (this.message.contains("{")) {
                        try {
                            this.setup(new JsonReader().parse(this.message));
                            return;
                        } catch (Exception ignored1) {
                        }
                    }
                }

                // A numeric message serves as the code; otherwise a "code" field is used, given
                // either as a string or as a number (a string that is no number leaves it 0).
                try {
                    this.code = Integer.valueOf(this.message);
                } catch (NumberFormatException ignored1) {
                    JsonValue code = object.get("code");
                    if (code != null) {
                        if (code.isString()) {
                            try {
                                this.code = Integer.valueOf(code.asString());
                            } catch (NumberFormatException ignored2) {
                            }
                        } else {
                            this.code = object.getInt("code", 0);
                        }
                    }
                }

                this.specificCode = this.code;
            }
        } else {
            // A null object clears the message and code and leaves specificCode untouched.
            this.message = "";
            this.code = 0;
        }
    }

    public int getCode() {
        return code;
    }

    public int getSpecificCode() {
        return specificCode;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String getLocalizedMessage() {
        return this.message != null ? this.message : super.getLocalizedMessage();
    }

    @Override
    public String toString() {
        // For example, code 400 with specificCode 42 gives "Error: msg (Code: 400/42)", and code 0
        // gives "Error: msg".
        if (this.specificCode != 0 && this.specificCode != code) {
            return String.format("Error: %s (Code: %d/%d)", message, code, specificCode);
        } else if (code != 0) {
            return String.format("Error: %s (Code: %d)", message, code);
        } else {
            return "Error: " + message;
        }
    }
}
