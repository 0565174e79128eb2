/*
 * IBAN result with a success flag, bank code, account number, IBAN and errors.
 */
package eu.valvolix.web.dataobjects;

import java.util.List;

public class IbanInfoResponse {
	public boolean IsSucceeded = false;
	public String BankCode;
	public String AccountNo;
	public String IBAN;
	public List<ErrorMessage> Errors;

}
