// Stand-in for the app's backend, which can't be had: the stub server's tiny JSON reader and
// writer (the server runs on the bare JDK, without a JSON library). Objects read as
// LinkedHashMap, arrays as ArrayList, integral numbers as Long, other numbers as Double.
package stubserver;

import java.util.*;

final class Json {
    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    static Object parse(String text) {
        Json p = new Json(text);
        Object v = p.value();
        if (p.ws() < p.s.length()) throw p.error("trailing text");
        return v;
    }

    private Object value() {
        char c = ws() < s.length() ? s.charAt(i) : '?';
        if (c == '{' || c == '[') {
            i++;
            Map<String, Object> m = new LinkedHashMap<>();
            List<Object> l = new ArrayList<>();
            char end = c == '{' ? '}' : ']';
            if (!next(end)) {
                do {
                    if (c == '[') l.add(value());
                    else {
                        String key = string();
                        expect(':');
                        m.put(key, value());
                    }
                } while (next(','));
                expect(end);
            }
            return c == '{' ? m : l;
        }
        if (c == '"') return string();
        for (String word : new String[] {"true", "false", "null"}) {
            if (s.startsWith(word, i)) {
                i += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word);
            }
        }
        int start = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        String t = s.substring(start, i);
        if (t.isEmpty()) throw error("value expected");
        return t.matches("-?\\d+") ? (Object) Long.parseLong(t) : (Object) Double.parseDouble(t);
    }

    private String string() {
        expect('"');
        StringBuilder sb = new StringBuilder();
        for (char c; (c = s.charAt(i++)) != '"'; ) {
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            c = s.charAt(i++);
            int k = "nrtbf".indexOf(c);
            if (c == 'u') {
                sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                i += 4;
            } else sb.append(k >= 0 ? "\n\r\t\b\f".charAt(k) : c);
        }
        return sb.toString();
    }

    private boolean next(char c) {
        boolean found = ws() < s.length() && s.charAt(i) == c;
        if (found) i++;
        return found;
    }

    private void expect(char c) {
        if (!next(c)) throw error("'" + c + "' expected");
    }

    private int ws() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        return i;
    }

    private IllegalArgumentException error(String what) {
        return new IllegalArgumentException("JSON: " + what + " at " + i);
    }

    static String write(Object v) {
        if (v == null || v instanceof Number || v instanceof Boolean) return String.valueOf(v);
        StringBuilder sb = new StringBuilder();
        if (v instanceof Map || v instanceof Collection) {
            boolean map = v instanceof Map;
            for (Object o : map ? ((Map<?, ?>) v).entrySet() : (Collection<?>) v) {
                sb.append(sb.length() == 0 ? "" : ",");
                if (map) sb.append(write(String.valueOf(((Map.Entry<?, ?>) o).getKey()))).append(':');
                sb.append(write(map ? ((Map.Entry<?, ?>) o).getValue() : o));
            }
            return (map ? "{" : "[") + sb + (map ? "}" : "]");
        }
        for (char c : v.toString().toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return "\"" + sb + "\"";
    }
}
