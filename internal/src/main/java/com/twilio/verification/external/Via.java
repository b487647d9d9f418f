package com.twilio.verification.external;

/**
 * The channel that the verification code is sent by.
 */
public enum Via {
  /**
   * Sent to the server as its lower-case name, such as "sms".
   */
  SMS,
  CALL
}
