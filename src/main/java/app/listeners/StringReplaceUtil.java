/*
 * Appends source with every regex match replaced, then the separator, to the caller's builder, and
 * returns the builder's full contents.
 */
package app.listeners;

public final class StringReplaceUtil {

    public static String replaceAndAppend(
            String source,
            String regex,
            String replacement,
            StringBuilder builder,
            String separator) {

        builder.append(source.replaceAll(regex, replacement));
        builder.append(separator);
        return builder.toString();
    }

}
