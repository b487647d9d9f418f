package com.twilio.verification.internal.api;

/**
 * The body of an error response.
 */
public class ServerError {

  /**
   * Filled from the "message" field of the error body, as the tests show.
   */
  private String message;

  public String getMessage() {
    return message;
  }
}
