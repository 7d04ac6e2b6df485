/*
 * Shows a dialog for editing a realm account's user name and password and, on Save, passes the
 * realm id and the typed values to the app commands, refreshes the owning accounts screen and
 * closes. onCreate inflates the layout, caches the two text fields, wires the buttons, then fills
 * in the stored data. Text watchers on both fields re-run validation after every edit, so Save is
 * enabled only while neither field is empty. The show-password checkbox stays disabled until the
 * prefilled password has been fully replaced.
 */
package com.bratenor.ui.base.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.ui.base.AccountsActivity;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.base.R;

/**
 * The dialog for editing the credentials of a realm account.
 * 
 */
public class AccountInfoDialog extends Dialog {
    
    private AccountsActivity m_context;    
    private Button m_saveButton;
    private Button m_cancelButton;
    private View m_view;
    private WeFiOpnRealmInfo m_accInfo;
    private TextView m_userNameTextView;
    private TextView m_passTextView;
    
    /**
     * Throws IllegalArgumentException for a null context; accountInfo is not checked here but is
     * dereferenced in onCreate and on Save.
     */
    public AccountInfoDialog(final AccountsActivity context, WeFiOpnRealmInfo accountInfo) throws IllegalArgumentException {
	    super(context);
	    if (context == null){
	    	throw new IllegalArgumentException();
	    }
	    
	    m_context = context;
	    m_accInfo = accountInfo;
	    
	    // The window background is set here in the constructor, before onCreate builds the
	    // content.
	    getWindow().setBackgroundDrawableResource(R.color.wefiTransparentBlack);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		m_view = getLayoutInflater().inflate(R.layout.account_info_dialog, null);
		setContentView(m_view);
		m_userNameTextView = ((TextView) m_view.findViewById(R.id.acc_info_user_name));
		m_passTextView = ((TextView)m_view.findViewById(R.id.acc_info_password));		
		// Buttons must be wired before setAccountData, because prefilling the user name fires its
		// watcher, which calls validate and uses m_saveButton.
		setDialogButtons();
		setAccountData();
		super.onCreate(savedInstanceState);		
		// Disables Save after prefilling, overriding what validate set while the fields were
		// filled, so nothing can be saved until the user edits a field.
		m_saveButton.setEnabled(false);		
	}
	
	private void setAccountData(){
		TextView realmDisplayName = (TextView) m_view.findViewById(R.id.acc_realm_display_name);
		realmDisplayName.setText(m_accInfo.getRealmDisplayName());
		
		m_userNameTextView.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				validate();				
			}
		});
		
		// A null stored user name leaves the field as inflated from the layout.
		final String accUserName = m_accInfo.getUserName(); 
		if (accUserName != null){
			m_userNameTextView.setText(accUserName);
		}		
		setPasswordFields();
	}
	
	private void setPasswordFields(){
		final CheckBox showPassCB = (CheckBox)m_view.findViewById(R.id.acc_info_show_password);
		// Starts disabled, so a stored password cannot be revealed until the user replaces all of
		// it.
		showPassCB.setEnabled(false);
		// The password is prefilled before its watcher is attached below, so the prefill itself
		// does not enable the checkbox.
		if (m_accInfo.hasCredentials()){
			m_passTextView.setText(m_accInfo.getPassword());
		}
		
		// The show-password checkbox becomes available once nothing of the prefilled password
		// remains in the field.
		m_passTextView.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// True when one edit replaced the whole text. For example, selecting all and
				// typing "x" gives start 0, count 1, length 1, and deleting the last remaining
				// character gives start 0, count 0, length 0.
				if (start == 0 && count == s.length()){
					showPassCB.setEnabled(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				validate();				
			}
		});
		
		showPassCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				try{
					// Switches between the visible and masked password variations, each combined
					// with the plain text class.
					m_passTextView.setInputType(InputType.TYPE_CLASS_TEXT | (isChecked ? 
					 		  InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD: InputType.TYPE_TEXT_VARIATION_PASSWORD));
				} catch (Exception e){
					ErrorReportsMngr.errorReport(e);
				}
            }
        });
	}
		
	private void setDialogButtons(){
		m_saveButton = (Button)m_view.findViewById(R.id.acc_info_save_button);
		m_saveButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Sends whatever the fields hold at click time; Save can only be clicked after
				// validation has passed on an edit.
				GuiSingleWefiApp.getInstance().cmds().saveRealmCredentials(m_accInfo.getRealmId(), getUserName(), getPassword());
				m_context.refreshAccountsList();				
				dismiss();
			}
		});
		
		m_cancelButton = (Button)m_view.findViewById(R.id.acc_info_cancel_button);
		m_cancelButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});				
	}
		
	private void validate(){
		if (!isValid()){
			m_saveButton.setEnabled(false);
		} else {
			m_saveButton.setEnabled(true);
		}
	}
	
	private boolean isValid(){
		final String userName = getUserName();
		final String pass = getPassword();
		
		boolean result = true;
		// Only empty strings fail validation, so whitespace passes: a user name of a single space
		// enables Save.
		final boolean emptyUserName = userName != null && userName.length() == 0;
		final boolean emptyPswd = pass != null && pass.length() == 0;
		
		if (emptyUserName || emptyPswd){
			result = false;
		}
			
		return result; 
	}
	
	private String getUserName(){
		return m_userNameTextView.getText().toString();
	}
	
	private String getPassword() {
		return m_passTextView.getText().toString();
	}
}
