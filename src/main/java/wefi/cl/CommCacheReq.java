/*
 * Serializable request holding an int force value, an error string and an array of ReqPartition
 * entries. The array is stored by reference.
 */
package wefi.cl;

import java.io.Serializable;

public class CommCacheReq implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private int force;
	private String error;
	/**
	 * Null until setPartitionElemReq is called; the getter returns the same array object.
	 */
	private ReqPartition [] partitionElemReq;
	
	
	public int getForce() {
		return force;
	}
	public void setForce(int force) {
		this.force = force;
	}
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
	public ReqPartition[] getPartitionElemReq() {
		return partitionElemReq;
	}
	public void setPartitionElemReq(ReqPartition[] partitions) {
		this.partitionElemReq = partitions;
	}
	

}
