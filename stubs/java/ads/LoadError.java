// Stand-in for the ad SDK's load error (the stand-in's ads never fail to load).
package ads;

public final class LoadError extends AdError {
}
