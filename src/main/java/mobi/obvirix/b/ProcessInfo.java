/*
 * Holds a process ID, which can be replaced, together with expires and maxTime values that are set
 * once and read through getters; minute starts at zero and has no accessor.
 */
package mobi.obvirix.b;

public final class ProcessInfo {
	private String procID;
	private int expires;
	private int maxTime;
	private int minute;

	public ProcessInfo(String procID, int expires, int maxTime) {
		this.procID = procID;
		this.expires = expires;
		this.maxTime = maxTime;
		this.minute = 0;
	}

	public final String getProcessId() {
		return this.procID;
	}

	public final void setProcessId(String processId) {
		this.procID = processId;
	}

	public final int getExpires() {
		return this.expires;
	}

	public final int getMaxTime() {
		return this.maxTime;
	}
}
