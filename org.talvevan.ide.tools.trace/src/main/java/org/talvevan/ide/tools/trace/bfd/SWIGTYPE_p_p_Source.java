/*
 * Opaque handle holder: getCPtr and swigRelease both return the stored long, or 0 for null, and
 * never alter it.
 */
package org.talvevan.ide.tools.trace.bfd;

public class SWIGTYPE_p_p_Source {
	protected static long getCPtr(SWIGTYPE_p_p_Source pointer) {
		return (pointer == null) ? 0 : pointer.swigCPtr;
	}
	
	protected static long swigRelease(SWIGTYPE_p_p_Source pointer) {
		return (pointer == null) ? 0 : pointer.swigCPtr;
	}
	
	private transient long swigCPtr;

	protected SWIGTYPE_p_p_Source(long cPtr, boolean futureUse) {
		swigCPtr = cPtr;
	}

	protected SWIGTYPE_p_p_Source() {
		swigCPtr = 0;
	}

}
