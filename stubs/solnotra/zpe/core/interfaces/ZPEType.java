// Stand-in for the page engine's value interface: what page variables hold.
package solnotra.zpe.core.interfaces;

/**
 * A value a page can use. Its toString is what the page prints.
 */
public interface ZPEType {
}
