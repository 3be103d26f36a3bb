/* Stand-in implementation for CDT's org.eclipse.cdt.core (no registry serves CDT): IResource -> ICElement adapter (see plugin.xml). */
package org.talvevan.ide.tools.trace.stubs;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdapterFactory;

/** Adapts a resource of an open project to its C element: the C project itself for a project. */
public class CElementAdapterFactory implements IAdapterFactory {

    @Override
    public <T> T getAdapter(Object adaptable, Class<T> adapterType) {
        if (adapterType != ICElement.class || !(adaptable instanceof IResource resource)) {
            return null;
        }
        ICProject cproject = CoreModel.getDefault().create(resource.getProject());
        if (cproject == null) {
            return null;
        }
        return adapterType.cast(resource instanceof IProject ? cproject : new CElement(resource));
    }

    @Override
    public Class<?>[] getAdapterList() {
        return new Class<?>[] { ICElement.class };
    }
}
