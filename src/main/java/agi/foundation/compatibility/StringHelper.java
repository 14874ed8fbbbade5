/*
 * Builds a string by scanning the format left to right, copying plain characters and collapsing
 * doubled braces. Each {index} or {index:spec} item is replaced by the text of its argument, which
 * formatItem builds.
 */
package agi.foundation.compatibility;

import java.util.Locale;

/**
 * Composite string formatting helpers.
 */
public final class StringHelper
{
    private StringHelper()
    {
    }

    /**
     * Replaces each format item in a string with the text of the matching argument.
     * A format item is <tt>{i}</tt>, or <tt>{i:E3}</tt> for scientific notation with three decimals;
     * <tt>{{</tt> and <tt>}}</tt> stand for literal braces.
     * @param format The composite format string.
     * @param args The arguments to format.
     * @return The formatted string.
     */
    public static String format(String format, Object... args)
    {
        StringBuilder builder = new StringBuilder();
        int i = 0;
        while (i < format.length())
        {
            char c = format.charAt(i);
            // Checked before the item parsing, so "{{" yields one literal brace. A lone '}' is not
            // an error here: it falls through and is copied as is.
            if ((c == '{' || c == '}') && i + 1 < format.length() && format.charAt(i + 1) == c)
            {
                builder.append(c);
                i += 2;
                continue;
            }
            if (c != '{')
            {
                builder.append(c);
                ++i;
                continue;
            }
            // The item runs to the first '}' after the opening brace, so a brace inside an item
            // cannot be escaped.
            int end = format.indexOf('}', i);
            if (end < 0)
                throw new IllegalArgumentException("Input string was not in a correct format.");
            String item = format.substring(i + 1, end);
            int colon = item.indexOf(':');
            String spec = colon < 0 ? null : item.substring(colon + 1);
            int index;
            try
            {
                index = Integer.parseInt((colon < 0 ? item : item.substring(0, colon)).trim());
            }
            catch (NumberFormatException e)
            {
                throw new IllegalArgumentException("Input string was not in a correct format.", e);
            }
            // Both a negative index and a null args array fail here, before args is indexed.
            if (index < 0 || args == null || index >= args.length)
                throw new IllegalArgumentException("Index (zero based) must be greater than or equal to zero and less than the size of the argument list.");
            builder.append(formatItem(args[index], spec));
            i = end + 1;
        }
        return builder.toString();
    }

    private static String formatItem(Object value, String spec)
    {
        // Any spec other than E or e on a Number falls back to String.valueOf, so a null value
        // prints as "null".
        if (spec == null || !(value instanceof Number) || spec.isEmpty() || Character.toUpperCase(spec.charAt(0)) != 'E')
            return String.valueOf(value);
        // A bare "E" means six decimals.
        int digits = spec.length() > 1 ? Integer.parseInt(spec.substring(1)) : 6;
        // Locale.ROOT keeps '.' as the decimal separator whatever the default locale is.
        String text = String.format(Locale.ROOT, "%." + digits + "E", ((Number) value).doubleValue());
        int e = text.indexOf('E');
        if (e < 0)
            return text;
        String exponent = text.substring(e + 1);
        // The exponent is padded to three digits with an explicit sign. For example, 12345.678
        // with spec E3 gives "1.235E+04" from String.format, which becomes "1.235E+004".
        char sign = exponent.charAt(0) == '-' ? '-' : '+';
        String magnitude = exponent.replaceFirst("^[+-]", "");
        while (magnitude.length() < 3)
            magnitude = "0" + magnitude;
        return text.substring(0, e) + (spec.charAt(0) == 'e' ? 'e' : 'E') + sign + magnitude;
    }
}
