/*
 * Lets a signed-in player pick one of the withdrawal payment methods and withdraw an amount
 * entered in two fields, a whole part and a decimal part. onResume shows balances and asks the
 * gateway for the player's options. The reply arrives through the static handler, which rebuilds
 * the list from the copy the service holds in storage and shows any player status banner. A tap on
 * a row reads the same stored reply at that position, checks its status and type, and checks the
 * amount against the player's cashable total. When all checks pass, the tap fills static fields of
 * the approval activity and starts it, while failures lead to error dialogs, some of which also
 * act on the bank-account dialog held by the base class.
 */
package eu.valvolix.web.cashmanagement;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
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

/**
 * In this fragment player can withdraw cash using one of his payment methods.
 *
 *         Settings.useLogger - true - will allow logging to be printed into logcat.
 */

public class CashWithdrawalWithPaymentOptionsFragment extends PaymentMethodsBaseFragment {

    /**
     * Whole part of the withdrawal amount. It is parsed with Integer.parseInt when a row is
     * tapped, so it must hold digits in the int range or be empty, which counts as 0.
     */
    private EditText mAmountToWithdrawWholeNumberEditText;
    /**
     * Digits after the decimal point. The text is prefixed with "0." before parsing, so its
     * leading zeros change the value.
     */
    private EditText mAmountToWithdrawDecimalPartEditText;

    private ListView mPurchaseMethodsOptionsListView;
    /**
     * The adapter reads the vector below directly, so every change to that vector must be followed
     * by notifyDataSetChanged.
     */
    private PurchaseMethodsOptionsListAdapter mPurchaseMethodsOptionsListAdapter;

    /**
     * Rows shown in the list, one per result of the stored options reply and in the same order,
     * which is why a tapped position can index that reply directly.
     */
    public Vector<PurchaseMethodOptionListItem> mPurchaseMethodsOptionsListItemsVector = new Vector<PurchaseMethodOptionListItem>();

    private TextView mCurrentAmountTextView;
    /**
     * Shows the player's TotalCashable, the same figure a requested amount is checked against.
     */
    private TextView mAmountAvailableToWithdrawalTextView;

    /**
     * Spinner over the list, visible from the start of an options request until the reply is shown
     * or the request fails.
     */
    private ProgressBar mProgressIndicatorFragment;

    private TextView mPlayerMessageTextView;

    /**
     * Banner holding mPlayerMessageTextView. It is hidden each time options are shown and made
     * visible only for the two player statuses handled in setPaymentMethodsOptions.
     */
    private RelativeLayout mCashManagementWithdrawalPlayerMessageRelativeLayout;
    /**
     * ---------------------------------------------------------------------------------------------
     * ---[onCreateView() - Called to create the fragment's view.]
     * <br>
     * --- CALLBACK METHOD ---
     * <br>
     * ---------------------------------------------------------------------------------------------
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Records this instance in the static field and makes a new handler that holds only a weak
        // reference to it, so a message that arrives after the fragment is gone does nothing. The
        // Handler is built here on the main thread, so its messages run on the main looper.
        mCashWithdrawalFragment = this;
        mHandler = new TheHandler(mCashWithdrawalFragment);

        View view = inflater.inflate(R.layout.cash_management_withdrawal_with_payment_options_fragment_layout, container, false);

        // The setup calls fill the view fields that onResume, the tap listener and the handler use
        // later, so they must all run before the view is returned.
        setUpLayouts(view);

        setUpTextView(view);

        setUpEditText(view);

        setUpListView(view);

        setUpProgressBar(view);

        return view;
    }
    /**
     * ---------------------------------------------------------------------------------------------
     * ---[setUpLayouts() - setting up layouts. ]------------
     * ---------------------------------------------------------------------------------------------
     * @param view
     */
    private void setUpLayouts(final View view) {

        mCashManagementWithdrawalPlayerMessageRelativeLayout = (RelativeLayout)view.findViewById(R.id.cashManagementWithdrawalPlayerMessageRelativeLayout);

    }

