/*
 * Shows a dialog that collects a credit card's number, owner name, expiry month and year and card
 * type, then sends an add or update request through the gateway. mPaymentMethod selects the mode:
 * null means add, and non-null means update a stored method, whose expiry, owner and type prefill
 * the fields. onCreateView binds the progress bar, then the submit button, the type spinner from a
 * cached options response, and the text fields. A tap on submit builds the MMYY expiry string,
 * validates every field, and passes a request carrying session data and mSender to the gateway,
 * disabling the button until the dialog resumes. The public progress-bar and field-error methods
 * let code holding the dialog update it, and the static isShown flag and the purchase activity's
 * popup flag track whether the dialog is on screen.
 */
package eu.valvolix.web.checkoutpaymentapproval;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.dataobjects.CreditCardPlayerPaymentMethodData;
import eu.valvolix.web.dataobjects.CreditCardPlayerPaymentMethodUpdateData;
import eu.valvolix.web.dataobjects.LoginInfoDO;
import eu.valvolix.web.dataobjects.PaymentsMethodsOptionsResultsDO;
import eu.valvolix.web.dataobjects.PlayerPaymentMethodDO;
import eu.valvolix.web.dataobjects.PlayerPaymentsOptionsResponseDO;
import eu.valvolix.web.dataobjects.SessionData;

import java.util.Arrays;
import java.util.HashMap;

public class EnterCreditCardDataFragment extends DialogFragment {


    /**
     * Static, so it is shared by every instance: each onResume sets it and each onDismiss clears
     * it.
     */
    public static boolean isShown = false;

    private EditText mEnterCreditCardDataCardNumberEditText;
    private EditText mEnterCreditCardDataCardOwnerNameEditText;
    private EditText mEnterCreditCardDataMonthEditText;
    private EditText mEnterCreditCardDataYearEditText;
    private Spinner mCreditCardTypeSpinner;
    /**
     * Parallel to the spinner's positions: index 0 holds id 0 for the hint, and later indexes hold
     * the option ids. It stays null when no usable card options are cached.
     */
    private int[] mCreditCardTypeIds;
    DatePicker mDatePicker;

    private ProgressBar mProgressBar;
    public Button mSubmitCreditCardDataButton;

    /**
     * Expiry in MMYY form, rebuilt from the month and year fields on each submit tap. For example,
     * month "3" and year "27" give "0327".
     */
    private String mExpirationDateToSend = "";

    /**
     * Non-null puts every step into update mode: it preselects the type, prefills and locks
     * fields, relaxes the card number check and picks the update request.
     */
    private PlayerPaymentMethodDO mPaymentMethod = null;
    /**
     * Maps a payment method id to its spinner position, e.g. id 12 at position 2. It is rebuilt on
     * every setUpSpinners call and used only to preselect the stored method's type.
     */
    private HashMap<Integer, Integer> mPaymentMethodToSpinnerPositionMap = new HashMap<Integer, Integer>();

    /**
     * Passed unchanged to the gateway call and kept across re-creation in the saved state.
     */
    private int mSender = 0;

