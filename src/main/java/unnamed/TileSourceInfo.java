/*
 * Holds the string fields describing one tile source and renders them as a multi-line text dump.
 * The constructor ignores its ParserContext, so the fields start null and formats starts empty.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/* package */final class TileSourceInfo {
    String urlPattern;
    String hostRangeHigh;
    String hostRangeLow;
    String type;
    String coverage;
    List<String> formats = new ArrayList<String>();

    public TileSourceInfo(ParserContext context) {
    }

    private String buildFormatsString() {
        StringBuilder builder = new StringBuilder();
        // With no formats the helper returns an empty string, leaving toString with a bare
        // "formats: " line.
        if (formats.size() > 0) {
            builder.append("formats: ");
            for (String format : formats) {
                // Each entry gets a trailing comma, e.g. png and jpg give "formats: png,jpg,".
                builder.append(format).append(",");
            }
        }
        return builder.toString();
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        // Null fields print as "null" because StringBuilder.append converts a null String that
        // way.
        builder.append("type: ").append(type).append("\n");
        builder.append("hostRangeHigh: ").append(hostRangeHigh).append("\n");
        builder.append("hostRangeLow: ").append(hostRangeLow).append("\n");
        builder.append("urlPattern: ").append(urlPattern).append("\n");
        builder.append("coverage: ").append(coverage).append("\n");
        builder.append("formats: ").append(buildFormatsString()).append("\n");
        return builder.toString();
    }
}
