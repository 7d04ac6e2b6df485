package com.bratenor.ui.base;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bratenor.sdk.common.WeFiOpnRealmInfo;

import java.util.ArrayList;

/**
 * Adapter for the visible accounts' list
 *
 */
public class VisibleAccountsAdapter extends BaseAdapter implements ListAdapter
{
    /**
     * Activity context.
     */
    private Context m_context;

    /**
     * List of EZ accounts.
     */
    private ArrayList<WeFiOpnRealmInfo> m_items;

    /**
     * Layout inflater to inflate the list view.
     */
    private LayoutInflater m_inflater;

    /**
     * Layout view of the add account list item.
     */
    private View m_addView;

    /**
     * Account list item view holder - holds the view's components.
     */
    private static class AccountViewHolder
    {
        TextView name;
        TextView status;
    };

    /**
     * Constructor - save activity context, init the list view inflater and 
     * save the add list item view.
     * 
     * @param context Activity context.
     */
    public VisibleAccountsAdapter(Context context)
    {
        // Only the context is kept; the inflater is created from it once and reused for every row.
        m_context    = context;
        m_inflater   = LayoutInflater.from(context);
        // Inflated once, with no parent, and returned for every "add account" row, so all such
        // rows share this one view.
        m_addView    = m_inflater.inflate(R.layout.accounts_add_account_list_item, null);
    }

    @Override
    public int getCount()
    {
        // Until the first updateData call there is no list and the adapter reports zero rows.
        return m_items == null ? 0 : m_items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return m_items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are plain positions, so the same account gets a different id when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View resultView = convertView;
        WeFiOpnRealmInfo acc = (WeFiOpnRealmInfo) getItem(position);
        // A null entry stands for the "add account" row. The shared add view is returned for it
        // and convertView is ignored.
        if (acc == null)
        {
            resultView = m_addView;
        }
        else
        {
            AccountViewHolder accHolder;
            // A recycled view may be the shared add view, which carries no AccountViewHolder tag,
            // so a new account row is inflated instead of reusing it.
            if ((resultView == null) || (resultView == m_addView))
            {
                resultView = m_inflater.inflate(R.layout.accounts_list_item_checkable, null);
                accHolder = composeNewAccViewHolder(resultView);
                resultView.setTag(accHolder);
            }
            else
            {
                // Any other recycled view was inflated by the branch above, so its tag is an
                // AccountViewHolder.
                accHolder = (AccountViewHolder) resultView.getTag();
            }
            setAccViewHolderData(accHolder, acc);
        }

        return resultView;
    }

    /**
     * Compose view holder for account list item.
     * 
     * @param resultView Account list item view.
     * @return Account list item view holder.
     */
    private AccountViewHolder composeNewAccViewHolder(View resultView)
    {
        AccountViewHolder holder = new AccountViewHolder();
        holder.name = (TextView) resultView.findViewById(R.id.account_name);
        holder.status = (TextView) resultView.findViewById(R.id.account_status_line);
        return holder;
    }

    /**
     * Compose the name and status strings and set them 
     * in the account list item view holder.
     * 
     * @param holder View holder for account list item.
     * @param acc Account to set its data to the holder.
     */
    private void setAccViewHolderData(AccountViewHolder holder, WeFiOpnRealmInfo acc)
    {
        setAccListItemName(holder, acc);
        setAccListItemStatus(holder, acc);
    }

    /**
     * Compose the name string and set it in the account list item view holder.
     * 
     * @param holder View holder for account list item.
     * @param accInfo Account to set its data to the holder.
     */
    private void setAccListItemName(AccountViewHolder holder, WeFiOpnRealmInfo accInfo)
    {
        holder.name.setText(accInfo.getRealmDisplayName());
        // The colour is set on every bind, so a recycled row never keeps an older colour.
        holder.name.setTextColor(Color.WHITE);
    }

    /**
     * Compose the status string and set it in the account list item view holder.
     * 
     * @param holder View holder for account list item.
     * @param accInfo Account to set its data to the holder.
     */
    private void setAccListItemStatus(AccountViewHolder holder, WeFiOpnRealmInfo accInfo)
    {
        int stateStr;
        boolean isColorRed = false;

        // Both branches set visibility, and the credentials branch always sets colour, so a
        // recycled row never shows the previous account's status. Example: a row reused from an
        // account with wrong credentials (orange) for one with none ends up GONE.
        if (accInfo.hasCredentials())
        {
            if (accInfo.hasCorrectCredentials())
            {
                stateStr = R.string.accountListStatusChange;
            }
            else
            {
                stateStr = R.string.accountListWrongCredentials;
                isColorRed = true;
            }
            holder.status.setText(stateStr);
            if (isColorRed)
            {
                holder.status.setTextColor(m_context.getResources().getColor(R.color.wefiOrange));
            }
            else
            {
                holder.status.setTextColor(m_context.getResources().getColor(R.color.wefiLightGray));
            }
            holder.status.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.status.setVisibility(View.GONE);
        }
    }

    /**
     * Update the list data and notify the adapter.
     * 
     * @param accList New list data.
     */
    public void updateData(ArrayList<WeFiOpnRealmInfo> accList)
    {
        // The list is kept by reference. Later changes to it need another updateData or
        // notifyDataSetChanged call.
        m_items = accList;
        this.notifyDataSetChanged();
    }
}
