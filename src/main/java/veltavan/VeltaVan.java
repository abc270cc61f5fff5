/*
 * Backs up a MySQL database by running mysqldump into a timestamped .sql file, packing it into a
 * password-protected zip with 7-Zip, uploading that zip to an SMB share through JCIFS and then
 * pruning older backups there. The external commands run in order through RunCommand.ejecuta,
 * since the zip step reads the dump the first step writes. One timestamped base name links the
 * local files, the remote file name and the pattern used when pruning. Credentials and the share
 * folder come from AESencrp.decrypt and are passed to veltaVan for the upload.
 */
package veltavan;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

public class VeltaVan {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws Exception, IOException {
        
        String userName = "backup_user";
        String password = "SMB_PASSWORD";
        String destinationPath = "smb://fileserver.example/TPV-TIENDA_hddbak/chromispos/";
        
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy_HH-mm-ss");
        String fecha = sdf.format(cal.getTime());
        // The base name is "chromispos" followed by the timestamp, which is the exact shape the
        // pruning regex below looks for.
        String dumpfile = "chromispos" + fecha;
        String sourcePath = dumpfile + ".sql";
        String comando = "\"C:\\Program Files\\MySQL/MySQL Server 5.7\\bin\\mysqldump.exe\" --defaults-extra-file=mysqldump.cnf --default-character-set=utf8 --result-file=" + dumpfile + ".sql chromispos_test";
        RunCommand.ejecuta(comando);
        String comando2 = "\"C:\\Program Files\\7-Zip\\7z.exe\" a -tzip -pDB_PASSWORD "+ dumpfile + ".zip " + dumpfile + ".sql";
        RunCommand.ejecuta(comando2);
        String userEnc = "7bVsEZi5KyP0G6JJNoK3sQ==";
        AESencrp.decrypt(userEnc);
        String passwordEnc = "XUTzyImRY7S4VfDY/n5Qus==";
        AESencrp.decrypt(passwordEnc);
        String pathEnc = "hUOO7L7ICrVGmy2wPDCWW6O9szBcB4NbRqHzJ2L2d/bQbkFGLib1GSG2ItsUZ4LQvOv6Cf688ZHCdSzEgSFr+Q==";
        AESencrp.decrypt(pathEnc);
        System.out.println();
        // The remote URL is the decrypted folder path with the zip name appended, so that path
        // must end in a separator.
        veltaVan(AESencrp.decrypt(userEnc), AESencrp.decrypt(passwordEnc), dumpfile + ".zip", AESencrp.decrypt(pathEnc) + dumpfile + ".zip");
        System.out.println("The file has been copied using JCIFS");
        
        //Borramos los backups que sobran en el server y mantenemos MAX_FILES.
        NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(AESencrp.decrypt(userEnc) + ":" + AESencrp.decrypt(passwordEnc));
        // The same decrypted folder is opened as a directory so its contents can be listed for
        // pruning.
        SmbFile file = new SmbFile(AESencrp.decrypt(pathEnc), auth);
        SmbFile[] files = file.listFiles();
        // Oldest first, as the server lists in its own order.
        Arrays.sort(files, Comparator.comparingLong(SmbFile::getLastModified));
        int num_files = files.length;
        int MAX_FILES = 5;
        int count=0;
        
        // Walking from the newest file to the oldest numbers the backups newest first; with 7
        // matching backups, counts 6 and 7 are the two oldest, and those are deleted.
        for (int i=num_files-1;i>=0;i--){
            // Only regular files named like this program's own backups are counted, so other files
            // and folders on the share are never deleted.
            if (files[i].getName().matches("chromispos\\d{2}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}.zip") && files[i].isFile()){
                    count++;
                    System.out.println(count);
                    System.out.println(files[i].getName());
                    System.out.println(files[i].createTime());                    
                    System.out.println("-------------------------");
                        if (count > MAX_FILES){
                            System.out.println("Archivo " + files[i].getName() + " borrado!");
                            files[i].delete();
                        }
                }
        }
    }
    
    /**
     * Copies a local file to an SMB URL using NTLM credentials joined as "user:password";
     * try-with-resources closes both streams even if a write fails.
     */
    public static void veltaVan(String userName, String password, String sourcePath, String destinationPath) throws IOException{

        String user = userName + ":" + password;
        NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(user);
        SmbFile sFile = new SmbFile(destinationPath, auth);

        try (SmbFileOutputStream smbFileOutputStream = new SmbFileOutputStream(sFile)){

            try (FileInputStream fileInputStream = new FileInputStream(new File(sourcePath))){
                byte[] buf = new byte[16777216];//16MB
                int len;
                // The loop ends when read returns -1 at end of file; each pass writes only the len
                // bytes actually read.
                while ((len = fileInputStream.read(buf)) > 0) {
                    smbFileOutputStream.write(buf, 0, len);
                }
            }

        }

    }
    
}
