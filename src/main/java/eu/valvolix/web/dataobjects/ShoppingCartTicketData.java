package eu.valvolix.web.dataobjects;

import java.io.Serializable;

/**
 * One ticket in a cart: its position, debit amount, subscription marker and ticket content as an
 * XML string.
 */
public class ShoppingCartTicketData implements Serializable {
    public int shoppingCartItemPosition;
    public float debitAmount;
    /**
     * isSubscription is an int rather than a boolean, and it starts at 0.
     */
    public int isSubscription;
    public String ticketXML;

    public ShoppingCartTicketData() {
        shoppingCartItemPosition = 0;
        debitAmount = 0;
        isSubscription = 0;
        ticketXML = null;
    }
}
