/*
 * Stand-in for the maker's mtop SDK (mtopsdk): the HTTP method of a request (GET unless set).
 */
package mtopsdk.mtop.domain;

public enum MethodEnum {
    GET,
    POST,
}
