/*
 * Shows a preferences dialog for one Wi-Fi access point, where the user can connect, forget its
 * stored profile or credentials, or cancel. onCreate inflates the layout and fills in the spot
 * icon and name. It then picks a strategy, OPNLogic for OPN access points and GeneralNetworkLogic
 * otherwise, which sets the buttons and decides which credential fields are shown. Text watchers
 * on the user name and password fields call validate. validate applies the shared connect-button
 * rule first and then lets the strategy apply its own. The shared click listener calls the
 * strategy before it issues the connect command, so OPN credentials are saved before connecting.
 */
package com.bratenor.ui.spotslist.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bratenor.base.BaseUtil;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.WeANDSFApCategories;
import com.bratenor.sdk.common.WeANDSFEncryptionType;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiInternetStatus;
import com.bratenor.sdk.common.WeFiOpnInfo;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.spotlist.R;
import com.bratenor.ui.spotslist.view.SpotImageView;

public class ApPrefDialog extends AlertDialog
{
	/** Is supplied AP information. Contains ANDSF policy and AP credentials if known */
	private WeFiAPInfo m_apInfo;
	
	/** Supplied UI context */
	private FragmentActivity m_callerActivity;

	
	
	/**
	 * Inflated dialog layout. Every findViewById in the strategies and helpers goes through it, so
	 * it must be set before initDialogLogic or setSpotData runs.
	 */
	private View m_view;
	private EditText m_userName;
	/**
	 * Enabled and disabled by the OPN strategy and the password watcher; its checked state
	 * switches the password field between hidden and visible text.
	 */
	private CheckBox m_showPassword;
	
	static final int BUTTON_CONNECT = DialogInterface.BUTTON_POSITIVE; 
	
