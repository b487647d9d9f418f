package com.twilio.verification.internal.models;

/**
 * Holds the uuid of the verification that the server started.
 */
public class StartVerificationResponse {

  /**
   * Passed back as the verification UUID when the code is checked.
   */
  private String uuid;

  public String getUuid() {
    return uuid;
  }
}
