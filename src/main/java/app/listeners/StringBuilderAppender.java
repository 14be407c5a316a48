/*
 * Appends four strings to a builder in argument order, changing it in place and returning nothing.
 */
package app.listeners;

public final class StringBuilderAppender {

    public static void appendAll(StringBuilder builder, String first, String second, String third, String fourth) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
    }
}
