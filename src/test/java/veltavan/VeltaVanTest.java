/*
 * Integration tests run the VeltaVan backup against a local MySQL database, the 7z tool and an SMB
 * share on localhost. A full run should leave a chromispos SQL dump and a password-protected zip
 * in the working directory, then stop when AESencrp is asked for the hidden values. The upload
 * tests call veltaVan directly and read the remote file back through jcifs to compare bytes.
 */
package veltavan;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import org.junit.Test;

public class VeltaVanTest {

    static final String SHARE = "smb://localhost/TPV-TIENDA_hddbak/chromispos/";

    static {
        // Find localhost by DNS alone: no NetBIOS broadcast.
        jcifs.Config.setProperty("jcifs.resolveOrder", "DNS");
    }

    @Test
    public void backupRunDumpsAndZipsThenStopsAtTheHiddenValues() throws Exception {
        try {
            VeltaVan.main(new String[0]);
            fail("AESencrp decodes nothing");
        } catch (UnsupportedOperationException e) {
            // Checking the top stack frame shows the exception came from AESencrp itself, after
            // the dump and zip steps had run.
            assertEquals(AESencrp.class.getName(), e.getStackTrace()[0].getClassName());
        }
        // Exactly one dump must exist, so a leftover from an earlier run makes the count two.
        File[] sql = new File(".").listFiles((dir, name) -> name.matches("chromispos.*\\.sql"));
        assertEquals(1, sql.length);
        File zip = new File(sql[0].getPath().replace(".sql", ".zip"));
        File unzipped = Files.createTempDirectory("unzipped").toFile();
        try {
            // The zip is extracted with the password DB_PASSWORD into a fresh directory, so its
            // entry can be compared with the dump on disk.
            new ProcessBuilder("7z", "x", "-pDB_PASSWORD", "-o" + unzipped, zip.getPath()).start().waitFor();
            byte[] dump = Files.readAllBytes(sql[0].toPath());
            assertTrue(new String(dump, "UTF-8").contains("Database: chromispos_test"));
            assertArrayEquals(dump, Files.readAllBytes(new File(unzipped, sql[0].getName()).toPath()));
        } finally {
            sql[0].delete();
            zip.delete();
        }
    }

    @Test(expected = IOException.class)
    public void backupRunEndsWhenTheDumpFails() throws Exception {
        // With the grant removed the dump cannot run, and main is expected to end with an
        // IOException.
        mysql("REVOKE ALL ON chromispos_test.* FROM dbuser@localhost");
        try {
            VeltaVan.main(new String[0]);
        } finally {
            // The grant is restored and every chromispos file is removed even when the test fails.
            mysql("GRANT ALL ON chromispos_test.* TO dbuser@localhost");
            for (File f : new File(".").listFiles((dir, name) -> name.startsWith("chromispos"))) f.delete();
        }
    }

    static void mysql(String sql) throws Exception {
        new ProcessBuilder("mysql", "-e", sql).start().waitFor();
    }

    @Test
    public void uploadArrivesByteForByte() throws Exception {
        // A zero byte, a negative byte and an empty file must all arrive unchanged.
        assertArrayEquals(new byte[] {1, 2, 3, 0, -1}, upload(new byte[] {1, 2, 3, 0, -1}));
        assertArrayEquals(new byte[0], upload(new byte[0]));
    }

    @Test(expected = SmbAuthException.class)
    public void uploadWithWrongPasswordIsRefused() throws Exception {
        File source = File.createTempFile("upload", ".bin");
        source.deleteOnExit();
        VeltaVan.veltaVan("backup_user", "wrong", source.getPath(), SHARE + source.getName());
    }

    static byte[] upload(byte[] data) throws IOException {
        File source = File.createTempFile("upload", ".bin");
        Files.write(source.toPath(), data);
        VeltaVan.veltaVan("backup_user", "SMB_PASSWORD", source.getPath(), SHARE + source.getName());
        source.delete();
        SmbFile remote = new SmbFile(SHARE + source.getName(), new NtlmPasswordAuthentication("backup_user:SMB_PASSWORD"));
        // The buffer is sized from the remote length, and readFully fills it exactly.
        byte[] read = new byte[(int) remote.length()];
        try (DataInputStream in = new DataInputStream(new SmbFileInputStream(remote))) {
            in.readFully(read);
        }
        remote.delete();
        return read;
    }
}
