/*
 * Appends source to the caller's builder with every regex match replaced, then the suffix. Nothing
 * is returned, so the result is read from the builder.
 */
package app.listeners;

public final class RegexReplaceAppender {

    public static void replaceAndAppend(String source,
                                        String regexPattern,
                                        String replacement,
                                        StringBuilder target,
                                        String suffix) {
        target.append(source.replaceAll(regexPattern, replacement));
        target.append(suffix);
    }
}
