/*
 * Shows the logged-in player's payment method options in a list that is loaded through the gateway
 * API and then read back from the service's storage under a fixed key. onResume calls
 * startGetPurchaseMethodsOptionsProcess, which shows the progress bar, empties the list and sends
 * the request. The reply arrives as a Message at the static handler: arg1 selects success (1) or
 * failure (2), and on success an arg2 of 52 rebuilds the list through setPaymentMethodsOptions.
 * Tapping a row reads the same stored response at the tapped position and may open a card or
 * bank-account entry dialog; a later success closes that dialog and reloads the list, while a
 * failure goes to showErrorDialog. The adapter and the row items share one Vector that this
 * fragment clears and refills.
 */
package eu.valvolix.web.checkoutpaymentapproval;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.baseactivity.StandardDialogFragment;
import eu.valvolix.web.dataobjects.ErrorMessage;
import eu.valvolix.web.dataobjects.LoginInfoDO;
import eu.valvolix.web.dataobjects.PaymentsMethodsOptionsResultsDO;
import eu.valvolix.web.dataobjects.PlayerPaymentMethodDO;
import eu.valvolix.web.dataobjects.PlayerPaymentsOptionsRequestData;
import eu.valvolix.web.dataobjects.PlayerPaymentsOptionsResponseDO;
import eu.valvolix.web.dataobjects.SessionData;
import eu.valvolix.web.dataobjects.StandardDialogParams;
import eu.valvolix.web.player.PlayerProfileActivity;

import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * Holds the options list, a player message banner and a progress bar; the static handler and
 * static instance field are replaced each time a view is created.
 */
public class PaymentMethodsOptionsFragment extends PaymentMethodsBaseFragment
{
    // --------------------- TheHandler class -----------------------

    public static class TheHandler extends Handler
    {
        /**
         * A weak reference, so a queued message does not keep a destroyed fragment alive;
         * handleMessage returns early once the fragment has been collected.
         */
        private final WeakReference<PaymentMethodsOptionsFragment> mTarget;

        TheHandler(PaymentMethodsOptionsFragment target)
        {
            mTarget = new WeakReference<PaymentMethodsOptionsFragment>(target);
        }

        /**
         * Runs for every reply. The global progress indicator is stopped first, even when the
         * fragment is gone. Then both entry dialogs have their progress bars hidden and their
         * submit buttons re-enabled, so the user can retry after any result.
         */
        @Override
        public void handleMessage(Message msg)
        {
            PaymentMethodsOptionsFragment target = mTarget.get();

            BaseActivity.getBaseActivity().stopProgressIndicator();
            if (target == null)
                return;
            if (target.mEnterCreditCardDataFragment != null)
            {
                target.mEnterCreditCardDataFragment.setProgressBarVisible(false);
                target.mEnterCreditCardDataFragment.mSubmitCreditCardDataButton.setEnabled(true);
            }
            if (target.mEnterBankAccountDataFragment != null)
            {
                target.mEnterBankAccountDataFragment.setProgressBarVisible(false);
                target.mEnterBankAccountDataFragment.mEnterBankAccountDataIBANSubmitIBANButton.setEnabled(true);
            }

            if (msg != null)
            {
                // Per the log texts, arg1 1 is success and 2 is failure; any other value does
                // nothing beyond the reset above.
                switch (msg.arg1)
                {
                case 1:
                {
                    // A card dialog that is still open means this success answers its submission,
                    // so it is tracked if shown, then dismissed, cleared and the options list
                    // reloaded.
                    if (target.mEnterCreditCardDataFragment != null)
                    {
                        if (EnterCreditCardDataFragment.isShown)
                            Adjust.trackEvent(new AdjustEvent("vcsjoz"));

                        target.mEnterCreditCardDataFragment.dismiss();
                        target.mEnterCreditCardDataFragment = null;
                        target.startGetPurchaseMethodsOptionsProcess();
                    }

                    // The bank dialog stays open when showErrorDialog has set mDoNotDismissDialog;
                    // the flag is reset just below, so only this one success is skipped.
                    if (target.mEnterBankAccountDataFragment != null && target.mDoNotDismissDialog == false)
                    {
                        if (EnterBankAccountIBANDataFragment.isShown)
                            Adjust.trackEvent(new AdjustEvent("i9x3mf"));

                        target.mEnterBankAccountDataFragment.dismiss();
                        target.mEnterBankAccountDataFragment = null;
                        target.startGetPurchaseMethodsOptionsProcess();
                    }

                    target.mDoNotDismissDialog = false;

                    if (Settings.useLogger)
                        Log.w("Lotto:", "PaymentMethodsFragment handleMessage(Message msg) ---> GatewayAPI.API_SUCCESS ---> Called");

                    if (target.mParent != null) {
                        target.mParent.setFragmentConfigurations();
                    }

                    // arg2 identifies the request that succeeded; only 52, the id sent by
                    // startGetPurchaseMethodsOptionsProcess, rebuilds the rows, so a success from
                    // a dialog submission only triggers the reload above.
                    switch (msg.arg2)
                    {
                        case 52:
                        {
                            target.setPaymentMethodsOptions();
                        }break;
                    }
                }break;

                case 2:
                {
                	// On failure the list spinner is hidden before showErrorDialog decides, from
                	// the stored error, which dialog fields to mark and which dialog to show.
                	target.stopProgressIndicatorForPaymentMethodsOptions();
                    if (Settings.useLogger)
                        Log.w("Lotto:", "PaymentMethodsFragment handleMessage(Message msg) ---> GatewayAPI.API_FAILURE ---> Called");

                    target.showErrorDialog();
                }break;
                }
            }
        }
    } // end of TheHandler class

