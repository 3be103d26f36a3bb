package org.talvevan.ide.tools.trace.gdb.setting;

/**
 * Plain holder for trace settings. Every value, including the TDA size, address bits and hart ID,
 * is kept as a String, so parsing and range checks fall to the code that reads them. Fields that
 * are never set stay null. The decoder options (decode mode and range, timestamp size, datatrace,
 * context size) are ints.
 */
public class TraceConfig {
	private String ELFPath;
	private String RTDPath;
	private String dumpPath;
	private String TraceTxtPath;
	private String TraceTDASize;
	private String TraceAddrBits;
	private String TraceHartID;
	private int decodeMode;
	private int decodeFrom;
	private int decodeTo;
	private int TSSize;
	private int datatrace;
	private int contextSize;
	/**
	 * @return the eLFPath
	 */
	public String getELFPath() {
		return ELFPath;
	}
	/**
	 * @param eLFPath the eLFPath to set
	 */
	public void setELFPath(String eLFPath) {
		ELFPath = eLFPath;
	}
	/**
	 * @return the rTDPath
	 */
	public String getRTDPath() {
		return RTDPath;
	}
	/**
	 * @param rTDPath the rTDPath to set
	 */
	public void setRTDPath(String rTDPath) {
		RTDPath = rTDPath;
	}
	/**
	 * @return the dumpPath
	 */
	public String getDumpPath() {
		return dumpPath;
	}
	/**
	 * @param dumpPath the dumpPath to set
	 */
	public void setDumpPath(String dumpPath) {
		this.dumpPath = dumpPath;
	}
	/**
	 * @return the traceTxtPath
	 */
	public String getTraceTxtPath() {
		return TraceTxtPath;
	}
	/**
	 * @param traceTxtPath the traceTxtPath to set
	 */
	public void setTraceTxtPath(String traceTxtPath) {
		TraceTxtPath = traceTxtPath;
	}
	/**
	 * @return the traceTDASize
	 */
	public String getTraceTDASize() {
		return TraceTDASize;
	}
	/**
	 * @param traceTDASize the traceTDASize to set
	 */
	public void setTraceTDASize(String traceTDASize) {
		TraceTDASize = traceTDASize;
	}
	/**
	 * @return the traceHartID
	 */
	public String getTraceHartID() {
		return TraceHartID;
	}
	/**
	 * @param traceHartID the traceHartID to set
	 */
	public void setTraceHartID(String traceHartID) {
		TraceHartID = traceHartID;
	}
	/**
	 * @return the traceAddrBits
	 */
	public String getTraceAddrBits() {
		return TraceAddrBits;
	}
	/**
	 * @param traceAddrBits the traceAddrBits to set
	 */
	public void setTraceAddrBits(String traceAddrBits) {
		TraceAddrBits = traceAddrBits;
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
}
