/*
 * Appends first and second to builder, then copies builder's full text to out, including anything
 * builder held before. Returns acc + delta.
 */
package app.listeners;

public final class StringAppendUtil {

    public static int appendAndSum(
            StringBuilder builder,
            String first,
            String second,
            StringBuilder out,
            int acc,
            int delta
    ) {
        builder.append(first);
        builder.append(second);
        out.append(builder.toString());
        return acc + delta;
    }
}
