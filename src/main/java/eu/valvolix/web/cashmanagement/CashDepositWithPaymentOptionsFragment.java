/*
 * Shows a deposit screen with ten fixed sum buttons, the player's balance, an optional status
 * banner and a list of payment methods loaded from the gateway. onResume starts a load through
 * startGetPurchaseMethodsOptionsProcess, and the isPaymentMethodsUpdateIsInProcess flag stops a
 * second load from starting while one is pending. The static TheHandler receives the outcome: on
 * success it rebuilds the list and the sum buttons through setPaymentMethodsOptions, and on
 * failure it calls showErrorDialog. The loaded response sits in service storage under one key,
 * which the list-click and sum-button handlers read again; the sum-button handler also writes the
 * chosen index back into it. Tapping an active method either opens a card or bank-account entry
 * dialog, or fills static fields of the purchase approval activity and starts that activity.
 */
package eu.valvolix.web.cashmanagement;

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
import android.widget.Button;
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
import eu.valvolix.web.checkoutpaymentapproval.EnterBankAccountIBANDataFragment;
import eu.valvolix.web.checkoutpaymentapproval.EnterCreditCardDataFragment;
import eu.valvolix.web.checkoutpaymentapproval.PaymentMethodsBaseFragment;
import eu.valvolix.web.checkoutpaymentapproval.PurchaseApprovalWithPaymentOptionActivity;
import eu.valvolix.web.checkoutpaymentapproval.PurchaseMethodOptionListItem;
import eu.valvolix.web.dataobjects.ErrorMessage;
import eu.valvolix.web.dataobjects.LoginInfoDO;
import eu.valvolix.web.dataobjects.PaymentsMethodsOptionsResultsDO;
import eu.valvolix.web.dataobjects.PlayerPaymentsOptionsRequestData;
import eu.valvolix.web.dataobjects.PlayerPaymentsOptionsResponseDO;
import eu.valvolix.web.dataobjects.SessionData;
import eu.valvolix.web.dataobjects.StandardDialogParams;

import java.lang.ref.WeakReference;
import java.util.Vector;

/*
 * Contains code which is based on the scheme:
 *
 * 1. Import Purchase options from API Service.
 * 2. Show error dialog if Deposit Options from API were not imported or are corrupted.
 * 3. Show Purchase Approval Activity in result of Deposit Options list item click.
 *
*/

public class CashDepositWithPaymentOptionsFragment extends PaymentMethodsBaseFragment {

    /**
     * Points at the live instance so the static handler can be bound to it. onCreateView sets it,
     * and onDestroyView clears it.
     */
    private static CashDepositWithPaymentOptionsFragment mCashDepositFragment;

    /**
     * Public and static, so it can be reached without a fragment reference. Each onCreateView
     * replaces it with a handler bound to the new instance.
     */
    public static TheHandler mHandler;

    /**
     * Fixed count of sum buttons in the layout. The layout's ten button ids, every loop over
     * mCashManagementSumButtons and the parsed deposit values all rely on this number. It is also
     * passed as the second argument when the card or bank-account entry dialog is opened.
     */
    private static final int DEPOSIT_OPTIONS_NUM = 10;

    private Button[] mCashManagementSumButtons = new Button[DEPOSIT_OPTIONS_NUM];

    private TextView mCashManagementCurrentAmountSumTextView;

    private RelativeLayout mCashManagementDepositPlayerMessageRelativeLayout;

    private TextView mCashManagementDepositPlayerMessageTextView;

    private ListView mPurchaseMethodsOptionsListView;

    private PurchaseMethodsOptionsListAdapter mPurchaseMethodsOptionsListAdapter;

    private ProgressBar mProgressIndicatorFragment;

    /**
     * Deposit amounts parsed from the stored DepositOptions string. Entry i labels sum button i,
     * and the list click reads its price from the entry at DepositOptionsDefaultIndex.
     */
    private int[] mSumButtonsValuesArray;

    public boolean isTransactionInProcess = false;

    /**
     * Set when a payment-methods request starts and cleared on either outcome: in
     * setPaymentMethodsOptions on success and in the arg1 == 2 branch on failure. Callers check it
     * so that no second request starts while one is pending.
     */
    public boolean isPaymentMethodsUpdateIsInProcess = false;

    /**
     * Routes gateway results back to the fragment. It holds the fragment through a WeakReference,
     * so a pending message does not keep a destroyed fragment alive. arg1 selects the branch: 1
     * runs the success path and 2 runs the failure path. On success, arg2 names the request that
     * finished.
     */
    public static class TheHandler extends Handler {
        private final WeakReference<CashDepositWithPaymentOptionsFragment> mTarget;

