// Stand-in for the ad SDK's marker type of default-argument constructors.
package runtime;

public final class ConstructorMarker {
    private ConstructorMarker() {
    }
}
