/*
 * Tests the encrypted file buffers, both through the text writer and reader and directly. Each
 * test writes a file in the temporary folder and checks its raw bytes. It then either reads the
 * file back or cuts it short and expects IOException. setUp registers the encryption, file and
 * time factories before the file manager is made.
 */
package com.bratenor.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.bratenor.cross.factories.enc.EncFactory;
import com.bratenor.cross.factories.file.FileFactory;
import com.bratenor.cross.factories.time.WeFiTimeFactory;
import com.bratenor.enc.WfEncGlobals;
import com.bratenor.time.TimeGlobals;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WfEncryptedTextFileTest {

    @Rule
    public TemporaryFolder mDir = new TemporaryFolder();

    /**
     * Opened in setUp and shared by the writers and readers of one test.
     */
    private FileMgrItf mFileMgr;
    private String mName;

    @Before
    public void setUp() throws Exception {
        // the factories that EnginePrefs.setAllFactories registers
        WfEncGlobals.SetFactory(new EncFactory());
        FileGlobals.SetFactory(new FileFactory());
        TimeGlobals.SetFactory(WeFiTimeFactory.unq());
        mFileMgr = FileGlobals.GetFactory().CreateFileMgr();
        mFileMgr.Open();
        mName = new File(mDir.getRoot(), "creds.txt").getPath();
    }

    /**
     * Lines written through the encrypted writer, more than its first buffer holds, are unreadable
     * in the file and come back whole through the encrypted reader.
     */
    @Test
    public void encryptedTextFileIsWrittenAndReadBack() throws Exception {
        WfTextFileWriter writer = WfTextFileWriter.CreateEncrypted(mFileMgr);
        writer.Replace(mName);
        for (int i = 0; i < 500; ++i) {
            // 500 lines containing a non-ASCII character test both volume and UTF-8 text.
            writer.WriteLine("realm-" + i + " user\u00e9 secret");
        }
        writer.Close();

        byte[] raw = Files.readAllBytes(new File(mName).toPath());
        // After the first SECRET_KEY_LENGTH bytes, the file holds only whole 16-byte blocks.
        assertEquals(0, (raw.length - WeFiFileUtils.SECRET_KEY_LENGTH) % 16);
        // ISO-8859-1 maps each byte to one char, so this searches the raw bytes for the plain
        // text.
        assertFalse(new String(raw, StandardCharsets.ISO_8859_1).contains("realm-"));

        WfTextFileReader reader = WfTextFileReader.CreateEncrypted(mFileMgr);
        reader.Open(mName);
        for (int i = 0; i < 500; ++i) {
            assertEquals("realm-" + i + " user\u00e9 secret", reader.ReadLine());
        }
        // The 500 lines are all the file holds: one more read finds the end.
        assertNull(reader.ReadLine());
        reader.Close();
    }

    /**
     * A file whose ciphertext is cut short and a file cut inside its IV both fail with IOException.
     */
    @Test
    public void damagedEncryptedFileFailsToRead() throws Exception {
        WfTextFileWriter writer = WfTextFileWriter.CreateEncrypted(mFileMgr);
        writer.Replace(mName);
        writer.WriteLine("one line that fills more than one block");
        writer.Close();

        try (RandomAccessFile f = new RandomAccessFile(mName, "rw")) {
            // This keeps the IV part and 8 bytes of ciphertext, less than one 16-byte block, so
            // reading the first line fails.
            f.setLength(WeFiFileUtils.SECRET_KEY_LENGTH + 8);
        }
        WfTextFileReader reader = WfTextFileReader.CreateEncrypted(mFileMgr);
        reader.Open(mName);
        try {
            reader.ReadLine();
            fail("a damaged file was read");
        } catch (IOException expected) {
        } finally {
            reader.Close();
        }

        try (RandomAccessFile f = new RandomAccessFile(mName, "rw")) {
            // Five bytes end inside the IV part, so Open itself fails rather than a later read.
            f.setLength(5);
        }
        reader = WfTextFileReader.CreateEncrypted(mFileMgr);
        try {
            reader.Open(mName);
            fail("a file shorter than its IV was opened");
        } catch (IOException expected) {
        } finally {
            // Close runs even though Open threw, on a reader that never opened.
            reader.Close();
        }
    }

    /**
     * A file written with a 32-byte key and a flush after each line reads back whole, and its IV
     * does not repeat its own bytes.
     */
    @Test
    public void flushedFileWithLongKeyIsReadBack() throws Exception {
        // The key length is passed explicitly, so a 32-byte key is exercised.
        byte[] key = new byte[32];
        WfEncryptedWriteFileBuffer writer = WfEncryptedWriteFileBuffer.Create(mFileMgr,
                WeFiFileUtils.FileTransformation(), key, key.length);
        writer.Replace(mName);
        byte[] data = "one line\n".getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < 40; ++i) {
            writer.Add(data, 0, data.length);
            // Flushing after each line writes many small pieces, which must still read back as one
            // stream.
            writer.Flush();
        }
        writer.Close();

        byte[] raw = Files.readAllBytes(new File(mName).toPath());
        // The first 8 bytes must differ from the next 8, so the IV is not one half repeated.
        assertFalse(Arrays.equals(Arrays.copyOfRange(raw, 0, 8), Arrays.copyOfRange(raw, 8, 16)));

        WfEncryptedReadFileBuffer reader = WfEncryptedReadFileBuffer.Create(mFileMgr,
                WeFiFileUtils.FileTransformation(), key, key.length);
        reader.Open(mName);
        // The buffer holds one byte more than the 40 × 9 = 360 expected, so a single Read can take
        // everything while n shows the true count of 360.
        byte[] read = new byte[40 * data.length + 1];
        int n = reader.Read(read, 0, read.length);
        reader.Close();
        assertEquals("one line\n".repeat(40), new String(read, 0, n, StandardCharsets.UTF_8));
    }
}
