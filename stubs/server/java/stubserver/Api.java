// Part of the stand-in for the learning platform's server (see StubServer).
package stubserver;

/**
 * One endpoint. Returns the envelope's {@code data} (a JSONObject, JSONArray or String) on success;
 * throws {@link Fail} for an error answer.
 */
interface Api {
    Object call(Call c) throws Exception;
}
