/*
 * Fixed set of error descriptors, each holding a numeric value, an error type, a general condition
 * string and an optional detailed one. Instances exist only as the private static constants, and
 * fromValue is the only public way to get one. The values array sets the lookup order, and
 * toString shows every field.
 */
package unnamed;

public final class ErrorCode {

  private String name;
  private int value;
  private String errorType;
  private String general;
  private String detailed;

  /**
   * Entries built with the four-argument constructor, such as UNKNOWN, leave detailed as null.
   */
  private static ErrorCode UNKNOWN = new ErrorCode("UNKNOWN", 0, "", "");
  private static ErrorCode FEATURE_NOT_SUPPORTED = new ErrorCode(
    "FEATURE_NOT_SUPPORTED", 3, "cancel", "feature-not-implemented", "unsupported");
  private static ErrorCode ITEM_NOT_FOUND = new ErrorCode(
    "ITEM_NOT_FOUND", 7, "cancel", "item-not-found");
  private static ErrorCode CONFLICT = new ErrorCode(
    "CONFLICT", 2, "cancel", "conflict");
  private static ErrorCode OPERATION_NOT_ALLOWED = new ErrorCode(
    "OPERATION_NOT_ALLOWED", 10, "cancel", "not-allowed");
  private static ErrorCode BAD_REQUEST = new ErrorCode(
    "BAD_REQUEST", 5, "modify", "bad-request");
  private static ErrorCode INTERNAL_SERVER_ERROR = new ErrorCode(
    "INTERNAL_SERVER_ERROR", 6, "wait", "internal-server-error");
  private static ErrorCode NOT_SUBSCRIBED = new ErrorCode(
    "NOT_SUBSCRIBED", 21, "modify", "unexpected-request", "not-subscribed");
  private static ErrorCode FORBIDDEN = new ErrorCode(
    "FORBIDDEN", 4, "cancel", "forbidden");
  private static ErrorCode RESULT_LIST_TOO_LARGE = new ErrorCode(
    "RESULT_LIST_TOO_LARGE", 23, "cancel", "result-too-large");
  /**
   * The two authentication entries share name and value 22 and differ only in their detailed
   * string.
   */
  private static ErrorCode APPLICATION_AUTHENTICATION_REQUIRED = new ErrorCode(
    "NOT_AUTHORIZED", 22, "auth", "not-authorized", "application-authentication-required");
  private static ErrorCode CLIENT_AUTHENTICATION_REQUIRED = new ErrorCode(
    "NOT_AUTHORIZED", 22, "auth", "not-authorized", "client-authentication-required");

  /**
   * Order matters here: fromValue scans from the front, so value 22 always resolves to
   * APPLICATION_AUTHENTICATION_REQUIRED and never to the entry after it.
   */
  private static final ErrorCode[] values = { UNKNOWN, FEATURE_NOT_SUPPORTED,
    ITEM_NOT_FOUND, CONFLICT, OPERATION_NOT_ALLOWED, BAD_REQUEST,
    INTERNAL_SERVER_ERROR, NOT_SUBSCRIBED, FORBIDDEN, RESULT_LIST_TOO_LARGE,
    APPLICATION_AUTHENTICATION_REQUIRED, CLIENT_AUTHENTICATION_REQUIRED
  };

  /**
   * Linear search by numeric value. An absent value such as 1 throws IllegalArgumentException
   * rather than returning UNKNOWN, which only 0 matches.
   */
  public static ErrorCode fromValue(final int aValue) {
    ErrorCode result;

    result = null;
    for (int index = 0; index < values.length; index++) {
      if (ErrorCode.values[index].value == aValue) {
        result = ErrorCode.values[index];
        break;
      }
    }
    if (result == null)
      throw new IllegalArgumentException();
    return result;
  }

  private ErrorCode(final String aName, final int aValue, final String aErrorType, final String aGeneral, final String aDetailed) {
    this.name = aName;
    this.value = aValue;
    this.errorType = aErrorType;
    this.general = aGeneral;
    this.detailed = aDetailed;
  }

  private ErrorCode(final String aName, final int aValue, final String aErrorType, final String aGeneral) {
    this.name = aName;
    this.value = aValue;
    this.errorType = aErrorType;
    this.general = aGeneral;
  }

  public final String toString() {
    final StringBuffer result;

    result = new StringBuffer();
    result.append("ErrorCode[");
    result.append("name=").append(name).append(",");
    result.append("value=").append(value).append(",");
    result.append("errorType=").append(errorType).append(",");
    result.append("general=").append(general).append(",");
    // Prints null for entries built without a detailed string.
    result.append("detailed=").append(detailed);
    result.append("]");
    return result.toString();
  }

}// ErrorCode
