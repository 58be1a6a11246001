package com.tcs.formsignerpro;

/**
 * Result of a PdfSignAndVerify operation: an error code (0 until set) and a message.
 */
public class Response {

    private int error = 0;

    private String message = null;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
