/*
 * Appends a trimmed token and a delimiter, then returns the full text; " a " with "," onto "x,"
 * gives "x,a,".
 */
package app.listeners;

public final class TrimAppendUtils {
    public static String appendTrimmed(
            final String token,
            final StringBuilder builder,
            final String delimiter
    ) {
        builder.append(token.trim());
        builder.append(delimiter);
        return builder.toString();
    }
}
