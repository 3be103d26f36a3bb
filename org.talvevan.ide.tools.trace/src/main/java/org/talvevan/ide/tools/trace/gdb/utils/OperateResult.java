/*
 * Mutable holder for an operation's outcome: a success flag, a message and a CDT MI output record,
 * each read and written through plain accessors with no checks.
 */
package org.talvevan.ide.tools.trace.gdb.utils;

import org.eclipse.cdt.dsf.mi.service.command.output.MIOutput;

public class OperateResult {
    /**
     * Starts false, and the other fields start null, so a result nobody fills in reads as a
     * failure with no message and no output.
     */
    private boolean status = false;
    private String message = null;
    private MIOutput locals = null;
    public boolean getStatus() {
    	return status;
    }
    public void setStatus(boolean status) {
    	this.status = status;
    }
    public String getMessage() {
    	return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public MIOutput getLocals() {
    	return locals;
    }
    public void setLocals(MIOutput locals) {
    	this.locals = locals;
    }
}
