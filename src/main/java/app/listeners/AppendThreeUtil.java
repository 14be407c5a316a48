/*
 * Appends three strings, in order, to a caller-supplied builder.
 */
package app.listeners;

public final class AppendThreeUtil {
    public static void appendAll(StringBuilder s, String a, String b, String c) {
        s.append(a);
        s.append(b);
        s.append(c);
    }
}
