package shadow.com.google.gson.internal;

/**
 * Holds build constants only; the private constructor stops instantiation.
 */
public final class GsonBuildConfig {
    public static final String VERSION = "${project.version}";

    private GsonBuildConfig() {
    }
}
