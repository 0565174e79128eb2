/*
 * Places a bet on a shopping cart, with the session, bonus, discount, debit total and voucher; it
 * implements Serializable.
 */
package eu.valvolix.web.dataobjects;

import java.io.Serializable;

public class ShoppingCartBetData implements Serializable {
    public SessionData sessionData;
    public int bonusId;
    public float bonusDiscountAmount;
    public float shoppingCartDebitAmount;
    public ShoppingCartData shoppingCart;
    public String voucherCode;

    public ShoppingCartBetData() {
        sessionData = null;
        // bonusId starts at -1 rather than 0, and the constructor sets every reference field to
        // null explicitly.
        bonusId = -1;
        bonusDiscountAmount = 0;
        shoppingCartDebitAmount = 0;
        shoppingCart = null;
        voucherCode = null;
    }
}
