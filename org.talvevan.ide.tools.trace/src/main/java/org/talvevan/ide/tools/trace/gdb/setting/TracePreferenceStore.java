/*
 * Keeps a project's trace settings in an Eclipse project-scoped preference store and reads them
 * back with a fallback default for each. Each getter treats an empty stored string as "unset" and
 * returns its own default; each setter writes the value in memory only, and save() must be called
 * to persist it. Trace hart IDs are stored per thread ID under derived keys, and the thread IDs in
 * use are kept as a comma-separated list. Each instance keeps its own project store and current
 * thread ID.
 */
package org.talvevan.ide.tools.trace.gdb.setting;

import static org.talvevan.ide.tools.trace.gdb.setting.TraceSettingConstants.*;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.talvevan.ide.tools.logging.Logging;

public class TracePreferenceStore extends PreferencePage implements IWorkbenchPropertyPage{
	IProject tProject;	
	/**
	 * Current thread ID used to build the per-thread hart key; stays "0" until setThreadID
	 * supplies another value.
	 */
	String tprojectThreadID = "0";
	File fTracefile;
	ScopedPreferenceStore tScopedStore;
	/**
	 * Opens the project's store for this instance.
	 */
	public TracePreferenceStore(IProject project) {
		IScopeContext scope = new ProjectScope(project);
		tScopedStore = new ScopedPreferenceStore(scope, TRACE_PLUGIN_ID);
	}
	
	/**
	 * A null ID is ignored and the previous thread ID is kept; call this before the hart ID
	 * methods so they use the intended key.
	 */
	public void setThreadID(String threadID) {
		if(threadID != null)
			this.tprojectThreadID = threadID;
	}

	//Returns the project scoped preference store
	public ScopedPreferenceStore getTScopedStore() {
		return tScopedStore;
	}
	
	public boolean getTraceCheckPreferenceStore(){
		boolean defaultTraceCheck = true;
		
		// Boolean.parseBoolean gives true only for "true" in any letter case, so any other
		// non-empty text reads as false rather than the default true.
		if(!tScopedStore.getString(TRACE_CHECK).isEmpty())
			defaultTraceCheck = Boolean.parseBoolean(tScopedStore.getString(TRACE_CHECK));
	
		return defaultTraceCheck;
	}
	
	public void setTraceCheckPreferenceStore(String storeString) {
		tScopedStore.setValue(TRACE_CHECK, storeString); 
	}
	
	public boolean getTraceControlPreferenceStore() {
        // Unlike the check flag, this flag defaults to false when nothing is stored.
        boolean defaultTraceControl = false;
		
		if(!tScopedStore.getString(TRACE_CONTROL).isEmpty())
			defaultTraceControl = Boolean.parseBoolean(tScopedStore.getString(TRACE_CONTROL));
	
		return defaultTraceControl;
	}

	public void setTraceControlPreferenceStore(String storeString) {
		tScopedStore.setValue(TRACE_CONTROL, storeString); 
 	}
	
	public String getTraceAddrPreferenceStore(){		
		String defaultTraceAddr = "";
		
		// String settings are returned exactly as stored, with no trimming or validation; "" means
		// unset here as well.
		if(!tScopedStore.getString(TRACE_ADDR_NAME).isEmpty())
			defaultTraceAddr = tScopedStore.getString(TRACE_ADDR_NAME);
		
		return defaultTraceAddr;
	}
	
	public void setTraceAddrPreferenceStore(String storeString) {
		tScopedStore.setValue(TRACE_ADDR_NAME, storeString); 
 	}

	public String getTraceBufferAddrPreferenceStore(){
		String defaultTraceBufferAddr = "";
		
		if(!tScopedStore.getString(TRACE_BUFFER_ADDR).isEmpty())
			defaultTraceBufferAddr = tScopedStore.getString(TRACE_BUFFER_ADDR);
		
		return defaultTraceBufferAddr;		
	}
	
	public void setTraceBufferAddrPreferenceStore(String storeString) {
		tScopedStore.setValue(TRACE_BUFFER_ADDR, storeString); 
 	}

	public String getTraceBufferSizePreferenceStore() {
		String defaultTraceBufferSize = "";
		if(!tScopedStore.getString(TRACE_BUFFER_SIZE).isEmpty())
			defaultTraceBufferSize = tScopedStore.getString(TRACE_BUFFER_SIZE);
		
		return defaultTraceBufferSize;			
	}
	
