/*
 * Payment method with a byte id, a name and a type, defaulting to 0 and empty.
 */
package eu.valvolix.web.dataobjects;

public class PaymentMethodDO
{
	public byte PaymentMethodID						=	0;
	public String PaymentMethodName					=	"";
	public String PaymentMethodType					=	"";
}
