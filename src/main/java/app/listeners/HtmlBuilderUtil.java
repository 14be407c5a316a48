package app.listeners;

public final class HtmlBuilderUtil {
    // Appends the first part to the given builder and returns a new builder holding the other three parts
    public static StringBuilder appendParts(StringBuilder sb, String p1, String p2, String p3, String p4) {
        sb.append(p1);
        // p1 goes only to sb. The returned builder is a separate object that starts with p2.
        return new StringBuilder().append(p2).append(p3).append(p4);
    }
}