	public void setTraceBufferSizePreferenceStore(String storeString){
		tScopedStore.setValue(TRACE_BUFFER_SIZE, storeString); 
	}
	
	
	public String getTraceWrapCountPreferenceStore() {
		String defaultTraceWrapCount = "";
		
		if(!tScopedStore.getString(TRACE_WRAP_COUNT).isEmpty())
			defaultTraceWrapCount = tScopedStore.getString(TRACE_WRAP_COUNT);		
		
		return defaultTraceWrapCount;
	}
	
	public void setTraceWrapCountPreferenceStore(String storeString){
		tScopedStore.setValue(TRACE_WRAP_COUNT, storeString); 
	}
	
	public String getTraceTDASizePreferenceStore() {
		// An unset TDA size reads as "8", so storing "" effectively restores that default.
		String defaultTraceTDASize = "8";
		
		if(!tScopedStore.getString(TRACE_TDA_SIZE).isEmpty())		
			defaultTraceTDASize = tScopedStore.getString(TRACE_TDA_SIZE);		
		
		return defaultTraceTDASize;
	}
	
	public void setTraceTDASizePreferenceStore(String storeString){
		tScopedStore.setValue(TRACE_TDA_SIZE, storeString); 
	}
	
	public void setTraceDecodeModePreferenceStore(int storeValue){
		// The int is stored in text form, which lets the getter read it back with getString and
		// Integer.parseInt.
		tScopedStore.setValue(TRACE_DECODE_MODE, storeValue); 
	}
	
	public int getTraceDecodeModePreferenceStore() {
		int defaultvalue = 0;
		// Integer.parseInt throws NumberFormatException if the stored text is not a decimal int,
		// so only the int setters should write this key.
		if(!tScopedStore.getString(TRACE_DECODE_MODE).isEmpty())		
			defaultvalue = Integer.parseInt(tScopedStore.getString(TRACE_DECODE_MODE));		
		
		return defaultvalue;
	}
	
	public void setTraceDecodeFromPreferenceStore(int storeValue){
		tScopedStore.setValue(TRACE_DECODE_FROM, storeValue); 
	}
	
	public int getTraceDecodeFromPreferenceStore(){
		// Defaults mark a decode range: an unset store reads as from 1 to 5000000.
		int defaultvalue = 1;
		if(!tScopedStore.getString(TRACE_DECODE_FROM).isEmpty())
			defaultvalue = Integer.parseInt(tScopedStore.getString(TRACE_DECODE_FROM));
		return defaultvalue;
	}
	
	public void setTraceDecodeToPreferenceStore(int storeValue){
		tScopedStore.setValue(TRACE_DECODE_TO, storeValue); 
	}
	
	public int getTraceDecodeToPreferenceStore(){
		int defaultvalue = 5000000;
		if(!tScopedStore.getString(TRACE_DECODE_TO).isEmpty())
			defaultvalue = Integer.parseInt(tScopedStore.getString(TRACE_DECODE_TO));
		return defaultvalue;
	}
	
	public String getTraceModeTypePreferenceStore(){
		// The mode type is free text; "atb2axi" is returned whenever nothing is stored.
		String defaultType = "atb2axi";
		
		if(!tScopedStore.getString(TRACE_MODE_TYPE).isEmpty())
			defaultType = tScopedStore.getString(TRACE_MODE_TYPE);
	
		return defaultType;
	}
	
	public void setTraceModeTypePreferenceStore(String storeString){
		tScopedStore.setValue(TRACE_MODE_TYPE, storeString); 
	}
	
	public String getTraceBundleCoreMaskPreferenceStore() {
        // Hex-looking values such as "0x1" are kept and returned as plain strings, never parsed
        // here.
        String defaultValue = "0x1";
		
		if(!tScopedStore.getString(TRACE_BUNDLE_CORE_MASK).isEmpty())
			defaultValue = tScopedStore.getString(TRACE_BUNDLE_CORE_MASK);
		
		return defaultValue;
	}	
	
	public void setTraceBundleCoreMaskPreferenceStore(String storeString){
		tScopedStore.setValue(TRACE_BUNDLE_CORE_MASK, storeString); 
	}
	
	public String getTraceBundleTimestampDivPreferenceStore() {
        String defaultValue = "0x00";
		
		if(!tScopedStore.getString(TRACE_BUNDLE_TIMESTAMP_DIV).isEmpty())
			defaultValue = tScopedStore.getString(TRACE_BUNDLE_TIMESTAMP_DIV);	
		
		return defaultValue;
	}	
	
