package MITI.bridges.sqlfilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses a filter such as "A%; %B; NOT %SYS; 'Two Words%'": entries separated by ";", each a SQL
 * LIKE pattern, "NOT " marking an exclusion, single quotes keeping special characters and case,
 * and "." outside quotes separating name parts.
 */
public class SqlFilterParser {

    public static class Entry {
        public final List<String> parts = new ArrayList<String>();
        public boolean quoted;
        public boolean exclusion;
    }

    private final List<Entry> entries = new ArrayList<Entry>();

    public SqlFilterParser(String filter) {
        for (String text : split(filter, ';')) {
            Entry entry = new Entry();
            text = text.trim();
            if (text.matches("(?is)NOT\\s.*")) {
                entry.exclusion = true;
                text = text.substring(4).trim();
            }
            entry.quoted = text.contains("'");
            for (String part : split(text, '.'))
                entry.parts.add(part.replace("'", "").trim());
            if (!text.isEmpty())
                entries.add(entry);
        }
    }

    /** Splits at the separator where it stands outside single quotes. */
    private static List<String> split(String text, char separator) {
        List<String> list = new ArrayList<String>();
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            quoted ^= text.charAt(i) == '\'';
            if (!quoted && text.charAt(i) == separator) {
                list.add(text.substring(start, i));
                start = i + 1;
            }
        }
        list.add(text.substring(start));
        return list;
    }

    public List<Entry> getEntries() {
        return entries;
    }
}
