/*
 * Whether name comparisons respect letter case or ignore it.
 */
package MITI.expression.analyzer.engine;

public enum CollationMode {
	CaseSensitive, CaseInsensitive
}
