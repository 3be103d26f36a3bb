/*
 * Gives Java code a handle on a native trace decoder object and a set of constant classes that
 * mirror the decoder's numeric codes. A TraceDqr or nlStrings instance holds a raw native address
 * in swigCPtr and a flag saying whether it must free that object. The public constructors allocate
 * natively and take ownership, delete frees the object at most once and zeroes the address, and
 * swigRelease hands the address to a caller while leaving the wrapper empty. nlStrings reads and
 * writes its fields straight through TraceDecoderJNI, with no Java-side copy. Each constant class
 * pairs names with ints: swigValue goes from constant to number and swigToEnum goes back.
 */
package org.talvevan.ide.tools.trace.bfd;

/**
 * Java wrapping class for TraceDQR C/C++ library.
 */
public class TraceDqr {
	/**
	 * Native address of the wrapped object; 0 means this wrapper holds nothing, because it was
	 * built around a 0 address, deleted or released. Only the constructor and delete write it, and
	 * getCPtr and native calls read it.
	 */
	private transient long swigCPtr;
	/**
	 * True when this wrapper is responsible for freeing the native object. delete frees only while
	 * it is true and clears it first, and swigRelease clears it to hand that duty away; a wrapper
	 * built with cMemoryOwn false never frees its address.
	 */
	protected transient boolean swigCMemOwn;

