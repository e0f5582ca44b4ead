package MITI.ddl.util;

import MITI.bridges.sqlfilter.SqlFilterParser;
import MITI.ddl.parser.DdlParser;

import java.util.regex.Pattern;

/**
 * Matches names against a Schemas or Tables filter: a name passes when no inclusion entry is given
 * or one matches, and no exclusion entry matches. An entry is matched on its last part. Unquoted
 * entries are folded like names of the dialect; SQL Server and Teradata compare without case.
 */
public class DdlFilterMatcher {
    private final SqlFilterParser filter;
    private final DdlParser.DatabaseType type;

    public DdlFilterMatcher(SqlFilterParser filter, DdlParser.DatabaseType type) {
        this.filter = filter;
        this.type = type;
    }

    public boolean matched(String name) {
        boolean inclusions = false, included = false;
        for (SqlFilterParser.Entry entry : filter.getEntries()) {
            String pattern = entry.parts.get(entry.parts.size() - 1);
            if (!entry.quoted && type != null)
                pattern = DdlParser.fold(type, pattern);
            StringBuilder regex = new StringBuilder();
            for (char c : pattern.toCharArray())
                regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
            boolean ignoreCase = !entry.quoted
                    && (type == DdlParser.DatabaseType.SQLSERVER || type == DdlParser.DatabaseType.TERADATA);
            boolean matches = Pattern.compile(regex.toString(), ignoreCase ? Pattern.CASE_INSENSITIVE : 0)
                    .matcher(name).matches();
            if (entry.exclusion && matches)
                return false;
            inclusions |= !entry.exclusion;
            included |= !entry.exclusion && matches;
        }
        return included || !inclusions;
    }
}
