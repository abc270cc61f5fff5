package veltavan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RunCommand {

    // Runs the command line, shows what the program prints, returns once it has ended; throws if it failed.
    public static void ejecuta(String comando) throws IOException, InterruptedException {
        Process p = Runtime.getRuntime().exec(comando);
        muestra(p.getInputStream());
        muestra(p.getErrorStream());
        if (p.waitFor() != 0) {
            throw new IOException("Exit code " + p.exitValue());
        }
    }

    private static void muestra(InputStream salida) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(salida));
        String linea;
        while ((linea = reader.readLine()) != null) {
            System.out.println(linea);
        }
    }
}
