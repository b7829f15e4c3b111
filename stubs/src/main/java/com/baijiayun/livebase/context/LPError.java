// Stand-in for the maker's livebase library: LPError, the SDK's error value (a code and a message).
package com.baijiayun.livebase.context;

public class LPError extends RuntimeException {
    /** Code of a failure that carries no code of its own. */
    private static final int CODE_ERROR_UNKNOWN = -1;
    /** Code of an offline playback whose download has passed its validity time. */
    private static final int CODE_ERROR_OFFLINE_EXPIRED = -2010;

    private final int code;

    public LPError(int code) { this(code, messageOf(code)); }

    public LPError(int code, String message) { super(message); this.code = code; }

    public LPError(int code, Throwable cause) {
        super(cause == null ? messageOf(code) : cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
        this.code = code;
    }

    public int getCode() { return code; }

    /** An LPError as is; any other failure wrapped with the unknown code and its message. */
    public static LPError getNewError(Throwable throwable) {
        if (throwable instanceof LPError) return (LPError) throwable;
        return new LPError(CODE_ERROR_UNKNOWN, throwable);
    }

    /** An error with the known message of this code. */
    public static LPError getNewError(int code) { return new LPError(code); }

    private static String messageOf(int code) {
        switch (code) {
            case CODE_ERROR_OFFLINE_EXPIRED: return "offline playback expired";
            case CODE_ERROR_UNKNOWN: return "unknown error";
            default: return "error " + code;
        }
    }
}
