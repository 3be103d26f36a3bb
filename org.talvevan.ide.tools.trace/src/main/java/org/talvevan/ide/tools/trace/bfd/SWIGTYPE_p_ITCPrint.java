/*
 * Holds an opaque native pointer as a long with no ownership: swigRelease returns the same value
 * as getCPtr and frees nothing, and the boolean constructor argument is unused.
 */
package org.talvevan.ide.tools.trace.bfd;

/**
 * Proxy класс.
 */
public class SWIGTYPE_p_ITCPrint {
	protected static long getCPtr(SWIGTYPE_p_ITCPrint pointer) {
		return (pointer == null) ? 0 : pointer.swigCPtr;
	}
	
	protected static long swigRelease(SWIGTYPE_p_ITCPrint pointer) {
		return (pointer == null) ? 0 : pointer.swigCPtr;
	}
	
	private transient long swigCPtr;

	protected SWIGTYPE_p_ITCPrint(long cPtr, boolean futureUse) {
		swigCPtr = cPtr;
	}

	protected SWIGTYPE_p_ITCPrint() {
		swigCPtr = 0;
	}

}
