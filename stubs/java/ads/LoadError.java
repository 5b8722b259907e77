// Stand-in for the ad SDK's load error.
package ads;

public final class LoadError extends AdError {
    public LoadError(int code, String message) {
        super(code, message);
    }
}
