/* Stand-in implementation for CDT's org.eclipse.cdt.core (no registry serves CDT): the C model elements behind CoreModel. */
package org.talvevan.ide.tools.trace.stubs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.IBinaryContainer;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/** A C element for a workspace resource; its C project is the one of the resource's project. */
public class CElement implements ICElement {

    private final IResource resource;

    public CElement(IResource resource) {
        this.resource = resource;
    }

    @Override
    public IResource getResource() {
        return resource;
    }

    @Override
    public ICProject getCProject() {
        return CoreModel.getDefault().create(resource.getProject());
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((CElement) o).resource.equals(resource);
    }

    @Override
    public int hashCode() {
        return resource.hashCode();
    }

    @Override
    public String toString() {
        return resource.getFullPath().toString();
    }

    /** The C project of an open workspace project. */
    public static class CProject extends CElement implements ICProject {

        public CProject(IProject project) {
            super(project);
        }

        @Override
        public IProject getProject() {
            return (IProject) getResource();
        }

        @Override
        public ICProject getCProject() {
            return this;
        }

        @Override
        public IBinaryContainer getBinaryContainer() {
            return new BinaryContainer(this);
        }
    }

    /** The ELF files of a project, found by scanning it. */
    public static class BinaryContainer extends CElement implements IBinaryContainer {

        private final CProject cproject;

        BinaryContainer(CProject cproject) {
            super(cproject.getProject());
            this.cproject = cproject;
        }

        @Override
        public ICProject getCProject() {
            return cproject;
        }

        /** Every file of the project (recursive, in the workspace's order) that starts with the ELF magic. */
        @Override
        public IBinary[] getBinaries() throws CModelException {
            List<IBinary> binaries = new ArrayList<>();
            try {
                getResource().accept(proxy -> {
                    if (proxy.getType() == IResource.FILE) {
                        IResource file = proxy.requestResource();
                        IPath location = file.getLocation();
                        if (location != null && ElfBinaryParser.isElf(location.toFile())) {
                            binaries.add(new Binary(file));
                        }
                    }
                    return true;
                }, IResource.NONE);
            } catch (CoreException e) {
                throw new CModelException(e);
            }
            return binaries.toArray(new IBinary[0]);
        }
    }

    /** An ELF file of a project. */
    public static class Binary extends CElement implements IBinary {

        Binary(IResource file) {
            super(file);
        }
    }
}
