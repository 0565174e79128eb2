/*
 * Shows and edits the signed-in player's personal data and links or unlinks a Facebook account. It
 * does this through server calls made via BaseActivity's service, with the replies arriving on the
 * static handler. Each request sets mServerAction and passes a numeric tag. The handler switches
 * on msg.arg1: 1 runs the follow-up chosen by arg2, and 2 goes to showErrorDialog, which uses
 * mServerAction to pick the stored error key. onResume asks for the verification status, and the
 * handler's reply chooses between the empty, partial and full layouts and refills the fields that
 * onPause cleared. Facebook login results flow from onActivityResult through the callback manager
 * to the callback set up in setUpFbButton, which fetches Graph data, stores it under
 * "key.facebook.info" and starts the server connect.
 */
package eu.valvolix.web.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.commonutils.TextValidationTools;
import eu.valvolix.web.dataobjects.ErrorMessage;
import eu.valvolix.web.dataobjects.FacebookInfo;
import eu.valvolix.web.dataobjects.LoginInfoDO;
import eu.valvolix.web.dataobjects.PlayerDetailsData;
import eu.valvolix.web.dataobjects.SessionData;
import eu.valvolix.web.dataobjects.SocialNetworkAbandonData;
import eu.valvolix.web.dataobjects.SocialNetworkConnectData;
import eu.valvolix.web.dataobjects.UpdatePasswordRequestData;
import eu.valvolix.web.dataobjects.VerificationStatusResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Every view field below is null until onCreateView has run its setUp methods, and the handler,
 * validators and request builders all read them without checking.
 */
public class PlayerProfileDataFragment extends Fragment
{
    /**
     * Editable player data: fillUpTexts fills these from the stored login info, clearUpTexts
     * blanks them on pause, and makePlayerDetailsUpdate reads them back into the update request.
     */
    private EditText mEditPersonalDataEmailEditText;
    private EditText mEditPersonalDataAddressStreetHouseEditText;
    private EditText mEditPersonalDataZipNumberEditText;
    private EditText mEditPersonalDataAddressPlaceEditText;
    private EditText mEditPersonalDataMobileEditText;
    private Button mEditPersonalDataSubmitButton;
    private Button mEditPersonalDataGoRegisterButton;
    private Button mEditPersonalDataChangePasswordButton;
    /**
     * Read-only name and birthday lines, written only by fillUpTexts and blanked by clearUpTexts.
     */
    private TextView mEditPersonalDataPersonNameTextView;
    private TextView mEditPersonalDataPersonBirthdayTextView;
    /**
     * These two layouts, the submit and register buttons and the partially-registered note are
     * toggled together by setEmptyUI, setPartiallyVerifiedPlayerUI and setFullyVerifiedPlayerUI.
     */
    private LinearLayout mEditPersonalFullyRegisteredLinearLayout;
    private LinearLayout mEditPersonalDataGreyLinearLayout;
    private Spinner mEditPersonalDataChooseCountrySpinner;

    private TextView mEditDataPartiallyRegisteredTextView;


    /**
     * Set to the most recently created instance in onCreateView; the change-password dialog is
     * built with this static reference, and onCreateView passes it to the new handler.
     */
    public static PlayerProfileDataFragment mPlayerProfileDataFragment;
    
    
    /**
     * Public so the handler can reach it; every message handled while the fragment is alive
     * dismisses it when it is not null.
     */
    public ChangeCurrentPasswordDialogFragment mChangeCurrentPasswordDialogFragment;
    
    /**
     * Replaced in each onCreateView by a handler bound to the new instance; being static and
     * public, it can be posted to from outside this class.
     */
    public static TheHandler mHandler;

    /**
     * Codes kept in mServerAction; showErrorDialog uses them to choose which stored error to read
     * and whether to undo a Facebook link.
     */
    public final static int SERVER_ACTION_UPDATE_PASSWORD = 0;
    public final static int SERVER_ACTION_UPDATE_PLAYER_DETAILS = 1;
    public final static int SERVER_ACTION_DO_SOCIAL_CONNECT = 2;
    public final static int SERVER_ACTION_GET_VERIFICATION_STATUS = 3;
    public final static int SERVER_ACTION_DO_SOCIAL_ABANDON = 4;
    
    /**
     * The last request started. It begins at 0, the same value as SERVER_ACTION_UPDATE_PASSWORD,
     * but onResume sets it to SERVER_ACTION_GET_VERIFICATION_STATUS before any request is sent.
     */
    private int mServerAction = 0;
    
    /**
     * Held from startUpdatePasswordProcess until the handler's password-success branch, which
     * saves it when auto login is on.
     */
    private String mNewPassword = "";
    
    /**
     * Guards the change-password button: a click opens the dialog only while this is false and
     * then sets it true, so further clicks open nothing while it stays true.
     */
    public boolean mIsShowingPopup = false;
    
    //For Facebook:
    private CallbackManager fbCallbackManager = CallbackManager.Factory.create();
    /**
     * In each path shown, the connect button and the abandon frame are swapped together, so one is
     * visible and the other gone whenever a link is made, fails or is removed.
     */
    private LoginButton fbConnectButton;
    private FrameLayout fbAbandonFrameLayout;
    private Button fbAbandonButton;
    private ProfileTracker profileTracker;
    private AccessTokenTracker accessTokenTracker;
    private boolean isFacebookLogin = false;
    /**
     * Access token from the latest successful login; the Graph callback in getUserDataFromFb
     * copies it into FacebookInfo.
     */
    private String token;
    
    /**
     * A static nested class that holds only a weak reference, so a queued reply does not keep a
     * destroyed fragment in memory.
     */
    public static class TheHandler extends Handler
    {
        private final WeakReference<PlayerProfileDataFragment> mTarget;

        TheHandler( PlayerProfileDataFragment target )
        {
            mTarget = new WeakReference<>( target );
        }

