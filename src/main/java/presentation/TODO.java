/*
 * Declares an empty interface in the presentation package with no methods.
 */
package presentation;

public interface TODO {
}
