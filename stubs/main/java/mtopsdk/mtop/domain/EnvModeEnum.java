/*
 * Stand-in for the maker's mtop SDK (mtopsdk): the gateway environment an instance talks to.
 */
package mtopsdk.mtop.domain;

public enum EnvModeEnum {
    ONLINE,
    PREPARE,
    TEST,
}
