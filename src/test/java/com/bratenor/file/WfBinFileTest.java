/*
 * Round-trips a binary file through the package's file manager. WfBinFileWriter writes typed
 * values, then reopens the file at its end to append one int, and WfBinFileReader reads everything
 * back in the same order. The factory is set first, since the file manager comes from it, and the
 * manager is opened before the writer and reader use it.
 */
package com.bratenor.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bratenor.cross.factories.file.FileFactory;

import java.io.EOFException;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WfBinFileTest {

    @Rule
    public TemporaryFolder mDir = new TemporaryFolder();

    /**
     * Values written with WfBinFileWriter, more than one buffer of them, then appended to as
     * Storage does, come back from WfBinFileReader; reading past the end throws EOFException.
     */
    @Test
    public void binaryFileIsWrittenAppendedAndReadBack() throws Exception {
        FileGlobals.SetFactory(new FileFactory());
        FileMgrItf fileMgr = FileGlobals.GetFactory().CreateFileMgr();
        fileMgr.Open();
        String name = new File(mDir.getRoot(), "sub/data.bin").getPath();
        // Creates the sub folder that the path names, which does not exist in the fresh temporary
        // folder.
        fileMgr.MkParentDir(name);
        // Bytes above 0x7f need a cast to byte, so the round trip covers negative byte values.
        byte[] bssid = { 0x00, 0x1a, (byte) 0xf0, 0x7f, (byte) 0x80, (byte) 0xff };

        WfBinFileWriter out = WfBinFileWriter.Create(fileMgr);
        out.Replace(name);
        out.WriteBoolean(true);
        out.WriteInt8((byte) -3);
        out.WriteInt16((short) -1234);
        out.WriteInt64(0x0102030405060708L);
        out.WriteDouble(-12.5);
        out.WriteUTF8("caf\u00e9 Wi-Fi");
        out.Write(bssid, 0, bssid.length);
        for (int i = 0; i < 3000; ++i) {
            // Values run from -1000000 at i=0 to 195545463 at i=2999, so both signs are covered
            // without overflow.
            out.WriteInt32(i * 65537 - 1000000);
        }
        out.Close();

        // Opening at TOpenPos.END keeps the file and appends to it, as the 42 read after the loop
        // shows.
        out.OpenEx(name, TOpenPos.END);
        out.WriteInt32(42);
        out.Close();

        WfBinFileReader in = WfBinFileReader.Create(fileMgr);
        in.Open(name);
        assertTrue(in.ReadBoolean());
        assertEquals(-3, in.ReadInt8());
        assertEquals(-1234, in.ReadInt16());
        assertEquals(0x0102030405060708L, in.ReadInt64());
        assertEquals(-12.5, in.ReadDouble(), 0.0);
        assertEquals("caf\u00e9 Wi-Fi", in.ReadUTF8());
        byte[] readBssid = new byte[6];
        // Read returns the count of bytes read, here all 6.
        assertEquals(6, in.Read(readBssid, 0, 6));
        assertArrayEquals(bssid, readBssid);
        for (int i = 0; i < 3000; ++i) {
            assertEquals(i * 65537 - 1000000, in.ReadInt32());
        }
        assertEquals(42, in.ReadInt32());
        try {
            in.ReadInt32();
            fail("read past the end of the file");
        } catch (EOFException expected) {
        }
        in.Close();
        fileMgr.Close();
    }
}
