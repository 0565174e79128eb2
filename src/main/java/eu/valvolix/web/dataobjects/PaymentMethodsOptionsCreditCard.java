/*
 * Payment method option with an int id, a name and a type.
 */
package eu.valvolix.web.dataobjects;

public class PaymentMethodsOptionsCreditCard
{
	public int PaymentMethodID;
	public String PaymentMethodName;
	public String PaymentMethodType;
}