        TheHandler(CashDepositWithPaymentOptionsFragment target) {
            mTarget = new WeakReference<CashDepositWithPaymentOptionsFragment>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            CashDepositWithPaymentOptionsFragment target = mTarget.get();

            // The base activity's progress indicator is stopped before the null check, so it goes
            // away even when the fragment has already been collected.
            BaseActivity.getBaseActivity().stopProgressIndicator();

            if (target == null) {
                return;
            }

            // Whatever the outcome, an open entry dialog gets its spinner hidden and its submit
            // button enabled again, so the player can retry after a failure.
            if (target.mEnterCreditCardDataFragment != null) {
                target.mEnterCreditCardDataFragment.setProgressBarVisible(false);
                target.mEnterCreditCardDataFragment.mSubmitCreditCardDataButton.setEnabled(true);
            }

            if (target.mEnterBankAccountDataFragment != null) {
                target.mEnterBankAccountDataFragment.setProgressBarVisible(false);
                target.mEnterBankAccountDataFragment.mEnterBankAccountDataIBANSubmitIBANButton.setEnabled(true);
            }

            if (msg != null) {
                switch (msg.arg1) {
                    // Success branch. An open entry dialog means the submitted card or account was
                    // accepted. The dialog is dismissed and dropped, and the method list is
                    // reloaded so the new method appears. The reload is skipped when one is
                    // already running.
                    case 1:
                        // Adjust -- Credit Card Event
                        if (target.mEnterCreditCardDataFragment != null) {
                            // The tracking event is sent only when the dialog class reports itself
                            // as shown, not merely because the field is set.
                            if (EnterCreditCardDataFragment.isShown == true) {
                                Adjust.trackEvent(new AdjustEvent("ADJUST_CREDIT_CARD_EVENT_TOKEN"));
                            }
                        }

                        if (target.mEnterCreditCardDataFragment != null) {
                            target.mEnterCreditCardDataFragment.dismiss();
                            target.mEnterCreditCardDataFragment = null;
                            if (!target.isPaymentMethodsUpdateIsInProcess) {
                                target.startGetPurchaseMethodsOptionsProcess();
                            }
                        }

                        // Adjust -- IBAN Bank Account Event
                        if (target.mEnterBankAccountDataFragment != null) {
                            if (Settings.useLogger) {
                                Log.w("Lotto:", "CashDepositFragment SHOULD CALL ADJUST!!! 1");
                            }
                            if (EnterBankAccountIBANDataFragment.isShown == true) {
                                Adjust.trackEvent(new AdjustEvent("ADJUST_BANK_ACCOUNT_EVENT_TOKEN"));
                                if (Settings.useLogger) {
                                    Log.w("Lotto:", "CashDepositFragment SHOULD CALL ADJUST!!! 2");
                                }
                            }
                        }

                        if (target.mEnterBankAccountDataFragment != null) {
                            target.mEnterBankAccountDataFragment.dismiss();
                            target.mEnterBankAccountDataFragment = null;
                            if (!target.isPaymentMethodsUpdateIsInProcess) {
                                target.startGetPurchaseMethodsOptionsProcess();
                            }
                        }

                        if (Settings.useLogger) {
                            Log.w("Lotto:", "CashDepositFragment handleMessage(Message msg) ---> GatewayAPI.API_SUCCESS ---> Called");
                        }

                        // 52 is the request code that startGetPurchaseMethodsOptionsProcess passes
                        // to the gateway, so this arm handles the arrival of a payment-methods
                        // response. Any other code only gets the dialog handling above.
                        switch (msg.arg2) {
                            case 52: {
                                target.setPaymentMethodsOptions();
                                break;
                            }
                        }
                        break;
                    // Failure branch. The flag is cleared and the list spinner hidden before the
                    // error dialog, so a later resume or success is not blocked from reloading.
                    case 2:
                        if (Settings.useLogger) {
                            Log.w("Lotto:", "CashDepositFragment handleMessage(Message msg) ---> GatewayAPI.API_FAILURE ---> Called");
                        }

                        // The list spinner is hidden and isPaymentMethodsUpdateIsInProcess is
                        // cleared, so a later resume or success may reload the options.
                        target.isPaymentMethodsUpdateIsInProcess = false;
                        target.stopProgressIndicatorForPaymentMethodsOptions();

                        target.showErrorDialog();
                        break;
                }
            }
        } // public void handleMessage(Message msg).
    } // end static class TheHandler extends Handler