        @Override
        public void handleMessage( Message msg )
        {
            // When the fragment has already been collected, the message is dropped before the
            // progress indicator is stopped.
            final PlayerProfileDataFragment target = mTarget.get();
            if( target == null )
                return;

            // This cleanup runs for every message that reaches this point, including a null
            // message or an unknown arg1, so the indicator and the password dialog go away on any
            // reply.
            BaseActivity.getBaseActivity().stopProgressIndicator();
            
            if( target.mChangeCurrentPasswordDialogFragment != null ) 
            {
                target.mChangeCurrentPasswordDialogFragment.setProgressBarVisible( false );
                target.mChangeCurrentPasswordDialogFragment.dismiss();
            }

            if( msg == null )
            {
                return;
            }
            // arg1 1 runs the branch chosen by arg2. arg1 2 is logged as an API failure and sent
            // to showErrorDialog. Any other value gets only the cleanup above.
            switch( msg.arg1 )
            {
                case 1:

                    // 9 is the tag that startUpdatePasswordProcess passes with the password
                    // request.
                    if( msg.arg2 == 9 )
                    {
                        BaseActivity.getBaseActivity().makeToast( target.getString(R.string.edit_personal_password_is_updated_toast) );
                               
                        //Save the new password when auto login is enabled
                        if( BaseActivity.getBaseActivity().getService().getPermanentStorage().getShouldAutoLogin() )
                        {
                            BaseActivity.getBaseActivity().getService().getPermanentStorage().savePassword( target.mNewPassword );
                        }
                    }
                    else if( msg.arg2 == 58 )
                    {
                        //Social abandon
                        LoginManager.getInstance().logOut();
                        // 58 is the tag passed by startSocialNetworkAbandon. This branch logs the
                        // SDK session out and puts the connect button back.
                        target.fbAbandonFrameLayout.setVisibility( View.GONE );
                        target.fbConnectButton.setVisibility( View.VISIBLE );
                       
                        // The link data is first set to null and then deleted from permanent
                        // storage; setUpFbButton shows the connect button whenever this key yields
                        // null.
                        BaseActivity.getBaseActivity().getService().getPermanentStorage().putToPermanentStorage( "key.facebook.info", null );
                        BaseActivity.getBaseActivity().getService().getPermanentStorage().deleteFromPermanentStorage( "key.facebook.info" );

                        // The second logout is wrapped so that an exception is only logged and
                        // does not escape handleMessage.
                        try
                        {
                            LoginManager.getInstance().logOut();
                        }
                        catch( Exception ex )
                        {
                            if( Settings.useLogger )
                            {
                               Log.w( "Lotto:", "FACEBOOK LOGOUT ----> Exception: " + ex.getMessage() );
                            }
                        }
                    }
                    else if( msg.arg2 == 18 )
                    {
                        // 18 is the tag that startPlayerDetailsUpdate passes.
                        BaseActivity.getBaseActivity().makeToast( target.getString( R.string.edit_personal_data_is_updated_toast ) );
                    }
                    else if( msg.arg2 == 46 )
                    {
                            // 46 is the tag onResume passes with the verification-status request;
                            // the reply is read from service storage, not from the message.
                            final VerificationStatusResponse response = (VerificationStatusResponse)BaseActivity.getBaseActivity().getService().fetchFromStorage( "key.verification.status" );

                            
                            // If any link in the chain is null, every section is hidden and
                            // fillUpTexts is skipped, so the fields stay as empty as onPause left
                            // them.
                            if( response == null || response.PlayerStatuses == null || response.PlayerStatuses.PlayerVerificationStatus == null )
                            {
                                target.setEmptyUI();
                            }
                            else
                            {
                                // Case is ignored, so "par" also selects the partial layout; any
                                // other status, even an empty string, selects the full one.
                                if (response.PlayerStatuses.PlayerVerificationStatus.equalsIgnoreCase("PAR"))
                                {
                                    target.setPartiallyVerifiedPlayerUI();
                                }
                                else
                                {
                                    target.setFullyVerifiedPlayerUI();
                                }
                                
                                // The fields are refilled only after a usable status, which is how
                                // they reappear after each pause and resume.
                                target.fillUpTexts();
                            }
                    }
                    
                    break;
                case 2:
                        if( Settings. useLogger )
                        {
                            Log.w( "Lotto:", "PlayerProfileDataFragment handleMessage(Message msg) ---> GatewayAPI.API_FAILURE ---> Called" );
                        }

                        // Which error is shown depends on mServerAction as set by the request that
                        // was started last.
                        target.showErrorDialog();
                    break;
                default:

                    break;
            }
        }
    };

    /**
     * Looks up the stored error for the request recorded in mServerAction and shows it. For a
     * failed Facebook connect it also undoes the local link before reading the error.
     */
    private void showErrorDialog()
    {
        if( Settings. useLogger )
        {
            Log.w( "Lotto:", "mServerAction = " + mServerAction);
        }
        
        ErrorMessage errObj = null;
        
        if( mServerAction == SERVER_ACTION_UPDATE_PLAYER_DETAILS )
        {
            errObj = (ErrorMessage)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.player.details.errors" );
        }
        else if( mServerAction == SERVER_ACTION_UPDATE_PASSWORD )
        {
            errObj = (ErrorMessage)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.update.password.errors" );
        }
        else if( mServerAction == SERVER_ACTION_DO_SOCIAL_CONNECT )
        {
            if( Settings.useLogger )
            {
               Log.w( "Lotto:", "mServerAction == SERVER_ACTION_DO_SOCIAL_CONNECT 1" );
            }
            
            // A failed connect reverses what onSuccess and getUserDataFromFb did: the connect
            // button returns, the stored Facebook data is removed and the SDK session is logged
            // out.
            fbAbandonFrameLayout.setVisibility( View.GONE );
            fbConnectButton.setVisibility( View.VISIBLE );
               
            BaseActivity.getBaseActivity().getService().getPermanentStorage().deleteFromPermanentStorage( "key.facebook.info" );
            BaseActivity.getBaseActivity().getService().getPermanentStorage().putToPermanentStorage( "key.facebook.info", null );
            LoginManager.getInstance().logOut();
            
            if( Settings.useLogger )
            {
               Log.w( "Lotto:", "mServerAction == SERVER_ACTION_DO_SOCIAL_CONNECT 2" );
            }
            
            errObj = (ErrorMessage)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.social.network.connect.errors" );
        }
        else if( mServerAction == SERVER_ACTION_DO_SOCIAL_ABANDON )
        {
            errObj = (ErrorMessage)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.social.network.abandon.errors" );
        }
        
        // Only the four request actions read an error object above. For
        // SERVER_ACTION_GET_VERIFICATION_STATUS, errObj is still null here, so the else branch
        // below handles it.
        if( errObj != null )
        {
            try 
            { 
                // Only the first error decides the dialog. If Errors is null or empty, the
                // resulting exception is caught below and no dialog appears.
                if( errObj.Errors.get( 0 ).ErrorId > 50000 )
                {
                    BaseActivity.getBaseActivity().makeErrorDialog( errObj );
                    
                    // Ids above 50000 also mark the matching input. For example, 50010 marks the
                    // zip field, 50017 the mobile field, and 50008 and 50009 the street and city
                    // fields; other ids show the dialog only.
                    switch( errObj.Errors.get( 0 ).ErrorId )
                    {
                        case 50017 :
                          BaseActivity.getBaseActivity().setEditTextError( mEditPersonalDataMobileEditText );
                          break;
                        case 50010 :
                          BaseActivity.getBaseActivity().setEditTextError( mEditPersonalDataZipNumberEditText );
                        break;
                        case 50008 :
                            BaseActivity.getBaseActivity().setEditTextError( mEditPersonalDataAddressStreetHouseEditText );
                          break;  
                        case 50009 :
                            BaseActivity.getBaseActivity().setEditTextError( mEditPersonalDataAddressPlaceEditText );
                          break;     
                        default:
                          break;
                      }
                }
                else
                {
                    if( mServerAction == SERVER_ACTION_UPDATE_PLAYER_DETAILS || mServerAction == SERVER_ACTION_UPDATE_PASSWORD || mServerAction == SERVER_ACTION_DO_SOCIAL_CONNECT || mServerAction == SERVER_ACTION_DO_SOCIAL_ABANDON )
                    {
                        BaseActivity.getBaseActivity().showAPIErrorDialog( errObj );
                    }
                    else
                    {
                        // For any other action, the error stored under the verification status
                        // key is shown.
                        errObj = (ErrorMessage)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.verification.status.error" );
                        BaseActivity.getBaseActivity().showAPIErrorDialog( errObj );
                    }   
                }
            } 
            catch( Exception ex )
            {
                // The exception is only printed; the handler has already stopped the progress
                // indicator.
                ex.printStackTrace();
            }
        }
        else
        {
            // With no stored error, the four request actions show the generic API error dialog
            // with null, while the verification-status action reads its own error key instead.
            if( mServerAction == SERVER_ACTION_UPDATE_PLAYER_DETAILS  || mServerAction == SERVER_ACTION_UPDATE_PASSWORD || mServerAction == SERVER_ACTION_DO_SOCIAL_CONNECT || mServerAction == SERVER_ACTION_DO_SOCIAL_ABANDON )
            {
                BaseActivity.getBaseActivity().showAPIErrorDialog( errObj ); 
            }
            else
            {
                errObj = (ErrorMessage)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.verification.status.error" );
                BaseActivity.getBaseActivity().showAPIErrorDialog( errObj );
            }
        }
    }
    
