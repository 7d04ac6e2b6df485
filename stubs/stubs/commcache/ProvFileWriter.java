// Stands in for the server's writer of provisioning files (PROV_*), which the project does not
// hold: the layout WfProvCacheFileReader reads, for the stand-in server and the tests.
package stubs.commcache;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ProvFileWriter
{
	/** The server time stamp, the file id and the group id, all big-endian */
	public static void Write(OutputStream out, long timestamp, int fileId, int groupId) throws IOException
	{
		DataOutputStream file = new DataOutputStream(out);
		file.writeLong(timestamp);
		file.writeInt(fileId);
		file.writeInt(groupId);
		file.flush();
	}
}
