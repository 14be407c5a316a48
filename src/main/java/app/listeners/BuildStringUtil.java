/*
 * Returns a new builder holding a, b, c, the number d and e.
 */
package app.listeners;

public final class BuildStringUtil {
    public static StringBuilder joinAll(String a, String b, String c, int d, String e) {
        return new StringBuilder().append(a).append(b).append(c).append(d).append(e);
    }
}
