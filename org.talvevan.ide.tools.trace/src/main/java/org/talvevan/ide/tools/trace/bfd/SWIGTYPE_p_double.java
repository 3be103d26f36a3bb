/*
 * Keeps a native pointer value as a long; neither static method changes state, and null maps to
 * handle 0 in both.
 */
package org.talvevan.ide.tools.trace.bfd;

public class SWIGTYPE_p_double {
	protected static long getCPtr(SWIGTYPE_p_double pointer) {
		return (pointer == null) ? 0 : pointer.swigCPtr;
	}
	
	protected static long swigRelease(SWIGTYPE_p_double pointer) {
		return (pointer == null) ? 0 : pointer.swigCPtr;
	}
	
	private transient long swigCPtr;

	protected SWIGTYPE_p_double(long cPtr, boolean futureUse) {
		swigCPtr = cPtr;
	}

	protected SWIGTYPE_p_double() {
		swigCPtr = 0;
	}

}
