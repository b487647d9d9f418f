// Stand-in for the maker's common Android library, which no registry serves: only the members
// that this project calls.
package com.authy.commonandroid.external;

public class TwilioException extends RuntimeException {

  private final int code;

  public TwilioException(String message, int code) {
    super(message);
    this.code = code;
  }

  public TwilioException(Throwable cause, int code) {
    super(cause);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
