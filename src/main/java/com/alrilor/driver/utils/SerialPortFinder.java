/*
 * Builds the list of serial device paths by reading the kernel's tty driver table and matching its
 * device roots against the entries of /dev. Each driver line whose last word is serial contributes
 * every /dev entry whose path starts with that driver's root.
 */
package com.alrilor.driver.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Lists the serial devices: for each serial driver in /proc/tty/drivers, the /dev entries under its
 * device root.
 */
public class SerialPortFinder {
    private static final String DRIVERS = "/proc/tty/drivers";

    public String[] getAllDevicesPath() {
        ArrayList<String> paths = new ArrayList<>();
        // If /dev cannot be listed, the result is empty and the drivers file is never opened.
        File[] files = new File("/dev").listFiles();
        if (files == null) {
            return new String[0];
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(DRIVERS))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // name  /dev/root  major  minor-range  type
                String[] w = line.trim().split(" +");
                // The root is taken counting from the end, so a driver name with spaces does not
                // shift it. For example, "serial /dev/ttyS 4 64-111 serial" gives /dev/ttyS, which
                // matches /dev/ttyS0.
                if (w.length >= 5 && w[w.length - 1].equals("serial")) {
                    String root = w[w.length - 4];
                    for (File file : files) {
                        // This is a prefix match, so one root can match several entries. An entry
                        // that matches the roots of two drivers is added once for each.
                        if (file.getAbsolutePath().startsWith(root)) {
                            paths.add(file.getAbsolutePath());
                        }
                    }
                }
            }
        } catch (IOException e) {
            // When the drivers file fails to open or read, the paths gathered so far are still
            // returned.
            AlrilorLog.warn("SerialPortFinder", "cannot read " + DRIVERS + ": " + e.getMessage());
        }
        return paths.toArray(new String[0]);
    }
}
