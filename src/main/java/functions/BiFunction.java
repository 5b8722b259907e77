/*
 * Untyped two-argument function over Objects, also typed as a Kotlin Function.
 */
package functions;

public interface BiFunction extends kotlin.Function {
    Object apply(Object t, Object u);
}
