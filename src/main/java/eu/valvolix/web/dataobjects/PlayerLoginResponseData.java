/*
 * Wrapper whose single field carries the login result as a LoginInfoDO.
 */
package eu.valvolix.web.dataobjects;

public class PlayerLoginResponseData {
    public LoginInfoDO PlayerLoginResponse;
}
