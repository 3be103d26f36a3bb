/*
 * Holds a native pointer as a long and never frees it; the protected constructors set the handle
 * to a given value or to 0.
 */
package org.talvevan.ide.tools.trace.bfd;

public class SWIGTYPE_p_unsigned_char {
	protected static long getCPtr(SWIGTYPE_p_unsigned_char pointer) {
		return (pointer == null) ? 0 : pointer.swigCPtr;
	}
	
	protected static long swigRelease(SWIGTYPE_p_unsigned_char pointer) {
		return (pointer == null) ? 0 : pointer.swigCPtr;
	}
	
	private transient long swigCPtr;

	protected SWIGTYPE_p_unsigned_char(long cPtr, boolean futureUse) {
		swigCPtr = cPtr;
	}

	protected SWIGTYPE_p_unsigned_char() {
		swigCPtr = 0;
	}

}
