/*
 * Opaque pointer holder without ownership; the no-argument constructor leaves the handle 0, and
 * swigRelease behaves exactly like getCPtr.
 */
package org.talvevan.ide.tools.trace.bfd;

public class SWIGTYPE_p_bool {
	protected static long getCPtr(SWIGTYPE_p_bool pointer) {
		return (pointer == null) ? 0 : pointer.swigCPtr;
	}
	
	protected static long swigRelease(SWIGTYPE_p_bool pointer) {
		return (pointer == null) ? 0 : pointer.swigCPtr;
	}
	
	private transient long swigCPtr;

	protected SWIGTYPE_p_bool(long cPtr, boolean futureUse) {
		swigCPtr = cPtr;
	}

	protected SWIGTYPE_p_bool() {
		swigCPtr = 0;
	}

}
