package com.bratenor.util;

import java.util.Iterator;
import java.util.Map;

/**
 * Walks the entries of a map; remove() takes the last returned entry out of the map.
 */
public class WfHashMapIterator<K, V> implements Iterator<Map.Entry<K, V>> {

	public WfHashMapIterator(Map<K, V> map)
	{
		mIter = map.entrySet().iterator();
	}

	@Override
	public boolean hasNext()
	{
		return mIter.hasNext();
	}

	@Override
	public Map.Entry<K, V> next()
	{
		return mIter.next();
	}

	@Override
	public void remove()
	{
		mIter.remove();
	}

	private final Iterator<Map.Entry<K, V>> mIter;
}
