/*
 * An empty final class that declares no fields or methods.
 */
package protect.eye.filterv;

public final class EmptyHolder {
}
