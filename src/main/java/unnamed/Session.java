/*
 * Empty final class; Request keeps an instance in its session field, which starts as null.
 */
package unnamed;

public final class Session {}