    /**
     * ---------------------------------------------------------------------------------------------
     * ---[setUpTextView() - setting up TextView.]---------------------
     * ---------------------------------------------------------------------------------------------
     * @param view
     */
    private void setUpTextView(final View view) {

        mCurrentAmountTextView = (TextView)view.findViewById(R.id.cashManagementCurrentAmountSumTextView);

        mAmountAvailableToWithdrawalTextView = (TextView)view.findViewById(R.id.cashManagementWithdrawalAmountValueTextView);
        mPlayerMessageTextView = (TextView)view.findViewById(R.id.cashManagementWithdrawalPlayerMessageTextView);
    }
    /**
     * ---------------------------------------------------------------------------------------------
     * ---[setUpEditText() - setting up EditText.]---
     * ---------------------------------------------------------------------------------------------
     * @param view
     */
    private void setUpEditText(final View view) {

        mAmountToWithdrawWholeNumberEditText = (EditText)view.findViewById(R.id.cashManagementSetAmountToWithdrawWholePartEditText);
        BaseActivity.getBaseActivity().setEditTextNormal(mAmountToWithdrawWholeNumberEditText);
        // The listener returns false, so the key event still reaches the field. Android calls it
        // for both key down and key up of Enter, so the focus move is requested twice.
        mAmountToWithdrawWholeNumberEditText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter moves from the whole part to the decimal part, keeping the two fields in
                // reading order.
                if(keyCode == KeyEvent.KEYCODE_ENTER){
                    mAmountToWithdrawDecimalPartEditText.requestFocus();
                }

                return false;
            }

        });
        // Any edit returns the field to its normal look, so an error style set elsewhere
        // disappears as soon as the player types.
        mAmountToWithdrawWholeNumberEditText.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s)  {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                BaseActivity.getBaseActivity().setEditTextNormal(mAmountToWithdrawWholeNumberEditText);
            }
        } );

        mAmountToWithdrawDecimalPartEditText = (EditText)view.findViewById(R.id.cashManagementSetAmountToWithdrawDecimalPartEditText);
        BaseActivity.getBaseActivity().setEditTextNormal(mAmountToWithdrawDecimalPartEditText);
        mAmountToWithdrawDecimalPartEditText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_ENTER){
                    // Enter in the last field closes the soft keyboard instead of moving focus;
                    // the key is still not consumed.
                    InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mAmountToWithdrawDecimalPartEditText.getWindowToken(), 0);
                }

                return false;
            }

        });
        mAmountToWithdrawDecimalPartEditText.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s)  {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                BaseActivity.getBaseActivity().setEditTextNormal(mAmountToWithdrawDecimalPartEditText);
            }
        } );

    }
    /** ---------------------------------------------------------------------------------------------
     * ---[setUpListView()]
     * ---------------------------------------------------------------------------------------------
     * @param view
     */
    private void setUpListView(final View view) {

        mPurchaseMethodsOptionsListView = (ListView)view.findViewById(R.id.cashManagementWithdrawalWithListView);
        // The adapter ignores the context it is given; its rows come from the vector.
        mPurchaseMethodsOptionsListAdapter = new PurchaseMethodsOptionsListAdapter(BaseActivity.getBaseActivity().getApplicationContext());
        mPurchaseMethodsOptionsListView.setAdapter(mPurchaseMethodsOptionsListAdapter);
        // No row stays selected; a tap acts at once through the click listener.
        mPurchaseMethodsOptionsListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        mPurchaseMethodsOptionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View clickedView, int position, long id) {

                if(Settings.useLogger == true) {
                    Log.w("Lotto:", "mPurchaseMethodsOptionsListView ---> onItemClick ---> Called: " + position);
                }

                // Reads the options reply from service storage rather than from the row views, so
                // the tap uses the same data the list was built from. If the reply is missing or
                // has no results, the tap does nothing.
                PlayerPaymentsOptionsResponseDO mResultsResponse = (PlayerPaymentsOptionsResponseDO) BaseActivity.getBaseActivity().getService().fetchFromStorage("key.player.payment.methods.options.withdrawal");
                if (mResultsResponse != null) {
                    if (mResultsResponse.PaymentsMethodsOptionsResults != null) {

                        if (Settings.useLogger == true) {
                            Log.w("Lotto:", "mPurchaseMethodsOptionsListView ---> onItemClick ---> response: " + mResultsResponse.PaymentsMethodsOptionsResults.size());
                        }

                        // A runtime failure anywhere in the tap, such as a position beyond the
                        // stored results or a null status or type field, is caught below and only
                        // logged.
                        try {

                            boolean mStart = false;
                            boolean mEnabled = false;
                            // position indexes the stored results. It matches the tapped row
                            // because setPaymentMethodsOptions adds one row per result in list
                            // order.
                            PaymentsMethodsOptionsResultsDO mPaymentMethodInUse = mResultsResponse.PaymentsMethodsOptionsResults.get(position);
                            if (mPaymentMethodInUse != null) {

                                // Only status "ACT" lets the tap go on. Each of the four other
                                // listed statuses shows the method's own PaymentMessage in a local
                                // error dialog with the default title, and any other status does
                                // nothing.
                                if(mPaymentMethodInUse.PaymentStatus.equalsIgnoreCase("ACT")) mEnabled = true;
                                else if(mPaymentMethodInUse.PaymentStatus.equalsIgnoreCase("NAE") || mPaymentMethodInUse.PaymentStatus.equalsIgnoreCase("NAI") || mPaymentMethodInUse.PaymentStatus.equalsIgnoreCase("DIE") || mPaymentMethodInUse.PaymentStatus.equalsIgnoreCase("DII")) {
                                    makeLocalErrorDialog(null, mPaymentMethodInUse.PaymentMessage);
                                }

                                // Of the four types checked, only "DD" can set mStart; the other
                                // three leave it false, so no withdrawal starts for them.
                                if(mEnabled == true) {
                                    if (mPaymentMethodInUse.PaymentMethodType.equalsIgnoreCase("PW")) {

                                    } else if (mPaymentMethodInUse.PaymentMethodType.equalsIgnoreCase("EW")) {

                                    } else if (mPaymentMethodInUse.PaymentMethodType.equalsIgnoreCase("CC")) {

                                    } else if (mPaymentMethodInUse.PaymentMethodType.equalsIgnoreCase("DD")) {
                                        // Without a stored bank account the player has to enter one first.
                                        if (mPaymentMethodInUse.PlayerPaymentMethodId < 0) {
                                            // A negative PlayerPaymentMethodId opens the
                                            // bank-account entry dialog through the base class. No
                                            // withdrawal starts from this tap.
                                            showEnterBankAccountDataFragment(null, 11);
                                        } else mStart = true;
                                    }

                                    if (mStart == true) {

                                        try {

                                            // The amount is built from two fields: the whole part
                                            // is parsed as an int, and the decimal digits are read
                                            // as a fraction after "0.". For example, 12 and "5"
                                            // give 12.5, while 12 and "05" give 12.05. Non-digit
                                            // input, or a whole part outside the int range, throws
                                            // and lands in the catch below, which asks for a valid amount.
                                            double mNumberForPatse = 0;
                                            double mDecimalPart = 0;
                                            if (mAmountToWithdrawWholeNumberEditText.getText() != null && !mAmountToWithdrawWholeNumberEditText.getText().toString().isEmpty())
                                                mNumberForPatse = Integer.parseInt(mAmountToWithdrawWholeNumberEditText.getText().toString());

                                            if (mAmountToWithdrawDecimalPartEditText.getText() != null && !mAmountToWithdrawDecimalPartEditText.getText().toString().isEmpty()) {
                                                String mWithdrawDecimal = mAmountToWithdrawDecimalPartEditText.getText().toString();
                                                String mWithdrawDecimalFinal = "0." + mWithdrawDecimal;
                                                mDecimalPart = Double.parseDouble(mWithdrawDecimalFinal);
                                            }

                                            // The sum is turned into a string and parsed back,
                                            // giving the same double; the string is what gets
                                            // logged. Example: 12 and "5" give "12.5" and then
                                            // 12.5.
                                            String mVal = "" + (mNumberForPatse + mDecimalPart);
                                            double mDoNumberForCashout = Double.parseDouble(mVal);

                                            if (Settings.useLogger == true)
                                                Log.w("Lotto:", "1 startDoCashout() ---> numberToParse: " + mVal);

                                            if (Settings.useLogger == true) {
                                                Log.w("Lotto:", "1 startDoCashout() ---> cashoutSum: " + mDoNumberForCashout);
                                            }

                                            // Without a login state or a Player, the tap ends
                                            // silently with no toast.
                                            LoginInfoDO loginInfoDO = BaseActivity.getBaseActivity().checkForLoginState();
                                            if (loginInfoDO != null) {
                                                if (loginInfoDO.Player != null) {
                                                    // The check is strictly greater than, so an amount
                                                    // equal to TotalCashable passes. Example: with 20.0
                                                    // cashable, 20.0 goes on and 20.01 shows the exceed
                                                    // toast.
                                                    if (mDoNumberForCashout > loginInfoDO.Player.TotalCashable) {

                                                        if (Settings.useLogger == true) {
                                                            Log.w("Lotto:", "startDoCashout() ---> infoDO.Player.TotalCashable: " + loginInfoDO.Player.TotalCashable);
                                                        }

                                                        BaseActivity.getBaseActivity().makeToast(getString(R.string.cash_management_withdrawal_amount_exceed_payable_toast));
                                                    } else {
                                                        // Empty fields both count as 0, so a tap with
                                                        // nothing entered lands here and shows the
                                                        // valid-amount toast.
                                                        if (mDoNumberForCashout == 0) {
                                                            BaseActivity.getBaseActivity().makeToast(getString(R.string.cash_management_withdrawal_enter_valid_amount_toast));
                                                        } else {
                                                            // Open checkout payment approval for withdrawal with payment option.
                                                            PurchaseApprovalWithPaymentOptionActivity.isDepositOnly = false;
                                                            // The approval activity is set up through its static
                                                            // fields, and all of them are written before the
                                                            // start call below.
                                                            PurchaseApprovalWithPaymentOptionActivity.mOldBalance = 0.00;
                                                            PurchaseApprovalWithPaymentOptionActivity.mPaymentMethodInUse = mPaymentMethodInUse;
                                                            PurchaseApprovalWithPaymentOptionActivity.isWithdrawal = true;
                                                            PurchaseApprovalWithPaymentOptionActivity.cashoutSum = mDoNumberForCashout;
                                                            BaseActivity.getBaseActivity().startPurchaseApprovalWithPaymentOptionsActivity();
                                                        }
                                                    }
                                                }
                                            }

                                        } catch (NumberFormatException nfe) {
                                            if (Settings.useLogger == true)
                                                Log.w("Lotto:", "1 startDoCashout() EXCEPTION: " + nfe.getMessage());
                                            BaseActivity.getBaseActivity().makeToast(getString(R.string.cash_management_withdrawal_enter_valid_amount_toast));
                                        } catch (Exception nfe) {
                                            // Any other exception in the amount step is only
                                            // logged, and the player sees no toast.
                                            if (Settings.useLogger == true)
                                                Log.w("Lotto:", "1 startDoCashout() EXCEPTION: " + nfe.getMessage());
                                        }
                                    }
                                }
                            }
                        } catch(Exception e){
                            // Catches failures from the lookup and status checks above, such as an
                            // index beyond the stored results, and only logs them.
                            if (Settings.useLogger == true)
                                Log.w("Lotto:", "mPurchaseMethodsOptionsListView ---> onItemClick ---> Exception: " + e.getMessage());
                        }
                    }
                }
            }

        });
    }

    /**
     * ---------------------------------------------------------------------------------------------
     * ---[setUpProgressBar()]
     * ---------------------------------------------------------------------------------------------
     */
    private void setUpProgressBar(final View view) {

        mProgressIndicatorFragment = (ProgressBar)view.findViewById(R.id.cashManagementWithdrawalListViewProgressBar);
    }

    /**
     * ---[STATIC REFERENCE TO THIS FRAGMENT]
     */
    private static CashWithdrawalWithPaymentOptionsFragment mCashWithdrawalFragment;
    /**
     * Handler to get data from backgrounds task's.
     */
    public static TheHandler mHandler;


    /**
     * ---------------------------------------------------------------------------------------------
     * ---[HANDLER]
     * ---------------------------------------------------------------------------------------------
     */
    public static class TheHandler extends Handler {
        /**
         * A weak reference, so a pending message does not keep a destroyed fragment in memory.
         */
        private final WeakReference<CashWithdrawalWithPaymentOptionsFragment> mTarget;

        TheHandler(CashWithdrawalWithPaymentOptionsFragment target) {
            mTarget = new WeakReference<CashWithdrawalWithPaymentOptionsFragment>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            //update UI
            CashWithdrawalWithPaymentOptionsFragment target = mTarget.get();
            // A collected target means the fragment is gone. The message is dropped without
            // touching either progress indicator.
            if (target == null)
                return;

            // Both indicators are cleared before the switch, so every message that reaches a live
            // target ends the waiting state, whatever its arg1.
            BaseActivity.getBaseActivity().stopProgressIndicator();
            if(target.mEnterBankAccountDataFragment != null)
                target.mEnterBankAccountDataFragment.setProgressBarVisible(false);

            if (msg != null) {
                switch (msg.arg1) {
                    case 1: // API success
                        // Check if mEnterBankAccountDataFragment != null
                        // if yes the fragment then is open start again call for getPurchaseMethodsOptions() API method and close the fragment.
                        if (target.mEnterBankAccountDataFragment != null) {
                            // The Adjust event is tracked only when the bank-account fragment
                            // class reports itself shown. The dialog is then closed and its
                            // reference cleared before the options are fetched again, so a later
                            // message cannot act on it a second time.
                            if(EnterBankAccountIBANDataFragment.isShown == true) Adjust.trackEvent(new AdjustEvent("adjust_event_token"));
                            target.mEnterBankAccountDataFragment.dismiss();
                            target.mEnterBankAccountDataFragment = null;
                            target.startGetPurchaseMethodsOptionsProcess();
                        }
                        // arg2 carries the request code. 52 is the value
                        // startGetPurchaseMethodsOptionsProcess passes to the gateway, so that
                        // reply fills the list, while other codes only get the dialog handling
                        // above.
                        switch (msg.arg2) {
                            case 52: // player payments options call
                                // Show the received payment methods options.
                                target.setPaymentMethodsOptions();
                                break;
                            default:
                                break;
                        }
                        break;
                    // A failure hides the list spinner and then lets showErrorDialog choose a
                    // dialog from the stored error.
                    case 2: // API failure
                        if (Settings.useLogger)
                            Log.w("Lotto:", "CashWithdrawalFragment handleMessage(Message msg) ---> GatewayAPI.API_FAILURE ---> Called");

                        // STOP PROGESS INDICATOR!
                        target.stopProgressIndicatorForPaymentMethodsOptions();

                        // OPEN ERROR DIALOG!
                        target.showErrorDialog();
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * ---[startProgressIndicatorForPaymentMethodsOptions() - Showing progress indication when searching for PurchaseMethodsOptions.]
     */
    private void startProgressIndicatorForPaymentMethodsOptions() {

        // Needs the view from onCreateView, so it must not run before the view exists.
        mProgressIndicatorFragment.setVisibility(View.VISIBLE);

    }

    /**
     * ---[stopProgressIndicatorForPaymentMethodsOptions() - Hiding progress indication when stopping searching for PurchaseMethodsOptions.]
     */
    public void stopProgressIndicatorForPaymentMethodsOptions() {

        mProgressIndicatorFragment.setVisibility(View.GONE);
    }


    /**
     * ---------------------------------------------------------------------------------------
     * ---[makeLocalErrorDialog() - make Standard Dialog.]------------
     * ---------------------------------------------------------------------------------------
     */
    public void makeLocalErrorDialog(String title, String message) {

        StandardDialogParams params = new StandardDialogParams();
        // A null title or message falls back to string resources. The tap handler always passes a
        // null title, so its dialogs always use the default error title.
        if (title != null) params.mTitle = title;
        else params.mTitle = getString(R.string.error_dialog_title);
        if (message != null) params.mText = message;
        else params.mText = getString(R.string.api_general_error_text);

        // Action 0 is handed to StandardDialogFragment for the positive button; its meaning is
        // decided there.
        params.mPositiveButtonText = "OK";
        params.mActionOnPositive = 0;

        final StandardDialogFragment standardDialogFragment =
                new StandardDialogFragment(getActivity(), params);

        // Needs an attached activity, since both the dialog and its fragment manager come from
        // getActivity().
        standardDialogFragment.show(getActivity().getFragmentManager(), "StandardDialogFragment");

    }


    /**
     * Picks the error dialog for a failed API call from the error stored under the
     * add-payment-method key, looking only at the first entry in Errors. Ids above 50000 are
     * handled here with a local dialog. Smaller ids, and a missing stored error, go to the
     * activity's showAPIErrorDialog. An empty Errors list throws, the exception is caught and
     * printed, and no dialog appears.
     */
    public void showErrorDialog() {

        ErrorMessage mErrorMessage = (ErrorMessage)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.add.payment.method.errors");

        if (mErrorMessage != null) {

            try {
                // Example: 50209 marks the bank code field and then shows makeErrorDialog. 100254
                // hits no case in the switch, closes the bank dialog, reloads the options and then
                // shows the dialog. 40000 goes to showAPIErrorDialog.
                if (mErrorMessage.Errors.get(0).ErrorId > 50000) {
                    switch (mErrorMessage.Errors.get(0).ErrorId) {
                        // These cases only mark a field in the open bank-account dialog. With no
                        // dialog open they do nothing, and the error dialog below still shows.
                        case 50052:
                            if (mEnterBankAccountDataFragment != null)
                                mEnterBankAccountDataFragment.setErrorOnAccountNumber();
                            break;
                        case 50054:
                            if (mEnterBankAccountDataFragment != null)
                                mEnterBankAccountDataFragment.setErrorOnAccountNumber();
                            break;
                        case 50209:
                            if (mEnterBankAccountDataFragment != null)
                                mEnterBankAccountDataFragment.setErrorOnBankCode();
                            break;
                        default:
                            break;
                    }

                    // Sets a static flag on the bank-account fragment class, but only while this
                    // fragment holds a bank-account dialog reference.
                    if (mErrorMessage.Errors.get(0).ErrorId == 100251 || mErrorMessage.Errors.get(0).ErrorId == 100252 || mErrorMessage.Errors.get(0).ErrorId == 100253)
                        if (mEnterBankAccountDataFragment != null)
                            EnterBankAccountIBANDataFragment.mUpdateAccount = true;

                    // For these ids the bank dialog is closed, its reference cleared, an Adjust
                    // event tracked and the options fetched again, all before the error dialog
                    // shows.
                    if(mErrorMessage.Errors.get(0).ErrorId == 100254 || mErrorMessage.Errors.get(0).ErrorId == 100255 || mErrorMessage.Errors.get(0).ErrorId == 100256) {
                        if (mEnterBankAccountDataFragment != null) {
                            mEnterBankAccountDataFragment.dismiss();
                            mEnterBankAccountDataFragment = null;
                            Adjust.trackEvent(new AdjustEvent("adjust_event_token"));
                            startGetPurchaseMethodsOptionsProcess();
                        }
                    }

                    // Reached for every id above 50000, including the ones already handled by the
                    // blocks above.
                    makeErrorDialog(mErrorMessage);

                } else {
                    if (Settings.useLogger == true)
                        Log.w("Lotto:", "CashWithdrawalFragment showErrorDialog() ---> showAPIErrorDialog() 1");
                    BaseActivity.getBaseActivity().showAPIErrorDialog(mErrorMessage);
                }
            }catch (Exception e){ e.printStackTrace();}
        }else {
            if (Settings.useLogger == true) Log.w("Lotto:", "CashWithdrawalFragment showErrorDialog() ---> showAPIErrorDialog() 2");
            // mErrorMessage is null on this path and is passed on as it is.
            BaseActivity.getBaseActivity().showAPIErrorDialog(mErrorMessage);
        }
    }


    /**
     * ---[makeErrorDialog() - make Standard Dialog from the API error.]-------------------------------------
     */
    public void makeErrorDialog(ErrorMessage mErrorMessage) {

        StandardDialogParams params = new StandardDialogParams();
        // An empty or null title falls back to the default error title; the description is used as
        // it stands.
        if (mErrorMessage.Errors.get(0).ErrorTitle != null && !mErrorMessage.Errors.get(0).ErrorTitle.isEmpty())
            params.mTitle = mErrorMessage.Errors.get(0).ErrorTitle;
        else params.mTitle = getString(R.string.error_dialog_title);
        params.mText = mErrorMessage.Errors.get(0).ErrorDescription;

        params.mPositiveButtonText = "OK";
        params.mActionOnPositive = 0;

        final StandardDialogFragment standardDialogFragment =
                new StandardDialogFragment(getActivity(), params);

        standardDialogFragment.show(getActivity().getFragmentManager(), "StandardDialogFragment");

    }


    /**
     * Shows Balance and TotalCashable in the activity's currency format, and skips the update when
     * there is no login state.
     */
    private void updateBalances(){

        LoginInfoDO loginInfoDO = BaseActivity.getBaseActivity().checkForLoginState();
        if(loginInfoDO != null) {
            mCurrentAmountTextView.setText(BaseActivity.getBaseActivity().formatCurrency(loginInfoDO.Player.Balance, BaseActivity.getBaseActivity().getCurrencyFormatId()));
            mAmountAvailableToWithdrawalTextView.setText(BaseActivity.getBaseActivity().formatCurrency(loginInfoDO.Player.TotalCashable, BaseActivity.getBaseActivity().getCurrencyFormatId()));
        }
    }


    /**
     * Refreshes only the balance, not the cashable amount, and empties both amount fields so a new
     * amount must be entered.
     */
    public void updateCurrentAmountSum(){

        LoginInfoDO loginInfoDO = BaseActivity.getBaseActivity().checkForLoginState();
        if(loginInfoDO != null) {

            mCurrentAmountTextView.setText(BaseActivity.getBaseActivity().formatCurrency(loginInfoDO.Player.Balance, BaseActivity.getBaseActivity().getCurrencyFormatId()));

            mAmountToWithdrawWholeNumberEditText.setText("");
            mAmountToWithdrawDecimalPartEditText.setText("");

        }
    }


    @Override
    public void onDestroyView() {
        // Clears the static reference only if it still points here, so a newer instance created in
        // the meantime keeps its own. The static handler stays in place, and its weak reference
        // covers a fragment that is gone.
        if (mCashWithdrawalFragment == this) {
            mCashWithdrawalFragment = null;
        }
        super.onDestroyView();
    }

    /**
     * ---------------------------------------------------------------------------------------------
     * ---[onResume() - Starting process of getting player's payment methods options.]
     * ---------------------------------------------------------------------------------------------
     */
    @Override
    public void onResume() {

        super.onResume();

        // Each resume redraws balances from the stored login state, fetches the payment options
        // again and asks the activity for a balance update. Returning from the approval activity
        // therefore shows fresh data.
        updateBalances();

        if(Settings.useLogger == true) Log.w("Lotto:", "CashDepositFragment ---> onResume() ---> Called!");
        startGetPurchaseMethodsOptionsProcess();

        BaseActivity.getBaseActivity().startDoUpdateBalance(11);

    }

    /**
     * Called by the handler when the options reply arrives. It rebuilds the row vector from the
     * stored reply and shows the banner for a matching player status. If the reply or its results
     * are missing, the list keeps its current content, which is empty after
     * startGetPurchaseMethodsOptionsProcess.
     */
    public void setPaymentMethodsOptions() {

        if (Settings.useLogger)
            Log.w("Lotto:", "PurchaseMethodsOptionsActivity ---> setPaymentMethodsOptions() ---> Called");

        stopProgressIndicatorForPaymentMethodsOptions();

        PlayerPaymentsOptionsResponseDO response = (PlayerPaymentsOptionsResponseDO) BaseActivity.getBaseActivity().getService().fetchFromStorage("key.player.payment.methods.options.withdrawal");
        // The banner is hidden first, so it shows only when the current reply carries one of the
        // two statuses below.
        mCashManagementWithdrawalPlayerMessageRelativeLayout.setVisibility(View.GONE);

        if (response != null) {
            if (response.PaymentsMethodsOptionsResults != null) {

                // MUST CLEAR LIST FIRST!
                mPurchaseMethodsOptionsListItemsVector.clear();

                // The vector is cleared just above, so repeated replies do not add duplicate rows.
                // Each result becomes one row view, in the same order.
                for (int i = 0; i < response.PaymentsMethodsOptionsResults.size(); i++) {

                    PurchaseMethodOptionListItem item = new PurchaseMethodOptionListItem(getActivity(), response.PaymentsMethodsOptionsResults.get(i));
                    mPurchaseMethodsOptionsListItemsVector.add(item);
                }
                if (response.PlayerStatusResult != null) {
                    // "NAE" shows the player message on a rose red background and "NAI" on sandy
                    // yellow; any other status leaves the banner hidden.
                    if (response.PlayerStatusResult.PlayerStatus.equalsIgnoreCase("NAE")) {
                        mCashManagementWithdrawalPlayerMessageRelativeLayout.setBackgroundColor(getResources().getColor(R.color.rose_red_light_color));
                        mPlayerMessageTextView.setText(response.PlayerStatusResult.PlayerMessage);
                        mCashManagementWithdrawalPlayerMessageRelativeLayout.setVisibility(View.VISIBLE);
                    } else if (response.PlayerStatusResult.PlayerStatus.equalsIgnoreCase("NAI")) {
                        mCashManagementWithdrawalPlayerMessageRelativeLayout.setBackgroundColor(getResources().getColor(R.color.sandy_yellow_color));
                        mPlayerMessageTextView.setText(response.PlayerStatusResult.PlayerMessage);
                        mCashManagementWithdrawalPlayerMessageRelativeLayout.setVisibility(View.VISIBLE);
                    }
                }
                mPurchaseMethodsOptionsListView.setVisibility(View.VISIBLE);
                // Needed after changing the vector so the ListView counts its rows again.
                mPurchaseMethodsOptionsListAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Starts the options fetch: it shows the spinner, empties the list, builds the request and
     * hands it to the gateway, whose reply comes back to the handler.
     */
    public void startGetPurchaseMethodsOptionsProcess() {

        startProgressIndicatorForPaymentMethodsOptions();

        // MUST CLEAR LIST FIRST!
        mPurchaseMethodsOptionsListItemsVector.clear();
        // The adapter reads the vector directly, so the list must be told right after clearing,
        // before it draws again.
        mPurchaseMethodsOptionsListAdapter.notifyDataSetChanged();

        PlayerPaymentsOptionsRequestData requestData = new PlayerPaymentsOptionsRequestData();

        // Without a login state, sessionData stays unset and the request is still sent.
        LoginInfoDO loginInfoDO = BaseActivity.getBaseActivity().checkForLoginState();
        if(loginInfoDO != null) {
            requestData.sessionData = new SessionData();
            requestData.sessionData.internalSessionId = loginInfoDO.Player.InternalSessionID;
            requestData.sessionData.playerExternalId = loginInfoDO.Player.PlayerExternalID;
        }

        // The context for getting players payments/methods options.
        requestData.context = "CASO";

        if(Settings.useLogger == true) Log.w("Lotto:", "startGetPurchaseMethodsOptionsProcess ---> Started!");

        // 52 comes back as arg2 in the handler message and selects setPaymentMethodsOptions.
        BaseActivity.getBaseActivity().getService().getGatewayAPI().startPlayerPaymentsMethodsOptions(requestData, 52, 11);
    }


    /**
     * ---------------------------------------------------------------------------------------------
     * ---[PurchaseMethodsOptionsListAdapter]
     * ---------------------------------------------------------------------------------------------
     */
    private class PurchaseMethodsOptionsListAdapter extends BaseAdapter {

        public PurchaseMethodsOptionsListAdapter(Context context) {

        }

        @Override
        public int getCount() {
            // The count follows the vector's size, so it changes only when the vector does and
            // notifyDataSetChanged tells the list.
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
        public View getView(int position, View convertView, ViewGroup parent) {

            // Each row is the stored PurchaseMethodOptionListItem itself, used as the row view.
            // convertView is ignored, so the same item object is returned for a given position
            // each time.
            PurchaseMethodOptionListItem item = mPurchaseMethodsOptionsListItemsVector.get(position);

            return item;
        }

    }

}
