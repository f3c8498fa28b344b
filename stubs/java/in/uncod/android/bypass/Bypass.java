package in.uncod.android.bypass;

import android.text.Html;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

/**
 * Stand-in for Bypass, whose native markdown library is not served: markdown goes to HTML with
 * commonmark, then to a Spanned with Html.fromHtml.
 */
public class Bypass {

    private final Parser parser = Parser.builder().build();
    private final HtmlRenderer renderer = HtmlRenderer.builder().build();

    public CharSequence markdownToSpannable(String markdown) {
        String html = renderer.render(parser.parse(markdown == null ? "" : markdown)).trim();
        return trimTrailing(Html.fromHtml(html));
    }

    private static CharSequence trimTrailing(CharSequence text) {
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(0, end);
    }
}
