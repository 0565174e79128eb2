/*
 * Holds one row of the payment-methods list: either the ADD row, with no method, or a METHOD row
 * wrapping one stored payment method.
 */
package eu.valvolix.web.checkoutpaymentapproval;

import eu.valvolix.web.dataobjects.PlayerPaymentMethodDO;

public class PaymentMethodsListItem 
{
	public static final int PAYMENT_METHODS_LIST_ITEM_ADD		= 0;
	public static final int PAYMENT_METHODS_LIST_ITEM_METHOD	= 1;
	public int				 		mPaymentMethodsListItemType = PAYMENT_METHODS_LIST_ITEM_ADD;
	public PlayerPaymentMethodDO	mPlayerPaymentMethodDO;
	public boolean					isSelected = false;

	public	
	PaymentMethodsListItem(int item_type, PlayerPaymentMethodDO obj)
	{
		mPaymentMethodsListItemType = item_type;
		mPlayerPaymentMethodDO		= obj;
	}
}
