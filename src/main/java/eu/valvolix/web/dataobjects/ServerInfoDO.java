package eu.valvolix.web.dataobjects;

/**
 * Server version, environment and status code, each starting as an empty string rather than null.
 */
public class ServerInfoDO {
    public String ServerVersion;
    public String ServerEnvironment;
    public String StatusCode;

    public ServerInfoDO() {
        ServerVersion = "";
        ServerEnvironment = "";
        StatusCode = "";
    }
}