	public void setTraceBundleTimestampDivPreferenceStore(String storeString){
		tScopedStore.setValue(TRACE_BUNDLE_TIMESTAMP_DIV, storeString); 
	}
	
	public String getTraceBundleTimestampSrcPreferenceStore() {
        String defaultValue = "";
		
		if(!tScopedStore.getString(TRACE_BUNDLE_TIMESTAMP_SRC).isEmpty())
			defaultValue = tScopedStore.getString(TRACE_BUNDLE_TIMESTAMP_SRC);
		
		return defaultValue;
	}	
	
	public void setTraceBundleTimestampSrcPreferenceStore(String storeString){
		tScopedStore.setValue(TRACE_BUNDLE_TIMESTAMP_SRC, storeString); 
	}
	
	public String getTraceBundleDatatracePreferenceStore() {
        String defaultValue = "";
		
		if(!tScopedStore.getString(TRACE_BUNDLE_DATATRACE).isEmpty())
			defaultValue = tScopedStore.getString(TRACE_BUNDLE_DATATRACE);
		
		return defaultValue;
	}	
	
	public void setTraceBundleDatatracePreferenceStore(String storeString){
		tScopedStore.setValue(TRACE_BUNDLE_DATATRACE, storeString); 
	}
	
	public int getTraceTSSizePreferenceStore(){
        // Numeric default of 64 when unset; the value is parsed the same way as the decode
        // settings.
        int defaultvalue = 64;
		if(!tScopedStore.getString(TRACE_TSSIZE).isEmpty())
			defaultvalue = Integer.parseInt(tScopedStore.getString(TRACE_TSSIZE));
		
		return defaultvalue;
	}
	
	public void setTraceTSSizePreferenceStore(int storeValue){
		tScopedStore.setValue(TRACE_TSSIZE, storeValue); 
	}
	
	
	public int getTraceHartDatatracePreferenceStore() {
        int defaultvalue = 0;
		if(!tScopedStore.getString(TRACE_HART_DATATRACE).isEmpty())		
			defaultvalue = Integer.parseInt(tScopedStore.getString(TRACE_HART_DATATRACE));
		return defaultvalue;
	}
	
	public void setTraceHartDatatracePreferenceStore(int storeValue){
		tScopedStore.setValue(TRACE_HART_DATATRACE, storeValue); 
	}
	
	public int getTraceContextSizePreferenceStore() {
        int defaultvalue = 0;
		if(!tScopedStore.getString(TRACE_CONTEXT_SIZE).isEmpty())
			defaultvalue = Integer.parseInt(tScopedStore.getString(TRACE_CONTEXT_SIZE));

		return defaultvalue;
	}
	
	public void setTraceContextSizePreferenceStore(int storeValue){
		tScopedStore.setValue(TRACE_CONTEXT_SIZE, storeValue); 
	}
	
	public String getTraceBundleVersionPreferenceStore() {
        String defaultValue = "";
	
		if(!tScopedStore.getString(TRACE_BUNDLE_VERSION).isEmpty())
			defaultValue = tScopedStore.getString(TRACE_BUNDLE_VERSION);
		
		return defaultValue;
	}
	
	public void setTraceBundleVersionPreferenceStore(String storeString){
		tScopedStore.setValue(TRACE_BUNDLE_VERSION, storeString); 
	}
	
	
	public boolean getTraceHwDatatraceSupportPreferenceStore() {
        boolean defaultValue = false;
		
		if(!tScopedStore.getString(TRACE_HW_DATATRACE_SUPPORT).isEmpty())
			defaultValue = Boolean.parseBoolean(tScopedStore.getString(TRACE_HW_DATATRACE_SUPPORT));

		return defaultValue;
	}

	public void setTraceHwDatatraceSupportPreferenceStore(boolean supported) {
		// String.valueOf writes "true" or "false", which the matching getter reads back with
		// Boolean.parseBoolean.
		tScopedStore.setValue(TRACE_HW_DATATRACE_SUPPORT, String.valueOf(supported)); 	
 	}
	
	
	/** Returns the ID of the selected Trace hart
	 *  stored for the current thread id
	 */
	public String getTraceHartIDPreferenceStore(){
		
		// JFace getString returns "" rather than null for a missing key, so an unset hart reads as
		// "" and the null check passes.
		String traceHartID = null;

		String storeKey = getHartIDStoreKey();
								
		// check the hart id key value
		if(tScopedStore.getString(storeKey) != null) {
			traceHartID = tScopedStore.getString(storeKey);
		}	
		
		return traceHartID;
		
	}

