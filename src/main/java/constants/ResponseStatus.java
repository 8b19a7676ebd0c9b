package constants;

/**
 * Values of the "Status" field in the server's answers.
 */
public enum ResponseStatus {

    /**
     * Compare getCode() with the received number: Succeeded has ordinal 0 but code 1.
     */
    Succeeded(1),
    Failed(0);

    private final int code;

    ResponseStatus(int code) {
        this.code = code;
    }

    /** The status code as the server sends it. */
    public int getCode() {
        return code;
    }
}
