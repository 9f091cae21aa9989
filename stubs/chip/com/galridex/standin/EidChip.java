// Stand-in for an eID chip (a device, which this machine has none of): it answers the APDUs sent
// through IsoDep from a folder of elementary files, each named by its FID in four hex digits
// (011E EF.COM, 0101 DG1, ...). It has no access control of its own (no BAC, no PACE).
package com.galridex.standin;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;
import net.sf.scuba.smartcards.ISO7816;

public class EidChip {
    private static final byte[] LDS_APPLET = {(byte) 0xA0, 0x00, 0x00, 0x02, 0x47, 0x10, 0x01};

    private final File folder;
    private boolean appletSelected;
    private byte[] selectedFile;

    public EidChip(File folder) {
        this.folder = folder;
    }

    public byte[] transceive(byte[] apdu) {
        int ins = apdu[1] & 0xFF;
        int p1 = apdu[2] & 0xFF;
        int p2 = apdu[3] & 0xFF;
        int lc = apdu.length > 5 ? apdu[4] & 0xFF : 0;
        byte[] data = Arrays.copyOfRange(apdu, 5, 5 + lc);
        int le = apdu.length == 5 ? apdu[4] & 0xFF : apdu.length > 5 + lc ? apdu[5 + lc] & 0xFF : 0;
        if (ins == 0xA4 && p1 == 0x04) {
            appletSelected = Arrays.equals(data, LDS_APPLET);
            selectedFile = null;
            return status(appletSelected ? ISO7816.SW_NO_ERROR : ISO7816.SW_FILE_NOT_FOUND);
        }
        if (ins == 0xA4) {
            return status(data.length == 2 && select(((data[0] & 0xFF) << 8) | (data[1] & 0xFF), 0xFFFF) ? ISO7816.SW_NO_ERROR : ISO7816.SW_FILE_NOT_FOUND);
        }
        // Every instruction other than SELECT and READ BINARY, GET CHALLENGE and GENERAL
        // AUTHENTICATE included, gets instruction-not-supported here, whereas a real eMRTD chip
        // answers the BAC or PACE commands it supports.
        if (ins != 0xB0) {
            return status(ISO7816.SW_INS_NOT_SUPPORTED);
        }
        int offset = (p1 << 8) | p2;
        if ((p1 & 0x80) != 0) {
            if (!select(p1 & 0x1F, 0x1F)) {
                return status(ISO7816.SW_FILE_NOT_FOUND);
            }
            offset = p2;
        }
        if (selectedFile == null) {
            return status(ISO7816.SW_COMMAND_NOT_ALLOWED);
        }
        if (offset > selectedFile.length) {
            return status(ISO7816.SW_WRONG_P1P2);
        }
        int count = Math.min(le == 0 ? 256 : le, selectedFile.length - offset);
        byte[] response = Arrays.copyOfRange(selectedFile, offset, offset + count + 2);
        response[count] = (byte) 0x90;
        response[count + 1] = 0x00;
        return response;
    }

    /** Selects the file whose FID, masked, is the given one; none is found before the LDS applet is. */
    private boolean select(int id, int mask) {
        File[] files = folder.listFiles();
        for (File file : appletSelected && files != null ? files : new File[0]) {
            if (file.getName().matches("[0-9A-Fa-f]{4}") && (Integer.parseInt(file.getName(), 16) & mask) == id) {
                try {
                    selectedFile = Files.readAllBytes(file.toPath());
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                return true;
            }
        }
        return false;
    }

    private static byte[] status(int sw) {
        return new byte[] {(byte) (sw >> 8), (byte) sw};
    }
}
