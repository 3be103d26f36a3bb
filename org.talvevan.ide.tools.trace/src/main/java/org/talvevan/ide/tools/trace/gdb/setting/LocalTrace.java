package org.talvevan.ide.tools.trace.gdb.setting;

import org.eclipse.core.resources.IProject;

/**
 * Settings of one decode request that the hart and flame dialogs fill and the decode jobs read:
 * whether it is a local (offline) decode, the project, the ELF, trace and objdump paths, the hart,
 * the decoder options and the CPU frequency of the flame graph. Paths left unset stay null.
 */
public class LocalTrace {
	private boolean localtrace;
	private IProject project;
	private String ELFPath;
	private String tracePath;
	private String objdumpPath;
	private String traceHart;
	private String traceTDASize;
	private int decodeMode;
	private int decodeFrom;
	private int decodeTo;
	private int TSSize;
	private int datatrace;
	private int contextSize;
	private long cpuHz;

	public boolean isLocaltrace() {
		return localtrace;
	}

	public void setLocaltrace(boolean localtrace) {
		this.localtrace = localtrace;
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}

	public String getELFPath() {
		return ELFPath;
	}

	public void setELFPath(String ELFPath) {
		this.ELFPath = ELFPath;
	}

	public String getTracePath() {
		return tracePath;
	}

	public void setTracePath(String tracePath) {
		this.tracePath = tracePath;
	}

	public String getObjdumpPath() {
		return objdumpPath;
	}

	public void setObjdumpPath(String objdumpPath) {
		this.objdumpPath = objdumpPath;
	}

	public String getTraceHart() {
		return traceHart;
	}

	public void setTraceHart(String traceHart) {
		this.traceHart = traceHart;
	}

	public String getTraceTDASize() {
		return traceTDASize;
	}

	public void setTraceTDASize(String traceTDASize) {
		this.traceTDASize = traceTDASize;
	}

	public int getDecodeMode() {
		return decodeMode;
	}

	public void setDecodeMode(int decodeMode) {
		this.decodeMode = decodeMode;
	}

	public int getDecodeFrom() {
		return decodeFrom;
	}

	public void setDecodeFrom(int decodeFrom) {
		this.decodeFrom = decodeFrom;
	}

	public int getDecodeTo() {
		return decodeTo;
	}

	public void setDecodeTo(int decodeTo) {
		this.decodeTo = decodeTo;
	}

	public int getTSSize() {
		return TSSize;
	}

	public void setTSSize(int TSSize) {
		this.TSSize = TSSize;
	}

	public int getDatatrace() {
		return datatrace;
	}

	public void setDatatrace(int datatrace) {
		this.datatrace = datatrace;
	}

	public int getContextSize() {
		return contextSize;
	}

	public void setContextSize(int contextSize) {
		this.contextSize = contextSize;
	}

	public long getCpuHz() {
		return cpuHz;
	}

	public void setCpuHz(long cpuHz) {
		this.cpuHz = cpuHz;
	}
}
