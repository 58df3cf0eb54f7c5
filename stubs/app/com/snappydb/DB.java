// Stand-in for SnappyDB's DB: a persistent key-value store kept as a properties file. Every read
// and write goes to the file, so stores opened at the same time stay in step; reading a key that
// was never written throws SnappydbException, as SnappyDB does.
package com.snappydb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class DB {
    private final File archivo;
    private boolean abierta = true;

    DB(File archivo) {
        this.archivo = archivo;
    }

    public String get(String key) throws SnappydbException {
        return leer(key);
    }

    public int getInt(String key) throws SnappydbException {
        try {
            return Integer.parseInt(leer(key));
        } catch (NumberFormatException e) {
            throw new SnappydbException("not an int: " + key);
        }
    }

    public boolean getBoolean(String key) throws SnappydbException {
        return Boolean.parseBoolean(leer(key));
    }

    public void put(String key, String value) throws SnappydbException {
        escribir(key, value);
    }

    public void put(String key, boolean value) throws SnappydbException {
        escribir(key, String.valueOf(value));
    }

    public void putInt(String key, int value) throws SnappydbException {
        escribir(key, String.valueOf(value));
    }

    /**
     * Closing here only sets a flag on this object and releases nothing; later calls through it
     * throw SnappydbException.
     */
    public void close() throws SnappydbException {
        abierta = false;
    }

    private String leer(String key) throws SnappydbException {
        String valor = cargar().getProperty(key);
        if (valor == null) {
            throw new SnappydbException("Key not found: " + key);
        }
        return valor;
    }

    private void escribir(String key, String value) throws SnappydbException {
        if (value == null) {
            throw new SnappydbException("null value for " + key);
        }
        synchronized (DB.class) {
            Properties datos = cargar();
            datos.setProperty(key, value);
            try (OutputStream out = new FileOutputStream(archivo)) {
                datos.store(out, null);
            } catch (IOException e) {
                throw new SnappydbException(e.toString());
            }
        }
    }

    private Properties cargar() throws SnappydbException {
        if (!abierta) {
            throw new SnappydbException("database closed");
        }
        Properties datos = new Properties();
        synchronized (DB.class) {
            if (archivo.exists()) {
                try (InputStream in = new FileInputStream(archivo)) {
                    datos.load(in);
                } catch (IOException e) {
                    throw new SnappydbException(e.toString());
                }
            }
        }
        return datos;
    }
}
