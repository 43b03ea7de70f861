/*
 * Converts an environment name into a PPEnvironment constant by exact, case-sensitive matching.
 */
package ch.telritix.customer;

public final class MainActivityKt {

    // Unknown or missing values fall back to production.
    public static final PPEnvironment envStrToEnum(String commandStr) {
        if (commandStr == null) {
            return PPEnvironment.Prod;
        }
        // The switch uses String equals, so only lower-case names such as dev1 select their
        // constants; "Dev1" or "PROD" reach the shared prod and default branch.
        switch (commandStr) {
            case "ebi":
                return PPEnvironment.Ebi;
            case "dev1":
                return PPEnvironment.Dev1;
            case "dev2":
                return PPEnvironment.Dev2;
            case "dev3":
                return PPEnvironment.Dev3;
            case "dev4":
                return PPEnvironment.Dev4;
            case "prod":
            default:
                return PPEnvironment.Prod;
            case "test":
                return PPEnvironment.Test;
        }
    }
}
