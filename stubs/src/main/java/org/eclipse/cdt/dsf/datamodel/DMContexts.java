/* Stand-in for CDT's org.eclipse.cdt.dsf (no registry serves CDT): only the members this plug-in calls. */
package org.eclipse.cdt.dsf.datamodel;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Set;

public class DMContexts {

    /** The context itself or the nearest of its ancestors (breadth-first) of the given type; null if none. */
    public static <V extends IDMContext> V getAncestorOfType(IDMContext context, Class<V> ancestorType) {
        if (context == null) {
            return null;
        }
        Deque<IDMContext> queue = new ArrayDeque<>();
        Set<IDMContext> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        queue.add(context);
        seen.add(context);
        while (!queue.isEmpty()) {
            IDMContext current = queue.poll();
            if (ancestorType.isInstance(current)) {
                return ancestorType.cast(current);
            }
            IDMContext[] parents = current.getParents();
            if (parents != null) {
                for (IDMContext parent : parents) {
                    if (parent != null && seen.add(parent)) {
                        queue.add(parent);
                    }
                }
            }
        }
        return null;
    }
}
