/*
 * IBAN calculation request: account number, bank code and session.
 */
package eu.valvolix.web.dataobjects;

public class IbanCalculateData
{
	public String accountNo;
	public String bankCode;
	public SessionData sessionData;

}
