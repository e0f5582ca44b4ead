package MITI.bridges.MicrosoftSqlServerIs.Import;

/**
 * The package configurations of an SSIS import, made when its environment is set up; no member of it is called yet.
 */
class ConfigurationManager {
}
