/*
 * Mutable holder for the inputs of one trace decode run: the ELF, trace and object file paths, the
 * Eclipse project and its name, a hart id and a tdasize value. Fields are package-private, with
 * plain getters and setters and no validation, so unset paths stay null and unset numbers stay 0.
 */
package org.talvevan.ide.tools.trace.ui;

import org.eclipse.core.resources.IProject;

public class TraceDecodeObject {

	String elfPath;

	String tracePath;

	String ObjectPath;
	
	IProject project;
	
	String proname;
	
	int hartid;
	
	int tdasize;

	public String getElfPath() {
		return elfPath;
	}

	public void setElfPath(String elfPath) {
		this.elfPath = elfPath;
	}

	public String getTracePath() {
		return tracePath;
	}

	public void setTracePath(String tracePath) {
		this.tracePath = tracePath;
	}

	public String getObjectPath() {
		return ObjectPath;
	}

	public void setObjectPath(String objectPath) {
		ObjectPath = objectPath;
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}

	public String getProname() {
		return proname;
	}

	public void setProname(String proname) {
		this.proname = proname;
	}

	public int getHartid() {
		return hartid;
	}

	public void setHartid(int hartid) {
		this.hartid = hartid;
	}

	public int getTdasize() {
		return tdasize;
	}

	public void setTdasize(int tdasize) {
		this.tdasize = tdasize;
	}
	
}
