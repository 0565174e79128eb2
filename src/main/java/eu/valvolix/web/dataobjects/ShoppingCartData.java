package eu.valvolix.web.dataobjects;

import java.io.Serializable;
import java.util.List;

/**
 * A cart of ticket entries with a float total; the total starts at 0 and the ticket list stays
 * null.
 */
public class ShoppingCartData implements Serializable {
    public float shoppingCartTotal;
    public List<ShoppingCartTicketData> tickets;

    public ShoppingCartData() {
        shoppingCartTotal = 0;
    }
}
