/* Replaces VisRuntime 0.3.2's class of this name, which is built for artemis-odb 1.3.1 and overrides
 * process(Bag), a method that artemis-odb 2 made final, so it does not load. Scene.init processes the
 * world once with it: only the bootstrap systems run, each followed by the entities' state update. */
package com.kotcrab.vis.runtime.util;

import com.artemis.BaseSystem;
import com.artemis.SystemInvocationStrategy;

public class BootstrapInvocationStrategy extends SystemInvocationStrategy {
    @Override
    protected void process() {
        Object[] systemsData = systems.getData();
        for (int i = 0, s = systems.size(); s > i; i++) {
            BaseSystem system = (BaseSystem) systemsData[i];
            if (system instanceof BootstrapSystem) {
                system.process();
                updateEntityStates();
            }
        }
    }
}
