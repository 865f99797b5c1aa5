/*
 * Declares an empty final class with no declared members.
 */
package protect.eye.res;

public final class EmptyIds {
}
