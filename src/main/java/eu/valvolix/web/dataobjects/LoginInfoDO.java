/*
 * Login result: success flag, player, deposit options with their default and disabled-from
 * indexes, payment methods, locales, errors and social network status.
 */
package eu.valvolix.web.dataobjects;

import java.util.List;

public class LoginInfoDO
{
	public boolean IsSucceeded 						= 	false;
	public PlayerDO Player;	
	public String DepositOptions;
	public int DepositOptionsDefaultIndex;
	public int DepositOptionsDisabledFromIndex;
	public List<PlayerPaymentMethodDO> PlayersPaymentsMethodsDO;
	public ClientFormatIds ClientLocales;	
	public List<ErrorMessage> Errors;
	public String SocialNetworkStatus;
}
