/*
 * Untyped one-argument function over Objects, also typed as a Kotlin Function.
 */
package functions;

public interface Function extends kotlin.Function {
    Object apply(Object input);
}
