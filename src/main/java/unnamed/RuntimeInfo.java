package unnamed;

public class RuntimeInfo {

    /** ART reports a VM version of 2 or more; Dalvik 1.x. */
    public static boolean isArtInUse() {
        String version = System.getProperty("java.vm.version");
        // A missing property counts as not ART.
        return version != null && version.startsWith("2");
    }
}
