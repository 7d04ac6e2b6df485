/*
 * Turns one scan result into a fixed, grouped row list: for each non-empty group, in the order
 * approved, captive, other, a category header followed by that group's rows. The cellular row is
 * always placed first in the approved group, so the approved header and cell row appear even when
 * no access point is visible. Read methods delegate to the internal list, and every mutator shown
 * throws UnsupportedOperationException. Each item carries the view type constant that the adapter
 * switches on.
 */
package com.bratenor.ui.spotslist;

import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiCellInfo;
import com.bratenor.ui.spotlist.R;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class VisibleSpotsData extends AbstractList<VisibleSpotsData.Item>
{
	private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);
	/**
	 * These values must stay 0, 1 and 2, because the adapter declares exactly three view types and
	 * returns getType unchanged.
	 */
	static final int VIEW_TYPE_AP = 0;
	static final int VIEW_TYPE_CATEGORY = 1;
	static final int VIEW_TYPE_CELLULAR = 2;
	private ArrayList<Item> m_items;

	/**
	 * Example: two approved APs, no captive and one other give APPROVED header, cell, AP, AP,
	 * OTHER header, AP, which is six items. An empty scan gives two items: the header and the
	 * cell.
	 */
	public VisibleSpotsData(ArrayList<WeFiAPInfo> visibleAps, SpotsActivity spotsActivity)
	{
		if (visibleAps == null)
			throw new IllegalArgumentException("Spot list data cannot be null");

		LOG.ds("VisibleSpotsData: list size=", visibleAps.size(), " ");
		m_items = new ArrayList<Item>();
		ArrayList<Item> approvedAps = new ArrayList<Item>();
		ArrayList<Item> captiveAps = new ArrayList<Item>();
		ArrayList<Item> otherAps = new ArrayList<Item>();

		// Added before the loop so the cellular row always leads the approved group.
		approvedAps.add(new CellItem(spotsActivity));
		for (WeFiAPInfo ap : visibleAps)
		{
			switch (ap.getGuiGroup())
			{
			case AP_GUI_GROUP_APPROVED:
				approvedAps.add(new ApItem(ap));
				break;
			case AP_GUI_GROUP_CAPTIVE:
				captiveAps.add(new ApItem(ap));
				break;
			case AP_GUI_GROUP_OTHER:
				otherAps.add(new ApItem(ap));
				break;
			// An AP in any other GUI group gets no row.
			default:
				break;

			}
		}

		// Always true, because approvedAps already holds the cell item.
		if (approvedAps.size() > 0)
		{
			m_items.add(new CategoryItem(R.string.spot_list_category_approved));
			m_items.addAll(approvedAps);
		}
		if (captiveAps.size() > 0)
		{
			m_items.add(new CategoryItem(R.string.spot_list_category_captive));
			m_items.addAll(captiveAps);
		}
		if (otherAps.size() > 0)
		{
			m_items.add(new CategoryItem(R.string.spot_list_category_other));
			m_items.addAll(otherAps);
		}
		LOG.d("Spot list: ", m_items);
	}

	/**
	 * The list cannot be changed after construction. AbstractList's own set, add at an index and
	 * remove at an index also throw.
	 */
	@Override
	public boolean add(Item object)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean addAll(Collection<? extends Item> arg0)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void clear()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean contains(Object object)
	{
		return m_items.contains(object);
	}

	@Override
	public boolean containsAll(Collection<?> arg0)
	{
		return m_items.containsAll(arg0);
	}

	@Override
	public boolean isEmpty()
	{
		return m_items.isEmpty();
	}

	@Override
	public Iterator<Item> iterator()
	{
		return m_items.iterator();
	}

	@Override
	public boolean remove(Object object)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean removeAll(Collection<?> arg0)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean retainAll(Collection<?> arg0)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public int size()
	{
		return m_items.size();
	}

	@Override
	public Object[] toArray()
	{
		return m_items.toArray();
	}

	@Override
	public <T> T[] toArray(T[] array)
	{
		return m_items.toArray(array);
	}

	@Override
	public Item get(int location)
	{
		return m_items.get(location);
	}

	/**
	 * Stores a string resource id rather than text. toString turns the three known ids into fixed
	 * log labels.
	 */
	public static class CategoryItem extends Item
	{
		private static final String DEFAULT_STRING_REPRESENTATION = "Category header";
		private int m_categoryNameResource;

		private CategoryItem(int categoryNameResourceId)
		{
			super(VIEW_TYPE_CATEGORY);
			m_categoryNameResource = categoryNameResourceId;
		}

		@Override
		protected int getSortValue()
		{
			return 0;
		}

		int getName()
		{
			return m_categoryNameResource;
		}

		@Override
		public String toString()
		{
			String res;
			if (m_categoryNameResource == R.string.spot_list_category_approved)
			{
				res = "APPROVED";
			}
			else if (m_categoryNameResource == R.string.spot_list_category_captive)
			{
				res = "CAPTIVE";
			}
			else if (m_categoryNameResource == R.string.spot_list_category_other)
			{
				res = "OTHER";
			}
			else
			{
				res = DEFAULT_STRING_REPRESENTATION;
			}
			return res;
		}
	}

	/**
	 * The private constructor means only the nested item classes can extend Item, and the view
	 * type is fixed when the item is created.
	 */
	public static abstract class Item
	{
		private int m_itemType;

		private Item(int type)
		{
			m_itemType = type;
		}

		int getType()
		{
			return m_itemType;
		}
		
		protected abstract int getSortValue(); 
	}

	public static class ApItem extends Item
	{
		private WeFiAPInfo m_apInfo;

		private ApItem(WeFiAPInfo ap)
		{
			super(VIEW_TYPE_AP);
			m_apInfo = ap;
		}

		WeFiAPInfo getApInfo()
		{
			return m_apInfo;
		}

		@Override
		public String toString()
		{
			return m_apInfo.getSSID();
		}

		@Override
		protected int getSortValue()
		{
			// An AP's ordering value is its Wi-Fi quality.
			return m_apInfo.getWiFiQuality();
		}

	}

	/**
	 * Keeps the activity instead of a cell snapshot, so toString and getSortValue read the cell
	 * state at call time, not when the list was built.
	 */
	public static class CellItem extends Item
	{
		private static final String DEFAULT_STRING_REPRESENTATION = "Cellular";
		private SpotsActivity m_spotsActivity;

		private CellItem(SpotsActivity spotsActivity)
		{
			super(VIEW_TYPE_CELLULAR);
			m_spotsActivity = spotsActivity;
		}

		@Override
		public String toString()
		{
			WeFiCellInfo cellInfo = getCellInfo();

			return (cellInfo != null) ? cellInfo.getHomeNetworkOperatorName() : DEFAULT_STRING_REPRESENTATION;
		}

		@Override
		protected int getSortValue()
		{
			// Falls back to 0 when there is no state or no active cell.
			int quality = 0;
			WeFiCellInfo cellInfo = getCellInfo();
			if (cellInfo != null)
			{
				quality = cellInfo.getQuality();
			}
			return quality;
		}

		private WeFiCellInfo getCellInfo()
		{
			WeFiCellInfo cellInfo = null;
			WeFiBasicState state = m_spotsActivity.getState();
			if (state != null)
			{
				cellInfo = state.getActiveCell();
			}
			return cellInfo;
		}
	}
}
