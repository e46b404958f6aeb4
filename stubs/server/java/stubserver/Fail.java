// Part of the stand-in for the learning platform's server (see StubServer).
package stubserver;

/** An error answer: code "20000" (or another code) with its msg, and optionally a data value. */
final class Fail extends RuntimeException {
    final String code;
    final Object data;

    Fail(String msg) {
        this("20000", msg, null);
    }

    Fail(String code, String msg, Object data) {
        super(msg);
        this.code = code;
        this.data = data;
    }
}
