/*
 * Stand-in for the maker's mtop SDK (mtopsdk): marker of the listeners a request can be given.
 */
package mtopsdk.mtop.common;

public interface MtopListener {
}