	/** Sets the ID of the selected Trace hart
	 *  Update both the thread id key and trace hart key
	 */
	public void setTraceHartIDPreferenceStore(String storeString){
		
		// Enforces that a hart is held by at most one thread key: any stored thread whose hart
		// equals the new value is cleared first.
		String defaultTraceThreadID = getThreadIDPreferenceStore();
		
		if(defaultTraceThreadID != null) {
			// check if we've selected this value previously
			String[] traceThreadIDs = defaultTraceThreadID.split(",");
			
			// The loop also visits the current thread's key; clearing it is harmless because it is
			// rewritten just below.
			for(String traceThreadID : traceThreadIDs ) {
				String storeKey = getHartIDStoreKey(traceThreadID);
				
				String storedHartID = tScopedStore.getString(storeKey);
				// Example: list "0,3", thread 3 holds hart "1", current thread 0 sets "1": the key
				// for 3 becomes "", the key for 0 becomes "1", and the list stays "0,3".
				if(storedHartID.equals(storeString)) {
					// clear this entry first
					tScopedStore.setValue(storeKey, "");
				}				
			}
		}

		String storeKey = getHartIDStoreKey();
		// Written after the clearing loop so the current thread keeps the value even when it
		// already held it.
		tScopedStore.setValue(storeKey, storeString);
		
		// update the ThreadID
		setTraceThreadIDPreferenceStore();
	}

	private String getHartIDStoreKey() {
		// For thread "2" the key is the TRACE_THREAD_ID value followed by ".2.TraceHart".
		return TRACE_THREAD_ID + "." + tprojectThreadID + ".TraceHart";
	}
	
	private String getHartIDStoreKey(String threadID) {
		return TRACE_THREAD_ID + "." + threadID + ".TraceHart";
	}

	
	/** Return a string that has a comma separated list of the stored
	 *  thread ids, or null if none is stored.
	 */
	public String getThreadIDPreferenceStore() {
		String defaultTraceThreadID = null;
				
		// Returns null, not "", when no list exists, which the callers test to choose between
		// appending to the list and starting a new one.
		if(!tScopedStore.getString(TRACE_THREAD_ID).isEmpty())
			defaultTraceThreadID = tScopedStore.getString(TRACE_THREAD_ID);		
		
		return defaultTraceThreadID;
	}
	
	/**  Adds the current thread id to the stored comma separated
	 *   list of thread ids if it is not already there.
	 */
	public void setTraceThreadIDPreferenceStore(){
		
		String defaultTraceThreadID = getThreadIDPreferenceStore();
		boolean exists = false;
		// Example: stored "0,2" with current "5" becomes "0,2,5"; with current "2" it is rejoined
		// unchanged as "0,2".
		if(defaultTraceThreadID != null) {
			// check if we've selected this value previously
			String[] traceThreadIDs = defaultTraceThreadID.split(",");
			
			for(String traceThreadID : traceThreadIDs ) {
				if(traceThreadID.equals(tprojectThreadID)) {
					exists = true;
					break;
				}
			}
			
			if(!exists) {
				// append the new entry to the list
				traceThreadIDs = Arrays.copyOf(traceThreadIDs, traceThreadIDs.length + 1);
				traceThreadIDs[traceThreadIDs.length - 1] = tprojectThreadID;
			}
			
			defaultTraceThreadID = String.join(",", traceThreadIDs);
		} else {
			// With no stored list, the current ID alone starts the list.
			defaultTraceThreadID = tprojectThreadID;
		}
		tScopedStore.setValue(TRACE_THREAD_ID, defaultTraceThreadID);
	}

	
	public void save() {
	
		try {
			// Persists all values set through the setters; until this runs they exist only in the
			// in-memory store.
			tScopedStore.save();
		} 
		catch (IOException e) {
			// An IOException is logged and not rethrown, so callers are not told the values were
			// not saved.
			Logging.logError("Exception occurred",e,"");
		}
	
	}
	@Override
	protected Control createContents(Composite parent) {
		return null;
	}

	@Override
	public IAdaptable getElement() {
		return null;
	}

	@Override
	public void setElement(IAdaptable element) {
		
	}


}
