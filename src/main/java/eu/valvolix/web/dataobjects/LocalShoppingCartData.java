/*
 * Serializable local cart: a total that starts at 0 and its ticket list.
 */
package eu.valvolix.web.dataobjects;

import java.io.Serializable;
import java.util.List;

public class LocalShoppingCartData implements Serializable
{
	public int shoppingCartTotal = 0;
	public List<LocalShoppingCartTicketData> tickets;

}
