/*
 * Wraps a native pointer without owning it, so there is no delete(); the second constructor
 * argument is ignored.
 */
package org.talvevan.ide.tools.trace.bfd;

public class SWIGTYPE_p_int {
	protected static long getCPtr(SWIGTYPE_p_int pointer) {
		return (pointer == null) ? 0 : pointer.swigCPtr;
	}
	
	protected static long swigRelease(SWIGTYPE_p_int pointer) {
		return (pointer == null) ? 0 : pointer.swigCPtr;
	}
	
	private transient long swigCPtr;

	protected SWIGTYPE_p_int(long cPtr, boolean futureUse) {
		swigCPtr = cPtr;
	}

	protected SWIGTYPE_p_int() {
		swigCPtr = 0;
	}

}
