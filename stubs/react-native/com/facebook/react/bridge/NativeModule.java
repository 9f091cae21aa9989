// Stand-in for React Native, the host that loads GalriDex (its bridge cannot run on this JVM): only what the module calls.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