    /**
     * Public static handler reassigned in every onCreateView, so messages posted to it reach the
     * fragment whose view was created last.
     */
    public static TheHandler mHandler;
    /**
     * Last instance that created its view; onDestroy clears it only while it still points to that
     * instance.
     */
    private static PaymentMethodsOptionsFragment mPaymentMethodsFragment;

    private PurchaseMethodsOptionsListAdapter mPurchaseMethodsOptionsListAdapter;

    /**
     * Backing list for the adapter. Each entry is itself the row view that getView returns, and
     * entries are added in the same index order as the stored response.
     */
    public Vector<PurchaseMethodOptionListItem> mPurchaseMethodsOptionsListItemsVector = new Vector<PurchaseMethodOptionListItem>();

    private ListView mPurchaseMethodsOptionsListView;

    private RelativeLayout mPlayerMessageRelativeLayout;
    private TextView mPlayerMessageTextView;
    
    private ProgressBar				mProgressIndicatorFragment;
    private PlayerProfileActivity mParent = null;

    /**
     * Set by showErrorDialog for some bank-account error ids to keep the bank dialog open through
     * the next success message; the handler resets it after one use.
     */
    public boolean mDoNotDismissDialog = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view;

        view = inflater.inflate(
                R.layout.payment_methods_options_fragment_layout, container,
                false);

        // A new handler is made with each view, and any older handler keeps its own weak reference
        // to the fragment that created it.
        mPaymentMethodsFragment = this;
        mHandler = new TheHandler(mPaymentMethodsFragment);

