/*
 * Untyped three-argument function over Objects, also typed as a Kotlin Function.
 */
package functions;

public interface TriFunction extends kotlin.Function {
    Object apply(Object t, Object u, Object v);
}
