package MITI.ddl.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Replaces the references that the matcher finds in a script by the values of the parameters they
 * name. A value is looked up by the name, then by the whole reference (e.g. "%HOME%"); references to
 * unknown names stay as they are.
 */
public class ShellParameters {
    private final String script;
    private final LiteralMatcher matcher;
    private final Map<String, String> values;
    private final Map<String, String> substitutions = new LinkedHashMap<String, String>();

    public ShellParameters(String script, LiteralMatcher matcher, Map<String, String> values) {
        this.script = script;
        this.matcher = matcher;
        this.values = values;
    }

    public String processShellParameters() {
        StringBuilder sb = new StringBuilder();
        int last = 0;
        for (LiteralMatcher.Match m = matcher.find(0); m != null;) {
            String value = values.get(m.name);
            if (value == null)
                value = values.get(script.substring(m.start, m.end));
            if (value != null) {
                sb.append(script, last, m.start).append(value);
                last = m.end;
                substitutions.put(m.name, value);
            }
            m = matcher.find(value != null ? m.end : m.start + 1);
        }
        return sb.append(script.substring(last)).toString();
    }

    public Map<String, String> getSubstitutions() {
        return substitutions;
    }
}
