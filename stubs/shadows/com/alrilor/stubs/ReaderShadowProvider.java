// Stands in for nothing: it hooks the reader stand-in's reset into Robolectric. Robolectric calls
// reset only through a ShadowProvider (found by META-INF/services), not on shadows that
// robolectric.properties lists, so this provider calls ShadowBasicOper.reset after each test.
package com.alrilor.stubs;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/** Shadows nothing itself (robolectric.properties lists the shadows); only resets the reader. */
public class ReaderShadowProvider implements ShadowProvider {

    @Override
    public void reset(ClassTracker classTracker) {
        ShadowBasicOper.reset();
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
