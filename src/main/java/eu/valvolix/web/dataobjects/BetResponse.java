/*
 * Bet result: a success flag that starts false, the balance, a receipt number, a success message
 * and an error list.
 */
package eu.valvolix.web.dataobjects;

import java.util.List;

public class BetResponse
{
	public boolean		IsSucceeded 	= false;
	public float		Balance;
	public int			ReceiptNumber;
	public String		SuccessfulBetMessage;
	public List<ErrorMessage> Errors;
}
