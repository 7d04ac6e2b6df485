/*
 * Serializable response pairing an int maxPartitions with an array of ResPartition entries.
 */
package wefi.cl;

import java.io.Serializable;

public class CommCacheRes implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Both fields have package access, so other classes in wefi.cl can read or write them without
	 * the accessors.
	 */
	int maxPartitions;
	
	ResPartition [] partitionElemRes;

	
	public int getMaxPartitions() {
		return maxPartitions;
	}

	public void setMaxPartitions(int maxPartitions) {
		this.maxPartitions = maxPartitions;
	}
	
	public ResPartition[] getPartitionElemRes() {
		return partitionElemRes;
	}
	public void setPartitionElemRes(ResPartition[] partitionElemRes) {
		this.partitionElemRes = partitionElemRes;
	}


}
