/*
 * Stores a native pointer handle only; unlike Instruction it has no ownership flag, delete() or
 * finalizer, so nothing here frees native memory.
 */
package org.talvevan.ide.tools.trace.bfd;

public class SWIGTYPE_p_p_Instruction {
	protected static long getCPtr(SWIGTYPE_p_p_Instruction pointer) {
		return (pointer == null) ? 0 : pointer.swigCPtr;
	}
	
	protected static long swigRelease(SWIGTYPE_p_p_Instruction pointer) {
		return (pointer == null) ? 0 : pointer.swigCPtr;
	}
	
	private transient long swigCPtr;

	protected SWIGTYPE_p_p_Instruction(long cPtr, boolean futureUse) {
		swigCPtr = cPtr;
	}

	protected SWIGTYPE_p_p_Instruction() {
		swigCPtr = 0;
	}

}
