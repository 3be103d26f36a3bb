/*
 * Carries a raw native pointer that ObjFile.parseNLSStrings hands to native code via getCPtr,
 * which yields 0 for null; no method here allocates or frees memory.
 */
package org.talvevan.ide.tools.trace.bfd;

public class SWIGTYPE_p_a_32__TraceDqr__nlStrings {
	protected static long getCPtr(SWIGTYPE_p_a_32__TraceDqr__nlStrings pointer) {
		return (pointer == null) ? 0 : pointer.swigCPtr;
	}
	
	protected static long swigRelease(SWIGTYPE_p_a_32__TraceDqr__nlStrings pointer) {
		return (pointer == null) ? 0 : pointer.swigCPtr;
	}
	
	private transient long swigCPtr;

	protected SWIGTYPE_p_a_32__TraceDqr__nlStrings(long cPtr, boolean futureUse) {
		swigCPtr = cPtr;
	}

	protected SWIGTYPE_p_a_32__TraceDqr__nlStrings() {
		swigCPtr = 0;
	}

}