	/**
	 * Wraps an address obtained elsewhere without allocating anything. Pass cMemoryOwn true only
	 * when no other party will free the object, because delete frees it whenever the flag is set;
	 * pass false to borrow an object whose lifetime is managed elsewhere.
	 */
	protected TraceDqr(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	/**
	 * Gives the raw address for native calls. A null wrapper maps to 0 rather than throwing, so a
	 * native parameter that takes an optional object receives 0. Ownership stays with obj.
	 */
	protected static long getCPtr(TraceDqr obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	/**
	 * Hands the native object to the caller: returns its address and leaves obj empty without
	 * freeing anything. Null gives 0. Throws a RuntimeException if obj does not own its object,
	 * because a borrowed address cannot be given away.
	 */
	protected static long swigRelease(TraceDqr obj) {
		long ptr = 0;
		if (obj != null) {
			if (!obj.swigCMemOwn)
				throw new RuntimeException("Cannot release ownership as memory is not owned");
			ptr = obj.swigCPtr;
			// Clearing the flag before delete stops delete from freeing the object whose address
			// is about to be returned. With these two steps swapped, the caller would receive the
			// address of freed memory.
			obj.swigCMemOwn = false;
			// With ownership gone, delete only zeroes swigCPtr, so any later use of obj passes 0
			// instead of the handed-over address.
			obj.delete();
		}
		return ptr;
	}

	/**
	 * Runs when the garbage collector finalizes this wrapper, if it ever does, and frees a
	 * still-owned native object through delete. The collector chooses the timing, so code that
	 * must return native memory promptly should call delete itself.
	 */
	@SuppressWarnings("deprecation")
	protected void finalize() {
		delete();
	}

	/**
	 * Frees the native object at most once. Because the method is synchronized, an explicit call
	 * and the finalizer, or two threads, observe one consistent state, and only the first caller
	 * holding ownership reaches delete_TraceDqr. A repeat call, or a call on a wrapper that never
	 * owned its object, just leaves swigCPtr at 0.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				// Ownership is dropped before the native free. If that call throws, a later delete
				// therefore only zeroes the address and does not free again.
				swigCMemOwn = false;
				TraceDecoderJNI.delete_TraceDqr(swigCPtr);
			}
			// Zeroed whether or not this wrapper owned the object, so a borrowed address is
			// dropped as well.
			swigCPtr = 0;
		}
	}

	/**
	 * Handle for a separate native record that has nf, signedMask and format accessors. It keeps
	 * its own address and ownership flag and is freed through delete_TraceDqr_nlStrings. Freeing
	 * an outer TraceDqr has no effect on it, and it has no effect on the outer object.
	 */
	public static class nlStrings {
		/**
		 * Native address of this record; 0 once it is deleted or released.
		 */
		private transient long swigCPtr;
		/**
		 * Whether delete must free the record; it is cleared by delete and by swigRelease.
		 */
		protected transient boolean swigCMemOwn;

		/**
		 * Wraps an existing record address. With cMemoryOwn false, this object reads and writes
		 * the record but never frees it.
		 */
		protected nlStrings(long cPtr, boolean cMemoryOwn) {
			swigCMemOwn = cMemoryOwn;
			swigCPtr = cPtr;
		}

		/**
		 * Null maps to a 0 address, as it does in the outer getCPtr.
		 */
		protected static long getCPtr(nlStrings obj) {
			return (obj == null) ? 0 : obj.swigCPtr;
		}

		/**
		 * Works like the outer swigRelease: the returned address becomes the caller's to free, obj
		 * is left empty, and a RuntimeException is thrown when obj does not own the record.
		 */
		protected static long swigRelease(nlStrings obj) {
			long ptr = 0;
			if (obj != null) {
				if (!obj.swigCMemOwn)
					throw new RuntimeException("Cannot release ownership as memory is not owned");
				ptr = obj.swigCPtr;
				// Must come before delete; otherwise the record would be freed while its address
				// is being returned.
				obj.swigCMemOwn = false;
				obj.delete();
			}
			return ptr;
		}

		/**
		 * Garbage-collection fallback that frees a still-owned record through delete; explicit
		 * delete gives deterministic release.
		 */
		@SuppressWarnings("deprecation")
		protected void finalize() {
			delete();
		}

		/**
		 * Frees the record once under this object's lock, then leaves the address at 0 so that
		 * further delete calls do nothing.
		 */
		public synchronized void delete() {
			if (swigCPtr != 0) {
				if (swigCMemOwn) {
					swigCMemOwn = false;
					TraceDecoderJNI.delete_TraceDqr_nlStrings(swigCPtr);
				}
				swigCPtr = 0;
			}
		}

		/**
		 * Writes straight into the native record; nothing is kept on the Java side, so another
		 * wrapper around the same address sees the change at once. Passing this together with the
		 * address keeps the wrapper reachable while the native call runs, so the finalizer cannot
		 * free the record during the call.
		 */
		public void setNf(int value) {
			TraceDecoderJNI.TraceDqr_nlStrings_nf_set(swigCPtr, this, value);
		}

		/**
		 * Reads the current value from the native record on every call; there is no Java cache to
		 * go stale.
		 */
		public int getNf() {
			return TraceDecoderJNI.TraceDqr_nlStrings_nf_get(swigCPtr, this);
		}

		/**
		 * Takes a Java int, so a mask with bit 31 set, such as 0x80000000, is a negative value on
		 * this side.
		 */
		public void setSignedMask(int value) {
			TraceDecoderJNI.TraceDqr_nlStrings_signedMask_set(swigCPtr, this, value);
		}

		/**
		 * Returns the mask as a signed int. A mask with bit 31 set comes back negative, so a check
		 * such as mask > 0 does not show whether bits are set; test bits with &.
		 */
		public int getSignedMask() {
			return TraceDecoderJNI.TraceDqr_nlStrings_signedMask_get(swigCPtr, this);
		}

		/**
		 * Sends the format text to the record through the native call; this wrapper keeps no
		 * reference to the Java string.
		 */
		public void setFormat(String value) {
			TraceDecoderJNI.TraceDqr_nlStrings_format_set(swigCPtr, this, value);
		}

		/**
		 * Reads the format text from the record at call time, not from any Java field.
		 */
		public String getFormat() {
			return TraceDecoderJNI.TraceDqr_nlStrings_format_get(swigCPtr, this);
		}

		/**
		 * Allocates a new native record through new_TraceDqr_nlStrings and owns it, so delete or
		 * finalization frees it.
		 */
		public nlStrings() {
			this(TraceDecoderJNI.new_TraceDqr_nlStrings(), true);
		}

	}

	/**
	 * Each info flag is a single distinct bit: 1, 4, 8 and 16. They can be ORed into one mask and
	 * tested with &. For example, TRACE_HAVE_INSTINFO | TRACE_HAVE_MSGINFO is 9, and 9 &
	 * TRACE_HAVE_SRCINFO is 0.
	 */
	public static final int TRACE_HAVE_INSTINFO = 1;

	public static final int TRACE_HAVE_SRCINFO = 4;

	public static final int TRACE_HAVE_MSGINFO = 8;

	/**
	 * 16 is bit 4. All four info flags together make 1 | 4 | 8 | 16 = 29.
	 */
	public static final int TRACE_HAVE_ITCPRINTINFO = 16;

	/**
	 * 0x80000000 does not fit as a positive int, so this constant is Integer.MIN_VALUE,
	 * -2147483648, which is the sign bit alone. Any int with this bit set is negative, so value <
	 * 0 and (value & TRACE_ERROR) != 0 are the same test. It shares no bit with the info flags and
	 * can be ORed with them.
	 */
	public static final int TRACE_ERROR = 0x80000000;

	/**
	 * Allocates a native decoder object through new_TraceDqr and takes ownership, so delete or
	 * finalization frees it.
	 */
	public TraceDqr() {
		this(TraceDecoderJNI.new_TraceDqr(), true);
	}

	/**
	 * Closed set of three codes with values 0, 1 and 3; 2 has no constant. swigToEnum(2) finds
	 * index 2 in range but holding MSEO_END with 3, scans, matches nothing and throws
	 * IllegalArgumentException. swigToEnum(3) falls outside the three-entry array and reaches
	 * MSEO_END by the scan.
	 */
	public static final class MSEO {
		public static final MSEO MSEO_NORMAL = new MSEO("MSEO_NORMAL", 0);
		public static final MSEO MSEO_VAR_END = new MSEO("MSEO_VAR_END", 1);
		public static final MSEO MSEO_END = new MSEO("MSEO_END", 3);

		/**
		 * Number to pass to native calls; swigToEnum maps it back to the same constant.
		 */
		public final int swigValue() {
			return swigValue;
		}

		/**
		 * Returns the constant's Java name, such as MSEO_END, not its number.
		 */
		public String toString() {
			return swigName;
		}

		/**
		 * Tries the array position equal to the value first, which succeeds when a constant sits
		 * at the index matching its number, and otherwise scans every entry. The fast path
		 * compares the stored value rather than trusting the position, because some sets skip
		 * numbers.
		 */
		public static MSEO swigToEnum(int swigValue) {
			// The length and sign checks run before the array is indexed, so an out-of-range value
			// such as -1 or 99 never throws ArrayIndexOutOfBoundsException and goes to the scan
			// instead.
			if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
				return swigValues[swigValue];
			// Linear scan returning the first constant whose number matches; only sets with gaps
			// or unordered numbers depend on it.
			for (int i = 0; i < swigValues.length; i++)
				if (swigValues[i].swigValue == swigValue)
					return swigValues[i];
			// Reached for any value that no constant carries, including negatives, so callers that
			// pass arbitrary ints must be ready for this unchecked exception.
			throw new IllegalArgumentException("No enum " + MSEO.class + " with value " + swigValue);
		}

		/**
		 * For constants with no explicit number: takes swigNext and then advances it, so the
		 * constant gets one more than the constant built just before it.
		 */
		private MSEO(String swigName) {
			this.swigName = swigName;
			this.swigValue = swigNext++;
		}

		/**
		 * Sets swigNext one past the given value so a following name-only constant continues from
		 * there; after MSEO_END at 3, it holds 4.
		 */
		private MSEO(String swigName, int swigValue) {
			this.swigName = swigName;
			this.swigValue = swigValue;
			swigNext = swigValue + 1;
		}

		/**
		 * Copies another constant's number, giving two names one value; swigToEnum would then
		 * return whichever of them comes first in swigValues.
		 */
		private MSEO(String swigName, MSEO swigEnum) {
			this.swigName = swigName;
			this.swigValue = swigEnum.swigValue;
			swigNext = this.swigValue + 1;
		}

		/**
		 * Lookup table for swigToEnum, in declaration order. Indices 0 and 1 hold matching values,
		 * but index 2 holds 3.
		 */
		private static MSEO[] swigValues = { MSEO_NORMAL, MSEO_VAR_END, MSEO_END };
		/**
		 * Counter that the constructors read while the constants above are being built. Static
		 * fields initialise from top to bottom, so during that time it still has its default 0,
		 * and this initializer runs afterwards and sets it to 0 again. Only constant construction
		 * reads it.
		 */
		private static int swigNext = 0;
		private final int swigValue;
		private final String swigName;
	}

	/**
	 * Seven result codes numbered 0 to 6 with no gaps, each stored at the index equal to its
	 * value. For any of them swigToEnum resolves through the index check; for instance, 5 gives
	 * DQERR_ERR without scanning. Any value outside 0 to 6 scans all seven entries and throws.
	 */
	public static final class DQErr {
		public static final DQErr DQERR_OK = new DQErr("DQERR_OK", 0);
		public static final DQErr DQERR_OPEN = new DQErr("DQERR_OPEN", 1);
		public static final DQErr DQERR_EOF = new DQErr("DQERR_EOF", 2);
		public static final DQErr DQERR_EOM = new DQErr("DQERR_EOM", 3);
		public static final DQErr DQERR_BM = new DQErr("DQERR_BM", 4);
		public static final DQErr DQERR_ERR = new DQErr("DQERR_ERR", 5);
		public static final DQErr DQERR_DONE = new DQErr("DQERR_DONE", 6);

		public final int swigValue() {
			return swigValue;
		}

		public String toString() {
			return swigName;
		}

		/**
		 * Same lookup as the other constant classes; with this dense numbering the scan only ever
		 * runs for values that then throw.
		 */
		public static DQErr swigToEnum(int swigValue) {
			if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
				return swigValues[swigValue];
			for (int i = 0; i < swigValues.length; i++)
				if (swigValues[i].swigValue == swigValue)
					return swigValues[i];
			throw new IllegalArgumentException("No enum " + DQErr.class + " with value " + swigValue);
		}

		private DQErr(String swigName) {
			this.swigName = swigName;
			this.swigValue = swigNext++;
		}

		/**
		 * Every DQErr constant passes its number explicitly, so after DQERR_DONE swigNext holds 7
		 * until its own initializer sets it back to 0.
		 */
		private DQErr(String swigName, int swigValue) {
			this.swigName = swigName;
			this.swigValue = swigValue;
			swigNext = swigValue + 1;
		}

		private DQErr(String swigName, DQErr swigEnum) {
			this.swigName = swigName;
			this.swigValue = swigEnum.swigValue;
			swigNext = this.swigValue + 1;
		}

		/**
		 * The order must stay 0 to 6. Inserting a constant in the middle without renumbering would
		 * move later codes off their indices and send their lookups to the scan.
		 */
		private static DQErr[] swigValues = { DQERR_OK, DQERR_OPEN, DQERR_EOF, DQERR_EOM, DQERR_BM, DQERR_ERR,
				DQERR_DONE };
		private static int swigNext = 0;
		private final int swigValue;
		private final String swigName;
	}

	/**
	 * Message codes 0 to 15 and 20 to 35, with 16 to 19 absent, plus TCODE_UNDEFINED. That last
	 * constant has no explicit number and takes 36 from swigNext, which TCODE_INCIRCUITTRACE_WS
	 * left at 36.
	 */
	public static final class TCode {
		public static final TCode TCODE_DEBUG_STATUS = new TCode("TCODE_DEBUG_STATUS", 0);
		public static final TCode TCODE_DEVICE_ID = new TCode("TCODE_DEVICE_ID", 1);
		public static final TCode TCODE_OWNERSHIP_TRACE = new TCode("TCODE_OWNERSHIP_TRACE", 2);
		public static final TCode TCODE_DIRECT_BRANCH = new TCode("TCODE_DIRECT_BRANCH", 3);
		public static final TCode TCODE_INDIRECT_BRANCH = new TCode("TCODE_INDIRECT_BRANCH", 4);
		public static final TCode TCODE_DATA_WRITE = new TCode("TCODE_DATA_WRITE", 5);
		public static final TCode TCODE_DATA_READ = new TCode("TCODE_DATA_READ", 6);
		public static final TCode TCODE_DATA_ACQUISITION = new TCode("TCODE_DATA_ACQUISITION", 7);
		public static final TCode TCODE_ERROR = new TCode("TCODE_ERROR", 8);
		public static final TCode TCODE_SYNC = new TCode("TCODE_SYNC", 9);
		public static final TCode TCODE_CORRECTION = new TCode("TCODE_CORRECTION", 10);
		public static final TCode TCODE_DIRECT_BRANCH_WS = new TCode("TCODE_DIRECT_BRANCH_WS", 11);
		public static final TCode TCODE_INDIRECT_BRANCH_WS = new TCode("TCODE_INDIRECT_BRANCH_WS", 12);
		public static final TCode TCODE_DATA_WRITE_WS = new TCode("TCODE_DATA_WRITE_WS", 13);
		public static final TCode TCODE_DATA_READ_WS = new TCode("TCODE_DATA_READ_WS", 14);
		public static final TCode TCODE_WATCHPOINT = new TCode("TCODE_WATCHPOINT", 15);
		/**
		 * First constant after the gap: its explicit 20 resets swigNext to 21, and the later
		 * explicit values keep it one past each of them.
		 */
		public static final TCode TCODE_OUTPUT_PORTREPLACEMENT = new TCode("TCODE_OUTPUT_PORTREPLACEMENT", 20);
		public static final TCode TCODE_INPUT_PORTREPLACEMENT = new TCode("TCODE_INPUT_PORTREPLACEMENT", 21);
		public static final TCode TCODE_AUXACCESS_READ = new TCode("TCODE_AUXACCESS_READ", 22);
		public static final TCode TCODE_AUXACCESS_WRITE = new TCode("TCODE_AUXACCESS_WRITE", 23);
		public static final TCode TCODE_AUXACCESS_READNEXT = new TCode("TCODE_AUXACCESS_READNEXT", 24);
		public static final TCode TCODE_AUXACCESS_WRITENEXT = new TCode("TCODE_AUXACCESS_WRITENEXT", 25);
		public static final TCode TCODE_AUXACCESS_RESPONSE = new TCode("TCODE_AUXACCESS_RESPONSE", 26);
		public static final TCode TCODE_RESOURCEFULL = new TCode("TCODE_RESOURCEFULL", 27);
		public static final TCode TCODE_INDIRECTBRANCHHISTORY = new TCode("TCODE_INDIRECTBRANCHHISTORY", 28);
		public static final TCode TCODE_INDIRECTBRANCHHISTORY_WS = new TCode("TCODE_INDIRECTBRANCHHISTORY_WS", 29);
		public static final TCode TCODE_REPEATBRANCH = new TCode("TCODE_REPEATBRANCH", 30);
		public static final TCode TCODE_REPEATINSTRUCTION = new TCode("TCODE_REPEATINSTRUCTION", 31);
		public static final TCode TCODE_REPEATINSTRUCTION_WS = new TCode("TCODE_REPEATINSTRUCTION_WS", 32);
		public static final TCode TCODE_CORRELATION = new TCode("TCODE_CORRELATION", 33);
		public static final TCode TCODE_INCIRCUITTRACE = new TCode("TCODE_INCIRCUITTRACE", 34);
		public static final TCode TCODE_INCIRCUITTRACE_WS = new TCode("TCODE_INCIRCUITTRACE_WS", 35);
		/**
		 * Built right after the constant with 35, so swigNext is 36 here and this constant's value
		 * is 36. Moving this line higher would give it a different number.
		 */
		public static final TCode TCODE_UNDEFINED = new TCode("TCODE_UNDEFINED");

		public final int swigValue() {
			return swigValue;
		}

		public String toString() {
			return swigName;
		}

		/**
		 * For 0 to 15 the index check hits directly. From index 16 on, the array holds values four
		 * higher, so 20 lands on index 20, finds TCODE_AUXACCESS_READNEXT with 24, and is resolved
		 * by the scan at index 16. 36 is past the 33-entry array and is also found by scanning. 16
		 * to 19 match nothing and throw.
		 */
		public static TCode swigToEnum(int swigValue) {
			if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
				return swigValues[swigValue];
			for (int i = 0; i < swigValues.length; i++)
				if (swigValues[i].swigValue == swigValue)
					return swigValues[i];
			throw new IllegalArgumentException("No enum " + TCode.class + " with value " + swigValue);
		}

		private TCode(String swigName) {
			this.swigName = swigName;
			this.swigValue = swigNext++;
		}

		/**
		 * Used by every TCode constant except TCODE_UNDEFINED.
		 */
		private TCode(String swigName, int swigValue) {
			this.swigName = swigName;
			this.swigValue = swigValue;
			swigNext = swigValue + 1;
		}

		private TCode(String swigName, TCode swigEnum) {
			this.swigName = swigName;
			this.swigValue = swigEnum.swigValue;
			swigNext = this.swigValue + 1;
		}

		/**
		 * Thirty-three entries in declaration order; only the first sixteen sit at the index equal
		 * to their value.
		 */
		private static TCode[] swigValues = { TCODE_DEBUG_STATUS, TCODE_DEVICE_ID, TCODE_OWNERSHIP_TRACE,
				TCODE_DIRECT_BRANCH, TCODE_INDIRECT_BRANCH, TCODE_DATA_WRITE, TCODE_DATA_READ, TCODE_DATA_ACQUISITION,
				TCODE_ERROR, TCODE_SYNC, TCODE_CORRECTION, TCODE_DIRECT_BRANCH_WS, TCODE_INDIRECT_BRANCH_WS,
				TCODE_DATA_WRITE_WS, TCODE_DATA_READ_WS, TCODE_WATCHPOINT, TCODE_OUTPUT_PORTREPLACEMENT,
				TCODE_INPUT_PORTREPLACEMENT, TCODE_AUXACCESS_READ, TCODE_AUXACCESS_WRITE, TCODE_AUXACCESS_READNEXT,
				TCODE_AUXACCESS_WRITENEXT, TCODE_AUXACCESS_RESPONSE, TCODE_RESOURCEFULL, TCODE_INDIRECTBRANCHHISTORY,
				TCODE_INDIRECTBRANCHHISTORY_WS, TCODE_REPEATBRANCH, TCODE_REPEATINSTRUCTION,
				TCODE_REPEATINSTRUCTION_WS, TCODE_CORRELATION, TCODE_INCIRCUITTRACE, TCODE_INCIRCUITTRACE_WS,
				TCODE_UNDEFINED };
		private static int swigNext = 0;
		private final int swigValue;
		private final String swigName;
	}

	/**
	 * Four format codes numbered 0 to 3, each at its own index, so lookups for 0 to 3 never scan.
	 */
	public static final class Fcode {
		public static final Fcode FCODE_FORMAT0 = new Fcode("FCODE_FORMAT0", 0);
		public static final Fcode FCODE_FORMAT1 = new Fcode("FCODE_FORMAT1", 1);
		public static final Fcode FCODE_FORMAT2 = new Fcode("FCODE_FORMAT2", 2);
		public static final Fcode FCODE_FORMAT3 = new Fcode("FCODE_FORMAT3", 3);

		public final int swigValue() {
			return swigValue;
		}

		public String toString() {
			return swigName;
		}

		/**
		 * Any value other than 0 to 3 throws IllegalArgumentException, for example 4 after a full
		 * scan.
		 */
		public static Fcode swigToEnum(int swigValue) {
			if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
				return swigValues[swigValue];
			for (int i = 0; i < swigValues.length; i++)
				if (swigValues[i].swigValue == swigValue)
					return swigValues[i];
			throw new IllegalArgumentException("No enum " + Fcode.class + " with value " + swigValue);
		}

		private Fcode(String swigName) {
			this.swigName = swigName;
			this.swigValue = swigNext++;
		}

		private Fcode(String swigName, int swigValue) {
			this.swigName = swigName;
			this.swigValue = swigValue;
			swigNext = swigValue + 1;
		}

		private Fcode(String swigName, Fcode swigEnum) {
			this.swigName = swigName;
			this.swigValue = swigEnum.swigValue;
			swigNext = this.swigValue + 1;
		}

		/**
		 * Order matches the numbers 0 to 3; keep it that way so the index path keeps hitting.
		 */
		private static Fcode[] swigValues = { FCODE_FORMAT0, FCODE_FORMAT1, FCODE_FORMAT2, FCODE_FORMAT3 };
		private static int swigNext = 0;
		private final int swigValue;
		private final String swigName;
	}

	/**
	 * Four sub-format codes numbered 0 to 3, laid out like Fcode. The two are separate types, so
	 * an Sfcode cannot be passed where an Fcode is expected even when the number is the same.
	 */
	public static final class Sfcode {
		public static final Sfcode SFCODE_FORMAT3_SUB0 = new Sfcode("SFCODE_FORMAT3_SUB0", 0);
		public static final Sfcode SFCODE_FORMAT3_SUB1 = new Sfcode("SFCODE_FORMAT3_SUB1", 1);
		public static final Sfcode SFCODE_FORMAT3_SUB2 = new Sfcode("SFCODE_FORMAT3_SUB2", 2);
		public static final Sfcode SFCODE_FORMAT3_SUB3 = new Sfcode("SFCODE_FORMAT3_SUB3", 3);

		public final int swigValue() {
			return swigValue;
		}

		public String toString() {
			return swigName;
		}

		/**
		 * 0 to 3 resolve by index; anything else scans and throws.
		 */
		public static Sfcode swigToEnum(int swigValue) {
			if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
				return swigValues[swigValue];
			for (int i = 0; i < swigValues.length; i++)
				if (swigValues[i].swigValue == swigValue)
					return swigValues[i];
			throw new IllegalArgumentException("No enum " + Sfcode.class + " with value " + swigValue);
		}

		private Sfcode(String swigName) {
			this.swigName = swigName;
			this.swigValue = swigNext++;
		}

		private Sfcode(String swigName, int swigValue) {
			this.swigName = swigName;
			this.swigValue = swigValue;
			swigNext = swigValue + 1;
		}

		private Sfcode(String swigName, Sfcode swigEnum) {
			this.swigName = swigName;
			this.swigValue = swigEnum.swigValue;
			swigNext = this.swigValue + 1;
		}

		private static Sfcode[] swigValues = { SFCODE_FORMAT3_SUB0, SFCODE_FORMAT3_SUB1, SFCODE_FORMAT3_SUB2,
				SFCODE_FORMAT3_SUB3 };
		private static int swigNext = 0;
		private final int swigValue;
		private final String swigName;
	}

	/**
	 * Codes 0, 4 and 8 in a three-entry table. swigToEnum(0) hits index 0. 4 and 8 lie past the
	 * end and are found by the scan. 1 or 2 land in range on constants with other values, scan,
	 * and throw.
	 */
	public static final class EVCode {
		public static final EVCode EVCODE_ENTERDEBUG = new EVCode("EVCODE_ENTERDEBUG", 0);
		public static final EVCode EVCODE_TRACEDISABLE = new EVCode("EVCODE_TRACEDISABLE", 4);
		public static final EVCode EVCODE_ENTERRESET = new EVCode("EVCODE_ENTERRESET", 8);

		public final int swigValue() {
			return swigValue;
		}

		public String toString() {
			return swigName;
		}

		/**
		 * For example, swigToEnum(8) fails the length check and the scan returns EVCODE_ENTERRESET
		 * at index 2.
		 */
		public static EVCode swigToEnum(int swigValue) {
			if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
				return swigValues[swigValue];
			for (int i = 0; i < swigValues.length; i++)
				if (swigValues[i].swigValue == swigValue)
					return swigValues[i];
			throw new IllegalArgumentException("No enum " + EVCode.class + " with value " + swigValue);
		}

		private EVCode(String swigName) {
			this.swigName = swigName;
			this.swigValue = swigNext++;
		}

		private EVCode(String swigName, int swigValue) {
			this.swigName = swigName;
			this.swigValue = swigValue;
			swigNext = swigValue + 1;
		}

		private EVCode(String swigName, EVCode swigEnum) {
			this.swigName = swigName;
			this.swigValue = swigEnum.swigValue;
			swigNext = this.swigValue + 1;
		}

		private static EVCode[] swigValues = { EVCODE_ENTERDEBUG, EVCODE_TRACEDISABLE, EVCODE_ENTERRESET };
		private static int swigNext = 0;
		private final int swigValue;
		private final String swigName;
	}

	/**
	 * Reasons 0 to 7, then 9, 11 and 15, with SYNC_NONE taking 16 from swigNext, which
	 * SYNC_PC_SAMPLE left at 16.
	 */
	public static final class SyncReason {
		public static final SyncReason SYNC_EVTI = new SyncReason("SYNC_EVTI", 0);
		public static final SyncReason SYNC_EXIT_RESET = new SyncReason("SYNC_EXIT_RESET", 1);
		public static final SyncReason SYNC_T_CNT = new SyncReason("SYNC_T_CNT", 2);
		public static final SyncReason SYNC_EXIT_DEBUG = new SyncReason("SYNC_EXIT_DEBUG", 3);
		public static final SyncReason SYNC_I_CNT_OVERFLOW = new SyncReason("SYNC_I_CNT_OVERFLOW", 4);
		public static final SyncReason SYNC_TRACE_ENABLE = new SyncReason("SYNC_TRACE_ENABLE", 5);
		public static final SyncReason SYNC_WATCHPINT = new SyncReason("SYNC_WATCHPINT", 6);
		public static final SyncReason SYNC_FIFO_OVERRUN = new SyncReason("SYNC_FIFO_OVERRUN", 7);
		public static final SyncReason SYNC_EXIT_POWERDOWN = new SyncReason("SYNC_EXIT_POWERDOWN", 9);
		public static final SyncReason SYNC_MESSAGE_CONTENTION = new SyncReason("SYNC_MESSAGE_CONTENTION", 11);
		public static final SyncReason SYNC_PC_SAMPLE = new SyncReason("SYNC_PC_SAMPLE", 15);
		/**
		 * Gets 16 only because it is built right after the constant with 15.
		 */
		public static final SyncReason SYNC_NONE = new SyncReason("SYNC_NONE");

		public final int swigValue() {
			return swigValue;
		}

		public String toString() {
			return swigName;
		}

		/**
		 * Indices 0 to 7 match their values. swigToEnum(9) checks index 9, finds
		 * SYNC_MESSAGE_CONTENTION with 11, and the scan returns SYNC_EXIT_POWERDOWN. swigToEnum(8)
		 * or swigToEnum(10) scan without a match and throw.
		 */
		public static SyncReason swigToEnum(int swigValue) {
			if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
				return swigValues[swigValue];
			for (int i = 0; i < swigValues.length; i++)
				if (swigValues[i].swigValue == swigValue)
					return swigValues[i];
			throw new IllegalArgumentException("No enum " + SyncReason.class + " with value " + swigValue);
		}

		private SyncReason(String swigName) {
			this.swigName = swigName;
			this.swigValue = swigNext++;
		}

		private SyncReason(String swigName, int swigValue) {
			this.swigName = swigName;
			this.swigValue = swigValue;
			swigNext = swigValue + 1;
		}

		private SyncReason(String swigName, SyncReason swigEnum) {
			this.swigName = swigName;
			this.swigValue = swigEnum.swigValue;
			swigNext = this.swigValue + 1;
		}

		private static SyncReason[] swigValues = { SYNC_EVTI, SYNC_EXIT_RESET, SYNC_T_CNT, SYNC_EXIT_DEBUG,
				SYNC_I_CNT_OVERFLOW, SYNC_TRACE_ENABLE, SYNC_WATCHPINT, SYNC_FIFO_OVERRUN, SYNC_EXIT_POWERDOWN,
				SYNC_MESSAGE_CONTENTION, SYNC_PC_SAMPLE, SYNC_NONE };
		private static int swigNext = 0;
		private final int swigValue;
		private final String swigName;
	}

	/**
	 * Values 0, 8 to 11 and 13 to 15, with ICT_NONE taking 16 from swigNext after ICT_PC_SAMPLE.
	 */
	public static final class ICTReason {
		public static final ICTReason ICT_CONTROL = new ICTReason("ICT_CONTROL", 0);
		public static final ICTReason ICT_EXT_TRIG = new ICTReason("ICT_EXT_TRIG", 8);
		public static final ICTReason ICT_INFERABLECALL = new ICTReason("ICT_INFERABLECALL", 9);
		public static final ICTReason ICT_EXCEPTION = new ICTReason("ICT_EXCEPTION", 10);
		public static final ICTReason ICT_INTERRUPT = new ICTReason("ICT_INTERRUPT", 11);
		public static final ICTReason ICT_CONTEXT = new ICTReason("ICT_CONTEXT", 13);
		public static final ICTReason ICT_WATCHPOINT = new ICTReason("ICT_WATCHPOINT", 14);
		public static final ICTReason ICT_PC_SAMPLE = new ICTReason("ICT_PC_SAMPLE", 15);
		public static final ICTReason ICT_NONE = new ICTReason("ICT_NONE");

		public final int swigValue() {
			return swigValue;
		}

		public String toString() {
			return swigName;
		}

		/**
		 * Only 0 resolves by index. swigToEnum(8) checks index 8, which holds ICT_NONE with 16,
		 * and the scan returns ICT_EXT_TRIG at index 1. 16 is past the nine-entry array and
		 * reaches ICT_NONE by scanning. 12 throws.
		 */
		public static ICTReason swigToEnum(int swigValue) {
			if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
				return swigValues[swigValue];
			for (int i = 0; i < swigValues.length; i++)
				if (swigValues[i].swigValue == swigValue)
					return swigValues[i];
			throw new IllegalArgumentException("No enum " + ICTReason.class + " with value " + swigValue);
		}

		private ICTReason(String swigName) {
			this.swigName = swigName;
			this.swigValue = swigNext++;
		}

		private ICTReason(String swigName, int swigValue) {
			this.swigName = swigName;
			this.swigValue = swigValue;
			swigNext = swigValue + 1;
		}

		private ICTReason(String swigName, ICTReason swigEnum) {
			this.swigName = swigName;
			this.swigValue = swigEnum.swigValue;
			swigNext = this.swigValue + 1;
		}

		private static ICTReason[] swigValues = { ICT_CONTROL, ICT_EXT_TRIG, ICT_INFERABLECALL, ICT_EXCEPTION,
				ICT_INTERRUPT, ICT_CONTEXT, ICT_WATCHPOINT, ICT_PC_SAMPLE, ICT_NONE };
		private static int swigNext = 0;
		private final int swigValue;
		private final String swigName;
	}

	/**
	 * Values 0, 2 to 6 and 8; 1 and 7 have no constant.
	 */
	public static final class ICTControl {
		public static final ICTControl ICT_CONTROL_NONE = new ICTControl("ICT_CONTROL_NONE", 0);
		public static final ICTControl ICT_CONTROL_TRACE_ON = new ICTControl("ICT_CONTROL_TRACE_ON", 2);
		public static final ICTControl ICT_CONTROL_TRACE_OFF = new ICTControl("ICT_CONTROL_TRACE_OFF", 3);
		public static final ICTControl ICT_CONTROL_EXIT_DEBUG = new ICTControl("ICT_CONTROL_EXIT_DEBUG", 4);
		public static final ICTControl ICT_CONTROL_ENTER_DEBUG = new ICTControl("ICT_CONTROL_ENTER_DEBUG", 5);
		public static final ICTControl ICT_CONTROL_EXIT_RESET = new ICTControl("ICT_CONTROL_EXIT_RESET", 6);
		public static final ICTControl ICT_CONTROL_ENTER_RESET = new ICTControl("ICT_CONTROL_ENTER_RESET", 8);

		public final int swigValue() {
			return swigValue;
		}

		public String toString() {
			return swigName;
		}

		/**
		 * Index 0 matches. swigToEnum(2) checks index 2, which holds ICT_CONTROL_TRACE_OFF with 3,
		 * and scans to ICT_CONTROL_TRACE_ON at index 1. Values 1 and 7 throw.
		 */
		public static ICTControl swigToEnum(int swigValue) {
			if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
				return swigValues[swigValue];
			for (int i = 0; i < swigValues.length; i++)
				if (swigValues[i].swigValue == swigValue)
					return swigValues[i];
			throw new IllegalArgumentException("No enum " + ICTControl.class + " with value " + swigValue);
		}

		private ICTControl(String swigName) {
			this.swigName = swigName;
			this.swigValue = swigNext++;
		}

		private ICTControl(String swigName, int swigValue) {
			this.swigName = swigName;
			this.swigValue = swigValue;
			swigNext = swigValue + 1;
		}

		private ICTControl(String swigName, ICTControl swigEnum) {
			this.swigName = swigName;
			this.swigValue = swigEnum.swigValue;
			swigNext = this.swigValue + 1;
		}

		private static ICTControl[] swigValues = { ICT_CONTROL_NONE, ICT_CONTROL_TRACE_ON, ICT_CONTROL_TRACE_OFF,
				ICT_CONTROL_EXIT_DEBUG, ICT_CONTROL_ENTER_DEBUG, ICT_CONTROL_EXIT_RESET, ICT_CONTROL_ENTER_RESET };
		private static int swigNext = 0;
		private final int swigValue;
		private final String swigName;
	}

	/**
	 * Three options 0, 1 and 2, each at its own index. 1 and 2 are distinct bits, but swigToEnum
	 * maps single values only: 3, which is ITC_OPT_PRINT | ITC_OPT_NLS, throws.
	 */
	public static final class ITCOptions {
		public static final ITCOptions ITC_OPT_NONE = new ITCOptions("ITC_OPT_NONE", 0);
		public static final ITCOptions ITC_OPT_PRINT = new ITCOptions("ITC_OPT_PRINT", 1);
		public static final ITCOptions ITC_OPT_NLS = new ITCOptions("ITC_OPT_NLS", 2);

		public final int swigValue() {
			return swigValue;
		}

		public String toString() {
			return swigName;
		}

		/**
		 * Resolves 0, 1 and 2 by index; a combined mask must be split into its bits before it is
		 * looked up here.
		 */
		public static ITCOptions swigToEnum(int swigValue) {
			if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
				return swigValues[swigValue];
			for (int i = 0; i < swigValues.length; i++)
				if (swigValues[i].swigValue == swigValue)
					return swigValues[i];
			throw new IllegalArgumentException("No enum " + ITCOptions.class + " with value " + swigValue);
		}

		private ITCOptions(String swigName) {
			this.swigName = swigName;
			this.swigValue = swigNext++;
		}

		private ITCOptions(String swigName, int swigValue) {
			this.swigName = swigName;
			this.swigValue = swigValue;
			swigNext = swigValue + 1;
		}

		private ITCOptions(String swigName, ITCOptions swigEnum) {
			this.swigName = swigName;
			this.swigValue = swigEnum.swigValue;
			swigNext = this.swigValue + 1;
		}

		private static ITCOptions[] swigValues = { ITC_OPT_NONE, ITC_OPT_PRINT, ITC_OPT_NLS };
		private static int swigNext = 0;
		private final int swigValue;
		private final String swigName;
	}

	/**
	 * Branch kinds 0 to 2, then BTYPE_UNDEFINED taking 3 from swigNext. All four values equal
	 * their indices.
	 */
	public static final class BType {
		public static final BType BTYPE_INDIRECT = new BType("BTYPE_INDIRECT", 0);
		public static final BType BTYPE_EXCEPTION = new BType("BTYPE_EXCEPTION", 1);
		public static final BType BTYPE_HARDWARE = new BType("BTYPE_HARDWARE", 2);
		public static final BType BTYPE_UNDEFINED = new BType("BTYPE_UNDEFINED");

		public final int swigValue() {
			return swigValue;
		}

		public String toString() {
			return swigName;
		}

		/**
		 * 0 to 3 resolve directly; for example, swigToEnum(3) returns BTYPE_UNDEFINED.
		 */
		public static BType swigToEnum(int swigValue) {
			if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
				return swigValues[swigValue];
			for (int i = 0; i < swigValues.length; i++)
				if (swigValues[i].swigValue == swigValue)
					return swigValues[i];
			throw new IllegalArgumentException("No enum " + BType.class + " with value " + swigValue);
		}

		private BType(String swigName) {
			this.swigName = swigName;
			this.swigValue = swigNext++;
		}

		private BType(String swigName, int swigValue) {
			this.swigName = swigName;
			this.swigValue = swigValue;
			swigNext = swigValue + 1;
		}

		private BType(String swigName, BType swigEnum) {
			this.swigName = swigName;
			this.swigValue = swigEnum.swigValue;
			swigNext = this.swigValue + 1;
		}

		private static BType[] swigValues = { BTYPE_INDIRECT, BTYPE_EXCEPTION, BTYPE_HARDWARE, BTYPE_UNDEFINED };
		private static int swigNext = 0;
		private final int swigValue;
		private final String swigName;
	}

	/**
	 * Options 1 and 2 in a two-entry table, so neither resolves by index. 1 checks index 1, finds
	 * ADDRDISP_SEP with 2, and scans to ADDRDISP_WIDTHAUTO. 2 is past the end and is also found by
	 * scanning. 0 and combined values such as 3 throw.
	 */
	public static final class AddrDisp {
		public static final AddrDisp ADDRDISP_WIDTHAUTO = new AddrDisp("ADDRDISP_WIDTHAUTO", 1);
		public static final AddrDisp ADDRDISP_SEP = new AddrDisp("ADDRDISP_SEP", 2);

		public final int swigValue() {
			return swigValue;
		}

		public String toString() {
			return swigName;
		}

		public static AddrDisp swigToEnum(int swigValue) {
			if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
				return swigValues[swigValue];
			for (int i = 0; i < swigValues.length; i++)
				if (swigValues[i].swigValue == swigValue)
					return swigValues[i];
			throw new IllegalArgumentException("No enum " + AddrDisp.class + " with value " + swigValue);
		}

		private AddrDisp(String swigName) {
			this.swigName = swigName;
			this.swigValue = swigNext++;
		}

		private AddrDisp(String swigName, int swigValue) {
			this.swigName = swigName;
			this.swigValue = swigValue;
			swigNext = swigValue + 1;
		}

		private AddrDisp(String swigName, AddrDisp swigEnum) {
			this.swigName = swigName;
			this.swigValue = swigEnum.swigValue;
			swigNext = this.swigValue + 1;
		}

		private static AddrDisp[] swigValues = { ADDRDISP_WIDTHAUTO, ADDRDISP_SEP };
		private static int swigNext = 0;
		private final int swigValue;
		private final String swigName;
	}

	/**
	 * INST_UNKNOWN is 0 and every later constant takes the next number, so INST_JAL is 1 and
	 * INST_CSRRW_JALMNXTI is 28. Inserting a constant after INST_UNKNOWN shifts every number after
	 * it, which changes what swigValue sends and what swigToEnum accepts.
	 */
	public static final class InstType {
		public static final InstType INST_UNKNOWN = new InstType("INST_UNKNOWN", 0);
		/**
		 * First constant without an explicit number; INST_UNKNOWN left swigNext at 1, so this
		 * constant is 1.
		 */
		public static final InstType INST_JAL = new InstType("INST_JAL");
		public static final InstType INST_JALR = new InstType("INST_JALR");
		public static final InstType INST_BEQ = new InstType("INST_BEQ");
		public static final InstType INST_BNE = new InstType("INST_BNE");
		public static final InstType INST_BLT = new InstType("INST_BLT");
		public static final InstType INST_BGE = new InstType("INST_BGE");
		public static final InstType INST_BLTU = new InstType("INST_BLTU");
		public static final InstType INST_BGEU = new InstType("INST_BGEU");
		public static final InstType INST_C_J = new InstType("INST_C_J");
		public static final InstType INST_C_JAL = new InstType("INST_C_JAL");
		public static final InstType INST_C_JR = new InstType("INST_C_JR");
		public static final InstType INST_C_JALR = new InstType("INST_C_JALR");
		public static final InstType INST_C_BEQZ = new InstType("INST_C_BEQZ");
		public static final InstType INST_C_BNEZ = new InstType("INST_C_BNEZ");
		public static final InstType INST_EBREAK = new InstType("INST_EBREAK");
		public static final InstType INST_C_EBREAK = new InstType("INST_C_EBREAK");
		public static final InstType INST_ECALL = new InstType("INST_ECALL");
		public static final InstType INST_MRET = new InstType("INST_MRET");
		public static final InstType INST_SRET = new InstType("INST_SRET");
		public static final InstType INST_URET = new InstType("INST_URET");
		public static final InstType INST_SCALER = new InstType("INST_SCALER");
		public static final InstType INST_VECT_ARITH = new InstType("INST_VECT_ARITH");
		public static final InstType INST_VECT_LOAD = new InstType("INST_VECT_LOAD");
		public static final InstType INST_VECT_STORE = new InstType("INST_VECT_STORE");
		public static final InstType INST_VECT_AMO = new InstType("INST_VECT_AMO");
		public static final InstType INST_VECT_AMO_WW = new InstType("INST_VECT_AMO_WW");
		public static final InstType INST_VECT_CONFIG = new InstType("INST_VECT_CONFIG");
		public static final InstType INST_CSRRW_JALMNXTI = new InstType("INST_CSRRW_JALMNXTI");

		public final int swigValue() {
			return swigValue;
		}

		public String toString() {
			return swigName;
		}

		/**
		 * Every constant sits at its own index, so 0 to 28 resolve without scanning; 29 and above
		 * throw.
		 */
		public static InstType swigToEnum(int swigValue) {
			if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
				return swigValues[swigValue];
			for (int i = 0; i < swigValues.length; i++)
				if (swigValues[i].swigValue == swigValue)
					return swigValues[i];
			throw new IllegalArgumentException("No enum " + InstType.class + " with value " + swigValue);
		}

		private InstType(String swigName) {
			this.swigName = swigName;
			this.swigValue = swigNext++;
		}

		private InstType(String swigName, int swigValue) {
			this.swigName = swigName;
			this.swigValue = swigValue;
			swigNext = swigValue + 1;
		}

		private InstType(String swigName, InstType swigEnum) {
			this.swigName = swigName;
			this.swigValue = swigEnum.swigValue;
			swigNext = this.swigValue + 1;
		}

		/**
		 * Twenty-nine entries whose positions equal their values; keep it in declaration order.
		 */
		private static InstType[] swigValues = { INST_UNKNOWN, INST_JAL, INST_JALR, INST_BEQ, INST_BNE, INST_BLT,
				INST_BGE, INST_BLTU, INST_BGEU, INST_C_J, INST_C_JAL, INST_C_JR, INST_C_JALR, INST_C_BEQZ, INST_C_BNEZ,
				INST_EBREAK, INST_C_EBREAK, INST_ECALL, INST_MRET, INST_SRET, INST_URET, INST_SCALER, INST_VECT_ARITH,
				INST_VECT_LOAD, INST_VECT_STORE, INST_VECT_AMO, INST_VECT_AMO_WW, INST_VECT_CONFIG,
				INST_CSRRW_JALMNXTI };
		private static int swigNext = 0;
		private final int swigValue;
		private final String swigName;
	}

	/**
	 * No constant has an explicit number, so they run 0 to 5 in declaration order. The count
	 * starts at 0 because swigNext, declared further down, still holds its default when these
	 * lines run.
	 */
	public static final class CountType {
		/**
		 * Is 0 because swigNext has not been assigned yet when this line runs.
		 */
		public static final CountType COUNTTYPE_none = new CountType("COUNTTYPE_none");
		public static final CountType COUNTTYPE_i_cnt = new CountType("COUNTTYPE_i_cnt");
		public static final CountType COUNTTYPE_history = new CountType("COUNTTYPE_history");
		public static final CountType COUNTTYPE_taken = new CountType("COUNTTYPE_taken");
		public static final CountType COUNTTYPE_notTaken = new CountType("COUNTTYPE_notTaken");
		public static final CountType COUNTTYPE_branchMap = new CountType("COUNTTYPE_branchMap");

		public final int swigValue() {
			return swigValue;
		}

		public String toString() {
			return swigName;
		}

		/**
		 * 0 to 5 resolve by index; for example, swigToEnum(5) returns COUNTTYPE_branchMap.
		 */
		public static CountType swigToEnum(int swigValue) {
			if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
				return swigValues[swigValue];
			for (int i = 0; i < swigValues.length; i++)
				if (swigValues[i].swigValue == swigValue)
					return swigValues[i];
			throw new IllegalArgumentException("No enum " + CountType.class + " with value " + swigValue);
		}

		private CountType(String swigName) {
			this.swigName = swigName;
			this.swigValue = swigNext++;
		}

		private CountType(String swigName, int swigValue) {
			this.swigName = swigName;
			this.swigValue = swigValue;
			swigNext = swigValue + 1;
		}

		private CountType(String swigName, CountType swigEnum) {
			this.swigName = swigName;
			this.swigValue = swigEnum.swigValue;
			swigNext = this.swigValue + 1;
		}

		private static CountType[] swigValues = { COUNTTYPE_none, COUNTTYPE_i_cnt, COUNTTYPE_history, COUNTTYPE_taken,
				COUNTTYPE_notTaken, COUNTTYPE_branchMap };
		private static int swigNext = 0;
		private final int swigValue;
		private final String swigName;
	}

	/**
	 * REG_0 to REG_31 carry their own numbers, 0 to 31, and REG_unknown follows with 32.
	 */
	public static final class Reg {
		public static final Reg REG_0 = new Reg("REG_0", 0);
		public static final Reg REG_1 = new Reg("REG_1", 1);
		public static final Reg REG_2 = new Reg("REG_2", 2);
		public static final Reg REG_3 = new Reg("REG_3", 3);
		public static final Reg REG_4 = new Reg("REG_4", 4);
		public static final Reg REG_5 = new Reg("REG_5", 5);
		public static final Reg REG_6 = new Reg("REG_6", 6);
		public static final Reg REG_7 = new Reg("REG_7", 7);
		public static final Reg REG_8 = new Reg("REG_8", 8);
		public static final Reg REG_9 = new Reg("REG_9", 9);
		public static final Reg REG_10 = new Reg("REG_10", 10);
		public static final Reg REG_11 = new Reg("REG_11", 11);
		public static final Reg REG_12 = new Reg("REG_12", 12);
		public static final Reg REG_13 = new Reg("REG_13", 13);
		public static final Reg REG_14 = new Reg("REG_14", 14);
		public static final Reg REG_15 = new Reg("REG_15", 15);
		public static final Reg REG_16 = new Reg("REG_16", 16);
		public static final Reg REG_17 = new Reg("REG_17", 17);
		public static final Reg REG_18 = new Reg("REG_18", 18);
		public static final Reg REG_19 = new Reg("REG_19", 19);
		public static final Reg REG_20 = new Reg("REG_20", 20);
		public static final Reg REG_21 = new Reg("REG_21", 21);
		public static final Reg REG_22 = new Reg("REG_22", 22);
		public static final Reg REG_23 = new Reg("REG_23", 23);
		public static final Reg REG_24 = new Reg("REG_24", 24);
		public static final Reg REG_25 = new Reg("REG_25", 25);
		public static final Reg REG_26 = new Reg("REG_26", 26);
		public static final Reg REG_27 = new Reg("REG_27", 27);
		public static final Reg REG_28 = new Reg("REG_28", 28);
		public static final Reg REG_29 = new Reg("REG_29", 29);
		public static final Reg REG_30 = new Reg("REG_30", 30);
		public static final Reg REG_31 = new Reg("REG_31", 31);
		/**
		 * Takes 32 from swigNext, which REG_31 left at 32.
		 */
		public static final Reg REG_unknown = new Reg("REG_unknown");

		public final int swigValue() {
			return swigValue;
		}

		public String toString() {
			return swigName;
		}

		/**
		 * All 33 entries sit at the index equal to their value, so swigToEnum(17) returns REG_17
		 * without scanning. Negatives and values above 32 throw.
		 */
		public static Reg swigToEnum(int swigValue) {
			if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
				return swigValues[swigValue];
			for (int i = 0; i < swigValues.length; i++)
				if (swigValues[i].swigValue == swigValue)
					return swigValues[i];
			throw new IllegalArgumentException("No enum " + Reg.class + " with value " + swigValue);
		}

		private Reg(String swigName) {
			this.swigName = swigName;
			this.swigValue = swigNext++;
		}

		private Reg(String swigName, int swigValue) {
			this.swigName = swigName;
			this.swigValue = swigValue;
			swigNext = swigValue + 1;
		}

		private Reg(String swigName, Reg swigEnum) {
			this.swigName = swigName;
			this.swigValue = swigEnum.swigValue;
			swigNext = this.swigValue + 1;
		}

		private static Reg[] swigValues = { REG_0, REG_1, REG_2, REG_3, REG_4, REG_5, REG_6, REG_7, REG_8, REG_9,
				REG_10, REG_11, REG_12, REG_13, REG_14, REG_15, REG_16, REG_17, REG_18, REG_19, REG_20, REG_21, REG_22,
				REG_23, REG_24, REG_25, REG_26, REG_27, REG_28, REG_29, REG_30, REG_31, REG_unknown };
		private static int swigNext = 0;
		private final int swigValue;
		private final String swigName;
	}

	/**
	 * TRACETYPE_unknown is 0, then BTM, HTM, HTMNOOPT, EVENT and PATH take 1 to 5 in declaration
	 * order.
	 */
	public static final class TraceType {
		public static final TraceType TRACETYPE_unknown = new TraceType("TRACETYPE_unknown", 0);
		public static final TraceType TRACETYPE_BTM = new TraceType("TRACETYPE_BTM");
		public static final TraceType TRACETYPE_HTM = new TraceType("TRACETYPE_HTM");
		public static final TraceType TRACETYPE_HTMNOOPT = new TraceType("TRACETYPE_HTMNOOPT");
		public static final TraceType TRACETYPE_EVENT = new TraceType("TRACETYPE_EVENT");
		public static final TraceType TRACETYPE_PATH = new TraceType("TRACETYPE_PATH");

		public final int swigValue() {
			return swigValue;
		}

		public String toString() {
			return swigName;
		}

		/**
		 * 0 to 5 resolve by index; reordering the declarations would renumber the five later
		 * constants.
		 */
		public static TraceType swigToEnum(int swigValue) {
			if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
				return swigValues[swigValue];
			for (int i = 0; i < swigValues.length; i++)
				if (swigValues[i].swigValue == swigValue)
					return swigValues[i];
			throw new IllegalArgumentException("No enum " + TraceType.class + " with value " + swigValue);
		}

		private TraceType(String swigName) {
			this.swigName = swigName;
			this.swigValue = swigNext++;
		}

		private TraceType(String swigName, int swigValue) {
			this.swigName = swigName;
			this.swigValue = swigValue;
			swigNext = swigValue + 1;
		}

		private TraceType(String swigName, TraceType swigEnum) {
			this.swigName = swigName;
			this.swigValue = swigEnum.swigValue;
			swigNext = this.swigValue + 1;
		}

		private static TraceType[] swigValues = { TRACETYPE_unknown, TRACETYPE_BTM, TRACETYPE_HTM, TRACETYPE_HTMNOOPT,
				TRACETYPE_EVENT, TRACETYPE_PATH };
		private static int swigNext = 0;
		private final int swigValue;
		private final String swigName;
	}

	/**
	 * Powers of two from 1 to 32, plus isNone at 0, so the values can be ORed into a mask, but
	 * swigToEnum resolves single values only: 3, the OR of isCall and isReturn, throws.
	 */
	public static final class CallReturnFlag {
		public static final CallReturnFlag isNone = new CallReturnFlag("isNone", 0);
		public static final CallReturnFlag isCall = new CallReturnFlag("isCall", 1);
		public static final CallReturnFlag isReturn = new CallReturnFlag("isReturn", 2);
		public static final CallReturnFlag isSwap = new CallReturnFlag("isSwap", 4);
		public static final CallReturnFlag isInterrupt = new CallReturnFlag("isInterrupt", 8);
		public static final CallReturnFlag isException = new CallReturnFlag("isException", 16);
		public static final CallReturnFlag isExceptionReturn = new CallReturnFlag("isExceptionReturn", 32);

		public final int swigValue() {
			return swigValue;
		}

		public String toString() {
			return swigName;
		}

		/**
		 * Indices 0 to 2 match. swigToEnum(4) checks index 4, which holds isInterrupt with 8, and
		 * scans to isSwap at index 3. 32 is past the seven-entry array and reaches
		 * isExceptionReturn by scanning.
		 */
		public static CallReturnFlag swigToEnum(int swigValue) {
			if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
				return swigValues[swigValue];
			for (int i = 0; i < swigValues.length; i++)
				if (swigValues[i].swigValue == swigValue)
					return swigValues[i];
			throw new IllegalArgumentException("No enum " + CallReturnFlag.class + " with value " + swigValue);
		}

		private CallReturnFlag(String swigName) {
			this.swigName = swigName;
			this.swigValue = swigNext++;
		}

		private CallReturnFlag(String swigName, int swigValue) {
			this.swigName = swigName;
			this.swigValue = swigValue;
			swigNext = swigValue + 1;
		}

		private CallReturnFlag(String swigName, CallReturnFlag swigEnum) {
			this.swigName = swigName;
			this.swigValue = swigEnum.swigValue;
			swigNext = this.swigValue + 1;
		}

		private static CallReturnFlag[] swigValues = { isNone, isCall, isReturn, isSwap, isInterrupt, isException,
				isExceptionReturn };
		private static int swigNext = 0;
		private final int swigValue;
		private final String swigName;
	}

	/**
	 * BRFLAG_none is 0 explicitly, then unknown, taken and notTaken take 1, 2 and 3 from swigNext.
	 */
	public static final class BranchFlags {
		public static final BranchFlags BRFLAG_none = new BranchFlags("BRFLAG_none", 0);
		public static final BranchFlags BRFLAG_unknown = new BranchFlags("BRFLAG_unknown");
		public static final BranchFlags BRFLAG_taken = new BranchFlags("BRFLAG_taken");
		public static final BranchFlags BRFLAG_notTaken = new BranchFlags("BRFLAG_notTaken");

		public final int swigValue() {
			return swigValue;
		}

		public String toString() {
			return swigName;
		}

		/**
		 * 0 to 3 resolve by index; for example, swigToEnum(2) returns BRFLAG_taken.
		 */
		public static BranchFlags swigToEnum(int swigValue) {
			if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
				return swigValues[swigValue];
			for (int i = 0; i < swigValues.length; i++)
				if (swigValues[i].swigValue == swigValue)
					return swigValues[i];
			throw new IllegalArgumentException("No enum " + BranchFlags.class + " with value " + swigValue);
		}

		private BranchFlags(String swigName) {
			this.swigName = swigName;
			this.swigValue = swigNext++;
		}

		private BranchFlags(String swigName, int swigValue) {
			this.swigName = swigName;
			this.swigValue = swigValue;
			swigNext = swigValue + 1;
		}

		private BranchFlags(String swigName, BranchFlags swigEnum) {
			this.swigName = swigName;
			this.swigValue = swigEnum.swigValue;
			swigNext = this.swigValue + 1;
		}

		private static BranchFlags[] swigValues = { BRFLAG_none, BRFLAG_unknown, BRFLAG_taken, BRFLAG_notTaken };
		private static int swigNext = 0;
		private final int swigValue;
		private final String swigName;
	}

	/**
	 * Two constants numbered 0 and 1 by declaration order alone.
	 */
	public static final class tsType {
		public static final tsType TS_full = new tsType("TS_full");
		public static final tsType TS_rel = new tsType("TS_rel");

		public final int swigValue() {
			return swigValue;
		}

		public String toString() {
			return swigName;
		}

		/**
		 * 0 gives TS_full and 1 gives TS_rel, both by index; anything else throws.
		 */
		public static tsType swigToEnum(int swigValue) {
			if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
				return swigValues[swigValue];
			for (int i = 0; i < swigValues.length; i++)
				if (swigValues[i].swigValue == swigValue)
					return swigValues[i];
			throw new IllegalArgumentException("No enum " + tsType.class + " with value " + swigValue);
		}

		private tsType(String swigName) {
			this.swigName = swigName;
			this.swigValue = swigNext++;
		}

		private tsType(String swigName, int swigValue) {
			this.swigName = swigName;
			this.swigValue = swigValue;
			swigNext = swigValue + 1;
		}

		private tsType(String swigName, tsType swigEnum) {
			this.swigName = swigName;
			this.swigValue = swigEnum.swigValue;
			swigNext = this.swigValue + 1;
		}

		private static tsType[] swigValues = { TS_full, TS_rel };
		private static int swigNext = 0;
		private final int swigValue;
		private final String swigName;
	}

	/**
	 * Numbered 0, 1 and 2 by declaration order; reordering the lines renumbers them.
	 */
	public static final class pathType {
		public static final pathType PATH_RAW = new pathType("PATH_RAW");
		public static final pathType PATH_TO_WINDOWS = new pathType("PATH_TO_WINDOWS");
		public static final pathType PATH_TO_UNIX = new pathType("PATH_TO_UNIX");

		public final int swigValue() {
			return swigValue;
		}

		public String toString() {
			return swigName;
		}

		/**
		 * Resolves 0 to 2 by index and throws for other values.
		 */
		public static pathType swigToEnum(int swigValue) {
			if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
				return swigValues[swigValue];
			for (int i = 0; i < swigValues.length; i++)
				if (swigValues[i].swigValue == swigValue)
					return swigValues[i];
			throw new IllegalArgumentException("No enum " + pathType.class + " with value " + swigValue);
		}

		private pathType(String swigName) {
			this.swigName = swigName;
			this.swigValue = swigNext++;
		}

		private pathType(String swigName, int swigValue) {
			this.swigName = swigName;
			this.swigValue = swigValue;
			swigNext = swigValue + 1;
		}

		private pathType(String swigName, pathType swigEnum) {
			this.swigName = swigName;
			this.swigValue = swigEnum.swigValue;
			swigNext = this.swigValue + 1;
		}

		private static pathType[] swigValues = { PATH_RAW, PATH_TO_WINDOWS, PATH_TO_UNIX };
		private static int swigNext = 0;
		private final int swigValue;
		private final String swigName;
	}

	/**
	 * Three constants numbered 0 to 2 by order, CATRACE_NONE first.
	 */
	public static final class CATraceType {
		public static final CATraceType CATRACE_NONE = new CATraceType("CATRACE_NONE");
		public static final CATraceType CATRACE_INSTRUCTION = new CATraceType("CATRACE_INSTRUCTION");
		public static final CATraceType CATRACE_VECTOR = new CATraceType("CATRACE_VECTOR");

		public final int swigValue() {
			return swigValue;
		}

		public String toString() {
			return swigName;
		}

		/**
		 * 0 to 2 resolve by index; for example, swigToEnum(2) returns CATRACE_VECTOR.
		 */
		public static CATraceType swigToEnum(int swigValue) {
			if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
				return swigValues[swigValue];
			for (int i = 0; i < swigValues.length; i++)
				if (swigValues[i].swigValue == swigValue)
					return swigValues[i];
			throw new IllegalArgumentException("No enum " + CATraceType.class + " with value " + swigValue);
		}

		private CATraceType(String swigName) {
			this.swigName = swigName;
			this.swigValue = swigNext++;
		}

		private CATraceType(String swigName, int swigValue) {
			this.swigName = swigName;
			this.swigValue = swigValue;
			swigNext = swigValue + 1;
		}

		private CATraceType(String swigName, CATraceType swigEnum) {
			this.swigName = swigName;
			this.swigValue = swigEnum.swigValue;
			swigNext = this.swigValue + 1;
		}

		private static CATraceType[] swigValues = { CATRACE_NONE, CATRACE_INSTRUCTION, CATRACE_VECTOR };
		private static int swigNext = 0;
		private final int swigValue;
		private final String swigName;
	}

	/**
	 * Single bits declared from 32 down to 1, so no constant sits at the index matching its value
	 * and every lookup goes through the scan. swigToEnum(1) checks index 1, which holds CAVFLAG_V1
	 * with 16, and scans to CAVFLAG_VILOAD at index 5. 32 is past the six-entry array. 0 or a
	 * combination such as 6 throws.
	 */
	public static final class CAVectorTraceFlags {
		public static final CAVectorTraceFlags CAVFLAG_V0 = new CAVectorTraceFlags("CAVFLAG_V0", 32);
		public static final CAVectorTraceFlags CAVFLAG_V1 = new CAVectorTraceFlags("CAVFLAG_V1", 16);
		public static final CAVectorTraceFlags CAVFLAG_VISTART = new CAVectorTraceFlags("CAVFLAG_VISTART", 8);
		public static final CAVectorTraceFlags CAVFLAG_VIARITH = new CAVectorTraceFlags("CAVFLAG_VIARITH", 4);
		public static final CAVectorTraceFlags CAVFLAG_VISTORE = new CAVectorTraceFlags("CAVFLAG_VISTORE", 2);
		public static final CAVectorTraceFlags CAVFLAG_VILOAD = new CAVectorTraceFlags("CAVFLAG_VILOAD", 1);

		public final int swigValue() {
			return swigValue;
		}

		public String toString() {
			return swigName;
		}

		public static CAVectorTraceFlags swigToEnum(int swigValue) {
			if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
				return swigValues[swigValue];
			for (int i = 0; i < swigValues.length; i++)
				if (swigValues[i].swigValue == swigValue)
					return swigValues[i];
			throw new IllegalArgumentException("No enum " + CAVectorTraceFlags.class + " with value " + swigValue);
		}

		private CAVectorTraceFlags(String swigName) {
			this.swigName = swigName;
			this.swigValue = swigNext++;
		}

		/**
		 * After CAVFLAG_VILOAD, swigNext holds 2 rather than one past the largest value, because
		 * it follows only the last constant built.
		 */
		private CAVectorTraceFlags(String swigName, int swigValue) {
			this.swigName = swigName;
			this.swigValue = swigValue;
			swigNext = swigValue + 1;
		}

		private CAVectorTraceFlags(String swigName, CAVectorTraceFlags swigEnum) {
			this.swigName = swigName;
			this.swigValue = swigEnum.swigValue;
			swigNext = this.swigValue + 1;
		}

		private static CAVectorTraceFlags[] swigValues = { CAVFLAG_V0, CAVFLAG_V1, CAVFLAG_VISTART, CAVFLAG_VIARITH,
				CAVFLAG_VISTORE, CAVFLAG_VILOAD };
		private static int swigNext = 0;
		private final int swigValue;
		private final String swigName;
	}

	/**
	 * CAFLAG_NONE is 0 and the rest are single bits from 1 to 64. Indices 0 to 2 hold 0, 1 and 2
	 * and resolve directly.
	 */
	public static final class CATraceFlags {
		public static final CATraceFlags CAFLAG_NONE = new CATraceFlags("CAFLAG_NONE", 0);
		public static final CATraceFlags CAFLAG_PIPE0 = new CATraceFlags("CAFLAG_PIPE0", 1);
		public static final CATraceFlags CAFLAG_PIPE1 = new CATraceFlags("CAFLAG_PIPE1", 2);
		public static final CATraceFlags CAFLAG_SCALER = new CATraceFlags("CAFLAG_SCALER", 4);
		public static final CATraceFlags CAFLAG_VSTART = new CATraceFlags("CAFLAG_VSTART", 8);
		public static final CATraceFlags CAFLAG_VSTORE = new CATraceFlags("CAFLAG_VSTORE", 16);
		public static final CATraceFlags CAFLAG_VLOAD = new CATraceFlags("CAFLAG_VLOAD", 32);
		public static final CATraceFlags CAFLAG_VARITH = new CATraceFlags("CAFLAG_VARITH", 64);

		public final int swigValue() {
			return swigValue;
		}

		public String toString() {
			return swigName;
		}

		/**
		 * swigToEnum(4) checks index 4, which holds CAFLAG_VSTART with 8, and scans to
		 * CAFLAG_SCALER at index 3. An OR such as CAFLAG_PIPE0 | CAFLAG_SCALER, which is 5,
		 * throws.
		 */
		public static CATraceFlags swigToEnum(int swigValue) {
			if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
				return swigValues[swigValue];
			for (int i = 0; i < swigValues.length; i++)
				if (swigValues[i].swigValue == swigValue)
					return swigValues[i];
			throw new IllegalArgumentException("No enum " + CATraceFlags.class + " with value " + swigValue);
		}

		private CATraceFlags(String swigName) {
			this.swigName = swigName;
			this.swigValue = swigNext++;
		}

		private CATraceFlags(String swigName, int swigValue) {
			this.swigName = swigName;
			this.swigValue = swigValue;
			swigNext = swigValue + 1;
		}

		private CATraceFlags(String swigName, CATraceFlags swigEnum) {
			this.swigName = swigName;
			this.swigValue = swigEnum.swigValue;
			swigNext = this.swigValue + 1;
		}

		private static CATraceFlags[] swigValues = { CAFLAG_NONE, CAFLAG_PIPE0, CAFLAG_PIPE1, CAFLAG_SCALER,
				CAFLAG_VSTART, CAFLAG_VSTORE, CAFLAG_VLOAD, CAFLAG_VARITH };
		private static int swigNext = 0;
		private final int swigValue;
		private final String swigName;
	}

	/**
	 * Five constants numbered 0 to 4 by declaration order, elfType_unknown first.
	 */
	public static final class elfType {
		public static final elfType elfType_unknown = new elfType("elfType_unknown");
		public static final elfType elfType_64_little = new elfType("elfType_64_little");
		public static final elfType elfType_32_little = new elfType("elfType_32_little");
		public static final elfType elfType_32_binary = new elfType("elfType_32_binary");
		public static final elfType elfType_64_binary = new elfType("elfType_64_binary");

		public final int swigValue() {
			return swigValue;
		}

		public String toString() {
			return swigName;
		}

		/**
		 * 0 to 4 resolve by index; for example, swigToEnum(3) returns elfType_32_binary.
		 */
		public static elfType swigToEnum(int swigValue) {
			if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
				return swigValues[swigValue];
			for (int i = 0; i < swigValues.length; i++)
				if (swigValues[i].swigValue == swigValue)
					return swigValues[i];
			throw new IllegalArgumentException("No enum " + elfType.class + " with value " + swigValue);
		}

		private elfType(String swigName) {
			this.swigName = swigName;
			this.swigValue = swigNext++;
		}

		private elfType(String swigName, int swigValue) {
			this.swigName = swigName;
			this.swigValue = swigValue;
			swigNext = swigValue + 1;
		}

		private elfType(String swigName, elfType swigEnum) {
			this.swigName = swigName;
			this.swigValue = swigEnum.swigValue;
			swigNext = this.swigValue + 1;
		}

		private static elfType[] swigValues = { elfType_unknown, elfType_64_little, elfType_32_little, elfType_32_binary,
				elfType_64_binary };
		private static int swigNext = 0;
		private final int swigValue;
		private final String swigName;
	}

	/**
	 * Values 0, 1, 3, 16, 17 and 255; numbers such as 2 have no constant and throw.
	 */
	public static final class prvType {
		public static final prvType prv_U_mode = new prvType("prv_U_mode", 0);
		public static final prvType prv_S_mode = new prvType("prv_S_mode", 1);
		public static final prvType prv_M_mode = new prvType("prv_M_mode", 3);
		public static final prvType prv_VU_mode = new prvType("prv_VU_mode", 16);
		public static final prvType prv_VS_mode = new prvType("prv_VS_mode", 17);
		public static final prvType prv_unknown = new prvType("prv_unknown", 255);

		public final int swigValue() {
			return swigValue;
		}

		public String toString() {
			return swigName;
		}

		/**
		 * Indices 0 and 1 match. swigToEnum(3) checks index 3, which holds prv_VU_mode with 16,
		 * and scans to prv_M_mode. 16, 17 and 255 are past the six-entry array and are found by
		 * scanning.
		 */
		public static prvType swigToEnum(int swigValue) {
			if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
				return swigValues[swigValue];
			for (int i = 0; i < swigValues.length; i++)
				if (swigValues[i].swigValue == swigValue)
					return swigValues[i];
			throw new IllegalArgumentException("No enum " + prvType.class + " with value " + swigValue);
		}

		private prvType(String swigName) {
			this.swigName = swigName;
			this.swigValue = swigNext++;
		}

		private prvType(String swigName, int swigValue) {
			this.swigName = swigName;
			this.swigValue = swigValue;
			swigNext = swigValue + 1;
		}

		private prvType(String swigName, prvType swigEnum) {
			this.swigName = swigName;
			this.swigValue = swigEnum.swigValue;
			swigNext = this.swigValue + 1;
		}

		private static prvType[] swigValues = { prv_U_mode, prv_S_mode, prv_M_mode, prv_VU_mode, prv_VS_mode,
				prv_unknown };
		private static int swigNext = 0;
		private final int swigValue;
		private final String swigName;
	}

}
