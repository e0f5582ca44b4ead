package MITI.ddl.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds references such as %NAME%, ${NAME} or $NAME in a text. Each pattern pair is an opening and
 * a closing delimiter; without a closing one the name is the run of letters, digits and "_" after
 * the opening. Where several openings start at one place the longest is tried first. Text between
 * an escape pair's delimiters, whose close may be escaped, holds no references.
 */
public class LiteralMatcher {

    static class Match {
        final int start, end;
        final String name;

        Match(int start, int end, String name) {
            this.start = start;
            this.end = end;
            this.name = name;
        }
    }

    private final String text;
    private final List<String[]> patterns = new ArrayList<String[]>();
    private final List<char[]> escapes = new ArrayList<char[]>();

    public LiteralMatcher(String text) {
        this.text = text;
    }

    public void addPatternPair(String open, String close) {
        patterns.add(new String[] { open, close });
        patterns.sort((a, b) -> b[0].length() - a[0].length());
    }

    public void addEscapePair(char open, char close, char escape) {
        escapes.add(new char[] { open, close, escape });
    }

    /** The first reference at or after from, or null. */
    Match find(int from) {
        for (int i = from; i < text.length(); i++) {
            for (char[] escape : escapes) {
                if (text.charAt(i) == escape[0]) {
                    for (i++; i < text.length() && text.charAt(i) != escape[1]; i++)
                        if (text.charAt(i) == escape[2])
                            i++;
                    break;
                }
            }
            for (String[] pattern : patterns) {
                Match match = text.startsWith(pattern[0], i) ? match(i, pattern[0], pattern[1]) : null;
                if (match != null)
                    return match;
            }
        }
        return null;
    }

    private Match match(int start, String open, String close) {
        int from = start + open.length(), to = from;
        if (close == null) {
            while (to < text.length() && (Character.isLetterOrDigit(text.charAt(to)) || text.charAt(to) == '_'))
                to++;
            return to > from ? new Match(start, to, text.substring(from, to)) : null;
        }
        to = text.indexOf(close, from);
        if (to <= from || text.substring(from, to).matches(".*\\s.*"))
            return null;
        return new Match(start, to + close.length(), text.substring(from, to));
    }
}
