package eu.valvolix.web.dataobjects;

/**
 * Trace entry pairing a method name with a message, both empty by default.
 */
public class TraceProcessData {
    public String methodName;
    public String traceMessage;

    public TraceProcessData() {
        methodName = "";
        traceMessage = "";
    }
}
