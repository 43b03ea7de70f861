// Stand-in for the TWINT payment SDK (served by no registry): its environments.
package o0;

public enum b_2 {
    PROD,
    PAT
}
