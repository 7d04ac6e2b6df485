/*
 * Shows nearby network search results as a list in the host activity. Each row gives the network's
 * category icon, SSID, venue address, distance, and a button that opens a map app at the venue.
 * The fragment takes its starting list from the host, wraps it in a private ArrayAdapter subclass,
 * writes the result count into a header text view and, if the list is empty, asks the application
 * to search around the last known location. Later results come in through
 * updateAvailableNetworksList, which swaps the adapter's list and refreshes the count. If no app
 * handles the map link, a dialog offers a link to the app store instead.
 */
package com.bratenor.wefiavailablenetworksui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bratenor.custom.ui.SpotImageView;
import com.bratenor.custom.ui.type.SpotCategory;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.location.WeFiLocationDetector;
import com.bratenor.sdk.common.WeANDSFApCategories;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeANDSFVenue;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.ui.base.GuiSingleWefiApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WeFiAvailableNetworksListFragment extends WeFiAvailableNetworksFragment
{

    /**
     * Created in initNetworksList, and updateAvailableNetworksList dereferences it, so updates
     * must not arrive before onActivityCreated has built it.
     */
    private SearchResultsListAdapter m_availableListAdapter;
    /**
     * onActivityCreated replaces a null list from the host with an empty one, because the count
     * text and the empty check both call methods on this field.
     */
    private ArrayList<WeANDSFSearchResponse> m_availableNetworksList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LOG.d("WeFiAvailableNetworksListFragment.onCreateView started");
        View fragmentView = null;
        try
        {
            // attachToRoot is false because the fragment manager attaches the returned view
            // itself. If inflation throws, the error is reported and null is returned, so the
            // fragment shows no view.
            fragmentView = inflater.inflate(R.layout.available_networks_list_layout, container,false);
        }
        catch (Throwable e)
        {
            ErrorReportsMngr.errorReport(e);
        }
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        LOG.d("WeFiAvailableNetworksListActivity.onCreate started");
        try
        {

            // Runs here rather than in onCreateView because the list and header views are looked
            // up through the activity, which can find them only once this fragment's layout is in
            // place.
            m_availableNetworksList = m_availableNetworksActivity.getAvailableNetworksList();
            if (m_availableNetworksList == null)
            {
                m_availableNetworksList = new ArrayList<WeANDSFSearchResponse>();
            }

            // Order matters: the adapter must wrap the non-null list before anything else, the
            // count uses the same list, and a search is started only when that list is empty.
            initNetworksList();
            setNetworksNumberTextView();
            checkEmptyList();

        }
        catch (Throwable e)
        {
            ErrorReportsMngr.errorReport(e);
        }

    }


    void updateAvailableNetworksList(ArrayList<WeANDSFSearchResponse> availableNetworksList)
    {
        // The field and the adapter both point at the new list, so the header count and the rows
        // stay in step; the adapter redraws itself through notifyDataSetChanged.
        m_availableNetworksList = availableNetworksList;
        m_availableListAdapter.setSearchResultsList(availableNetworksList);
        setNetworksNumberTextView();
    }


    private void initNetworksList()
    {
        ListView networksListView = (ListView) m_availableNetworksActivity.findViewById(R.id.searchResultsListView);

        // The text1 id only satisfies the ArrayAdapter constructor; the overridden getView
        // inflates its own row layout and does not use it.
        m_availableListAdapter = new SearchResultsListAdapter(m_availableNetworksActivity, android.R.id.text1,m_availableNetworksList);

        networksListView.setAdapter(m_availableListAdapter);
    }

    private void setNetworksNumberTextView()
    {
        // The list size is the one format argument of the resource string, so the header reflects
        // the rows held at the time of the call.
        String networksFound = String.format(getResources().getString(R.string.availableNetworksListFound),m_availableNetworksList.size());
        ((TextView) m_availableNetworksActivity.findViewById(R.id.networksFoundNumberTextView)).setText(networksFound);
        LOG.d("WeFiAvailableNetworksListFragment.setNetworksNumberTextView, networksFound = ", networksFound);
    }

    private void checkEmptyList()
    {
        // No search starts when the list has entries or when no last location is known. The filter
        // is built from that location's latitude and longitude.
        if (m_availableNetworksList.isEmpty())
        {
            WeFiLocation loc = WeFiLocationDetector.getLastLocation();
            if(loc != null)
            {
                GuiSingleWefiApp.getInstance().searchNetworksInVicinity(WeFiAvailableNetworksActivity.getSearchFilter(loc.getLatitude(), loc.getLongitude()));

            }
        }
    }

    /**
     * getCount reads m_networksList, which setSearchResultsList can replace, so the row count
     * follows the latest list handed in.
     */
    private class SearchResultsListAdapter extends ArrayAdapter<WeANDSFSearchResponse>
    {
        private List<WeANDSFSearchResponse> m_networksList;

        public SearchResultsListAdapter(Context context, int textViewResourceId, List<WeANDSFSearchResponse> networksList)
        {
            super(context, textViewResourceId, networksList);
            m_networksList = networksList;
        }

        @Override
        public int getCount()
        {
            return m_networksList.size();
        }

        /**
         * This method and getItemViewType only delegate, leaving a single row type, so any
         * recycled convertView is one of this adapter's item layouts and can be reused as is.
         */
        @Override
        public int getViewTypeCount()
        {
            return super.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position)
        {
            return super.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View networkView = convertView;


            // A recycled row still holds the previous entry's values, so every field below is set
            // again on each call, including the navigation button's visibility.
            if (networkView == null)
            {
                networkView = LayoutInflater.from(m_availableNetworksActivity).inflate(R.layout.available_networks_list_item_layout, null);
            }

            // The icon gets the mapped category plus a flag that is false only when the category
            // is NONE.
            WeANDSFSearchResponse network = m_networksList.get(position);

            ((SpotImageView) networkView.findViewById(R.id.networkIcon)).setCategoryImage(getSpotCategory(network.getCategory()), network.getCategory() != WeANDSFApCategories.NONE);

            ((TextView) networkView.findViewById(R.id.networkNameTextView)).setText(network.getSSID());

            // A search response may come without a venue; its row shows no address and no
            // navigation button.
            WeANDSFVenue venue = network.getVenue();
            ((TextView) networkView.findViewById(R.id.networkAddressTextView)).setText(venue == null ? "" : getNetworkAddress(venue));

            ((TextView) networkView.findViewById(R.id.networkDistanceTextView)).setText(WeFiAvailableNetworksActivity.getDistanceString(network.getDistance()));

            // INVISIBLE, unlike GONE, keeps the button's space, so rows without a venue keep the
            // same layout.
            networkView.findViewById(R.id.navigationButton).setVisibility(venue == null ? View.INVISIBLE : View.VISIBLE);
            if (venue != null)
            {
                // The coordinates are stored on the button as tags under the latitudeId and
                // longitudeId keys. The click listener reads them back from the clicked view,
                // which lets one listener serve every row.
                networkView.findViewById(R.id.navigationButton).setTag(R.id.latitudeId, venue.getLatitude());
                networkView.findViewById(R.id.navigationButton).setTag(R.id.longitudeId, venue.getLongitude());
            }
            networkView.findViewById(R.id.navigationButton).setOnClickListener(m_navigationButtonOnClickListener);

            return networkView;
        }


        private View.OnClickListener m_navigationButtonOnClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Reads back the coordinates that getView stored on this particular button.
                double latitude = (double) v.getTag(R.id.latitudeId);
                double longitude = (double) v.getTag(R.id.longitudeId);

                // Locale.US keeps the decimal point a dot in every locale. %f gives six decimals,
                // so latitude 40.7 and longitude -74.0 become "geo:40.700000,-74.000000?z=18".
                String uri = String.format(Locale.US, "geo:%f,%f?z=18", latitude, longitude);

                try
                {
                    // When no installed app handles the geo URI, the dialog is shown instead; the
                    // debug log below runs in both cases.
                    startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)));
                }
                catch (ActivityNotFoundException e)
                {
                    LOG.w("WeFiAvailableNetworksListFragment.SearchResultsListAdapter.m_navigationButtonOnClickListener - no navigation application");
                    openNoNavigationApplicatioDialog();
                }

                LOG.d("WeFiAvailableNetworksListFragment.SearchResultsListAdapter.m_navigationButtonOnClickListener - onClick, lat = ", latitude, "lng = ", longitude);


            }
        };


        /**
         * Called from the outer fragment, which can reach this private method because the adapter
         * is an inner class.
         */
        private void setSearchResultsList(List<WeANDSFSearchResponse> searchResultsList)
        {
            m_networksList = searchResultsList;
            notifyDataSetChanged();
        }

        /**
         * Maps each listed category to the SpotCategory of the same name. NONE and any value not
         * listed fall to SpotCategory.NONE.
         */
        private SpotCategory getSpotCategory(WeANDSFApCategories weAndsfCategory)
        {
            SpotCategory category;

            switch (weAndsfCategory)
            {
                case RESTAURANT:
                    category = SpotCategory.RESTAURANT;
                    break;
                case TRANSPORTATION:
                    category = SpotCategory.TRANSPORTATION;
                    break;
                case LIBRARY:
                    category = SpotCategory.LIBRARY;
                    break;
                case HOTEL:
                    category = SpotCategory.HOTEL;
                    break;
                case COFFEESHOP:
                    category = SpotCategory.COFFEESHOP;
                    break;
                case OTHER:
                    category = SpotCategory.OTHER;
                    break;
                case EDUCATION:
                    category = SpotCategory.EDUCATION;
                    break;
                case AIRPORT:
                    category = SpotCategory.AIRPORT;
                    break;
                case ENTERTAINMENT:
                    category = SpotCategory.ENTERTAINMENT;
                    break;
                case SHOP:
                    category = SpotCategory.SHOP;
                    break;
                case MEDICAL:
                    category = SpotCategory.MEDICAL;
                    break;
                case TOURIST:
                    category = SpotCategory.TOURIST;
                    break;
                case BIZ_CENTER:
                    category = SpotCategory.BIZ_CENTER;
                    break;
                case WEFI_PREMIUM:
                    category = SpotCategory.WEFI_PREMIUM;
                    break;
                case MUNICIPAL:
                    category = SpotCategory.MUNICIPAL;
                    break;
                case PORTABLE:
                    category = SpotCategory.PORTABLE;
                    break;
                case RESIDENTIAL_SHARED:
                    category = SpotCategory.RESIDENTIAL_SHARED;
                    break;
                case WORKPLACE_SHARED:
                    category = SpotCategory.WORKPLACE_SHARED;
                    break;

                default:
                    category = SpotCategory.NONE;
                    break;
            }

            return category;
        }

        private String getNetworkAddress(WeANDSFVenue weAndsfVenue)
        {
            // An empty street is dropped along with its comma, and the state appears only for
            // country "US". For example, street "Main St 5", city "Springfield", state "IL",
            // country "US", zip "62701" gives "Main St 5, Springfield\nIL US 62701". With no
            // street, city "Paris", country "FR" and zip "75001", the result is "Paris\nFR 75001".
            return (TextUtils.isEmpty(weAndsfVenue.getStreet()) ? "" : (weAndsfVenue.getStreet() + ", ")) +
                    weAndsfVenue.getCity() + "\n" +
                    (weAndsfVenue.getCountry().equals("US") ? (weAndsfVenue.getState() + " ") : "") +
                    weAndsfVenue.getCountry() + " " +
                    weAndsfVenue.getZipCode();
        }


        /**
         * Builds the dialog from a custom layout with an OK button that dismisses it, and makes
         * the layout's link text open the store's top free apps.
         */
        private void openNoNavigationApplicatioDialog()
        {
            View dialogView = LayoutInflater.from(m_availableNetworksActivity).inflate(R.layout.no_navigation_application_dialog_layout, null);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(m_availableNetworksActivity).setView(dialogView)
                    .setPositiveButton(R.string.dialogOK, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    }
                    );

            dialogView.findViewById(R.id.androidPlayStoreLintTextView).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // Tries the store app's market: scheme first. The catch below opens the
                        // same collection as a web URL when no app handles that scheme.
                        startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("market://apps/collection/topselling_free")));
                    }
                    catch (ActivityNotFoundException activityNotFoundException)
                    {
                        startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/collection/topselling_free")));
                    }
                }
            });


            AlertDialog dialog = dialogBuilder.create();

            // Taps outside the dialog do not close it, so the user closes it with the OK button.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        }
    }
}
