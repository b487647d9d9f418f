/*
 * Holds the message the server returns when a code is checked.
 */
package com.twilio.verification.internal.models;

public class CheckVerificationResponse {

  private String message;

  public String getMessage() {
    return message;
  }
}
