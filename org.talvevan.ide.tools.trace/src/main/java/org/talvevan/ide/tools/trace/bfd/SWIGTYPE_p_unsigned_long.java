/*
 * Non-owning native pointer wrapper; swigRelease transfers nothing and returns the same handle
 * getCPtr would, 0 for a null argument.
 */
package org.talvevan.ide.tools.trace.bfd;

public class SWIGTYPE_p_unsigned_long {
	protected static long getCPtr(SWIGTYPE_p_unsigned_long pointer) {
		return (pointer == null) ? 0 : pointer.swigCPtr;
	}
	
	protected static long swigRelease(SWIGTYPE_p_unsigned_long pointer) {
		return (pointer == null) ? 0 : pointer.swigCPtr;
	}
	
	private transient long swigCPtr;

	protected SWIGTYPE_p_unsigned_long(long cPtr, boolean futureUse) {
		swigCPtr = cPtr;
	}

	protected SWIGTYPE_p_unsigned_long() {
		swigCPtr = 0;
	}

}
