package veltavan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RunCommand {

    // Runs the command line, shows what the program prints and returns once it has ended.
    public static void ejecuta(String comando) throws IOException, InterruptedException {
        Process p = Runtime.getRuntime().exec(comando);
        muestra(p.getInputStream());
        muestra(p.getErrorStream());
        p.waitFor();
    }

    private static void muestra(InputStream salida) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(salida));
        String linea;
        while ((linea = reader.readLine()) != null) {
            System.out.println(linea);
        }
    }
}
