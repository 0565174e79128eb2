/*
 * Serializable cart ticket: game id, lotto settings, position, debit amount, subscription flag and
 * number map holders for two games. Java serialization also writes the settings and holders, so
 * each of them that is non-null must itself be Serializable.
 */
package eu.valvolix.web.dataobjects;

import eu.valvolix.web.ejpten.EurojackpotTenMapArrayHolder;
import eu.valvolix.web.lottolines.Lotto49MapArrayHolder;

import java.io.Serializable;

public class LocalShoppingCartTicketData implements Serializable
{
	public int gameID = 0;
	public LottoSettingsState lottoSettings = null;
	public int shoppingCartItemPosition = 0;
	public float debitAmount = 0;
	public boolean isSubscription = false;
	public EurojackpotTenMapArrayHolder ejpMapsArrayHolder;
	public Lotto49MapArrayHolder lotto49MapsArrayHolder;
	
}