    /**
     * Reads the error stored under the add-payment-method key and shows it. An ErrorId above 50000
     * is first mapped onto a field error in whichever entry dialog is open, and then shown with
     * makeErrorDialog. A lower id, or no stored error at all, is passed to the base activity's
     * generic API error dialog instead. Only the first entry of Errors is looked at. If that list
     * is empty, get(0) throws, the catch prints the trace and no dialog appears.
     */
    public void showErrorDialog() {
        ErrorMessage errorMessageFromApi = (ErrorMessage)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.add.payment.method.errors");
        if (errorMessageFromApi != null) {
            try  {
                // Example: ErrorId 50053 marks the date field of the card dialog only, and then
                // the dialog is shown. ErrorId 50052 or 50054 marks the number field of whichever
                // of the two dialogs is open.
                if (errorMessageFromApi.Errors.get(0).ErrorId > 50000) {
                    // Show error of credit card.
                    switch (errorMessageFromApi.Errors.get(0).ErrorId) {
                        case 50052:
                            if (mEnterCreditCardDataFragment != null) {
                                mEnterCreditCardDataFragment.setErrorOnCreditCardNumber();
                            }
                            if (mEnterBankAccountDataFragment != null) {
                                mEnterBankAccountDataFragment.setErrorOnAccountNumber();
                            }
                            break;
                        case 50053:
                            if (mEnterCreditCardDataFragment != null) {
                                mEnterCreditCardDataFragment.setErrorOnDate();
                            }
                            break;
                        case 50054:
                            if (mEnterCreditCardDataFragment != null) {
                                mEnterCreditCardDataFragment.setErrorOnCreditCardNumber();
                            }
                            if (mEnterBankAccountDataFragment != null) {
                                mEnterBankAccountDataFragment.setErrorOnAccountNumber();
                            }
                            break;
                        case 50207:
                            if (mEnterCreditCardDataFragment != null) {
                                mEnterCreditCardDataFragment.setErrorOnOwnerName();
                            }
                            break;
                        case 50209:
                            if (mEnterBankAccountDataFragment != null) {
                                mEnterBankAccountDataFragment.setErrorOnBankCode();
                            }
                            break;
                    }

                    // Check for various IBAN code cases if they are invalid.
                    if (errorMessageFromApi.Errors.get(0).ErrorId == 100251 || errorMessageFromApi.Errors.get(0).ErrorId == 100252 || errorMessageFromApi.Errors.get(0).ErrorId == 100253) {
                        if (mEnterBankAccountDataFragment != null) {
                            mEnterBankAccountDataFragment.mUpdateAccount = true;
                        }
                    }

                    // For this group the bank-account dialog is closed, the tracking event is sent
                    // and the list reloaded, as on success. Unlike the success path, the reload
                    // here runs without checking isPaymentMethodsUpdateIsInProcess. The error
                    // dialog below is still shown.
                    if (errorMessageFromApi.Errors.get(0).ErrorId == 100254 || errorMessageFromApi.Errors.get(0).ErrorId == 100255 || errorMessageFromApi.Errors.get(0).ErrorId == 100256) {
                        if (mEnterBankAccountDataFragment != null) {
                            mEnterBankAccountDataFragment.dismiss();
                            mEnterBankAccountDataFragment = null;
                            // Adjust -- IBAN Bank Account Event
                            Adjust.trackEvent(new AdjustEvent("ADJUST_BANK_ACCOUNT_EVENT_TOKEN"));
                            startGetPurchaseMethodsOptionsProcess();
                        }
                    }

                    makeErrorDialog(errorMessageFromApi);
                }
                else {
                    if (Settings.useLogger) {
                        Log.w("Lotto:", "CashDepositFragment showErrorDialog() ---> showAPIErrorDialog() 1");
                    }
                    BaseActivity.getBaseActivity().showAPIErrorDialog(errorMessageFromApi);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (Settings.useLogger) {
                Log.w("Lotto:", "CashDepositFragment showErrorDialog() ---> showAPIErrorDialog() 2");
            }
            BaseActivity.getBaseActivity().showAPIErrorDialog(errorMessageFromApi);
        }
    }

    /**
     * Builds a single-button dialog from the first error entry. A null or empty ErrorTitle falls
     * back to the generic error title resource, while ErrorDescription is used as it is. The
     * fragment must be attached, because both the title resource and the fragment manager come
     * from getActivity().
     */
    public void makeErrorDialog(ErrorMessage errorMessageFromApi) {
        StandardDialogParams mParams = new StandardDialogParams();
        if (errorMessageFromApi.Errors.get(0).ErrorTitle != null && !errorMessageFromApi.Errors.get(0).ErrorTitle.isEmpty()) {
            mParams.mTitle = errorMessageFromApi.Errors.get(0).ErrorTitle;
        } else {
            mParams.mTitle = getString(R.string.error_dialog_title);
        }
        mParams.mText = errorMessageFromApi.Errors.get(0).ErrorDescription;
        mParams.mPositiveButtonText = "OK";
        mParams.mActionOnPositive = 0;

        StandardDialogFragment standardDialogFragment = new StandardDialogFragment(getActivity(), mParams);
        standardDialogFragment.show(getActivity().getFragmentManager(), "StandardDialogFragment");
    }

    /**
     * Binds the static instance and handler before inflating, so a message that arrives later
     * reaches this view's fields. setUpListView creates the adapter that
     * startGetPurchaseMethodsOptionsProcess notifies, so the view must be built before onResume
     * runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCashDepositFragment = this;
        mHandler = new TheHandler(mCashDepositFragment);

        View view = inflater.inflate(R.layout.cash_management_deposit_fragment_with_payment_options, container, false);

        setUpButtons(view);
        setUpLayouts(view);
        setUpTextView(view);
        setUpListView(view);
        setUpProgressBar(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        // The static reference is cleared only if it still points here, so a newer instance that
        // has already taken over is not wiped.
        if (mCashDepositFragment == this) {
            mCashDepositFragment = null;
        }
        super.onDestroyView();
    }

    /**
     * The adapter ignores the context it is given, because its rows are prebuilt views. The click
     * handler works on the stored response and not on the adapter. This works because
     * setPaymentMethodsOptions builds the rows from the same stored list in the same order, so
     * position picks the matching entry.
     */
    private void setUpListView(View view) {
        mPurchaseMethodsOptionsListView = (ListView)view.findViewById(R.id.cashManagementDepositWithListView);

        mPurchaseMethodsOptionsListAdapter = new PurchaseMethodsOptionsListAdapter(BaseActivity.getBaseActivity().getApplicationContext());
        mPurchaseMethodsOptionsListView.setAdapter(mPurchaseMethodsOptionsListAdapter);

        mPurchaseMethodsOptionsListView.setChoiceMode(ListView.CHOICE_MODE_NONE);

        mPurchaseMethodsOptionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (Settings.useLogger) { Log.w("Lotto:", "mPurchaseMethodsOptionsListView ---> onItemClick ---> Called: " + position); }

                PlayerPaymentsOptionsResponseDO tempPlayerPaymentsOptionsResponseDO = (PlayerPaymentsOptionsResponseDO)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.player.payment.methods.options");
                if (tempPlayerPaymentsOptionsResponseDO != null && tempPlayerPaymentsOptionsResponseDO.PaymentsMethodsOptionsResults != null) {
                    if (Settings.useLogger) { Log.w("Lotto:", "mPurchaseMethodsOptionsListView ---> onItemClick ---> response: " + tempPlayerPaymentsOptionsResponseDO.PaymentsMethodsOptionsResults.size()); }

                    try {
                        PaymentsMethodsOptionsResultsDO tempPaymentsMethodsOptionsResultsDO = tempPlayerPaymentsOptionsResponseDO.PaymentsMethodsOptionsResults.get(position);

                        if (tempPaymentsMethodsOptionsResultsDO != null) {
                            boolean isListItemEnabled = false;

                            // Only "ACT" makes a method usable. The four listed statuses show the
                            // method's own PaymentMessage, or the generic text when it is null.
                            // Any other status does nothing. A null PaymentStatus throws here and
                            // lands in the catch below.
                            if (tempPaymentsMethodsOptionsResultsDO.PaymentStatus.equalsIgnoreCase("ACT")) {
                                isListItemEnabled = true;
                            } else if (tempPaymentsMethodsOptionsResultsDO.PaymentStatus.equalsIgnoreCase("NAE") ||
                                       tempPaymentsMethodsOptionsResultsDO.PaymentStatus.equalsIgnoreCase("NAI") ||
                                       tempPaymentsMethodsOptionsResultsDO.PaymentStatus.equalsIgnoreCase("DIE") ||
                                       tempPaymentsMethodsOptionsResultsDO.PaymentStatus.equalsIgnoreCase("DII")) {
                                makeLocalErrorDialog(null, tempPaymentsMethodsOptionsResultsDO.PaymentMessage);
                            }

                            if (isListItemEnabled) {
                                boolean isStartPurchaseApprovalActivityNeeded = false;

                                // PW and EW always go to the approval activity. CC and DD do so
                                // only when PlayerPaymentMethodId is zero or more. A negative id
                                // means no stored card or account, so the entry dialog opens
                                // instead. Any other type enables nothing.
                                if (tempPaymentsMethodsOptionsResultsDO.PaymentMethodType.equalsIgnoreCase("PW")) {
                                    isStartPurchaseApprovalActivityNeeded = true;
                                } else if (tempPaymentsMethodsOptionsResultsDO.PaymentMethodType.equalsIgnoreCase("EW")) {
                                    isStartPurchaseApprovalActivityNeeded = true;
                                } else if (tempPaymentsMethodsOptionsResultsDO.PaymentMethodType.equalsIgnoreCase("CC")) {
                                    // If Credit Card Fragment should be shown.
                                    if (tempPaymentsMethodsOptionsResultsDO.PlayerPaymentMethodId < 0) {
                                        showEnterCreditCardDataFragment(null, DEPOSIT_OPTIONS_NUM);
                                    } else {
                                        isStartPurchaseApprovalActivityNeeded = true;
                                    }

                                } else if (tempPaymentsMethodsOptionsResultsDO.PaymentMethodType.equalsIgnoreCase("DD")) {
                                    // If IBAN Fragment should be shown.
                                    if (tempPaymentsMethodsOptionsResultsDO.PlayerPaymentMethodId < 0) {
                                        showEnterBankAccountDataFragment(null, DEPOSIT_OPTIONS_NUM);
                                    } else {
                                        isStartPurchaseApprovalActivityNeeded = true;
                                    }

                                }

                                // The price comes from the highlighted sum button. For example,
                                // with DepositOptions "5,10,20,…" and default index 2, mPrice
                                // becomes 20. With index -1 no sum is selected, so the approval
                                // activity is not started. An entry dialog opened above stays
                                // open.
                                if (tempPlayerPaymentsOptionsResponseDO.PlayerStatusResult.PlayerDepositOptions.DepositOptionsDefaultIndex != -1) {
                                    PurchaseApprovalWithPaymentOptionActivity.mPrice = mSumButtonsValuesArray[tempPlayerPaymentsOptionsResponseDO.PlayerStatusResult.PlayerDepositOptions.DepositOptionsDefaultIndex];
                                }  else {
                                    isStartPurchaseApprovalActivityNeeded = false;
                                }

                                if (isStartPurchaseApprovalActivityNeeded) {
                                    // The approval activity reads these static fields, so they
                                    // must be set before it starts. The old balance is copied only
                                    // while a login exists.
                                    PurchaseApprovalWithPaymentOptionActivity.isDepositOnly = true;
                                    PurchaseApprovalWithPaymentOptionActivity.isWithdrawal = false;
                                    PurchaseApprovalWithPaymentOptionActivity.mPaymentMethodInUse = tempPaymentsMethodsOptionsResultsDO;

                                    LoginInfoDO lbdo = BaseActivity.getBaseActivity().checkForLoginState();
                                    if (lbdo != null) {
                                        PurchaseApprovalWithPaymentOptionActivity.mOldBalance = lbdo.Player.Balance;
                                    }
                                    BaseActivity.getBaseActivity().startPurchaseApprovalWithPaymentOptionsActivity();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Errors such as an out-of-range position or a null field in the response
                        // are only logged, and the click has no effect.
                        if (Settings.useLogger) { Log.w("Lotto:", "mPurchaseMethodsOptionsListView ---> onItemClick ---> Exception: " + e.getMessage()); }
                    }
                }
            }
        });
    }

    private void setUpLayouts(View view) {
        mCashManagementDepositPlayerMessageRelativeLayout = (RelativeLayout)view.findViewById(R.id.cashManagementDepositPlayerMessageRelativeLayout);
    }

    /**
     * Ties each of the ten layout ids to its slot. indexOfButton is a final copy of i so that the
     * click listener keeps that slot's index. A tap only moves the highlight and records the
     * index, and nothing is charged until a payment method is clicked.
     */
    private void setUpButtons(View view) {
        for (int i = 0; i < DEPOSIT_OPTIONS_NUM; i++) {
            final int indexOfButton = i;
            switch (i) {
                case 0:
                    mCashManagementSumButtons[indexOfButton] = (Button)view.findViewById(R.id.cashManagementSumOneButton);
                    break;
                case 1:
                    mCashManagementSumButtons[indexOfButton] = (Button)view.findViewById(R.id.cashManagementSumTwoButton);
                    break;
                case 2:
                    mCashManagementSumButtons[indexOfButton] = (Button)view.findViewById(R.id.cashManagementSumThreeButton);
                    break;
                case 3:
                    mCashManagementSumButtons[indexOfButton] = (Button)view.findViewById(R.id.cashManagementSumFourButton);
                    break;
                case 4:
                    mCashManagementSumButtons[indexOfButton] = (Button)view.findViewById(R.id.cashManagementSumFiveButton);
                    break;
                case 5:
                    mCashManagementSumButtons[indexOfButton] = (Button)view.findViewById(R.id.cashManagementSumSixButton);
                    break;
                case 6:
                    mCashManagementSumButtons[indexOfButton] = (Button)view.findViewById(R.id.cashManagementSumSevenButton);
                    break;
                case 7:
                    mCashManagementSumButtons[indexOfButton] = (Button)view.findViewById(R.id.cashManagementSumEightButton);
                    break;
                case 8:
                    mCashManagementSumButtons[indexOfButton] = (Button)view.findViewById(R.id.cashManagementSumNineButton);
                    break;
                case 9:
                    mCashManagementSumButtons[indexOfButton] = (Button)view.findViewById(R.id.cashManagementSumTenButton);
                    break;
            }

            mCashManagementSumButtons[indexOfButton].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setButtonHighlighted(mCashManagementSumButtons[indexOfButton], indexOfButton);
                }
            });
        }
    }

    private void setUpTextView(View view) {
        mCashManagementCurrentAmountSumTextView = (TextView)view.findViewById(R.id.cashManagementCurrentAmountSumTextView);
        mCashManagementDepositPlayerMessageTextView = (TextView)view.findViewById(R.id.cashManagementDepositPlayerMessageTextView);
    }

    private void setUpProgressBar(View view) {
        mProgressIndicatorFragment = (ProgressBar)view.findViewById(R.id.cashManagementDepositListViewProgressBar);
    }

    /**
     * Serves the prebuilt row views kept in mPurchaseMethodsOptionsListItemsVector. getView
     * returns the stored view for the position and ignores convertView, so each row is its own
     * object and is never recycled. getItem returns null, so callers must not rely on it.
     */
    private class PurchaseMethodsOptionsListAdapter extends BaseAdapter {
        public PurchaseMethodsOptionsListAdapter(Context context) {
        }

        @Override
        public int getCount() {
            // A null vector counts as an empty list. The field is created at construction and only
            // cleared afterwards, so in practice the count follows its size.
            return mPurchaseMethodsOptionsListItemsVector == null ? 0 : mPurchaseMethodsOptionsListItemsVector.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PurchaseMethodOptionListItem convertViewLocal = mPurchaseMethodsOptionsListItemsVector.get(position);
            return convertViewLocal;
        }
    }

    /**
     * Row views for the list, in the same order as PaymentsMethodsOptionsResults.
     * startGetPurchaseMethodsOptionsProcess empties it and setPaymentMethodsOptions refills it.
     */
    public Vector<PurchaseMethodOptionListItem> mPurchaseMethodsOptionsListItemsVector = new Vector<PurchaseMethodOptionListItem>();

    /**
     * Shows a single-button dialog for a locally detected problem. A null title or text falls back
     * to the resource strings, but an empty string is shown as it is. The fragment must be
     * attached, because both the resources and the fragment manager come from getActivity().
     */
    public void makeLocalErrorDialog(String title, String text) {
        StandardDialogParams mParams = new StandardDialogParams();
        if (title != null) {
            mParams.mTitle = title;
        } else {
            mParams.mTitle = getString(R.string.error_dialog_title);
        }
        if (text != null) {
            mParams.mText = text;
        } else  {
            mParams.mText = getString(R.string.api_general_error_text);
        }

        mParams.mPositiveButtonText = "OK";

        mParams.mActionOnPositive = 0;

        StandardDialogFragment standardDialogFragment = new StandardDialogFragment(getActivity(), mParams);
        standardDialogFragment.show(getActivity().getFragmentManager(), "StandardDialogFragment");
    }

    /**
     * Resets all ten buttons to the plain background, highlights the chosen one and stores its
     * index as DepositOptionsDefaultIndex in the cached response. It then puts the response back
     * into storage, so the list click prices the deposit from this choice. Without a cached
     * response or deposit options, only the highlight changes.
     */
    private void setButtonHighlighted(Button incomingButton, int indexOfButton) {
        for (int i = 0; i < DEPOSIT_OPTIONS_NUM; i++) {
            mCashManagementSumButtons[i].setBackgroundResource(R.drawable.black_button);
        }

        if (Settings.useLogger) { Log.w("Lotto:", "CashDepositFragment ---> setButtonHighlighted() ---> index: " + indexOfButton); }

        incomingButton.setBackgroundResource(R.drawable.main_button_default);

        PlayerPaymentsOptionsResponseDO tempPlayerPaymentsOptionsResponseDO =
                (PlayerPaymentsOptionsResponseDO)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.player.payment.methods.options");
        if (tempPlayerPaymentsOptionsResponseDO != null) {
            if (tempPlayerPaymentsOptionsResponseDO.PlayerStatusResult != null &&
                tempPlayerPaymentsOptionsResponseDO.PlayerStatusResult.PlayerDepositOptions != null) {

                tempPlayerPaymentsOptionsResponseDO.PlayerStatusResult.PlayerDepositOptions.DepositOptionsDefaultIndex = indexOfButton;

                BaseActivity.getBaseActivity().getService().putToStorage("key.player.payment.methods.options",
                tempPlayerPaymentsOptionsResponseDO);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (Settings.useLogger) { Log.w("Lotto:", "CashDepositFragment ---> onResume() ---> Called!"); }

        // Each resume reloads the payment methods unless a load is still pending. The balance is
        // shown at once from the login state, without waiting for the gateway.
        if (!isPaymentMethodsUpdateIsInProcess) {
            startGetPurchaseMethodsOptionsProcess();
        }

        LoginInfoDO lbdo = BaseActivity.getBaseActivity().checkForLoginState();
        if (lbdo != null) {
            mCashManagementCurrentAmountSumTextView.setText(BaseActivity.formatCurrency(lbdo.Player.Balance, BaseActivity.getBaseActivity().getCurrencyFormatId()));
        }
    }

    /**
     * Labels and enables the sum buttons from the cached response's comma-separated
     * DepositOptions. Integer.parseInt does not trim, so values must have no spaces, and there
     * must be at least ten of them. Otherwise the exception is logged and the rest of the method,
     * including the highlight and disabling steps, is skipped. Nothing happens without a login or
     * cached deposit options.
     */
    public void setDepositButtonsValues() {
        LoginInfoDO lbdo = BaseActivity.getBaseActivity().checkForLoginState();
        if (lbdo != null) {
            PlayerPaymentsOptionsResponseDO tempPlayerPaymentsOptionsResponseDO = (PlayerPaymentsOptionsResponseDO) BaseActivity.getBaseActivity().getService().fetchFromStorage("key.player.payment.methods.options");
            if (tempPlayerPaymentsOptionsResponseDO != null && tempPlayerPaymentsOptionsResponseDO.PlayerStatusResult != null &&
                    tempPlayerPaymentsOptionsResponseDO.PlayerStatusResult.PlayerDepositOptions != null) {
                if (Settings.useLogger) { Log.w("Lotto:", "setDepositButtonsValues() ---> " + tempPlayerPaymentsOptionsResponseDO.PlayerStatusResult.PlayerDepositOptions.DepositOptionsDefaultIndex); }

                try {
                    String[] depositOptionsArray = tempPlayerPaymentsOptionsResponseDO.PlayerStatusResult.PlayerDepositOptions.DepositOptions.split(",");
                    mSumButtonsValuesArray = new int[depositOptionsArray.length];

                    for (int i = 0; i < depositOptionsArray.length; i++) {
                        mSumButtonsValuesArray[i] = Integer.parseInt(depositOptionsArray[i]);
                    }

                    for (int i = 0; i < DEPOSIT_OPTIONS_NUM; i++) {
                        mCashManagementSumButtons[i].setText(mSumButtonsValuesArray[i] + BaseActivity.getBaseActivity().getCurrencySign(lbdo));
                        mCashManagementSumButtons[i].setEnabled(true);
                    }

                    // The highlight is applied before the disabling below, so a default index at
                    // or past DisabledFromIndex stays highlighted but disabled.
                    if (tempPlayerPaymentsOptionsResponseDO.PlayerStatusResult.PlayerDepositOptions.DepositOptionsDefaultIndex != -1) {
                        setButtonHighlighted(mCashManagementSumButtons[tempPlayerPaymentsOptionsResponseDO.PlayerStatusResult.PlayerDepositOptions.DepositOptionsDefaultIndex],
                                             tempPlayerPaymentsOptionsResponseDO.PlayerStatusResult.PlayerDepositOptions.DepositOptionsDefaultIndex);
                    }

                    // Disables the tail of the row. For example, DepositOptionsDisabledFromIndex 7
                    // disables buttons 7, 8 and 9, while -1 leaves all of them enabled.
                    if (tempPlayerPaymentsOptionsResponseDO.PlayerStatusResult.PlayerDepositOptions.DepositOptionsDisabledFromIndex > -1) {
                        for (int i = tempPlayerPaymentsOptionsResponseDO.PlayerStatusResult.PlayerDepositOptions.DepositOptionsDisabledFromIndex; i < DEPOSIT_OPTIONS_NUM; i++) {
                            mCashManagementSumButtons[i].setEnabled(false);
                        }
                    }

                    // Without a default option all sum buttons are reset and disabled.
                    if (tempPlayerPaymentsOptionsResponseDO.PlayerStatusResult.PlayerDepositOptions.DepositOptionsDefaultIndex == -1) {
                        for (int i = 0; i < DEPOSIT_OPTIONS_NUM; i++) {
                            mCashManagementSumButtons[i].setBackgroundResource(R.drawable.black_button);
                            mCashManagementSumButtons[i].setEnabled(false);
                        }
                    }

                    // The balance is refreshed here as well, so it matches the login state at the
                    // time the response arrived.
                    mCashManagementCurrentAmountSumTextView.setText(BaseActivity.formatCurrency(lbdo.Player.Balance, BaseActivity.getBaseActivity().getCurrencyFormatId()));
                } catch (Exception e) {
                    if (Settings.useLogger) { Log.w("Lotto:", "setDepositButtonsValues() ---> Exception: " + e.getMessage()); }
                }
            }
        }
    }

    /**
     * Runs when the payment-methods response has arrived. It clears the pending flag, hides the
     * spinner and banner, rebuilds one row view per result and shows the list. If the response or
     * its result list is null, the vector stays as startGetPurchaseMethodsOptionsProcess left it,
     * so the list shows no rows. getActivity() supplies each row's context, so the fragment must
     * be attached.
     */
    public void setPaymentMethodsOptions() {
        isPaymentMethodsUpdateIsInProcess = false;
        if (Settings.useLogger) { Log.w("Lotto:", "PurchaseMethodsOptionsActivity ---> setPaymentMethodsOptions() ---> Called"); }

        stopProgressIndicatorForPaymentMethodsOptions();

        PlayerPaymentsOptionsResponseDO tempPlayerPaymentsOptionsResponseDO = (PlayerPaymentsOptionsResponseDO)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.player.payment.methods.options");

        mCashManagementDepositPlayerMessageRelativeLayout.setVisibility(View.GONE);

        if (tempPlayerPaymentsOptionsResponseDO != null && tempPlayerPaymentsOptionsResponseDO.PaymentsMethodsOptionsResults != null) {
            // Clear local Purchase Methods Options List Items Vector.
            mPurchaseMethodsOptionsListItemsVector.clear();

            // Prepare Purchase Methods Options List Items.
            for (int i = 0; i < tempPlayerPaymentsOptionsResponseDO.PaymentsMethodsOptionsResults.size(); i++) {
                PurchaseMethodOptionListItem convertViewLocal = new PurchaseMethodOptionListItem(getActivity(), tempPlayerPaymentsOptionsResponseDO.PaymentsMethodsOptionsResults.get(i));
                mPurchaseMethodsOptionsListItemsVector.add(convertViewLocal);
            }

            if (tempPlayerPaymentsOptionsResponseDO.PlayerStatusResult != null) {
                // Only NAE (rose red) and NAI (sandy yellow) show the banner with PlayerMessage.
                // Any other status keeps it hidden. A null PlayerStatus throws here. The sum
                // buttons are refreshed only when PlayerStatusResult exists.
                if (tempPlayerPaymentsOptionsResponseDO.PlayerStatusResult.PlayerStatus.equalsIgnoreCase("NAE")) {
                    mCashManagementDepositPlayerMessageRelativeLayout.setBackgroundColor(getResources().getColor(R.color.rose_red_light_color));
                    mCashManagementDepositPlayerMessageTextView.setText(tempPlayerPaymentsOptionsResponseDO.PlayerStatusResult.PlayerMessage);

                    mCashManagementDepositPlayerMessageRelativeLayout.setVisibility(View.VISIBLE);
                } else if (tempPlayerPaymentsOptionsResponseDO.PlayerStatusResult.PlayerStatus.equalsIgnoreCase("NAI")) {
                    mCashManagementDepositPlayerMessageRelativeLayout.setBackgroundColor(getResources().getColor(R.color.sandy_yellow_color));
                    mCashManagementDepositPlayerMessageTextView.setText(tempPlayerPaymentsOptionsResponseDO.PlayerStatusResult.PlayerMessage);

                    mCashManagementDepositPlayerMessageRelativeLayout.setVisibility(View.VISIBLE);
                }

                setDepositButtonsValues();
            }

            mPurchaseMethodsOptionsListView.setVisibility(View.VISIBLE);
            mPurchaseMethodsOptionsListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts an asynchronous load of payment methods. The spinner and the flag are set first, and
     * the old rows are cleared and the adapter notified, so no stale method can be tapped while
     * waiting. Session data is attached only while a login exists. The 52 passed here comes back
     * as msg.arg2 in TheHandler, which routes it to setPaymentMethodsOptions.
     */
    public void startGetPurchaseMethodsOptionsProcess() {
        startProgressIndicatorForPaymentMethodsOptions();
        isPaymentMethodsUpdateIsInProcess = true;

        mPurchaseMethodsOptionsListItemsVector.clear();
        mPurchaseMethodsOptionsListAdapter.notifyDataSetChanged();
        PlayerPaymentsOptionsRequestData tempPlayerPaymentsOptionsRequestData = new PlayerPaymentsOptionsRequestData();

        LoginInfoDO localLoginInfoDO = BaseActivity.getBaseActivity().checkForLoginState();
        if (localLoginInfoDO != null) {
            tempPlayerPaymentsOptionsRequestData.sessionData = new SessionData();
            tempPlayerPaymentsOptionsRequestData.sessionData.internalSessionId = localLoginInfoDO.Player.InternalSessionID;
            tempPlayerPaymentsOptionsRequestData.sessionData.playerExternalId = localLoginInfoDO.Player.PlayerExternalID;
        }
        // DEPT ---> Deposit Context.
        tempPlayerPaymentsOptionsRequestData.context = "DEPT";

        if (Settings.useLogger) { Log.w("Lotto:", "startGetPurchaseMethodsOptionsProcess ---> Started!"); }
        BaseActivity.getBaseActivity().getService().getGatewayAPI().startPlayerPaymentsMethodsOptions(tempPlayerPaymentsOptionsRequestData, 52, 10);
    }

    /**
     * Shows the spinner over the method list while a load is pending.
     */
    private void startProgressIndicatorForPaymentMethodsOptions() {
        mProgressIndicatorFragment.setVisibility(View.VISIBLE);
    }

    /**
     * Hides that spinner. It is public because TheHandler calls it on failure.
     */
    public void stopProgressIndicatorForPaymentMethodsOptions() {
        mProgressIndicatorFragment.setVisibility(View.GONE);
    }
}
