/*
 * Stand-in for an outside Html.TagHandler snippet (not served by any registry): renders the list
 * tags that Html.fromHtml leaves out, <ul>/<ol> with their <li> items, as lines with a bullet or a
 * number.
 */
package fi.iki.kuitsi.listtest;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.Deque;

public class MyTagHandler implements Html.TagHandler {
    /** One entry per open list: -1 for a bulleted list, else the next number of an ordered one. */
    private final Deque<Integer> lists = new ArrayDeque<>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        switch (tag.toLowerCase()) {
            case "ul":
                if (opening) lists.push(-1); else if (!lists.isEmpty()) lists.pop();
                break;
            case "ol":
                if (opening) lists.push(1); else if (!lists.isEmpty()) lists.pop();
                break;
            case "li":
                if (opening) {
                    if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') output.append('\n');
                    for (int i = 1; i < lists.size(); i++) output.append("    ");
                    int next = lists.isEmpty() ? -1 : lists.peek();
                    output.append(next < 0 ? "\u2022 " : next + ". ");
                    if (next > 0) {
                        lists.pop();
                        lists.push(next + 1);
                    }
                } else if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                    output.append('\n');
                }
                break;
            default:
                break;
        }
    }
}