        setUpLayouts(view);
        setUpTextView(view);
        setUpListView(view);
        setUpProgressBar(view);
        return view;
    }

    private void setUpTextView(View view) {
        mPlayerMessageTextView = (TextView) view
                .findViewById(R.id.playerMessageOptionsFragmentTextView);
    }

    private void setUpListView(View view) {
        mPurchaseMethodsOptionsListView = (ListView) view
                .findViewById(R.id.paymentMethodsOptionsFragmentOptionsListView);

        mPurchaseMethodsOptionsListAdapter = new PurchaseMethodsOptionsListAdapter(BaseActivity.getBaseActivity().getApplicationContext());

        mPurchaseMethodsOptionsListView
                .setAdapter(mPurchaseMethodsOptionsListAdapter);
        mPurchaseMethodsOptionsListView
                .setChoiceMode(ListView.CHOICE_MODE_NONE);

        // Looks up the tapped row by position in the stored response, not in the adapter, so this
        // only works while the rows keep the response order that setPaymentMethodsOptions gives
        // them.
        mPurchaseMethodsOptionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
                if (Settings.useLogger)
                    Log.w("Lotto:","mPurchaseMethodsOptionsListView ---> onItemClick ---> Called: " + position);

                boolean statusActive = true;

                PlayerPaymentsOptionsResponseDO response = (PlayerPaymentsOptionsResponseDO)
                        BaseActivity.getBaseActivity().getService().fetchFromStorage("key.player.payment.methods.options");
                if (response != null && response.PaymentsMethodsOptionsResults != null) {
                    if (Settings.useLogger)
                        Log.w("Lotto:","mPurchaseMethodsOptionsListView ---> onItemClick ---> response: " + response.PaymentsMethodsOptionsResults.size());

                    try {
                        // A position beyond the stored list throws and is caught below, where it
                        // is only logged.
                        PaymentsMethodsOptionsResultsDO result = response.PaymentsMethodsOptionsResults.get(position);

                        if (result != null) {
                            // For these four statuses the server's PaymentMessage is shown. DIE
                            // and DII are also inactive below, so for them only the message
                            // appears, while NAE and NAI go on to open an entry dialog as well;
                            // DIS makes the row inactive with no message.
                            if (result.PaymentStatus.equalsIgnoreCase("NAE") || result.PaymentStatus.equalsIgnoreCase("NAI") ||
                                    result.PaymentStatus.equalsIgnoreCase("DIE") || result.PaymentStatus.equalsIgnoreCase("DII")) {
                                makeLocalErrorDialog(null, result.PaymentMessage);
                            }

                            if (result.PaymentStatus.equalsIgnoreCase("DIE") || result.PaymentStatus.equalsIgnoreCase("DII") || result.PaymentStatus.equalsIgnoreCase("DIS")) {
                                statusActive = false;
                            }

                            // PW and EW rows never open a dialog; CC opens the card dialog, DD
                            // opens the bank-account dialog, and any other type does nothing.
                            if (statusActive && !result.PaymentMethodType.equalsIgnoreCase("PW") && !result.PaymentMethodType.equalsIgnoreCase("EW")) {
                                if (result.PaymentMethodType.equalsIgnoreCase("CC")) {
                                    // A negative id means no saved method, so the dialog opens
                                    // empty for adding. Otherwise any EditMessage is shown, and
                                    // the dialog opens pre-filled only if IsEditable. Example: id
                                    // -1 opens a blank dialog, while id 17 with IsEditable false
                                    // shows only the EditMessage, if there is one.
                                    if (result.PlayerPaymentMethodId < 0)
                                        showEnterCreditCardDataFragment(null, 6);
                                    else {
                                        if (result.EditMessage != null)
                                            makeLocalErrorDialog(null, result.EditMessage);

                                        if (result.IsEditable) {
                                            // Copies the row's saved data into the dialog
                                            // parameters; the short details summary becomes
                                            // PlayerPaymentMethodSummary.
                                            PlayerPaymentMethodDO params = new PlayerPaymentMethodDO();

                                            params.PlayerPaymentMethodID = result.PlayerPaymentMethodId;
                                            params.PaymentMethodID = result.PaymentMethodId;
                                            params.ExpirationDate = result.ExpirationDate;
                                            params.AccountNoSuffix = result.AccountNoSuffix;
                                            params.AccountOwnerName = result.AccountOwnerName;
                                            params.PlayerPaymentMethodSummary = result.PaymentDetailsSummaryShort;
                                            params.PaymentMethodType = result.PaymentMethodType;

                                            showEnterCreditCardDataFragment(params, 6);
                                        }
                                    }
                                } else if (result.PaymentMethodType.equalsIgnoreCase("DD")) {
                                    // Same rules as the card branch, applied to the bank-account
                                    // dialog.
                                    if (result.PlayerPaymentMethodId < 0)
                                        showEnterBankAccountDataFragment(null, 6);
                                    else {
                                        if (result.EditMessage != null)
                                            makeLocalErrorDialog(null, result.EditMessage);

                                        if (result.IsEditable) {
                                            PlayerPaymentMethodDO params = new PlayerPaymentMethodDO();

                                            params.PlayerPaymentMethodID = result.PlayerPaymentMethodId;
                                            params.PaymentMethodID = result.PaymentMethodId;
                                            params.ExpirationDate = result.ExpirationDate;
                                            params.AccountNoSuffix = result.AccountNoSuffix;
                                            params.AccountOwnerName = result.AccountOwnerName;
                                            params.PlayerPaymentMethodSummary = result.PaymentDetailsSummaryShort;
                                            params.PaymentMethodType = result.PaymentMethodType;

                                             showEnterBankAccountDataFragment(params, 6);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Any exception here, such as from a bad position or a null PaymentStatus
                        // or PaymentMethodType, is swallowed, so the tap does nothing visible.
                        if (Settings.useLogger)
                            Log.w("Lotto:", "mPurchaseMethodsOptionsListView ---> onItemClick ---> Exception: " + ex.getMessage());
                    }
                }
            }
        });

    }

    private void setUpLayouts(View view) {
        mPlayerMessageRelativeLayout = (RelativeLayout) view
                .findViewById(R.id.playerMessageOptionsFragmentRelativeLayout);
    }
    
    private void setUpProgressBar(View view)
    {
    	mProgressIndicatorFragment = (ProgressBar) view
                .findViewById(R.id.paymentMethodsOptionsFragmentOptionsListViewProgressBar);
    }

    /**
     * Shows a one-button dialog and falls back to the standard error title and general error text
     * when either argument is null. It needs the fragment attached, since it uses getString and
     * getActivity.
     */
    public void makeLocalErrorDialog(String title, String text)
    {
        StandardDialogParams params = new StandardDialogParams();

        if (title != null)
            params.mTitle = title;
        else
            params.mTitle = getString(R.string.error_dialog_title);

        if (text != null)
            params.mText = text;
        else
            params.mText = getString(R.string.api_general_error_text);

        params.mPositiveButtonText = "OK";
        params.mActionOnPositive = 0;

        StandardDialogFragment errorDialog = new StandardDialogFragment(getActivity(), params);
        errorDialog.show(getActivity().getFragmentManager(), "StandardDialogFragment");
    }

    /**
     * Reads the error stored under key.lotto.add.payment.method.errors and acts only on its first
     * entry. For ids above 50000, some ids mark a field in whichever entry dialog is open, some
     * bank-account ids trigger a methods refresh, and a dialog with the error's own text always
     * follows. Ids of 50000 or below, or no stored error at all, go to the activity's API error
     * dialog.
     */
    public void showErrorDialog()
    {
        ErrorMessage errorMessage = (ErrorMessage)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.add.payment.method.errors");
        if (errorMessage != null)
        {
            try
            {
                // Example: 50053 marks the card date and then shows the error's dialog, while
                // 40000 skips all of this and goes to showAPIErrorDialog.
                if (errorMessage.Errors.get(0).ErrorId > 50000)
                {
                    switch (errorMessage.Errors.get(0).ErrorId)
                    {
                    case 50053:
                    {
                        if (mEnterCreditCardDataFragment != null)
                        	mEnterCreditCardDataFragment.setErrorOnDate();
                    }break;

                    case 50052:
                    case 50054:
                    {
                        if (mEnterCreditCardDataFragment != null)
                        	mEnterCreditCardDataFragment.setErrorOnCreditCardNumber();

                        if (mEnterBankAccountDataFragment != null)
                        	mEnterBankAccountDataFragment.setErrorOnAccountNumber();
                    }break;

                    case 50207:
                    {
                        if (mEnterCreditCardDataFragment != null)
                        	mEnterCreditCardDataFragment.setErrorOnOwnerName();
                    }break;

                    case 50209:
                    {
                        if (mEnterBankAccountDataFragment != null)
                        	mEnterBankAccountDataFragment.setErrorOnBankCode();
                    }break;
                    }

                    // These ids switch the open bank dialog to update mode and keep it open
                    // through the next success message, and the parent refreshes its payment
                    // methods.
                    if (errorMessage.Errors.get(0).ErrorId == 100251 ||
                            errorMessage.Errors.get(0).ErrorId == 100252 ||
                            errorMessage.Errors.get(0).ErrorId == 100253)
                    {
                        if (mEnterBankAccountDataFragment != null) {
                            EnterBankAccountIBANDataFragment.mUpdateAccount = true;
                            mDoNotDismissDialog = true;
                            if (mParent != null) {
                                mParent.setFragmentConfigurations();
                                mParent.updatePaymentMethods();
                            }
                        }
                    }

                    // These ids close the bank dialog at once, track the same Adjust event token
                    // that the success path uses, clear the keep-open flag and refresh the parent.
                    if (errorMessage.Errors.get(0).ErrorId == 100254 ||
                            errorMessage.Errors.get(0).ErrorId == 100255 ||
                            errorMessage.Errors.get(0).ErrorId == 100256)
                    {
                        if (mEnterBankAccountDataFragment != null) {
                            mEnterBankAccountDataFragment.dismiss();
                            mEnterBankAccountDataFragment = null;
                            mDoNotDismissDialog = false;
                            Adjust.trackEvent(new AdjustEvent("i9x3mf"));
                            if (mParent != null) {
                                mParent.setFragmentConfigurations();
                                mParent.updatePaymentMethods();
                            }
                        }
                    }

                    // Shown after any field marking or dismissal above, for every id over 50000.
                    makeErrorDialog(errorMessage);
                }
                else
                {
                    if (Settings.useLogger)
                        Log.w("Lotto:", "PaymentMethodsFragment showErrorDialog() ---> showAPIErrorDialog() 1");

                    BaseActivity.getBaseActivity().showAPIErrorDialog(errorMessage);
                }
            }
            catch (Exception ex)
            {
                // An empty Errors list, or a null list, throws here, and only the stack trace is
                // printed, so no dialog appears.
                ex.printStackTrace();
            }
        }
        else
        {
            if (Settings.useLogger)
                Log.w("Lotto:", "PaymentMethodsFragment showErrorDialog() ---> showAPIErrorDialog() 2");

            BaseActivity.getBaseActivity().showAPIErrorDialog(errorMessage);
        }
    }

    /**
     * Builds the dialog from the first error, using its title when that is non-empty and the
     * standard error title otherwise, and its description as the text.
     */
    public void makeErrorDialog(ErrorMessage message)
    {
        StandardDialogParams params = new StandardDialogParams();

        if (message.Errors.get(0).ErrorTitle != null && message.Errors.get(0).ErrorTitle.isEmpty() == false)
            params.mTitle = message.Errors.get(0).ErrorTitle;
        else
            params.mTitle = getString(R.string.error_dialog_title);

        params.mText = message.Errors.get(0).ErrorDescription;
        params.mPositiveButtonText = "OK";
        params.mActionOnPositive = 0;

        StandardDialogFragment errorDialog = new StandardDialogFragment(getActivity(), params);
        errorDialog.show(getActivity().getFragmentManager(), "StandardDialogFragment");
    }
    
    public void setParent(PlayerProfileActivity parent) {
        mParent = parent;
    }

    /**
     * Reloads the options each time the fragment resumes, so returning to it shows fresh data, and
     * asks the parent, if set, to update its fragment configuration.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        startGetPurchaseMethodsOptionsProcess();

        if (mParent != null) {
            mParent.setFragmentConfigurations();
        }

        if (Settings.useLogger)
            Log.w("Lotto:","PaymentMethodsOptionsFragment -----> onResume()");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (Settings.useLogger)
            Log.w("Lotto:","PaymentMethodsOptionsFragment -----> onPause()");
    }

    @Override
    public void onDestroy()
    {
        // Clears the static instance only while it still refers to this fragment, so a newer
        // fragment's reference survives; mHandler is left as it is and relies on its weak
        // reference.
        if (mPaymentMethodsFragment == this)
            mPaymentMethodsFragment = null;
        super.onDestroy();
    }

    /**
     * Rebuilds the rows from the stored response. The banner is hidden first and shown again only
     * for player status NAE (rose-red) or NAI (sandy yellow), with the server's message. When the
     * response or its list is null, nothing changes beyond the hidden banner and stopped spinner,
     * so the list stays empty as startGetPurchaseMethodsOptionsProcess left it.
     */
    public void setPaymentMethodsOptions()
    {
        if (Settings.useLogger)
            Log.w("Lotto:", "PurchaseMethodsOptionsFragment ---> setPaymentMethodsOptions() ---> Called");

    	stopProgressIndicatorForPaymentMethodsOptions();
        
        PlayerPaymentsOptionsResponseDO response = (PlayerPaymentsOptionsResponseDO)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.player.payment.methods.options");

        mPlayerMessageRelativeLayout.setVisibility(View.GONE);

        if (response != null && response.PaymentsMethodsOptionsResults != null)
        {
            mPurchaseMethodsOptionsListItemsVector.clear();

            for (int i = 0; i < response.PaymentsMethodsOptionsResults.size(); i++)
            {
                // Each row view is built from the activity and one result, so row index i always
                // shows result i, which onItemClick relies on.
                PurchaseMethodOptionListItem listItem = new PurchaseMethodOptionListItem(getActivity(), response.PaymentsMethodsOptionsResults.get(i));
                mPurchaseMethodsOptionsListItemsVector.add(listItem);
            }

            if (response.PlayerStatusResult != null) {
                if (response.PlayerStatusResult.PlayerStatus.equalsIgnoreCase("NAE")) {
                    mPlayerMessageRelativeLayout.setBackgroundColor(getResources().getColor(R.color.rose_red_light_color));

                    mPlayerMessageTextView.setText(response.PlayerStatusResult.PlayerMessage);
                    mPlayerMessageRelativeLayout.setVisibility(View.VISIBLE);
                } else if (response.PlayerStatusResult.PlayerStatus.equalsIgnoreCase("NAI")) {
                    mPlayerMessageRelativeLayout.setBackgroundColor(getResources().getColor(R.color.sandy_yellow_color));

                    mPlayerMessageTextView.setText(response.PlayerStatusResult.PlayerMessage);
                    mPlayerMessageRelativeLayout.setVisibility(View.VISIBLE);
                }
            }

            mPurchaseMethodsOptionsListView.setVisibility(View.VISIBLE);
            mPurchaseMethodsOptionsListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the spinner and empties the list before sending, so old rows disappear while the
     * request is pending. Session data is attached only when a login is found. The request id 52
     * is what the handler's success branch matches to call setPaymentMethodsOptions.
     */
    public void startGetPurchaseMethodsOptionsProcess()
    {
    	startProgressIndicatorForPaymentMethodsOptions();    	
        mPurchaseMethodsOptionsListItemsVector.clear();
        mPurchaseMethodsOptionsListAdapter.notifyDataSetChanged();

        PlayerPaymentsOptionsRequestData requestData = new PlayerPaymentsOptionsRequestData();
        LoginInfoDO loginInfo = BaseActivity.getBaseActivity().checkForLoginState();
        if (loginInfo != null)
        {
            requestData.sessionData = new SessionData();
            requestData.sessionData.internalSessionId = loginInfo.Player.InternalSessionID;
            requestData.sessionData.playerExternalId = loginInfo.Player.PlayerExternalID;
        }

        requestData.context = "PUPD";
        if (Settings.useLogger)
            Log.w("Lotto:","startGetPurchaseMethodsOptionsProcess ---> Started!");
        BaseActivity.getBaseActivity().getService().getGatewayAPI().startPlayerPaymentsMethodsOptions(requestData, 52, 6);
    }
    
    private void startProgressIndicatorForPaymentMethodsOptions()
    {
    	mProgressIndicatorFragment.setVisibility(View.VISIBLE);
    }
    
    public void stopProgressIndicatorForPaymentMethodsOptions()
    {
    	mProgressIndicatorFragment.setVisibility(View.GONE);
    }
    
    /**
     * Serves the shared Vector. getView returns the prebuilt row view itself and ignores
     * convertView, so each position always shows its own view.
     */
    private class PurchaseMethodsOptionsListAdapter extends BaseAdapter {
        public PurchaseMethodsOptionsListAdapter(Context applicationContext) {
        }

        @Override
        public int getCount() {
            // Counts the shared Vector, which is only ever cleared and refilled in place, so every
            // change is followed by notifyDataSetChanged.
            return mPurchaseMethodsOptionsListItemsVector == null ? 0
                    : mPurchaseMethodsOptionsListItemsVector.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Item ids are positions, matching the position that onItemClick uses to index the
            // stored response.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            PurchaseMethodOptionListItem listItem = mPurchaseMethodsOptionsListItemsVector.get(position);

            return listItem;
        }
    }
}
