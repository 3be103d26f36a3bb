package org.talvevan.ide.tools.trace.bfd;

import java.math.BigInteger;

/**
 * Proxy класс работы с исполняемым файлом.
 */
public class ObjFile {
	/**
	 * A null wrapper becomes a 0 pointer.
	 */
	protected static long getCPtr(ObjFile pointer) {
		return (pointer == null) ? 0 : pointer.swigCPtr;
	}
	
	/**
	 * Забирает владение нативной памятью и освобождает объект-обёртку.
	 * @param pointer
	 * @return указатель на нативный объект или 0
	 */
	protected static long swigRelease(ObjFile pointer) {
		// Transfers ownership to the caller and throws if this wrapper does not own the object.
		// The flag is dropped first, so delete frees nothing.
		long ptr = 0;
		if (pointer != null) {
			if (!pointer.swigCMemOwn) throw new RuntimeException("Cannot release ownership as memory is not owned");
			ptr = pointer.swigCPtr;
			pointer.swigCMemOwn = false;
			pointer.delete();
		}
		return ptr;
	}
	
	@Override
	@SuppressWarnings("deprecation")
	protected void finalize() {
	    delete();
	}

	/**
	 * Safe to call more than once: the ownership flag and the pointer are both reset, so the
	 * native object is freed at most once.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				TraceDecoderJNI.delete_ObjFile(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	/**
	 * Создать новый объект ObjFile и связать его с файлом.
	 * 
	 * @param fName - имя файла.
	 * @param altPath - альтернативный путь к файлу.
	 */
	public ObjFile(String fName, String altPath) {
		// The new wrapper owns the native object built from fName and altPath.
		this(TraceDecoderJNI.new_ObjFile(fName, altPath), true);
	}

	/**
	 * Выполнить операцию очистки перед закрытием objfile.
	 */
	public void cleanUp() {
		// Leaves swigCPtr and ownership untouched; only delete releases the native object.
		TraceDecoderJNI.ObjFile_cleanUp(swigCPtr, this);
	}

	/**
	 * Получить статус файла.
	 */
	public TraceDqr.DQErr getStatus() {
		return TraceDqr.DQErr.swigToEnum(TraceDecoderJNI.ObjFile_getStatus(swigCPtr, this));
	}

	/**
	 * Получить информацию об исходном коде для адреса.
	 * @param address
	 * @param instruction
	 * @param source
	 * @return код результата
	 */
	public TraceDqr.DQErr sourceInfo(BigInteger address, Instruction instruction, Source source) {
		// A null instruction or source reaches native code as a 0 pointer. The wrappers themselves
		// are passed too, which keeps them reachable during the call.
		return TraceDqr.DQErr.swigToEnum(TraceDecoderJNI.ObjFile_sourceInfo(swigCPtr, this, address, Instruction.getCPtr(instruction), instruction, Source.getCPtr(source), source));
	}

	/**
	 * Установить тип пути, который будет использоваться для получения исходного файла.
	 * 
	 * @param pathType - тип пути, который будет установлен.
	 * @return код результата
	 */
	public TraceDqr.DQErr setPathType(TraceDqr.pathType pathType) {
		// A null pathType throws NullPointerException here, before any native call is made.
		return TraceDqr.DQErr.swigToEnum(TraceDecoderJNI.ObjFile_setPathType(swigCPtr, this, pathType.swigValue()));
	}

	/**
	 * Заменить часть родительского пути к исходному файлу, чтобы новый родительский путь можно было использовать для поиска исходных файлов.
	 * 
	 * @param orgPath - исходная часть пути, которую следует заменить.
	 * @param newPath - новый родительский путь.
	 * @return код результата
	 */
	public TraceDqr.DQErr subSrcPath(String orgPath, String newPath) {
		return TraceDqr.DQErr.swigToEnum(TraceDecoderJNI.ObjFile_subSrcPath(swigCPtr, this, orgPath, newPath));
	}

	/**
	 * Проанализировать строки сообщений на разных языках.
	 * 
	 * @param nlStrings - массив строк сообщений.
	 * @return код результата
	 */
	public TraceDqr.DQErr parseNLSStrings(SWIGTYPE_p_a_32__TraceDqr__nlStrings nlStrings) {
		// Only the raw pointer of the opaque array is passed, and null becomes 0.
		return TraceDqr.DQErr.swigToEnum(TraceDecoderJNI.ObjFile_parseNLSStrings(swigCPtr, this, SWIGTYPE_p_a_32__TraceDqr__nlStrings.getCPtr(nlStrings)));
	}

	/**
	 * Вывести таблицу символов исполняемого файла для отладки.
	 * 
	 * @return код результата
	 */
	public TraceDqr.DQErr dumpSyms() {
		return TraceDqr.DQErr.swigToEnum(TraceDecoderJNI.ObjFile_dumpSyms(swigCPtr, this));
	}

	protected transient boolean swigCMemOwn;
	private transient long swigCPtr;

	/**
	 * @param cPtr - указатель на нативный объект
	 * @param cMemoryOwn - владеет ли обёртка нативной памятью
	 */
	protected ObjFile(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}
}
