/*
 * One player payment method: ids, type, short and full summaries, status and messages, owner,
 * account suffix, bank details, default and editable flags, expiry, and its add options.
 */
package eu.valvolix.web.dataobjects;

import java.util.List;

public class PaymentsMethodsOptionsResultsDO
{
	public int PlayerPaymentMethodId;
	public int PaymentMethodId;
	public String PaymentMethodType;
	public String PaymentDetailsSummaryShort;
	public String PaymentDetailsSummaryFull;
	public String PaymentStatus;
	public String PaymentMessage;
	public String EditMessage;
	public String AccountOwnerName;
	public String AccountNoSuffix;
	public String BankCode;
	public String BankName;
	public boolean IsDefault;
	public String ExpirationDate;
	public boolean IsEditable;
	public List<PaymentMethodsOptionsCreditCard> PlayerPaymentMethodAddOptions;
}
