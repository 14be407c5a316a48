/*
 * Appends two strings to one builder and copies its whole text into a second builder, changing
 * both in place. It returns a new builder that holds only the trailing string.
 */
package app.listeners;

public final class StringBuilderUtils {
    public static StringBuilder appendAndCopy(
            final StringBuilder existing,
            final String firstPart,
            final String secondPart,
            final StringBuilder target,
            final String trailing
    ) {
        existing.append(firstPart);
        existing.append(secondPart);
        target.append(existing.toString());
        return new StringBuilder().append(trailing);
    }
}
