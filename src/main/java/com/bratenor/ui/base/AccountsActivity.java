/*
 * Shows the user's realm accounts in a list fragment, in one of two modes: realms that already
 * have saved credentials followed by a blank row for adding one, or a chooser of realms without
 * credentials. Each refresh sends an asynchronous realm-list request, and the reply arrives in
 * onRealmListUpdate, which hands it to the fragment with the mode saved when the request was made.
 * The fragment filters, sorts and shows the list and sets the static s_activateMenu flag, which
 * then drives the options menu, the context menu and the back key. An intent built by
 * showSaveAccountCred can name a realm whose info dialog opens once the list arrives.
 */
package com.bratenor.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.event.WeFiEventsInitFailedReason;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.ActivityOpenedEvent;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiActivityType;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiOpnInfo;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.ui.base.dialog.AccountInfoDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AccountsActivity extends WeFiBaseActivity {

	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);
	/**
	 * These fields are static, so every instance of this screen shares them. They are set in
	 * onCreate, cleared in onDestroy of the screen that set them, and read by the fragment and
	 * by onRealmListUpdate.
	 */
	private static TextView s_notAvailabaleAccountsText;
	private static VisibleAccountsFragment s_accountsList;
	private static TextView s_accountsHeader;
	/**
	 * True while the credentialed list is shown and false in the chooser. Only the two filter
	 * helpers set it, so it changes when a reply is rendered, not when a request is sent.
	 */
	private static boolean s_activateMenu = true;
	/**
	 * Mode chosen by the last refresh request, read back when the asynchronous reply reaches
	 * onRealmListUpdate.
	 */
	private static boolean m_showAccountsWithCredentials;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			ActivityOpenedEvent event = new ActivityOpenedEvent(WeFiActivityType.ACCOUNTS_SCREEN_ACTIVITY);
			GuiSingleWefiApp.getInstance().cmds().sendStatisticsEvent(event);
			setContentView(R.layout.accounts_layout);
			FragmentManager fm = getSupportFragmentManager();
			s_accountsList = (VisibleAccountsFragment) fm.findFragmentById(R.id.accounts_list);
			s_accountsHeader = (TextView) findViewById(R.id.accounts_header);
			s_notAvailabaleAccountsText = (TextView) findViewById(R.id.no_accounts_text);
			// Stays hidden until a chooser reply turns out to be empty.
			s_notAvailabaleAccountsText.setVisibility(View.GONE);
	        boolean enter = getIntent().getBooleanExtra("hasRealm", false);
			// This only stores the realm id. The dialog for it opens once the realm list arrives.
			refreshAccountsList();
	        if(enter) {
	        	String opnRealmInfo = getIntent().getStringExtra("opnRealmId");
		        if(opnRealmInfo != null)
		        	s_accountsList.setSelectedListItem(opnRealmInfo);
	        }
		} catch (Throwable e) {
			ErrorReportsMngr.errorReport(e);
		}
	}

	protected void onResume() {
		super.onResume();
		WeFiActivity.removeWeFiStoppedActivity(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		WeFiActivity.addWeFiStoppedActivity(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		WeFiActivity.removeWeFiStoppedActivity(this);
		// Clears the shared views only if they belong to this instance. If a newer instance has
		// already run onCreate, its views stay in place for its own replies.
		if (s_accountsHeader != null && s_accountsHeader.getContext() == this) {
			s_accountsList = null;
			s_accountsHeader = null;
			s_notAvailabaleAccountsText = null;
		}
	}

	public void refreshAccountsList() {
		refreshAccountsList(true);
	}

	private static void refreshAccountsList(boolean showAccountsWithCredentials) {
		m_showAccountsWithCredentials = showAccountsWithCredentials;
		GuiSingleWefiApp.getInstance().cmds().requestRealmsList();
	}

	@Override
	public void onBackPressed() {
		try {
			// In the chooser, back returns to the credentialed list instead of leaving the screen.
			if (s_activateMenu)
				super.onBackPressed();
			else
				refreshAccountsList();

		} catch (Throwable e) {
			ErrorReportsMngr.errorReport(e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		try {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.accounts_menu, menu);
		} catch (Throwable e) {
			ErrorReportsMngr.errorReport(e);
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		try {
			MenuItem menuItem = menu.findItem(R.id.addAccountMenuItem);
			// The add item is offered only in credentialed mode.
			menuItem.setVisible(s_activateMenu);
		} catch (Throwable e) {
			ErrorReportsMngr.errorReport(e);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		boolean retVal = false;
		try {
			if (item.getItemId() == R.id.addAccountMenuItem) {
				// Requests the list again in chooser mode; the screen switches only when the reply
				// is rendered.
				refreshAccountsList(false);
			}
		} catch (Throwable e) {
			ErrorReportsMngr.errorReport(e);
		}
		return retVal;
	}

	/**
	 * These service callbacks are left empty, so the screen reacts only to realm list updates.
	 */
	@Override
	public void initFailed(WeFiEventsInitFailedReason failedReason, String failedDescription) {
	}

	@Override
	public void connectionModeChanged(WeFiExtendedState wefiState) {
	}

	@Override
	public void wifiStateChanged(WeFiExtendedState wefiState) {
	}


	@Override
	public void onUGMUpdateFinished(WeFiExtendedState wefiState) {
	}

	@Override
	public void serverStateChanged(WeFiExtendedState wefiState) {
	}

	@Override
	public void scanUpdated(WeFiExtendedState wefiState) {
	}

	@Override
	public void onSettingsChange(WeFiExtendedState mState, SettingsProperties property, final WeFiSettingsData data) {

	}

	public static class VisibleAccountsFragment extends ListFragment {

		/**
		 * Full unfiltered list from the last reply, kept for the blank-row switch and for lookups
		 * by id.
		 */
		private List<WeFiOpnRealmInfo> m_realmList;
		/**
		 * Row most recently long-pressed; the context menu actions act on it.
		 */
		private WeFiOpnRealmInfo m_selectedListItem;
		private VisibleAccountsAdapter m_accountsAdapter;
		/**
		 * Realm id waiting for the next non-null list; it is cleared once used.
		 */
		private String m_selectedListItemId;

		public VisibleAccountsFragment() {

		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			m_accountsAdapter = new VisibleAccountsAdapter(getActivity());
			setListAdapter(m_accountsAdapter);
			registerForContextMenu(getListView());
		}

		private void openAccountInfoForRealm(String realmId) {
			WeFiOpnRealmInfo realm=null;
			// Linear search by realm id. With no match, realm stays null and no dialog opens.
			// updateAccountsList sets m_realmList to a non-null list before calling this.
			for(WeFiOpnRealmInfo element: m_realmList){
				if(realmId.equals(element.getRealmId())){
					realm = element;
					break;
				}
			}
			openAccountInfoForRealm(realm);
		}

		private void openAccountInfoForRealm(WeFiOpnRealmInfo realm) {
			if(realm!=null){
				try {
					// If the dialog constructor throws IllegalArgumentException, it is caught and
					// logged as a warning rather than sent to the error reporter.
					AccountInfoDialog accountInfoDialog = new AccountInfoDialog((AccountsActivity) getActivity(), realm);
					accountInfoDialog.show();
				} catch (IllegalArgumentException e) {
					LOG.w("AccountInfoDialog could not open - context=", getActivity(), ", accInfo = ", m_selectedListItem);
				}
			}
		}

		public void setSelectedListItem(String realmToSet) {
			m_selectedListItemId = realmToSet;
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			try {
				WeFiOpnRealmInfo itemData = (WeFiOpnRealmInfo) l.getItemAtPosition(position);
				// A null row is the blank entry appended in credentialed mode. Clicking it
				// re-renders the stored list as the chooser without sending a new request.
				if (itemData == null)
					updateAccountsList(false,m_realmList);
				else {
					showDetails(position);
					openAccountInfoForRealm(itemData);
				}
			} catch (Throwable e) {
				ErrorReportsMngr.errorReport(e);
			}
		}

		void showDetails(int index) {
			getListView().setItemChecked(index, true);
		}

		/**
		 * Example: three realms, two with credentials. With true, the two are sorted and a null
		 * row is appended, giving three rows under accountListHeader. With false, one row shows
		 * under accountChooseNewListHeader and no null row is added. A null realmList shows no
		 * realms and leaves s_activateMenu unchanged.
		 */
		public void updateAccountsList(boolean showAccountsWithCredentials,List<WeFiOpnRealmInfo> realmList) {
			m_realmList=realmList;
			ArrayList<WeFiOpnRealmInfo> accList = new ArrayList<WeFiOpnRealmInfo>();
			if (realmList != null) {
				if (showAccountsWithCredentials)
					addAccountsWithCradentials(accList,realmList);
				else
					addAccountsWithoutCradentials(accList,realmList);
			}
			if (!accList.isEmpty()) {
				// Uses the natural ordering of WeFiOpnRealmInfo.
				Collections.sort(accList);
			}
			LOG.d("Updated visible accounts given to adapter:");
			for (WeFiOpnRealmInfo acc : accList) {
				LOG.d(acc.toString(), ", userName=", acc.getUserName());
			}
			// The filter helpers above have already set s_activateMenu, so this check sees the
			// mode just rendered.
			if (s_activateMenu) {
				accList.add(null);
				s_accountsHeader.setText(R.string.accountListHeader);
			} else {
				s_accountsHeader.setText(R.string.accountChooseNewListHeader);
			}
			// In credentialed mode the null row keeps the list non-empty, so the empty message can
			// appear only in the chooser.
			if (!s_activateMenu && accList.size() == 0) {
				s_notAvailabaleAccountsText.setVisibility(View.VISIBLE);
			} else {
				s_notAvailabaleAccountsText.setVisibility(View.GONE);
			}
			m_accountsAdapter.updateData(accList);
			// The pending id is cleared before the recursive call so that call does not recurse
			// again. The recursion re-renders the list as the chooser and then opens the dialog
			// for that realm.
			if (m_selectedListItemId != null && realmList != null){
				String realmId = m_selectedListItemId;
				m_selectedListItemId = null;
				updateAccountsList(false,realmList);
				openAccountInfoForRealm(realmId);
			}
		}

		private void addAccountsWithoutCradentials(List<WeFiOpnRealmInfo> accList,List<WeFiOpnRealmInfo> realmList) {
			for (WeFiOpnRealmInfo opnRealm : realmList) {
				if (!opnRealm.hasCredentials())
					accList.add(opnRealm);
			}
			s_activateMenu = false;
		}

		private void addAccountsWithCradentials(List<WeFiOpnRealmInfo> accList,List<WeFiOpnRealmInfo> realmList) {
			for (WeFiOpnRealmInfo opnRealm : realmList) {
				if (opnRealm.hasCredentials())
					accList.add(opnRealm);
			}
			s_activateMenu = true;
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(menu, v, menuInfo);
			try {
				AdapterView.AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
				m_selectedListItem = (WeFiOpnRealmInfo) m_accountsAdapter.getItem(info.position);
				// No menu is shown for the blank row or in the chooser.
				if (s_activateMenu && m_selectedListItem != null) {
					MenuInflater inflater = getActivity().getMenuInflater();
					inflater.inflate(R.menu.accounts_context_menu, menu);
				}
			} catch (Throwable e) {
				ErrorReportsMngr.errorReport(e);
			}
		}

		@Override
		public boolean onContextItemSelected(MenuItem item) {

			try {
				if (item.getItemId() == R.id.accountCredentialsView) {
					AccountInfoDialog accountInfoDialog = new AccountInfoDialog((AccountsActivity) getActivity(), m_selectedListItem);
					accountInfoDialog.show();
				} else if (item.getItemId() == R.id.accountCredentialsDelete) {
					// Saves null credentials for the realm, then requests the credentialed list
					// again so the screen shows the result.
					GuiSingleWefiApp.getInstance().cmds().saveRealmCredentials(m_selectedListItem.getRealmId(), null, null);
					refreshAccountsList(true);
				}
			} catch (IllegalArgumentException e) {
				LOG.w("AccountInfoDialog could not open - context=", getActivity(), ", accInfo = ", m_selectedListItem);
			} catch (Throwable e) {
				ErrorReportsMngr.errorReport(e);
			}
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onRealmListUpdate(List<WeFiOpnRealmInfo> wefiOpnRealmList) {
		LOG.d("AccountsActivity - onRealmListUpdate,list=",wefiOpnRealmList);
		// s_accountsList is set in onCreate. A reply that arrives before onCreate or after
		// onDestroy finds it null and is ignored.
		if (s_accountsList != null)
			s_accountsList.updateAccountsList(m_showAccountsWithCredentials,wefiOpnRealmList);
	}
	

	/**
	 * Opens the accounts screen, passing the realm of the access point's OPN, if any.
	 *
	 * @param context
	 * @param ap
	 */
	public static void showSaveAccountCred(final Context context,	final WeFiAPInfo ap) {
		// Walks from the access point to its OPN info to its realm, and each step may be null. Any
		// null leaves the id null and hasRealm false, so the screen opens without a dialog.
		String opnRealmId = null;
		WeFiOpnInfo opnInfo = ap.getOpnInfo();
		if (opnInfo != null) {
			WeFiOpnRealmInfo opnRealmInfo = opnInfo.getRealmInfo();
			if (opnRealmInfo != null) {
				opnRealmId = opnRealmInfo.getRealmId();
			}
		}

		LOG.d("SaveCredentialsDialog: showing opn account to ", opnRealmId);
		Intent intent = new Intent(context, AccountsActivity.class);
		// Android requires a new task when an activity is started from a context that is not an
		// activity, and the caller may pass such a context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("hasRealm",(opnRealmId ==null ? false:true));
		intent.putExtra("opnRealmId", opnRealmId);
		context.startActivity(intent);
	}

	@Override
	public WeFiActivityType getActivityType() {
		return WeFiActivityType.ACCOUNTS_SCREEN_ACTIVITY;
	}

}
