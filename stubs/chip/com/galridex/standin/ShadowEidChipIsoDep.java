// Stand-in for the NFC link to a chip under Robolectric: IsoDep hands each APDU to the EidChip.
package com.galridex.standin;

import android.nfc.tech.IsoDep;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

@Implements(IsoDep.class)
public class ShadowEidChipIsoDep extends ShadowIsoDep {
    /** The chip that a discovered IsoDep tag talks to. */
    public static EidChip chip;

    @Implementation
    @Override
    protected byte[] transceive(byte[] data) {
        // Answers even without connect(), which a real IsoDep needs.
        return chip.transceive(data);
    }
}
