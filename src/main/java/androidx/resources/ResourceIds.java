/*
 * Holds three int ids in a nested group, set once when that class initializes.
 */
package androidx.resources;

public final class ResourceIds {
    public static final class IdGroup {
        public static final int firstId;
        public static final int secondId;
        public static final int thirdId;

        static {
            // Set here, not inline, so these are not compile-time constants inlined into callers.
            firstId = 0x7f0901bf;
            secondId = 0x7f09023a;
            thirdId = 0x7f09023b;
        }
    }
}
