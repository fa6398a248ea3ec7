/*
 * Holds a request's name, timeout and retry count, with attempts starting at zero; setLabel
 * returns the same object, so a label can be attached in the same expression that creates the
 * request.
 */
package mobi.obvirix.b;

public final class Request {
    private String label;
    private String name;
    private int retries;
    private int timeout;
	private int attempts;

    public Request(String name, int timeout, int retries) {
        this.name = name;
        this.timeout = timeout;
        this.retries = retries;
        this.attempts = 0;
    }

    public final String getLabel() {
        return label;
    }

    public final Request setLabel(String label) {
        this.label = label;
        return this;
    }

    public final String getName() {
        return name;
    }
    
    public final int getTimeout() {
    	return timeout;
    }
}
