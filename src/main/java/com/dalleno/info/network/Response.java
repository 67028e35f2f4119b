package com.dalleno.info.network;

/**
 * The envelope of every API reply: status (1 success, 0 error) and its message.
 */
public class Response {
    int success;
    String message;

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
