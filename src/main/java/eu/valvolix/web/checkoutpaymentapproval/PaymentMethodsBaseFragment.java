/*
 * Serves as a base fragment that opens the credit card or IBAN bank account entry dialogs for a
 * payment method. Each method creates a new dialog only while that dialog class's static isShown
 * flag is false. It passes the payment method object and sender value to the new dialog, stores it
 * in the matching public field and shows it under a fixed tag.
 */
package eu.valvolix.web.checkoutpaymentapproval;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import eu.valvolix.web.dataobjects.PlayerPaymentMethodDO;

public class PaymentMethodsBaseFragment extends Fragment {
	
	/**
	 * Both fields stay null until the matching show method first opens a dialog, and each later
	 * call replaces them.
	 */
	public EnterCreditCardDataFragment mEnterCreditCardDataFragment = null;
	public EnterBankAccountIBANDataFragment mEnterBankAccountDataFragment = null;

	 public PaymentMethodsBaseFragment() {
	}
	 
	 
	 
	public void showEnterCreditCardDataFragment(PlayerPaymentMethodDO paymentMethodObj,int sender){
	   //ensure only one instance is shown!
		if(!EnterCreditCardDataFragment.isShown){	   	   
			// Uses this fragment's own manager, so the dialog is attached to the same manager as
			// the fragment.
			FragmentManager fragmentManager=getFragmentManager();
			mEnterCreditCardDataFragment = new EnterCreditCardDataFragment(paymentMethodObj,sender); 
			mEnterCreditCardDataFragment.show(fragmentManager, "enterCreditCardDataFragment");	   
		}
	}
	
	public void showEnterBankAccountDataFragment(PlayerPaymentMethodDO paymentMethodObj,int sender){
		   //ensure only one instance is shown!
			if(!EnterBankAccountIBANDataFragment.isShown){	   	   
				FragmentManager fragmentManager=getFragmentManager();
				mEnterBankAccountDataFragment = new EnterBankAccountIBANDataFragment(paymentMethodObj,sender); 
				mEnterBankAccountDataFragment.show(fragmentManager, "enterBankAccountDataFragment");	   
			}
		}

}
