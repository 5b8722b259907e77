/*
 * Untyped no-argument supplier of an Object, also typed as a Kotlin Function.
 */
package functions;

public interface Supplier extends kotlin.Function {
    Object get();
}
