/*
 * Feeds hand-built TLV bytes straight to the DutieDG11File, DutieDG12File, DutieDG16File and
 * DutieDG13File constructors, checking that listed fields are read in order, skipped tags are
 * stepped over, dates accept eight text bytes or four BCD bytes, and rule-breaking input throws
 * IllegalArgumentException. The helpers build one field at a time: tlv nests values under a tag,
 * text encodes in the parsers' ISO-8859-6, and bytes turns ints into raw bytes.
 */
package com.galridex.icao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.List;
import org.junit.Test;

/** The project's own data-group parsers: tag list first, then the listed fields in that order. */
public class DataGroupParsersTest {
    private static final String AMMAN = "\u0639\u0645\u0627\u0646";

    /**
     * Writes the tag as one byte, or two when above 0xFF, then one length byte and the joined
     * values: tlv(0x5F0F, text("A")) gives 5F 0F 01 41. The length is a single short-form byte, so
     * values must stay under 128 bytes to encode correctly.
     */
    private static byte[] tlv(int tag, byte[]... values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] value : values) {
            out.writeBytes(value);
        }
        ByteArrayOutputStream field = new ByteArrayOutputStream();
        if (tag > 0xFF) {
            field.write(tag >> 8);
        }
        field.write(tag);
        field.write(out.size());
        field.writeBytes(out.toByteArray());
        return field.toByteArray();
    }

    /**
     * The same charset the parsers decode with, so what goes in compares equal to what comes out.
     */
    private static byte[] text(String value) {
        return value.getBytes(Charset.forName("ISO-8859-6"));
    }

    /**
     * Each int is cut to its low byte, so 0x90 or 0xA0 can be written without casts.
     */
    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    private static ByteArrayInputStream in(byte[] encoded) {
        return new ByteArrayInputStream(encoded);
    }

    @Test
    public void dg11ReadsListedFieldsInOrder() throws Exception {
        // The list names 5F16, which the parser reads and drops, and a loose 5F0F after the
        // template; the date is BCD 19 90 02 15, giving 19900215.
        DutieDG11File dg11 = new DutieDG11File(in(tlv(0x6B,
                tlv(0x5C, bytes(0x5F, 0x0E, 0xA0, 0x5F, 0x0F, 0x5F, 0x2B, 0x5F, 0x16, 0x5F, 0x11)),
                tlv(0x5F0E, text("HADDAD<<LAYLA")),
                tlv(0xA0, tlv(0x02, bytes(2)), tlv(0x5F0F, text("A")), tlv(0x5F0F, text("B"))),
                tlv(0x5F0F, text("C")),
                tlv(0x5F2B, bytes(0x19, 0x90, 0x02, 0x15)),
                tlv(0x5F16, text("passed over")),
                tlv(0x5F11, text(AMMAN)))));
        assertEquals("HADDAD<<LAYLA", dg11.getNameOfHolder());
        assertEquals(List.of("A", "B", "C"), dg11.getOtherNames());
        assertEquals("19900215", dg11.getFullDateOfBirth());
        assertEquals(AMMAN, dg11.getPlaceOfBirth());
    }

    @Test
    public void dg12ReadsListedFieldsInOrder() throws Exception {
        // 5F1B is listed first and skipped, so the two kept fields must still be found after it.
        DutieDG12File dg12 = new DutieDG12File(in(tlv(0x6C,
                tlv(0x5C, bytes(0x5F, 0x1B, 0x5F, 0x19, 0x5F, 0x26)),
                tlv(0x5F1B, text("passed over")),
                tlv(0x5F19, text(AMMAN)),
                tlv(0x5F26, text("20210104")))));
        assertEquals(AMMAN, dg12.getIssuingAuthority());
        assertEquals("20210104", dg12.getDateOfIssue());
    }

    @Test
    public void dg11AndDg12RejectWhatBreaksTheirRules() {
        // a field out of the listed order
        assertThrows(IllegalArgumentException.class, () -> new DutieDG11File(in(tlv(0x6B,
                tlv(0x5C, bytes(0x5F, 0x0E, 0x5F, 0x10)), tlv(0x5F10, text("1")), tlv(0x5F0E, text("A"))))));
        // a tag that ICAO 9303 does not define for the group
        assertThrows(IllegalArgumentException.class, () -> new DutieDG12File(in(tlv(0x6C,
                tlv(0x5C, bytes(0x5F, 0x0E)), tlv(0x5F0E, text("A"))))));
        // no tag list
        assertThrows(IllegalArgumentException.class, () -> new DutieDG12File(in(tlv(0x6C, tlv(0x5F19, text("A"))))));
        // a date neither eight bytes of text nor four of BCD
        assertThrows(IllegalArgumentException.class, () -> new DutieDG12File(in(tlv(0x6C,
                tlv(0x5C, bytes(0x5F, 0x26)), tlv(0x5F26, text("2021"), bytes(1))))));
    }

    @Test
    public void dg16KeepsItsOrderAndDateRules() throws Exception {
        // DG16's list sits under tag 0x02; an eight-byte text date and a four-byte BCD date both
        // pass, while a three-byte date and a field out of list order both throw.
        new DutieDG16File(in(tlv(0x70, tlv(0x02, bytes(0x5F, 0x50, 0x5F, 0x51)),
                tlv(0x5F50, text("20210104")), tlv(0x5F51, text(AMMAN)))));
        new DutieDG16File(in(tlv(0x70, tlv(0x02, bytes(0x5F, 0x50)), tlv(0x5F50, bytes(0x20, 0x21, 0x01, 0x04)))));
        assertThrows(IllegalArgumentException.class, () -> new DutieDG16File(in(tlv(0x70,
                tlv(0x02, bytes(0x5F, 0x50)), tlv(0x5F50, bytes(0x20, 0x21, 0x01))))));
        assertThrows(IllegalArgumentException.class, () -> new DutieDG16File(in(tlv(0x70,
                tlv(0x02, bytes(0x5F, 0x51, 0x5F, 0x52)), tlv(0x5F52, text("1")), tlv(0x5F51, text("A"))))));
        // DG13's content is ignored
        new DutieDG13File(in(tlv(0x6D, text("anything"))));
    }
}