    /**
     * Publishes this instance and a new handler before inflating, then wires the views.
     * setUpLayouts must run before setUpFbButton, which sets the abandon frame's visibility. Every
     * setUp call must run before setEmptyUI, which touches buttons, layouts and text views.
     */
    @Override 
    public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState ) 
    {
        PlayerProfileDataFragment.mPlayerProfileDataFragment = this;    
        PlayerProfileDataFragment.mHandler = new TheHandler( mPlayerProfileDataFragment );

        final View view = inflater.inflate(R.layout.player_profile_data_tab_fragment_layout, container, false );
        
        setUpButtons( view );
        setUpSpinners( view );
        setUpEditTexts( view );
        setUpTextViews( view );
        setUpLayouts( view );
        setUpFbButton( view );
            
        // Every status-dependent section starts hidden until the verification reply requested in
        // onResume arrives.
        setEmptyUI();
            
        return view;
    }
    
    /**
     * Styles the login button, registers the login callback and the two trackers, and finally
     * shows either the connect button or the abandon frame depending on whether Facebook data is
     * stored.
     */
    private void setUpFbButton( View view )
    {
        fbConnectButton = (LoginButton)view.findViewById( R.id.fbConnectButton );

        //Adjusting the size of the logo of the button:
        final float fbIconScale = 1.45F;
        
        
        final Drawable drawable = BaseActivity.getBaseActivity().getResources().getDrawable( com.facebook.R.drawable.com_facebook_button_icon );
        
        // The icon is scaled by 1.45 and truncated to int: a 24 by 24 pixel icon becomes 34 by 34,
        // because 24 * 1.45 = 34.8.
        drawable.setBounds( 0, 0, (int)(drawable.getIntrinsicWidth()*fbIconScale), ( int )( drawable.getIntrinsicHeight()*fbIconScale ) );
        fbConnectButton.setCompoundDrawables( drawable, null, null, null );
        // Padding values come from dimension resources; the right padding is fixed at 0.
        fbConnectButton.setCompoundDrawablePadding( BaseActivity.getBaseActivity().getResources().getDimensionPixelSize( R.dimen.fb_margin_override_textpadding ) );
        fbConnectButton.setPadding( BaseActivity.getBaseActivity().getResources().getDimensionPixelSize( R.dimen.fb_margin_override_lr ), BaseActivity.getBaseActivity().getResources().getDimensionPixelSize( R.dimen.fb_margin_override_top ), 0, BaseActivity.getBaseActivity().getResources().getDimensionPixelSize( R.dimen.fb_margin_override_bottom ) );
        
        final ArrayList<String> permissions = new ArrayList<>();
        // The email permission matters because getUserDataFromFb reads the email field with
        // getString, which throws when the field is absent.
        permissions.add( "public_profile" );
        permissions.add( "email" );
        fbConnectButton.setReadPermissions( permissions );
        // Login is started from this fragment, so the result arrives in this fragment's
        // onActivityResult, which hands it to fbCallbackManager.
        fbConnectButton.setFragment( this );
        
        
        fbConnectButton.registerCallback( fbCallbackManager, 
                new FacebookCallback<LoginResult>()
                {
                    @Override
                    public void onSuccess( LoginResult loginResult )
                    {
                        // The token is saved before getUserDataFromFb runs, because its Graph
                        // callback copies this field into FacebookInfo.
                        token = loginResult.getAccessToken().getToken();
                        if( Settings.useLogger )
                        {
                            Log.w( "Lotto:", "FACEBOOK setUpFbButton() ----> access token received" );
                        }
                        
                        // The abandon frame is shown before the server connect has even started; a
                        // later failure in getUserDataFromFb or showErrorDialog swaps the views
                        // back.
                        fbConnectButton.setVisibility( View.GONE );
                        fbAbandonFrameLayout.setVisibility( View.VISIBLE );
                        
                        getUserDataFromFb();
                    }

                    // Cancelling leaves the views and the stored data unchanged.
                    @Override
                    public void onCancel()
                    {
                    }

                    @Override
                    public void onError( FacebookException exception )
                    {
                        // Errors are only logged, and the connect button stays visible.
                        if( Settings. useLogger )
                        {
                            Log.w( "Lotto:", "FACEBOOK setUpFbButton() ----> onError(FacebookException exception)" );
                        }
                    }
                });
        
        
        // Only logs profile changes; it never changes the views.
        profileTracker = new ProfileTracker()
        {
            @Override
            protected void onCurrentProfileChanged( Profile oldProfile, Profile currentProfile )
            {
                if( currentProfile != null )
                {
                    if( Settings. useLogger )
                    {
                        Log.w( "Lotto:", "FACEBOOK nCurrentProfileChanged() ----> profile: " + currentProfile.describeContents() );
                    }
                }
            }
        };
        
        // Tracks token changes without acting on them; onDestroyView stops both trackers.
        accessTokenTracker = new AccessTokenTracker()
        {
            @Override
            protected void onCurrentAccessTokenChanged( AccessToken oldAccessToken, AccessToken currentAccessToken )
            {
            }
        };
        accessTokenTracker.startTracking();
        
               
        // Stored data decides the initial state, so a link made earlier shows the abandon frame
        // whenever the view is rebuilt.
        FacebookInfo facebookInfo = (FacebookInfo)BaseActivity.getBaseActivity().getService().getPermanentStorage().getFromPermanentStorage( "key.facebook.info" );   
   
        if( facebookInfo == null )
        {
            fbConnectButton.setVisibility( View.VISIBLE );
            fbAbandonFrameLayout.setVisibility( View.GONE );
        }
        else
        {
            fbConnectButton.setVisibility( View.GONE );
            fbAbandonFrameLayout.setVisibility( View.VISIBLE );
        }
    }
    
    
    /**
     * Asks the Graph API for the current user's profile, then stores it and starts the server-side
     * connect once it arrives. It is called only from onSuccess, after a token has been received.
     */
    private void getUserDataFromFb()
    {
        
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if( Settings.useLogger )
        {
            Log.w( "Lotto:", "FACEBOOK getUserDataFromFb() ----> accessToken: " + accessToken.toString() );
        }
        
        
        GraphRequest request = GraphRequest.newMeRequest( accessToken,
                new GraphRequest.GraphJSONObjectCallback()
                {
                    @Override
                    public void onCompleted( JSONObject object, GraphResponse response )
                    {
                        try
                        {
                            // getString throws for any missing field, for example email on an
                            // account that did not grant it; that lands in the catch and cancels
                            // the link.
                            FacebookInfo facebookInfo = new FacebookInfo();
                            facebookInfo.id = object.getString( "id" );
                            facebookInfo.firstName = object.getString( "first_name" );
                            facebookInfo.lastName = object.getString( "last_name" );
                            facebookInfo.email = object.getString( "email" );
                            facebookInfo.gender = object.getString( "gender" );
                            facebookInfo.token = token;
                            
                            // This must be stored before startSocialNetworkConnect, because
                            // makeSocialNetworkConnectData reads the id and token back from this
                            // key.
                            BaseActivity.getBaseActivity().getService().getPermanentStorage().putToPermanentStorage( "key.facebook.info", facebookInfo );
                            
                            // The connect is sent with an empty password.
                            startSocialNetworkConnect( "" );
                        }
                        catch( Exception ex )
                        {
                            if( Settings. useLogger )
                            {
                               Log.w( "Lotto:", "FACEBOOK getUserDataFromFb() ----> Exception: " + ex.getMessage() );
                            }
                            // On failure, no server call is made; the views and the SDK session go
                            // back to the unlinked state.
                            fbAbandonFrameLayout.setVisibility( View.GONE );
                            fbConnectButton.setVisibility( View.VISIBLE );
                            LoginManager.getInstance().logOut();
                        }
                    }
                });
        

        Bundle parameters = new Bundle();
        // The callback uses id, first_name, last_name, email and gender from this field list.
        parameters.putString( "fields", "id,name,link,email,birthday,first_name,gender,last_name" );
        request.setParameters( parameters );
        // The callback runs later on completion, after this method has returned.
        request.executeAsync();
    }
    

    /**
     * Stops the trackers together with the view; the next onCreateView creates new ones through
     * setUpFbButton.
     */
    @Override
    public void onDestroyView()
    {
        profileTracker.stopTracking();
        accessTokenTracker.stopTracking();
        super.onDestroyView();
    }

    /**
     * The cleared fields are refilled only when the verification status requested in onResume
     * comes back usable.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        
        clearUpTexts();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        if( Settings. useLogger )
        {
            Log.w( "Lotto:", "onResume() --->" );
        }
        
        // Set before the request, so that a failure reply is matched to the verification-status
        // error key in showErrorDialog.
        mServerAction = SERVER_ACTION_GET_VERIFICATION_STATUS;
        BaseActivity.getBaseActivity(). startGetVerificationStatusFromServer( 46, 12 );
    }
    
    /**
     * Resets the spinner to its first entry and blanks every text; any exception is logged and
     * swallowed, so a pause is never interrupted.
     */
    private void clearUpTexts()
    {
        try
        {
            mEditPersonalDataChooseCountrySpinner.setSelection( 0 );
            mEditPersonalDataPersonNameTextView.setText( "" );
            mEditPersonalDataPersonBirthdayTextView.setText( "" );
            mEditPersonalDataEmailEditText.setText( "" );
            mEditPersonalDataAddressStreetHouseEditText.setText( "" );
            mEditPersonalDataZipNumberEditText.setText( "" );
            mEditPersonalDataAddressPlaceEditText.setText( "" );
            mEditPersonalDataMobileEditText.setText( "" );
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
            if( Settings. useLogger )
            {
               Log.w( "Lotto:", "PlayerProfileDataFragment ---> clearUpTexts() ---> Exception: " + ex.getMessage() );
            }
        }    
    }
    
    //Setting up buttons
    private void setUpButtons( View view )
    {
        mEditPersonalDataChangePasswordButton = (Button)view.findViewById( R.id.editPersonalDataChangePasswordButton );

        mEditPersonalDataChangePasswordButton.setEnabled( true );
        mEditPersonalDataChangePasswordButton.setOnClickListener( new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                if( !mIsShowingPopup )
                {
                    mIsShowingPopup = true;

                    final FragmentManager fragmentManager = getFragmentManager();
                    
                    // The dialog gets the static instance, and the handler dismisses it when any
                    // reply arrives.
                    mChangeCurrentPasswordDialogFragment = new ChangeCurrentPasswordDialogFragment( PlayerProfileDataFragment.mPlayerProfileDataFragment );
                    mChangeCurrentPasswordDialogFragment.show( fragmentManager, "changeCurrentPasswordDialogFragment" );
                }
            }
        }); 
        
        mEditPersonalDataSubmitButton = (Button)view.findViewById( R.id.editPersonalDataSubmitButton ); 
        mEditPersonalDataSubmitButton.setEnabled( true );
        mEditPersonalDataSubmitButton.setOnClickListener( new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                // Submits only when every check passes; doValidation stops at the first failing
                // field.
                if( doValidation( true ) )
                {
                    startPlayerDetailsUpdate();
                }
            }
        }); 
        
        mEditPersonalDataGoRegisterButton = (Button)view.findViewById( R.id.editPersonalDataGoRegisterButton  );
        mEditPersonalDataGoRegisterButton.setEnabled( true );
        mEditPersonalDataGoRegisterButton.setOnClickListener( new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                // This button is visible only in setPartiallyVerifiedPlayerUI.
                BaseActivity.getBaseActivity().startRegisterStepTwoActivity( 32 );
            }
        }); 

        fbAbandonButton = (Button)view.findViewById( R.id.fbAbandonButton  );

        fbAbandonButton.setOnClickListener( new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                //Check the registration status of the user here, if "R", need to submit the old password first.
                
                LoginInfoDO info = BaseActivity.getBaseActivity().checkForLoginState();
                // With no login state, no player or no registration channel, the click does
                // nothing.
                if( info != null && info.Player != null && info.Player.RegisteredThrough != null )
                {
                    // The comparison ignores case, so "s" counts the same as "S".
                    if( info.Player.RegisteredThrough.equalsIgnoreCase( "S" ) )//If "S", not needed, otherwise the user needs to send the password first
                    {
                        startSocialNetworkAbandon( "" );
                    }
                    else
                    {
                        showSubmitPasswordAndConfirmDialog();
                    }
                }
                
            }
        }); 
    }
    
    /**
     * Fills the country spinner from a string-array resource and selects index 0. Its selection is
     * not read when the update request is built, because makePlayerDetailsUpdate takes the country
     * code from the login info.
     */
    private void setUpSpinners( final View view )
    {
        mEditPersonalDataChooseCountrySpinner = (Spinner)view.findViewById( R.id.editPersonalDataChooseCountrySpinner );

        final ArrayAdapter<CharSequence> chooseCountryAdapter = ArrayAdapter.createFromResource( getActivity(),
                                                                                                R.array.address_country_spinner,
                                                                                                R.layout.blacktext_spinner_item_layout );
        
        mEditPersonalDataChooseCountrySpinner.setAdapter( chooseCountryAdapter );
        
        mEditPersonalDataChooseCountrySpinner.setSelection( 0 );
        
        mEditPersonalDataChooseCountrySpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected( AdapterView<?> parent, View view, int pos, long id )
            {
            }

            @Override
            public void onNothingSelected( AdapterView<?> parent )
            {
            }
        });
    }
    
    private void setUpEditTexts( final View view )
    {
        mEditPersonalDataEmailEditText = (EditText)view.findViewById( R.id.editPersonalDataEmailEditText  );
        BaseActivity.getBaseActivity().setEditTextNormalForGreyBg( mEditPersonalDataEmailEditText );
        
        // Enter on key down moves focus to the street field; returning false lets the key event
        // continue to its default handling.
        mEditPersonalDataEmailEditText.setOnKeyListener( new View.OnKeyListener() 
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) 
            {
                if( Settings. useLogger )
                {
                    Log.w( "Lotto:", "KeyEvent.KEYCODE_ENTER: " + KeyEvent.KEYCODE_ENTER );
                }
                
                if( keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    mEditPersonalDataAddressStreetHouseEditText.requestFocus();
                }

              return false;
          }
        });
        
        mEditPersonalDataEmailEditText.addTextChangedListener( new TextWatcher()
        { 
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ){}
           
            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count )
            {
                // Every edit clears the error look set by validation or by showErrorDialog.
                BaseActivity.getBaseActivity().setEditTextNormalForGreyBg( mEditPersonalDataEmailEditText );
            }
           
            @Override
            public void afterTextChanged( Editable s ){}
        } );

        mEditPersonalDataAddressStreetHouseEditText = (EditText)view.findViewById( R.id.editPersonalDataAddressStreetHouseEditText  );
        // Email uses the grey-background variants of the normal and error styles; street, zip,
        // city and mobile use the plain ones.
        BaseActivity.getBaseActivity().setEditTextNormal( mEditPersonalDataAddressStreetHouseEditText ); 

        // The Enter chain goes email, street, zip, city, mobile, with each listener moving focus
        // on by one field.
        mEditPersonalDataAddressStreetHouseEditText.setOnKeyListener( new View.OnKeyListener() 
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) 
            {
                if( Settings. useLogger )
                {
                    Log.w( "Lotto:", "KeyEvent.KEYCODE_ENTER: " + KeyEvent.KEYCODE_ENTER );
                }
                
                if( keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    mEditPersonalDataZipNumberEditText.requestFocus();
                }

              return false;
          }
        });
        
        mEditPersonalDataAddressStreetHouseEditText.addTextChangedListener( new TextWatcher()
        { 
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ){}
           
            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count )
            {
                BaseActivity.getBaseActivity().setEditTextNormal( mEditPersonalDataAddressStreetHouseEditText );
            }
           
            @Override
            public void afterTextChanged( Editable s ){}
        } );

        mEditPersonalDataZipNumberEditText = (EditText)view.findViewById( R.id.editPersonalDataZipNumberEditText   );
        BaseActivity.getBaseActivity().setEditTextNormal( mEditPersonalDataZipNumberEditText );

        mEditPersonalDataZipNumberEditText.setOnKeyListener( new View.OnKeyListener() 
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) 
            {
                if( Settings. useLogger )
                {
                    Log.w( "Lotto:", "KeyEvent.KEYCODE_ENTER: " + KeyEvent.KEYCODE_ENTER );
                }
                
                if( keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    mEditPersonalDataAddressPlaceEditText.requestFocus();
                }

              return false;
          }
        });
        
        mEditPersonalDataZipNumberEditText.addTextChangedListener( new TextWatcher()
        { 
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ){}
           
            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count )
            {
                BaseActivity.getBaseActivity().setEditTextNormal( mEditPersonalDataZipNumberEditText );
            }
           
            @Override
            public void afterTextChanged( Editable s ){}
        } );

        mEditPersonalDataAddressPlaceEditText = (EditText)view.findViewById( R.id.editPersonalDataAddressPlaceEditText );
        BaseActivity.getBaseActivity().setEditTextNormal( mEditPersonalDataAddressPlaceEditText );

        mEditPersonalDataAddressPlaceEditText.setOnKeyListener( new View.OnKeyListener() 
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) 
            {
                if( Settings. useLogger )
                {
                    Log.w( "Lotto:", "KeyEvent.KEYCODE_ENTER: " + KeyEvent.KEYCODE_ENTER );
                }
                
                if( keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    mEditPersonalDataMobileEditText.requestFocus();
                }

              return false;
          }
        });
        
        mEditPersonalDataAddressPlaceEditText.addTextChangedListener( new TextWatcher()
        { 
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ){}
           
            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count )
            {
                BaseActivity.getBaseActivity().setEditTextNormal( mEditPersonalDataAddressPlaceEditText );
            }
           
            @Override
            public void afterTextChanged( Editable s ){}
        } );

        mEditPersonalDataMobileEditText = (EditText)view.findViewById( R.id.editPersonalDataMobileEditText );
        BaseActivity.getBaseActivity().setEditTextNormal( mEditPersonalDataMobileEditText );
        
        // The mobile field ends the chain: Done or Enter validates all fields and hides the
        // keyboard but does not submit, which only the submit button does.
        mEditPersonalDataMobileEditText.setOnEditorActionListener( new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction( TextView v, int keyCode, KeyEvent event )
            {
                // event can be null for IME actions, so it is checked before being read.
                if( keyCode == EditorInfo.IME_ACTION_DONE || ( event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN ) )
                {
                    doValidation( true );
                    
                    final InputMethodManager imm =  (InputMethodManager)getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow( mEditPersonalDataMobileEditText.getWindowToken(), 0 );
                    
                    // Returning true consumes the action, so the default editor handling does not
                    // also run.
                    return true;
                }
                
                return false;
            }
        });
        
        mEditPersonalDataMobileEditText.addTextChangedListener( new TextWatcher()
        { 
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ){}
           
            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count )
            {
                BaseActivity.getBaseActivity().setEditTextNormal( mEditPersonalDataMobileEditText );
            }
           
            @Override
            public void afterTextChanged( Editable s ){}
        } );
    }
    
    private void setUpTextViews( final View view )
    {
        mEditPersonalDataPersonNameTextView = (TextView)view.findViewById( R.id.editPersonalDataPersonNameTextView );
        mEditPersonalDataPersonBirthdayTextView = (TextView)view.findViewById( R.id.editPersonalDataPersonBirthdayTextView );
        mEditDataPartiallyRegisteredTextView = (TextView)view.findViewById( R.id.editDataPartiallyRegisteredTextView );
    }
    
    private void setUpLayouts( final View view )
    {
        mEditPersonalFullyRegisteredLinearLayout = (LinearLayout)view.findViewById( R.id.editPersonalDataFullyRegisteredLinearLayout );
        mEditPersonalDataGreyLinearLayout = (LinearLayout)view.findViewById( R.id.editPersonalDataGreyLinearLayout );
        fbAbandonFrameLayout = (FrameLayout)view.findViewById( R.id.fbAbandonButtonFrameLayout );
    }
    
    /**
     * Copies the stored login info into the views, setting only values that are not null, so a
     * null value leaves that field as it was (empty after a pause).
     */
    private void fillUpTexts()
    {
        final LoginInfoDO info = BaseActivity.getBaseActivity().checkForLoginState();
        
        if( info != null && info.Player != null )
        {
            try
            {
                String personalTitle = "";
                
                // Gender "M" or "F" in any case selects a title; other values leave it empty, so
                // first name A and last name B are shown as " A B" with a leading space.
                if( info.Player.Gender != null ) 
                {
                     if( info.Player.Gender.equalsIgnoreCase("M") ) personalTitle = getString(R.string.personal_title_male);
                else if( info.Player.Gender.equalsIgnoreCase("F") ) personalTitle = getString(R.string.personal_title_female);
                }
                
                // The name line is set only when both names are present.
                if( info.Player.FirstName != null && info.Player.LastName != null )
                {
                    mEditPersonalDataPersonNameTextView.setText( personalTitle + " " + info.Player.FirstName + " " + info.Player.LastName );
                }
                
                if( info.Player.DisplayBirthDate != null )
                {
                    mEditPersonalDataPersonBirthdayTextView.setText( getString(R.string.edit_personal_data_birthday) + " " + info.Player.DisplayBirthDate );
                }
                
                if( info.Player.Email != null )
                {
                    mEditPersonalDataEmailEditText.setText( info.Player.Email );
                }
                
                if( info.Player.Address != null )
                {
                    mEditPersonalDataAddressStreetHouseEditText.setText( info.Player.Address );
                }
                
                if( info.Player.ZipCode != null )
                {
                    mEditPersonalDataZipNumberEditText.setText( info.Player.ZipCode );
                }
                
                if( info.Player.City != null )
                {
                    mEditPersonalDataAddressPlaceEditText.setText( info.Player.City );
                }
                
                if( info.Player.CellPhone != null )
                {
                    mEditPersonalDataMobileEditText.setText( info.Player.CellPhone );
                }
            }
            catch( Exception ex )
            {
                ex.printStackTrace();
                if( Settings. useLogger )
                {
                   Log.w( "Lotto:", "PlayerProfileDataFragment ---> fillUpTexts() ---> Exception: " + ex.getMessage() );
                }
            }  
        }
        else
        {
            if( Settings. useLogger )
            {
               Log.w( "Lotto:", "PlayerProfileDataFragment ---> LOGIN INFO IS NULL" );
            }
        }
    }
    
    /**
     * Accepts 3 to 49 characters: "Main 1" (6) passes, while "AB" (2) and any 50-character text
     * fail. With redHighLight false, a failure changes nothing on screen.
     */
    private boolean doValidateStreetAddress( boolean redHighLight )
    {   
        boolean retValue = false;
        
        if( mEditPersonalDataAddressStreetHouseEditText.getText().length() > 2 && mEditPersonalDataAddressStreetHouseEditText.getText().length() < 50 ) 
        {
            BaseActivity.getBaseActivity().setEditTextNormal( mEditPersonalDataAddressStreetHouseEditText );
            retValue = true;
        }
        else
        {
             if( redHighLight )
             {
                 BaseActivity.getBaseActivity().setEditTextError( mEditPersonalDataAddressStreetHouseEditText );   
                 BaseActivity.getBaseActivity().makeToast( getString(R.string.please_fill_in_your_street_address) );
             }
        }
        
        return retValue;
    }
    
    private boolean doValidateZip( boolean redHighLight )
    {   
        boolean retValue = false;
        
        // Requires exactly five characters of any kind: "12345" passes, while "1234" and "123456"
        // fail.
        if( mEditPersonalDataZipNumberEditText.getText().length() == 5 ) 
        {
            BaseActivity.getBaseActivity().setEditTextNormal(mEditPersonalDataZipNumberEditText);
            retValue = true;
        }
        else
        {
            if( redHighLight )
            {
                BaseActivity.getBaseActivity().setEditTextError( mEditPersonalDataZipNumberEditText );
                BaseActivity.getBaseActivity().makeToast( getString(R.string.register_step_two_wrong_zip_code) );
            }
        }
        
        return retValue;
    }
    
    private boolean doValidateCity( boolean redHighLight )
    {   
        boolean retValue = false;
        
        // Uses the same 3 to 49 character range as the street field.
        if( mEditPersonalDataAddressPlaceEditText.getText().length() > 2 && mEditPersonalDataAddressPlaceEditText.getText().length() < 50 ) 
        {
            BaseActivity.getBaseActivity().setEditTextNormal( mEditPersonalDataAddressPlaceEditText );
            retValue = true;
        }
        else
        {
            if( redHighLight )
            {
                BaseActivity.getBaseActivity().setEditTextError( mEditPersonalDataAddressPlaceEditText );
                BaseActivity.getBaseActivity().makeToast( getString(R.string.please_fill_in_correct_city_name) );
            }
        }
        
        return retValue;
    }

    /**
     * Empty text fails without calling the evaluator; non-empty text passes only if
     * TextValidationTools.emailAddressEvaluator accepts it. Both failures show the same toast and
     * error style.
     */
    private boolean doValidateEmail( boolean redHighLight )
    {
        boolean emailValidated = false;
        
        if( mEditPersonalDataEmailEditText.getText() != null && mEditPersonalDataEmailEditText.getText().length() > 0 )
        {
          if( !TextValidationTools.emailAddressEvaluator( mEditPersonalDataEmailEditText.getText().toString() ) )
          {    
                if( redHighLight )
                {
                    BaseActivity.getBaseActivity().setEditTextErrorForGreyBg( mEditPersonalDataEmailEditText );
                    BaseActivity.getBaseActivity().makeToast( getString(R.string.please_complete_email_toast) );

                    if( Settings. useLogger )
                    {
                        Log.w( "Lotto:", "mEmailEditText: ACTION DONE ----> email not valid" );
                    }
                }
          }
          else
          {
                emailValidated = true;
                BaseActivity.getBaseActivity().setEditTextNormalForGreyBg( mEditPersonalDataEmailEditText );
          }
        }
        else
        {
            if( redHighLight )
            {
                BaseActivity.getBaseActivity().setEditTextErrorForGreyBg( mEditPersonalDataEmailEditText );   
                BaseActivity.getBaseActivity().makeToast( getString(R.string.please_complete_email_toast) );
                
                if( Settings. useLogger )
                {
                    Log.w( "Lotto:", "mEmailEditText: ACTION DONE ----> email not valid" );
                }
            }
        }
        
        return  emailValidated; 
    }
    
    /**
     * && short-circuits, so the checks run in the order street, zip, city, email and stop at the
     * first failure, which means only that field is marked and toasted. The mobile number is not
     * checked here.
     */
    private boolean doValidation( boolean redHighLight )
    {
        return ( doValidateStreetAddress( redHighLight ) && doValidateZip( redHighLight ) && doValidateCity( redHighLight ) && doValidateEmail( redHighLight ) );
    }
    
    /**
     * Hides everything that depends on verification status; in effect from onCreateView until a
     * usable status arrives, and again if a reply lacks one.
     */
    private void setEmptyUI()
    {
        mEditPersonalDataGoRegisterButton.setVisibility( View.GONE );
        mEditPersonalFullyRegisteredLinearLayout.setVisibility( View.GONE );
        mEditPersonalDataGreyLinearLayout.setVisibility( View.GONE );
        mEditPersonalDataSubmitButton.setVisibility( View.GONE );
        
        mEditDataPartiallyRegisteredTextView.setVisibility( View.GONE );
    }
    
    /**
     * Shows the grey area, the register button and the partial note, and hides the editable
     * section and the submit button.
     */
    private void setPartiallyVerifiedPlayerUI()
    {
        mEditPersonalDataGreyLinearLayout.setVisibility( View.VISIBLE );
        mEditPersonalDataGoRegisterButton.setVisibility( View.VISIBLE );
        mEditPersonalFullyRegisteredLinearLayout.setVisibility( View.GONE );
        mEditPersonalDataSubmitButton.setVisibility( View.GONE );
            
        mEditDataPartiallyRegisteredTextView.setVisibility( View.VISIBLE );
    }
    
    /**
     * Shows the grey area, the editable section and the submit button, and hides the register
     * button and the partial note.
     */
    private void setFullyVerifiedPlayerUI()
    {
        mEditPersonalDataGreyLinearLayout.setVisibility( View.VISIBLE );
        mEditPersonalDataGoRegisterButton.setVisibility( View.GONE );
        mEditPersonalFullyRegisteredLinearLayout.setVisibility( View.VISIBLE );
        mEditPersonalDataSubmitButton.setVisibility( View.VISIBLE );
        
        mEditDataPartiallyRegisteredTextView.setVisibility( View.GONE );
    }
    
    /*Sends the new password to the server*/
    public void startUpdatePasswordProcess( String newPassword )
    {
        // Saved first so the handler's success branch can store it for auto login. Password and
        // confirmPassword both get the same value.
        mNewPassword = newPassword;
        
        UpdatePasswordRequestData updatePasswordRequestObj = new UpdatePasswordRequestData();
        updatePasswordRequestObj.confirmPassword = newPassword;
        updatePasswordRequestObj.password = newPassword;
        
        LoginInfoDO infoObj = BaseActivity.getBaseActivity().checkForLoginState();
        
        // Without a successful login, no request is sent and a generic error dialog with null is
        // shown.
        if( infoObj == null || infoObj.IsSucceeded == false )
        {
            BaseActivity.getBaseActivity().showAPIErrorDialog( null );
            return;
        }
        
        updatePasswordRequestObj.sessionData = new SessionData();
        updatePasswordRequestObj.sessionData.internalSessionId = infoObj.Player.InternalSessionID;
        updatePasswordRequestObj.sessionData.playerExternalId = infoObj.Player.PlayerExternalID;
        
        BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.update.password.request.data", updatePasswordRequestObj );
        
        BaseActivity.getBaseActivity().startProgressIndicator(getString(R.string.login_activity_process_indicator_text));
       
        // 9 is the tag the handler tests in arg2 for the password-updated toast.
        BaseActivity.getBaseActivity().getService().getGatewayAPI().startPasswordUpdate( updatePasswordRequestObj, 9, 12 );
        
        mServerAction = SERVER_ACTION_UPDATE_PASSWORD;
        
        // Old password errors are removed because showErrorDialog reads this key for
        // SERVER_ACTION_UPDATE_PASSWORD and would otherwise pick up an earlier attempt's error.
        BaseActivity.getBaseActivity().getService().deleteFromStorage( "key.lotto.update.password.errors" );
    }
    
    /**
     * Builds the request from the fields. A null result, when there is no login state or player,
     * shows a generic error dialog and sends nothing.
     */
    private void startPlayerDetailsUpdate()
    {
        PlayerDetailsData playerDetailsDataObj = makePlayerDetailsUpdate();

        if( playerDetailsDataObj != null )
        {
            BaseActivity.getBaseActivity().startProgressIndicator( getString(R.string.register_step_two_server_communication_progress_text) );
            
            BaseActivity.getBaseActivity().getService().putToStorage( "key.lotto.player.details.request.data", playerDetailsDataObj  );
        
            // 18 is the tag the handler tests for the details-updated toast.
            BaseActivity.getBaseActivity().getService().getGatewayAPI().startPlayerDetailsUpdate( playerDetailsDataObj, 18, 12 );
        
            mServerAction = SERVER_ACTION_UPDATE_PLAYER_DETAILS;
        
            // Clears old details errors, as startUpdatePasswordProcess does for the password key.
            BaseActivity.getBaseActivity().getService().deleteFromStorage( "key.lotto.player.details.errors" );
        }
        else
        {
            BaseActivity.getBaseActivity().showAPIErrorDialog( null );
        }
    }
    
    /**
     * Sets the action first so that a failure makes showErrorDialog undo the Facebook link. No
     * progress indicator is started here. The handler's arg1 1 switch has no branch for tag 60, so
     * a success leaves the views as onSuccess set them.
     */
    public void startSocialNetworkConnect( String pass )
    {
        mServerAction = SERVER_ACTION_DO_SOCIAL_CONNECT;
        
        BaseActivity.getBaseActivity().getService().getGatewayAPI().startSocialNetworkConnect( makeSocialNetworkConnectData( pass ), 60, 12 );
    }
    
    /**
     * Session ids are filled only when login state exists, and the network fields and password
     * only when Facebook data is stored; otherwise those fields keep their defaults.
     */
    private SocialNetworkConnectData makeSocialNetworkConnectData( String pass )
    {
        SocialNetworkConnectData data = new SocialNetworkConnectData();
        
        FacebookInfo facebookInfo = (FacebookInfo)BaseActivity.getBaseActivity().getService().getPermanentStorage().getFromPermanentStorage( "key.facebook.info" );   
        LoginInfoDO loginInfo = BaseActivity.getBaseActivity().checkForLoginState();
        
        data.sessionData = new SessionData();
        
        if( loginInfo != null ) 
        {
            data.sessionData.internalSessionId = loginInfo.Player.InternalSessionID;
            data.sessionData.playerExternalId = loginInfo.Player.PlayerExternalID;   
        }
        data.platform = Settings. getPlatform();
        // getBrandId's int is narrowed to a byte; values from 0 to 127 pass through unchanged.
        data.brandId = (byte)Settings. getBrandId();
        
        if( facebookInfo != null )
        {
            data.socialNetworkKey = facebookInfo.id;
            data.socialNetworkType = "F";
            data.socialNetworkToken = facebookInfo.token;
            data.password = pass;
        }
        
        return data;
    }
    
    /**
     * The abandon button calls this with an empty password for players registered through "S". Tag
     * 58 selects the handler branch that restores the connect button.
     */
    public void startSocialNetworkAbandon( String pass )
    {
        BaseActivity.getBaseActivity().startProgressIndicator( getString(R.string.register_step_one_server_communication_progress_text) );
        
        mServerAction = SERVER_ACTION_DO_SOCIAL_ABANDON;
        BaseActivity.getBaseActivity().getService().getGatewayAPI().startSocialNetworkAbandon( makeSocialNetworkAbandonData( pass ), 58, 12 );
    }
    
    /**
     * Unlike the connect data, the password and its confirmation are set even when no Facebook
     * data is stored.
     */
    private SocialNetworkAbandonData makeSocialNetworkAbandonData( String pass )
    {
        SocialNetworkAbandonData data = new SocialNetworkAbandonData();
      
        FacebookInfo facebookInfo = (FacebookInfo)BaseActivity.getBaseActivity().getService().getPermanentStorage().getFromPermanentStorage( "key.facebook.info" );   
        LoginInfoDO loginInfo = BaseActivity.getBaseActivity().checkForLoginState();
        
        data.sessionData = new SessionData();
        
        if( loginInfo != null ) 
        {
            data.sessionData.internalSessionId = loginInfo.Player.InternalSessionID;
            data.sessionData.playerExternalId = loginInfo.Player.PlayerExternalID;   
        }
        data.platform = Settings. getPlatform();
        data.brandId = (byte)Settings. getBrandId();
        
        if( facebookInfo != null )
        {
            data.socialNetworkKey = facebookInfo.id;
            data.socialNetworkType = "F";
            data.socialNetworkToken = facebookInfo.token;  
        }
        
        data.password = pass;
        data.confirmPassword = pass;
        
        return data;
    }
    
    /**
     * Gives the dialog the stored Facebook email, or an empty string when none is stored, along
     * with this fragment.
     */
    private void showSubmitPasswordAndConfirmDialog()
    {
        final FragmentManager fragmentManager = getFragmentManager();

        final FacebookInfo facebookInfo = (FacebookInfo)BaseActivity.getBaseActivity().getService().getPermanentStorage().getFromPermanentStorage( "key.facebook.info" );   
        String email = "";
        
        if( facebookInfo != null && facebookInfo.email != null  )
        {
            email = facebookInfo.email;
        }
        
        new SubmitPasswordAndConfirmDialogFragment( getActivity(), this, email ).show( fragmentManager, "SubmitPasswordDialog" );
    }
    
    /**
     * Returns null when there is no login state or no player. Email, address, city, zip and mobile
     * come from the fields; country code, gender and birth date come from the login info.
     */
    public PlayerDetailsData makePlayerDetailsUpdate()
    {
        PlayerDetailsData playerDetailsDataObj = null;
        
        LoginInfoDO infoObj = BaseActivity.getBaseActivity().checkForLoginState();
        
        if( infoObj != null )
        {
            if( infoObj.Player != null )
            {
                playerDetailsDataObj = new PlayerDetailsData();

                playerDetailsDataObj.sessionData = new SessionData();
                playerDetailsDataObj.sessionData.internalSessionId = infoObj.Player.InternalSessionID;
                playerDetailsDataObj.sessionData.playerExternalId = infoObj.Player.PlayerExternalID;

    
                playerDetailsDataObj.email = mEditPersonalDataEmailEditText.getText().toString();
                
                if( Settings. useLogger )
                {
                    Log.w( "Lotto:", "playerDetailsDataObj.email ----> " + playerDetailsDataObj.email );
                }

                playerDetailsDataObj.address = mEditPersonalDataAddressStreetHouseEditText.getText().toString();
                playerDetailsDataObj.city = mEditPersonalDataAddressPlaceEditText.getText().toString();
                playerDetailsDataObj.zipCode = mEditPersonalDataZipNumberEditText.getText().toString();
                playerDetailsDataObj.countryCode = infoObj.Player.CountryCode;

                playerDetailsDataObj.cellPhone = mEditPersonalDataMobileEditText.getText().toString();
                playerDetailsDataObj.gender = infoObj.Player.Gender;
                playerDetailsDataObj.birthDate = infoObj.Player.BirthDate;
            }    
        }
        
        return playerDetailsDataObj;
    }

    /**
     * Forwards every activity result to the callback manager, so the login callback registered in
     * setUpFbButton fires.
     */
    @Override  
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        
        fbCallbackManager.onActivityResult( requestCode, resultCode, data );
    }
}
