package cn.hz.ycqy.wonderlens.util.html;

import java.util.regex.Pattern;

/**
 * Turns the BBCode that pages and comments carry into the HTML that Html.fromHtml reads together
 * with FontTagHandler. Text that already is HTML passes through unchanged.
 */
public class HtmlUtils {

    private static final String[][] RULES = {
            {"\\[b\\](.*?)\\[/b\\]", "<b>$1</b>"},
            {"\\[i\\](.*?)\\[/i\\]", "<i>$1</i>"},
            {"\\[u\\](.*?)\\[/u\\]", "<u>$1</u>"},
            {"\\[color=\"?([^\\]\"]+)\"?\\](.*?)\\[/color\\]", "<font color=\"$1\">$2</font>"},
            // Sizes go through FontTagHandler's wlfont tag, because Html.fromHtml ignores font size.
            {"\\[size=\"?([^\\]\"]+)\"?\\](.*?)\\[/size\\]", "<wlfont size=\"$1\">$2</wlfont>"},
            {"\\[url=\"?([^\\]\"]+)\"?\\](.*?)\\[/url\\]", "<a href=\"$1\">$2</a>"},
            {"\\[url\\](.*?)\\[/url\\]", "<a href=\"$1\">$1</a>"},
            // [img=640,480]u[/img], as WriteCommentView writes it. The src attribute comes first
            // and is followed by a space, as AppUtils.extractAttribute expects.
            {"\\[img=(\\d+),(\\d+)\\](.*?)\\[/img\\]", "<img src=\"$3\" width=\"$1\" height=\"$2\"/>"},
            {"\\[img\\](.*?)\\[/img\\]", "<img src=\"$1\" />"},
            {"\r\n|\n|\r", "<br/>"},
    };

    private static final Pattern[] PATTERNS = new Pattern[RULES.length];

    static {
        for (int i = 0; i < RULES.length; i++) {
            PATTERNS[i] = Pattern.compile(RULES[i][0], Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        }
    }

    /**
     * Null gives an empty string. Line breaks become br tags; tags nest as written.
     */
    public static String bbCodeToHtml(String bbCode) {
        if (bbCode == null) {
            return "";
        }
        String html = bbCode;
        for (int i = 0; i < PATTERNS.length; i++) {
            // Repeated so that a tag nested in the same kind of tag is converted too.
            String previous;
            do {
                previous = html;
                html = PATTERNS[i].matcher(html).replaceAll(RULES[i][1]);
            } while (!html.equals(previous));
        }
        return html;
    }
}
