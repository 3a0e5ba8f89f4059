/*
 * Part of the start (stubs/host): splits an input line into words; a JSON object or array, or a
 * double-quoted string, stays one word.
 */
package host;

import java.util.ArrayList;
import java.util.List;

final class Args {

    private Args() {
    }

    static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            int start = i;
            if (c == '{' || c == '[') {
                int depth = 0;
                boolean quoted = false;
                for (; i < line.length(); i++) {
                    char d = line.charAt(i);
                    if (d == '"' && line.charAt(i - 1) != '\\') {
                        quoted = !quoted;
                    } else if (!quoted && (d == '{' || d == '[')) {
                        depth++;
                    } else if (!quoted && (d == '}' || d == ']') && --depth == 0) {
                        i++;
                        break;
                    }
                }
                words.add(line.substring(start, i));
            } else if (c == '"') {
                i++;
                while (i < line.length() && line.charAt(i) != '"') {
                    i++;
                }
                words.add(line.substring(start + 1, Math.min(i, line.length())));
                i++;
            } else {
                while (i < line.length() && !Character.isWhitespace(line.charAt(i))) {
                    i++;
                }
                words.add(line.substring(start, i));
            }
        }
        return words;
    }
}