	private EditText m_password;
	private static final String DEFAULT_PASSWORD = "******";
	/**
	 * Set to true by the text watchers whenever the user edits either field, and reset after OPN
	 * credentials are prefilled. OPNLogic.onConnectClicked saves realm credentials only while it
	 * is true.
	 */
	private boolean m_isUserNameAndPassChanged = false;
	/**
	 * Chosen once in initDialogLogic during onCreate. validate and the button listener both call
	 * it, so neither may run before onCreate.
	 */
	private IApPrefDialogLogic m_dialogLogic;
	
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);
	
	static final int BUTTON_CANCEL = DialogInterface.BUTTON_NEGATIVE;
	static final int BUTTON_FORGET = DialogInterface.BUTTON_NEUTRAL;
			
	/**
	 * Shared by the connect, forget and cancel buttons. Cancel has no case here, so it only closes
	 * the dialog, as AlertDialog buttons do after their click.
	 */
	private OnClickListener m_listener = new OnClickListener()
	{
		public void onClick(DialogInterface arg0, int button)
		{
			switch (button)
			{
				case ApPrefDialog.BUTTON_CONNECT:
					// The strategy runs before the connect command so that OPN credentials typed
					// by the user are stored first.
					m_dialogLogic.onConnectClicked();

					WeANDSFEncryptionType encType = m_apInfo.getEncType();
                    // For WPA2-PEAP the EAP configuration is taken from the strategy and attached
                    // to the AP info before connecting.
                    if(encType.equals(WeANDSFEncryptionType.WPA2PEAP_ENCRYPTED))
                    {
                    	WeFiAPInfo.EapConfig eapConfig = m_dialogLogic.getEapConfig();
                    	m_apInfo.setEapConfig(eapConfig);
                    }

					// The connect command is sent only for an AP that is not the active one. For a
					// connected OPN AP, OPNLogic.onConnectClicked forces a WISPr login instead.
					if (!m_apInfo.getIsConnected())
					{
						// Sends an empty string when the field is absent or has no text.
						String password = (m_password != null && m_password.length() != 0) ? m_password.getText().toString() : "";
						GuiSingleWefiApp.getInstance().cmds().connect(m_apInfo,password, true);
					}
					break;
				case ApPrefDialog.BUTTON_FORGET:
					m_dialogLogic.onForgetClicked();
			}
		}
	};
	
	/**
	 * Both arguments are required; if either is null, IllegalArgumentException is thrown after
	 * super has already received the activity.
	 */
	public ApPrefDialog(FragmentActivity callerActivity, WeFiAPInfo apInfo) throws IllegalArgumentException
	{
		super(callerActivity);
		if (null == callerActivity
			||
			null == apInfo)
		{
			throw new IllegalArgumentException();
		}
		m_callerActivity = callerActivity;
		m_apInfo = apInfo;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    // Any failure while building the view is sent to the error-report manager instead of
	    // propagating, so the dialog may appear partly built.
	    try 
	    {
	        m_view = getLayoutInflater().inflate(R.layout.ap_pref_dialog, null);
	        m_userName = (EditText) m_view.findViewById(R.id.ap_pref_user_name);
	        m_showPassword = (CheckBox) m_view.findViewById(R.id.ap_pref_show_password);
	        m_password = (EditText) m_view.findViewById(R.id.ap_pref_password);
	        
	        setTitle(m_apInfo.getSSID());
	        setSpotData();
	        // Must follow the findViewById calls, because the strategies read and hide these
	        // fields and register the buttons.
	        initDialogLogic();
			// Registered after the strategy prefills the fields, so the prefilled text does not
			// fire the watchers or mark the fields as changed.
			registerEventsCredentialsFields();
	        
	        // setView and the setButton calls must come before super.onCreate, which builds the
	        // alert layout from them.
	        setView(m_view);
	        
	        setInverseBackgroundForced(true);
	        
	        super.onCreate(savedInstanceState);
	    } 
	    catch (Exception e) 
	    {
	        ErrorReportsMngr.errorReport(e);
	    }
	}
	
	/**
	 * Per-network-type strategy. init sets buttons and fields, validate refines the connect-button
	 * state, and the click hooks run from the shared listener.
	 */
	private interface IApPrefDialogLogic
	{
		void init();
		void validate(); 
		void onConnectClicked();
		void onForgetClicked();
		WeFiAPInfo.EapConfig getEapConfig();
	}
	
	/**
	 * Uses the OPN strategy when the AP reports OPN and the general one otherwise, then
	 * initialises it immediately.
	 */
	private void initDialogLogic()
	{
		if (m_apInfo.getIsOpn())
			{
				m_dialogLogic = new OPNLogic();
			}
			else
			{
				m_dialogLogic = new GeneralNetworkLogic();
			}
			
			m_dialogLogic.init();
	}

	private class GeneralNetworkLogic implements IApPrefDialogLogic
	{

		public void init()
		{
			// The edit button is considered only for the AP that is currently connected.
			if (m_apInfo.getIsConnected())
			{
				displayUGMButton();
			}
    		setButtons();
    		setPasswordFields();
		}

		private void setButtons()
		{
			final Context context = getContext();
			setButton(BUTTON_CANCEL, context.getString(R.string.dialogCancel), m_listener);
			// Forget is offered only when a stored profile exists for this AP.
			if (m_apInfo.getHasProfile())
			{
				setButton(BUTTON_FORGET, context.getString(R.string.APInfoViewForgetBtn), m_listener);
			}
			setButton(BUTTON_CONNECT, context.getString(R.string.APInfoViewConnectBtn), m_listener);
		}

		private void displayUGMButton()
		{
			boolean isCp = m_apInfo.getIsCaptivePortal();
    		boolean isVerified = m_apInfo.getVerified();
    		boolean isOpenCp = m_apInfo.getIsOpenCaptive();
    		LOG.d("ApPrefDialog: isCp=", isCp, " isVerified=", isVerified, " isOpenCp=", isOpenCp);
    		// Examples: connected, not captive and verified shows the button; captive but open
    		// captive shows it; captive, not open and verified hides it. Clicking it only
    		// dismisses the dialog.
    		if ((!isCp && isVerified) || isOpenCp)
    		{
    			//Display the button
    			Button editButton = (Button) m_view.findViewById(R.id.edit_button);
    			editButton.setVisibility(View.VISIBLE);
    			editButton.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v)
    				{
    					dismiss();
    				} 
    			});
    		}
		}

		public void validate() 
		{
			
			
		}

		public void onConnectClicked()
		{
			
			
		}

		public void onForgetClicked()
		{
			// Removes this AP's stored profile through the app command interface.
			GuiSingleWefiApp.getInstance().cmds().forgetAP(m_apInfo);
		}

		private void setPasswordFields()
		{
	    	// find the encryption type
    		WeANDSFEncryptionType encryption = m_apInfo.getEncType();
	    	
	    	// check if we already have the credentials (profile exists)
	    	if ((WeANDSFEncryptionType.NOT_ENCRYPTED.equals(encryption)) || (m_apInfo.getHasProfile())) 
	    	{
				// No password entry is needed when the AP is unencrypted or a profile already
				// holds its credentials. For example, a WPA AP with a profile hides the fields.
				m_view.findViewById(R.id.password_fields).setVisibility(View.GONE);
			} 
	    	else 
			{
				// Encrypted AP without a stored profile.
				// We should enable user to enter password in order to connect.
				m_view.findViewById(R.id.password_fields).setVisibility(View.VISIBLE);
				
				// We do not use usernames for non-OPN APs
				m_view.findViewById(R.id.ap_pref_user_name_title).setVisibility(View.GONE);
				m_userName.setVisibility(View.GONE);
				// For WPA2-PEAP the EAP section is shown in addition to the password field.
				if (isWpaEnterprise())
				{
					m_view.findViewById(R.id.eap).setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public WeFiAPInfo.EapConfig getEapConfig()
		{
			return null;
		}
	}
	
	private class OPNLogic implements IApPrefDialogLogic
	{

		/**
		 * Computed by updateShowCredentials during init; it gates the extra checks in validate and
		 * the credential saving in onConnectClicked.
		 */
		private boolean m_isShowOpnUserNameAndPass = false;
		private WeFiOpnInfo m_opnInfo;
		private WeFiOpnRealmInfo m_opnRealmInfo;

		public void init()
		{
			m_opnInfo = m_apInfo.getOpnInfo();
			LOG.d("Got m_apInfo=", m_apInfo);
	    	if (m_opnInfo != null)
	    	{
	    		// The realm info is left null whenever OPN info exists.
	    		m_opnRealmInfo = null;
	    	}

	    	// Missing OPN or realm info is reported as a developer error, but init continues.
	    	// Later code therefore checks both fields for null.
	    	if (m_opnInfo == null || m_opnRealmInfo ==null)
	    	{
	    		ErrorReportsMngr.developerForcedError(new Exception("opnInfo or opnRealmInfo is null"), 
	    				BaseUtil.buildStr("m_opnInfo=",m_opnInfo,", m_opnRealmInfo=",m_opnRealmInfo));
	    	}

	    	setButtons();
    		setPasswordFields();			
		}

		private void setButtons()
		{
			final Context context = getContext();
			setButton(BUTTON_CANCEL, context.getString(R.string.dialogCancel), m_listener);
			// Forget is offered only when the realm holds stored credentials.
			if (m_opnRealmInfo != null && m_opnRealmInfo.hasCredentials())
			{
				setButton(BUTTON_FORGET, context.getString(R.string.APInfoViewForgetBtn), m_listener);
			}
			// Choose name for connect button depends on connected or not
			int labelId = m_apInfo.getIsConnected() ? R.string.dialogLogin : R.string.APInfoViewConnectBtn;
			setButton(BUTTON_CONNECT, context.getString(labelId), m_listener);
		}

		/**
		 * Decision table: with no stored realm credentials the fields are shown. With credentials
		 * and a connected AP, they are shown only if the last result was no credentials, wrong
		 * credentials or login approval needed. With credentials and no connection, the flag keeps
		 * its value of false.
		 */
		private void updateShowCredentials()
		{
    		// Get realm info
    		if (m_opnRealmInfo != null && m_opnRealmInfo.hasCredentials())
    		{
    			// had opn credentials
    			if (m_apInfo.getIsConnected())
    			{
    				// is connected -> check if failed due to missing or wrong credentials
					WeFiInternetStatus lastInternetResult = m_apInfo.getLastInternetResult();
					LOG.w("ApPrefDialog - last internet result",lastInternetResult);
					boolean isNoCred = WeFiInternetStatus.WF_WISPR_NO_CREDENTIALS.equals(lastInternetResult);
					boolean isWrongCred = WeFiInternetStatus.WF_WISPR_WRONG_CREDENTIALS.equals(lastInternetResult);
					boolean isApproveCredRequired = WeFiInternetStatus.WF_WISPR_NEEDS_USER_APPORVAL_FOR_LOGIN.equals(lastInternetResult);
					m_isShowOpnUserNameAndPass = (isNoCred || isWrongCred || isApproveCredRequired);
    			}
    		}
    		else
    		{
    			// no creds -> show
    			m_isShowOpnUserNameAndPass = true;
    		}
		}
		private void setPasswordFields()
		{
        	updateShowCredentials();	        

    		if (!m_isShowOpnUserNameAndPass)
    		{
    			m_view.findViewById(R.id.password_fields).setVisibility(View.GONE);
    		}
    		else{
    			// Let the user enter credentials in order to connect.
    			m_view.findViewById(R.id.password_fields).setVisibility(View.VISIBLE);

    			// We use user name for OPN
    			m_view.findViewById(R.id.ap_pref_user_name_title).setVisibility(View.VISIBLE);
    			m_userName.setVisibility(View.VISIBLE);

    			// Fills the fields before the show-password box is disabled, so the prefilled
    			// placeholder cannot be revealed.
    			fillInOpnCredentials();
	    		// "show password" stays disabled until the user types a password
    			m_showPassword.setEnabled(false);
    			setExternalRegistrationLink();
    		} 
		}

		private void setExternalRegistrationLink()
		{
			// The registration link appears only for WISPr APs. Clicking it connects with an empty
			// password, shows a toast and closes the dialog.
			if (m_apInfo.getIsWispr())
			{
				TextView welcomePageLink = (TextView)(m_view.findViewById(R.id.ap_pref_welcome_page_link));
				welcomePageLink.setMovementMethod(LinkMovementMethod.getInstance());
				welcomePageLink.setVisibility(View.VISIBLE);
				welcomePageLink.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v)
					{
						GuiSingleWefiApp.getInstance().cmds().connect(m_apInfo, "", true);
						Toast.makeText(getContext(), 
										getContext().getResources().getString(R.string.OPNExternalRegistration), 
										Toast.LENGTH_LONG).show();
						
						dismiss();
					}
				});
			}
		}
		
		/**
		 * Fill user name and password on the UI from the stored realm credentials,
		 * and show the error message if the last attempt failed due to wrong credentials.
		 */
		private void fillInOpnCredentials()
		{
			// Stays null when there is no realm info, so the fields are left empty and only the
			// error message may change.
			String realmUserName = null;
			if (m_opnRealmInfo != null)
			{
				realmUserName = m_opnRealmInfo.getUserName();
			}
			if (realmUserName != null) 
			{
				// Set the username to the username of the credentials
				m_userName.setText(realmUserName);
				// Set the password to the default password placeholder
				m_password.setText(DEFAULT_PASSWORD);
			}
			// If the last internet result is "wrong creds", give a warning.
			boolean isWrongCred = WeFiInternetStatus.WF_WISPR_WRONG_CREDENTIALS.equals(m_apInfo.getLastInternetResult());
			if (isWrongCred) 
			{   
				setCredentialErrorMessage(true);
			}
			
			// Reset so that prefilled values are not treated as user edits and saved again on
			// connect.
			m_isUserNameAndPassChanged = false;
		}


		/**
		 * Runs after the shared validate and can override its result while credential fields are
		 * shown. Example: an empty user name on a non-PEAP AP disables connect, while a filled
		 * user name and password enable it even for the active AP.
		 */
		public void validate()
		{
			if (m_isShowOpnUserNameAndPass)
			{
		    	// True when the password field has no text.
		    	boolean unknownPswd = (m_password != null && m_password.length() == 0 && DEFAULT_PASSWORD.equals(m_password) == false);
		    	boolean unknownUserName = (m_userName != null && m_userName.length() == 0);
		    	Button connectBtn = getButton(DialogInterface.BUTTON_POSITIVE);
	    		if (unknownPswd || (unknownUserName && !isWpaEnterprise()))
	    		{
	    			connectBtn.setEnabled(false);
	    		}
	    		else{
	    			connectBtn.setEnabled(true);
	    		}
			}
			
		}

		public void onConnectClicked()
		{
	        // Credentials are saved only when the fields were shown, the AP is not PEAP and the
	        // user edited them. A failed save is reported, and the connect still proceeds.
	        if (m_isShowOpnUserNameAndPass && !isWpaEnterprise())
	        {
	            if (m_isUserNameAndPassChanged)
	            {
	            	// User changed user and/or password, remember the new values
	            	if (m_opnInfo != null)
	                {
	                    try
						{
							GuiSingleWefiApp.getInstance().cmds().saveRealmCredentials(m_opnInfo.getRealmId(), m_userName.getText().toString(), m_password.getText().toString());
						}
	                    catch (Exception e)
						{
							ErrorReportsMngr.errorReport(e);
						}
	                	
	                }
	            }
			}
			
			// If we are connected, force a WISPr login.
		      if (m_apInfo.getIsConnected())
	            GuiSingleWefiApp.getInstance().cmds().ForceWisprLogin();

		}

		/**
		 * Asks for confirmation in a separate dialog built on the caller activity. Yes forgets the
		 * AP when OPN info exists; No just closes.
		 */
		public void onForgetClicked()
		{
	        new AlertDialog.Builder(m_callerActivity)
					    .setMessage(R.string.clearOPNCredentials)
					    .setPositiveButton(R.string.dialogYes, new DialogInterface.OnClickListener() 
					    {
					        public void onClick(DialogInterface dialog, int which) 
					        {
					        	try
					        	{
					                if (m_opnInfo != null)
						      	  	GuiSingleWefiApp.getInstance().cmds().forgetAP(m_apInfo);
								}
					        	catch (Exception e)
								{
									ErrorReportsMngr.errorReport(e);
								}
					        }
					    })
					    .setNegativeButton(R.string.dialogNo, null)
					    .show();
		}

		@Override
		public WeFiAPInfo.EapConfig getEapConfig()
		{
			return null;
		}


	}
	
	/**
	 * A connected AP hides the not-connected layout, shows the connected edit layout and writes
	 * its name into place_name. Otherwise the name goes into category_name.
	 */
	private void setSpotData()
	{
		
		// Set the image according to the AP state
		SpotImageView spotImage = (SpotImageView)m_view.findViewById(R.id.spot_icon);
		spotImage.setNewSpotImage(m_apInfo);

		if (m_apInfo.getIsConnected()){
			
			// Different view for connected spot
			View notConnectedSoptView = m_view.findViewById(R.id.not_connected_layout);
			notConnectedSoptView.setVisibility(View.GONE);
			
			View connectedSpotView = m_view.findViewById(R.id.connected_edit_layout);
			connectedSpotView.setVisibility(View.VISIBLE);
		}
		
		TextView spotName = null;
		if (m_apInfo.getIsConnected()){
			spotName = (TextView)m_view.findViewById(R.id.place_name);
		} else {
			spotName = (TextView)m_view.findViewById(R.id.category_name);
		}
		spotName.setText(getSpotDisplayName());
	}
	
	/**
	 * Returns formatted place name or category if not available
	 * string.
	 */
	private String getSpotDisplayName() 
	{
		// Example: a connected AP with place name "Cafe" shows "Cafe"; a connected AP with an
		// empty place name, or any AP that is not connected, shows the category value.
		String spotNameSet = getCategoryValue();

		if (m_apInfo.getIsConnected()) {
			String placeName = m_apInfo.getPlaceName();

			if (!TextUtils.isEmpty(placeName)){
				spotNameSet = placeName;
			}	
		}

		return spotNameSet;

	}

	/**
	 * Return  the Formatted category name.
	 * If WeANDSFApCategory is NONE, shows the affinity name.
	 * If there's no affinity, shows the category string value.
	 * @return The category name
	 */
	private String getCategoryValue()
	{
		String categoryName = m_apInfo.getCategory().getDisplayName();

		// If we get value None we display the Affinity instead
		if (m_apInfo.getCategory().equals(WeANDSFApCategories.NONE) && !m_apInfo.getAffinity().equals(WeFiApAffinity.APA_NONE)) 
		{
			String[] displayNames = getContext().getResources().getStringArray(R.array.affinity_names);
			// Indexes the affinity_names resource array by the affinity's numeric value, so the
			// array order must match those values.
			categoryName =  displayNames[m_apInfo.getAffinity().getValue()];
		}
		return categoryName;
	}
	
	@Override
	  protected void onStart() 
	  {
	    try 
	    {
	    	// Sets the connect button's initial state once the dialog is shown; failures are
	    	// reported and not thrown.
	    	validate();
	    } 
	    catch (Exception e) 
	    {
	        ErrorReportsMngr.errorReport(e);
	    }
	  }

	private void registerEventsCredentialsFields()
	{
		// Before each user name change, this hides the error and clears the password, so a
		// placeholder or old password is never sent with a new name, and marks the fields as
		// changed.
		m_userName.addTextChangedListener(new TextWatcher() 
	    {
	        
	        public void onTextChanged(CharSequence s, int start, int before, int count)
	        	{}
	
	        public void beforeTextChanged(CharSequence s, int start, int count, int after)
	        {
	        	setCredentialErrorMessage(false);
	        	m_password.setText("");
	        	m_isUserNameAndPassChanged = true;
	        }
	
	        public void afterTextChanged(Editable s)
	        {
	        	validate();
	        }
	    });
		m_showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
	    {
	        
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	        {
				try
				{
		        	// 1 is InputType.TYPE_CLASS_TEXT, combined with either the visible or the
		        	// hidden password variation.
		        	m_password.setInputType(1 | (isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:InputType.TYPE_TEXT_VARIATION_PASSWORD));
				}
				catch (Exception e)
				{
					ErrorReportsMngr.errorReport(e);
				}
	        }
	    });	
		m_password.addTextChangedListener(new TextWatcher() 
	    {
	        
	        // Fires for typing and pasting, so any password change hides the error, enables
	        // show-password and marks the credentials for saving.
	        public void onTextChanged(CharSequence s, int start, int before, int count) 
	        { 
        		setCredentialErrorMessage(false); // This is needed for both typing and paste actions
        		// Enable show password now
        		m_showPassword.setEnabled(true);
        		// User typed password or paste something new, we must save if user changes user name or password.
        		m_isUserNameAndPassChanged = true; 
	        }
	
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	
	        public void afterTextChanged(Editable s)
	        {

	        	validate();
	        }
	    } );
		// Any focus change, gained or lost, clears the password. The clearing fires the password
		// watcher, which marks the fields changed and enables show-password.
		m_password.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		  {
	          
	          public void onFocusChange(View v, boolean hasFocus) 
	          {
 	    		m_password.setText("");
	          }
	      }); 
	}

	/**
	 * Toggles the wrong-credentials message between visible and gone.
	 */
	private void setCredentialErrorMessage(boolean display)
	{
		TextView errorMessage = (TextView) m_view.findViewById(R.id.ap_pref_error_message);
		if (display) 
		{   
			errorMessage.setVisibility(View.VISIBLE);
		} 
		else 
		{
			errorMessage.setVisibility(View.GONE);
		}
			
	}
	

	/**
	 * Shared rule: connect is enabled only for an AP that is not active and that is unencrypted,
	 * has a profile or has a typed password. Example: an encrypted AP with no profile and an empty
	 * password is disabled, and typing one character enables it. The strategy's validate runs last
	 * and may change this.
	 */
	private void validate()
	{
    	boolean unencrypted = m_apInfo.isUnencrypted();
    	
    	boolean unknownPswd = (m_password != null && m_password.length() == 0 && DEFAULT_PASSWORD.equals(m_password) == false);
    	// We are connected if the active ap is this
    	boolean isActiveAp = m_apInfo.getIsConnected();
    	
    	// enable button if:
    	// this is not active ap
    	// and
    	// this is open encryption OR
    	// this is encrypted and we already have profile with credentials in the system or we changed the password
    	boolean enableConnect = (!isActiveAp && (unencrypted || m_apInfo.getHasProfile() || !unknownPswd));

    	Button connectBtn = getButton(BUTTON_CONNECT);
    	connectBtn.setEnabled(enableConnect);
    	
		m_dialogLogic.validate();
	      
	}
	
	/**
	 * True only for the WPA2-PEAP encryption type.
	 */
	private boolean isWpaEnterprise()
	{
    	WeANDSFEncryptionType encryption = m_apInfo.getEncType();
		boolean isWpa2Peap = WeANDSFEncryptionType.WPA2PEAP_ENCRYPTED.equals(encryption);
		return isWpa2Peap;
	}
	
}
