package app.listeners;

public final class StringBuilderFlusher {

    // Appends two strings, moves the builder's content into the target and returns a fresh builder.
    public static StringBuilder appendAndReset(StringBuilder builder, String first, String second, StringBuilder target) {
        builder.append(first);
        builder.append(second);
        target.append(builder.toString());
        return new StringBuilder();
    }
}
