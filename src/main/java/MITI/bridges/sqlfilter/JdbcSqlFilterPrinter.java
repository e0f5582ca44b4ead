package MITI.bridges.sqlfilter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Applies a filter to the names that JDBC metadata gives.
 */
public class JdbcSqlFilterPrinter extends SqlFilterPrinter {

    public JdbcSqlFilterPrinter(SqlFilterParser parser, TargetType target) {
        super(parser, target);
    }

    /** The names of the inclusion entries that hold no wildcard, in order: "db1; db2" gives db1 and db2, "S%" none. */
    public List<String> getFullNamesNodes() {
        List<String> names = new ArrayList<String>();
        for (SqlFilterParser.Entry entry : parser.getEntries())
            if (!entry.exclusion && !getPart(entry).contains("%"))
                names.add(getPart(entry));
        return names;
    }

    /**
     * A name passes when no inclusion entry is given or one matches, and no exclusion entry
     * matches. Entries are SQL LIKE patterns; quoted ones keep their case, others ignore it.
     */
    public boolean matches(String name) {
        boolean inclusions = false, included = false;
        for (SqlFilterParser.Entry entry : parser.getEntries()) {
            StringBuilder regex = new StringBuilder();
            for (char c : getPart(entry).toCharArray())
                regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
            boolean matches = Pattern.compile(regex.toString(), entry.quoted ? 0 : Pattern.CASE_INSENSITIVE)
                    .matcher(name).matches();
            if (entry.exclusion && matches)
                return false;
            inclusions |= !entry.exclusion;
            included |= !entry.exclusion && matches;
        }
        return included || !inclusions;
    }
}