    /**
     * Leaves mPaymentMethod null and mSender 0, which means add mode. A dialog that the framework
     * re-creates gets both back from its saved state.
     */
    public EnterCreditCardDataFragment(){
        setStyle(DialogFragment.STYLE_NO_TITLE,0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is null on first creation, so the values set by the constructor stay. After
        // re-creation through the no-argument constructor, the mode and sender come from the
        // bundle.
        if (savedInstanceState != null) {
            mPaymentMethod = (PlayerPaymentMethodDO) savedInstanceState.getSerializable("paymentMethod");
            mSender = savedInstanceState.getInt("sender", mSender);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putSerializable takes a Serializable, so PlayerPaymentMethodDO must stay Serializable
        // for this to compile.
        outState.putSerializable("paymentMethod", mPaymentMethod);
        outState.putInt("sender", mSender);
    }

    /**
     * Passing a method opens update mode, and passing null opens add mode with the given sender.
     */
    public  EnterCreditCardDataFragment(PlayerPaymentMethodDO paymentMethodDO,int sender) {
        setStyle(DialogFragment.STYLE_NO_TITLE,0);
        mPaymentMethod = paymentMethodDO;
        mSender = sender;
    }


    /**
     * Fills the card type spinner from the response cached under the options key. If that response
     * is missing, has no results, or has no card entry, the spinner field stays null and
     * doValidation reports that no type was chosen.
     */
    private void setUpSpinners(View view){

        mPaymentMethodToSpinnerPositionMap.clear();

        PlayerPaymentsOptionsResponseDO response = (PlayerPaymentsOptionsResponseDO)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.player.payment.methods.options");
        if (response != null
                && response.PaymentsMethodsOptionsResults != null) {

            if(Settings.useLogger) Log.w("Lotto:", "response.PaymentsMethodsOptionsResults.size(): " + response.PaymentsMethodsOptionsResults.size());

            PaymentsMethodsOptionsResultsDO ccObj = null;
            boolean found = false;
            int i = 0;

            // Takes the first non-null result whose type is CC (case ignored) and whose add option
            // list is not empty.
            if(response.PaymentsMethodsOptionsResults.size() > 0){

                for (i = 0; i < response.PaymentsMethodsOptionsResults.size(); i++) {
                    if (response.PaymentsMethodsOptionsResults.get(i) != null
                            && response.PaymentsMethodsOptionsResults.get(i).PaymentMethodType.equalsIgnoreCase("CC")
                            && response.PaymentsMethodsOptionsResults.get(i).PlayerPaymentMethodAddOptions != null
                            && response.PaymentsMethodsOptionsResults.get(i).PlayerPaymentMethodAddOptions.size() > 0
                            ) {
                        ccObj = response.PaymentsMethodsOptionsResults.get(i);
                        found = true;
                        break;
                    }
                }

                // Returning here also skips the preselection below, so the spinner field remains
                // unset.
                if(!found){
                    return;
                }

                // Position 0 of both arrays is the "choose a type" hint with id 0, and the card
                // add options fill the following positions in order. doValidation rejects position
                // 0, so the hint can never be submitted.
                String[] creditCardTypesArr = new String[ccObj.PlayerPaymentMethodAddOptions.size() + 1];
                creditCardTypesArr[0] = getString(R.string.enter_credit_card_card_types_spinner_hint);

                mCreditCardTypeIds = new int[ccObj.PlayerPaymentMethodAddOptions.size() + 1]; // + plus hint
                mCreditCardTypeIds[0] = 0;

                int position = 1;
                // Only CC options fill positions, so the position can end below the array length.
                // For example, three options with one non-CC give arrays of length 4, and the
                // position ends at 3.
                for (i = 0; i < ccObj.PlayerPaymentMethodAddOptions.size(); i++) {

                    if (!ccObj.PlayerPaymentMethodAddOptions.get(i).PaymentMethodType.equalsIgnoreCase("CC")) {
                        continue;
                    }

                    if(Settings.useLogger) Log.w("Lotto:", "option.PlayerPaymentMethodAddOptions.get(i).PaymentMethodID: " + ccObj.PlayerPaymentMethodAddOptions.get(i).PaymentMethodID);
                    if(Settings.useLogger) Log.w("Lotto:", "option.PlayerPaymentMethodAddOptions.get(i).PaymentMethodName: " + ccObj.PlayerPaymentMethodAddOptions.get(i).PaymentMethodName);
                    if(Settings.useLogger) Log.w("Lotto:", "option.PlayerPaymentMethodAddOptions.get(i).PaymentMethodType: " + ccObj.PlayerPaymentMethodAddOptions.get(i).PaymentMethodType);

                    creditCardTypesArr[position] = ccObj.PlayerPaymentMethodAddOptions.get(i).PaymentMethodName;
                    mCreditCardTypeIds[position] = ccObj.PlayerPaymentMethodAddOptions.get(i).PaymentMethodID;

                    mPaymentMethodToSpinnerPositionMap.put(Integer.valueOf(ccObj.PlayerPaymentMethodAddOptions.get(i).PaymentMethodID), position);
                    position++;

                }

                // Cuts the names down to the filled positions. The id array keeps its length, but
                // its extra zero entries lie beyond the last spinner position and are never read.
                creditCardTypesArr = Arrays.copyOf(creditCardTypesArr, position);

                // SPINNER ************************************************
                mCreditCardTypeSpinner = (Spinner) view.findViewById(R.id.enterCreditCardDataCardTypeSpinner);
                ArrayAdapter<CharSequence> adapterSpinnerItemTypes = new ArrayAdapter<CharSequence>(getActivity(), android.R.layout.simple_spinner_item, creditCardTypesArr);
                adapterSpinnerItemTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mCreditCardTypeSpinner.setAdapter(adapterSpinnerItemTypes);
            }


            // Runs in update mode even when the result list was empty. The map is empty then, so
            // containsKey is false and nothing is touched.
            if(mPaymentMethod != null){

                if(Settings.useLogger) Log.w("Lotto:", "mPaymentMethod.PaymentMethodID: " + mPaymentMethod.PaymentMethodID);
                if(Settings.useLogger) Log.w("Lotto:", "mPaymentMethodToSpinnerPositionMap.get(mPaymentMethod.PaymentMethodID): " + String.valueOf(mPaymentMethodToSpinnerPositionMap.get(Integer.valueOf(mPaymentMethod.PaymentMethodID))));

                // If the stored id is not among the offered options, the spinner stays on the hint
                // and validation asks for a choice.
                if(mPaymentMethodToSpinnerPositionMap.containsKey(mPaymentMethod.PaymentMethodID)){
                    mCreditCardTypeSpinner.setSelection(mPaymentMethodToSpinnerPositionMap.get(Integer.valueOf(mPaymentMethod.PaymentMethodID)));
                }

            }

        }

    }

    /**
     * Binds the four fields into an Enter-key chain: number, owner, month, year, after which the
     * keyboard is hidden. Each field returns to its normal look on any text change, which clears
     * marks from doValidation or the public error methods. It then prefills the fields by mode.
     */
    private void setUpEditTexts(View view){

        mEnterCreditCardDataCardNumberEditText = (EditText)view.findViewById(R.id.enterCreditCardDataCardNumberEditText);
        BaseActivity.getBaseActivity().setEditTextNormal(mEnterCreditCardDataCardNumberEditText);

        mEnterCreditCardDataCardNumberEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER){
                    mEnterCreditCardDataCardOwnerNameEditText.requestFocus();
                }
                // Returning false lets the key event continue to the field's default handling
                // after the focus move.
                return false;
            }
        });

        mEnterCreditCardDataCardNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears an error mark set on this field.
                BaseActivity.getBaseActivity().setEditTextNormal(mEnterCreditCardDataCardNumberEditText);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        mEnterCreditCardDataCardOwnerNameEditText = (EditText)view.findViewById(R.id.enterCreditCardDataCardOwnerNameEditText);
        BaseActivity.getBaseActivity().setEditTextNormal(mEnterCreditCardDataCardOwnerNameEditText);

        mEnterCreditCardDataCardOwnerNameEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER){
                    mEnterCreditCardDataMonthEditText.requestFocus();
                }
                return false;
            }
        });

        mEnterCreditCardDataCardOwnerNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                BaseActivity.getBaseActivity().setEditTextNormal(mEnterCreditCardDataCardOwnerNameEditText);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEnterCreditCardDataMonthEditText = (EditText)view.findViewById(R.id.enterCreditCardDataMonthEditText);
        BaseActivity.getBaseActivity().setEditTextNormal(mEnterCreditCardDataMonthEditText);

        mEnterCreditCardDataMonthEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(Settings.useLogger) Log.w("Lotto:", "KeyEvent.KEYCODE_ENTER: " + KeyEvent.KEYCODE_ENTER);
                if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER){
                    mEnterCreditCardDataYearEditText.requestFocus();
                }
                return false;
            }
        });

        mEnterCreditCardDataMonthEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                BaseActivity.getBaseActivity().setEditTextNormal(mEnterCreditCardDataMonthEditText);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEnterCreditCardDataYearEditText = (EditText)view.findViewById(R.id.enterCreditCardDataYearEditText);
        BaseActivity.getBaseActivity().setEditTextNormal(mEnterCreditCardDataYearEditText);

        mEnterCreditCardDataYearEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(Settings.useLogger) Log.w("Lotto:", "KeyEvent.KEYCODE_ENTER: " + KeyEvent.KEYCODE_ENTER);
                if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER){
                    // The year is the last field in the chain, so Enter here closes the soft
                    // keyboard instead of moving focus.
                    InputMethodManager imm = (InputMethodManager)getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEnterCreditCardDataYearEditText.getWindowToken(), 0);
                }
                return false;
            }
        });

        mEnterCreditCardDataYearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                BaseActivity.getBaseActivity().setEditTextNormal(mEnterCreditCardDataYearEditText);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Update mode: the stored method provides the expiry, owner and a hint with the card
        // number suffix, and the number and owner fields are locked.
        if(mPaymentMethod != null){


            // Only a four-character MMYY value is split. For example, "0327" gives month "03" and
            // year "27", the same form createExpirationDateToSendString produces. Any other length
            // leaves both fields empty.
            if(mPaymentMethod.ExpirationDate.length() == 4){

                if(Settings.useLogger) Log.w("Lotto:", "mPaymentMethod.ExpirationDate: 1 " + mPaymentMethod.ExpirationDate);

                String monthStr = mPaymentMethod.ExpirationDate.substring(0, 2);
                if(Settings.useLogger) Log.w("Lotto:", "mPaymentMethod.ExpirationDate: monthStr:" + monthStr);
                mEnterCreditCardDataMonthEditText.setText(monthStr);

                if(Settings.useLogger) Log.w("Lotto:", "mPaymentMethod.ExpirationDate: 2 " + mPaymentMethod.ExpirationDate);
                String yearStr = mPaymentMethod.ExpirationDate.substring(2, 4);
                if(Settings.useLogger) Log.w("Lotto:", "mPaymentMethod.ExpirationDate: yearStr:" + yearStr);
                mEnterCreditCardDataYearEditText.setText(yearStr);
            }

            // The full number is never shown. The field stays empty behind a suffix hint, which is
            // why doValidation accepts a non-16-digit number in update mode.
            String hintStr = "Kreditkarte ...." + mPaymentMethod.AccountNoSuffix;

            mEnterCreditCardDataCardNumberEditText.setHint(hintStr);

           if(Settings.useLogger) Log.w("Lotto:", "mEnterCreditCardDataCardOwnerNameEditText.setText AccountOwnerName:" + mPaymentMethod.AccountOwnerName);
            mEnterCreditCardDataCardOwnerNameEditText.setText(mPaymentMethod.AccountOwnerName);

            mEnterCreditCardDataCardNumberEditText.setEnabled(false);
            mEnterCreditCardDataCardOwnerNameEditText.setEnabled(false);

        }else{

            // Add mode: the owner name is the logged-in player's first and last name and cannot be
            // edited. Without a player, the owner field stays empty and editable.
            LoginInfoDO loginInfoDO = BaseActivity.getBaseActivity().checkForLoginState();
            if(loginInfoDO != null && loginInfoDO.Player != null){
                String cardOwnerStr = loginInfoDO.Player.FirstName + " " + loginInfoDO.Player.LastName;

                if(Settings.useLogger) Log.w("Lotto:", "mEnterCreditCardDataCardOwnerNameEditText.setText ownerName:" + cardOwnerStr);
                mEnterCreditCardDataCardOwnerNameEditText.setText(cardOwnerStr);

                mEnterCreditCardDataCardOwnerNameEditText.setEnabled(false);
                mEnterCreditCardDataCardNumberEditText.setEnabled(true);

            }

        }

    }

    /**
     * Registers the submit handler. The handler uses the spinner and fields set up later in
     * onCreateView, which is fine because it runs only on a tap.
     */
    private void setUpButtons(View view){

        mSubmitCreditCardDataButton = (Button)view.findViewById(R.id.enterCreditCardDataSubmitButton);
        mSubmitCreditCardDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Built before validation so the expiry sent below matches the month and year
                // fields at tap time.
                createExpirationDateToSendString();

                if(doValidation()){

                    LoginInfoDO loginInfoDO = BaseActivity.getBaseActivity().checkForLoginState();
                    CreditCardPlayerPaymentMethodData playerPaymentMethodAddDataObj = null;

                    // Update mode needs the subclass because its stored-method id is set further
                    // down by a cast.
                    if(mPaymentMethod != null){
                        playerPaymentMethodAddDataObj = new CreditCardPlayerPaymentMethodUpdateData();
                    }else{
                        playerPaymentMethodAddDataObj = new CreditCardPlayerPaymentMethodData();
                    }


                    // A request is sent only for a successful login. Otherwise a toast appears and
                    // the button stays enabled.
                    if(loginInfoDO != null && loginInfoDO.IsSucceeded){

                        playerPaymentMethodAddDataObj.sessionData = new SessionData();
                        playerPaymentMethodAddDataObj.sessionData.internalSessionId = loginInfoDO.Player.InternalSessionID;
                        playerPaymentMethodAddDataObj.sessionData.playerExternalId = loginInfoDO.Player.PlayerExternalID;

                        try{
                            // doValidation has already ensured the spinner exists and is past
                            // position 0. If the lookup still throws, it is logged and
                            // paymentMethodId keeps its default.
                            playerPaymentMethodAddDataObj.paymentMethodId = mCreditCardTypeIds[mCreditCardTypeSpinner.getSelectedItemPosition()];
                        }catch (Exception ex){
                            if(Settings.useLogger) Log.w("Lotto:", "EnterCreditCardDataActivity ---> playerPaymentMethodAddDataObj.paymentMethodId: " + ex.getMessage());
                        }
                        playerPaymentMethodAddDataObj.accountNo = mEnterCreditCardDataCardNumberEditText.getText().toString();
                        playerPaymentMethodAddDataObj.accountOwnerName = mEnterCreditCardDataCardOwnerNameEditText.getText().toString();
                        playerPaymentMethodAddDataObj.expirationDate = mExpirationDateToSend;

                        // Nothing in this class hides the progress bar again.
                        // setProgressBarVisible(false) is public for that.
                        setProgressBarVisible(true);

                        // 8 = add, 9 = update
                        int requestType = 8;
                        if(mPaymentMethod != null){
                            requestType = 9;
                            ((CreditCardPlayerPaymentMethodUpdateData)playerPaymentMethodAddDataObj).playerPaymentMethodId = mPaymentMethod.PlayerPaymentMethodID;
                        }

                        // A second tap cannot send another request while the button is disabled.
                        // onResume enables it again.
                        mSubmitCreditCardDataButton.setEnabled(false);
                        BaseActivity.getBaseActivity().getService().getGatewayAPI().startPlayerPaymentMethodAddOrUpdate(null, playerPaymentMethodAddDataObj, requestType, mSender);

                    }else{
                        BaseActivity.getBaseActivity().makeToast(getString(R.string.please_login));

                    }


                }

            }
        });

    }

    /**
     * INVISIBLE keeps the bar's layout space, so the dialog does not reflow when it toggles.
     */
    public void setProgressBarVisible(boolean show){
        if(show){
            mProgressBar.setVisibility(View.VISIBLE);
        }else{
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A date error marks both month and year, since the expiry is sent as one value.
     */
    public void setErrorOnDate(){
        BaseActivity.getBaseActivity().setEditTextError(mEnterCreditCardDataMonthEditText);
        BaseActivity.getBaseActivity().setEditTextError(mEnterCreditCardDataYearEditText);
    }

    public void setErrorOnCreditCardNumber(){
        BaseActivity.getBaseActivity().setEditTextError(mEnterCreditCardDataCardNumberEditText);
    }

    public void setErrorOnOwnerName(){
        BaseActivity.getBaseActivity().setEditTextError(mEnterCreditCardDataCardOwnerNameEditText);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.enter_credit_card_data_fragment_layout, container,false);
        // A transparent window background lets the inflated layout's own background and shape show
        // instead of the dialog's default frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // The progress bar is bound before the submit handler can run, because that handler shows
        // it.
        mProgressBar = (ProgressBar)rootView.findViewById(R.id.enterCreditCardDataProgressBar);

        setUpButtons(rootView);
        setUpSpinners(rootView);
        setUpEditTexts(rootView);

        return rootView;

    }

    /**
     * Pads each part to at least two characters. For example, month "3" and year "7" give "0307",
     * and empty fields give "00". Longer input is kept, so month "12" and year "2027" give
     * "122027".
     */
    private void createExpirationDateToSendString(){
        String monthStr = mEnterCreditCardDataMonthEditText.getText().toString();
        String yearStr = mEnterCreditCardDataYearEditText.getText().toString();

        if(monthStr.length() < 2){
            monthStr = "0" + monthStr;
        }
        if(yearStr.length() < 2){
            yearStr = "0" + yearStr;
        }
        mExpirationDateToSend = monthStr + yearStr;
    }

    /**
     * Checks every field without stopping at the first failure, so all invalid fields are marked
     * at once and several toasts can appear for one tap. It returns true only when all five checks
     * pass.
     */
    private boolean doValidation(){
        boolean result = false;

        // card number *****************************************
        boolean validCreditCardDataCardNumber = false;
        // Add mode needs exactly 16 characters. Update mode accepts any length because the field
        // is locked and empty there.
        if(mEnterCreditCardDataCardNumberEditText.getText().toString().length() != 16){

            if(mPaymentMethod != null){
                validCreditCardDataCardNumber = true;
            }else{
                validCreditCardDataCardNumber = false;
                BaseActivity.getBaseActivity().setEditTextError(mEnterCreditCardDataCardNumberEditText);
                BaseActivity.getBaseActivity().makeToast(getString(R.string.enter_credit_card_enter_card_number_toast));  // Please enter card number
            }


        }else{
            validCreditCardDataCardNumber = true;
        }


        // card owner name *****************************************
        boolean validCreditCardDataCardOwnerName = false;
        // The owner name must have 1 to 50 characters.
        if(mEnterCreditCardDataCardOwnerNameEditText.getText().toString().length() == 0 || mEnterCreditCardDataCardOwnerNameEditText.getText().toString().length() > 50){
            validCreditCardDataCardOwnerName = false;
            BaseActivity.getBaseActivity().setEditTextError(mEnterCreditCardDataCardOwnerNameEditText);
            BaseActivity.getBaseActivity().makeToast(getString(R.string.enter_credit_card_enter_card_owner_name_toast));  // Please enter card owner name
        }else{
            validCreditCardDataCardOwnerName = true;
        }

        // year *****************************************
        boolean validCreditCardDataYear = false;
        // The year must not be empty, and "0" or "00" is rejected once parsed.
        if(mEnterCreditCardDataYearEditText.getText().toString().length() == 0){
            BaseActivity.getBaseActivity().setEditTextError(mEnterCreditCardDataYearEditText);
        }else{
            validCreditCardDataYear = true;
            try{
                int year = Integer.parseInt(mEnterCreditCardDataYearEditText.getText().toString());
                if(year == 0){
                    BaseActivity.getBaseActivity().setEditTextError(mEnterCreditCardDataYearEditText);
                    validCreditCardDataYear = false;
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }

        }

        // month *****************************************
        boolean validCreditCardDataMonth = false;
        // The month must parse to 1 through 12. For example, "00" and "13" are marked as errors.
        if(mEnterCreditCardDataMonthEditText.getText().toString().length() == 0){
            BaseActivity.getBaseActivity().setEditTextError(mEnterCreditCardDataMonthEditText);
        }else{
            validCreditCardDataMonth = true;
            try{
                int month = Integer.parseInt(mEnterCreditCardDataMonthEditText.getText().toString());
                if(month > 12){
                    BaseActivity.getBaseActivity().setEditTextError(mEnterCreditCardDataMonthEditText);
                    validCreditCardDataMonth = false;
                }else if(month == 0){
                    BaseActivity.getBaseActivity().setEditTextError(mEnterCreditCardDataMonthEditText);
                    validCreditCardDataMonth = false;
                }
            }catch (Exception ex){
                ex.printStackTrace();

            }

        }

        // card type *****************************************
        boolean validCreditCardType = false;
        // Position 0 is the hint, and a null spinner means no card options were cached. Both count
        // as no type chosen.
        if(mCreditCardTypeSpinner == null || mCreditCardTypeSpinner.getSelectedItemPosition() <= 0){
            validCreditCardType = false;
            BaseActivity.getBaseActivity().makeToast(getString(R.string.please_choose_credit_card_type));
        }else{
            validCreditCardType = true;
        }

        // One shared date toast covers a bad month, a bad year or both.
        if(!validCreditCardDataMonth || !validCreditCardDataYear){
            BaseActivity.getBaseActivity().makeToast(getString(R.string.enter_credit_card_enter_correct_date_toast)); // Please enter correct date
        }

        if(validCreditCardDataCardNumber && validCreditCardDataCardOwnerName && validCreditCardDataMonth && validCreditCardDataYear && validCreditCardType){
            result = true;
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        isShown = true;
        // Re-enables the submit button that a sent request disabled, each time the dialog resumes.
        mSubmitCreditCardDataButton.setEnabled(true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clears both the dialog's own flag and the purchase activity's popup flag, however the
        // dialog was dismissed.
        super.onDismiss(dialog);
        isShown = false;
        PurchaseApprovalWithPaymentOptionActivity.mIsShowingPopup = false;
    }

}
