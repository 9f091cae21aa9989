/*
 * Parses a DG16 data group into four text fields: recorded date, name of person, telephone and
 * address. readContent first reads a tag list under tag 0x02 that says which fields follow and in
 * what order. It then hands each listed tag to readField, which checks the next element against it
 * and sends the value to the matching parse method. Each parse method fills one field. No output
 * is written back, because writeContent is empty.
 */
package com.galridex.icao;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.scuba.tlv.TLVInputStream;
import net.sf.scuba.tlv.TLVUtil;
import net.sf.scuba.util.Hex;

import org.jmrtd.lds.DataGroup;

public class DutieDG16File extends DataGroup {

    private static final long serialVersionUID = -583717105472408522L;

    private static final Logger LOGGER = Logger.getLogger("org.jmrtd");

    public static final int RECORDED_DATE_TAG = 0x5F50;
    private static final int NUMBER_OF_TEMPLATES_TAG = 0x02;
    public static final int NAME_OF_PERSON_TAG = 0x5F51;
    public static final int TELEPHONE_TAG = 0x5F52;
    public static final int ADDRESS_TAG = 0x5F53;


    /**
     * Each of these four fields is set only by its parse method while the content is read. A field
     * stays null when its tag is absent from the tag list.
     */
    private String dateRecorded;

    private String nameOfPerson;

    private String telephone;

    private String address;

    /**
     * Constructs a new file.
     *
     * @param inputStream an input stream to read the contents from
     *
     * @throws IOException on error
     */
    public DutieDG16File(InputStream inputStream) throws IOException {
        super( EF_DG16_TAG, inputStream);
    }

    /**
     * Reads the contents of this file from an input stream.
     *
     * @param inputStream
     *            the input stream to read from
     *
     * @throws IOException
     *             if reading fails
     */
    @Override
    protected void readContent(InputStream inputStream) throws IOException {
        TLVInputStream tlvIn;
        // An existing TLV stream is reused so that its read position is kept. Any other stream is
        // wrapped.
        if ( inputStream instanceof TLVInputStream)
        {
            tlvIn = (TLVInputStream) inputStream;
        }
        else
        {
            tlvIn = new TLVInputStream(inputStream);
        }
        int tag = tlvIn.readTag();
        // The first element must be the tag list. Anything else stops parsing with an
        // IllegalArgumentException.
        if (tag != NUMBER_OF_TEMPLATES_TAG) {
            throw new IllegalArgumentException("Expected tag list in DG12");
        }
        int tagListLength = tlvIn.readLength();
        // The whole tag list is copied into its own buffer, so tags can be read from it while
        // tlvIn stays on the first field.
        ByteArrayInputStream tagList = new ByteArrayInputStream(tlvIn.readValue());
        try {
            /* First collect the list of tags, then read the fields in that order. */
            List<Integer> tags = new ArrayList<>(tagListLength / 2 + 1);
            int tagListIndex = 0;
            // The index counts bytes, not tags: each pass adds the encoded size of the tag just
            // read. For example, a length of 8 holding four two-byte tags such as 0x5F50 gives
            // four passes.
            while (tagListIndex < tagListLength) {
                // A new wrapper over the same buffer each pass still continues where the previous
                // pass stopped, because the position is held by the ByteArrayInputStream.
                int theTag = new TLVInputStream(tagList).readTag();
                tagListIndex += TLVUtil.getTagLength(theTag);
                tags.add(theTag);
            }
            // Fields must appear in the stream in exactly the order given by the tag list.
            for (int i : tags) {
                readField(i, tlvIn);
            }
        } finally {
            tagList.close();
        }
    }

    private void readField(int expectedTag, TLVInputStream tlvIn) throws IOException {
        int actualTag = tlvIn.readTag();
        if (actualTag != expectedTag) {
            throw new IllegalArgumentException("Expected " + Integer.toHexString(expectedTag) + ", but found " + Integer.toHexString(actualTag));
        }
        // The length is read only to move past it; readValue supplies the bytes.
        tlvIn.readLength();
        byte[] value = tlvIn.readValue();
        switch (actualTag) {
            case RECORDED_DATE_TAG:
                parseDateOfRecord( value);
                break;
            case NAME_OF_PERSON_TAG:
                parseNameOfPerson( value);
                break;
            case TELEPHONE_TAG:
                parseTelephone( value);
                break;
            case ADDRESS_TAG:
                parseAddress( value);
                break;
            // Any tag outside the four known field tags makes the whole read fail.
            default:
                throw new IllegalArgumentException("Unknown field tag in DG12: " + Integer.toHexString(actualTag));
        }
    }

    private void parseDateOfRecord(byte[] fieldValue) {
        if (fieldValue == null) {
            throw new IllegalArgumentException("Wrong date format");
        }
        // An 8-byte value is taken as text in ccyymmdd form. If decoding fails, control falls
        // through to the checks below, where the length is not 4, so an exception is thrown.
        if (fieldValue.length == 8) {
            try {
                this.dateRecorded = (new String(fieldValue, "ISO-8859-6")).trim();
                return;
            } catch (UnsupportedEncodingException uee) {
                LOGGER.log(Level.WARNING, "Exception", uee);
            }
        }
        LOGGER.warning("DG12 date of issue is not in expected ccyymmdd ASCII format");
        if (fieldValue.length == 4) {
            // Four bytes are shown as hex digits, for example 0x12 0x34 0x56 0x78 becomes
            // "12345678".
            this.dateRecorded = (Hex.bytesToHexString(fieldValue)).trim();
            return;
        }
        throw new IllegalArgumentException("Wrong date format");
    }

    /**
     * If the ISO-8859-6 charset is unavailable, the bytes are decoded with the platform default
     * charset; the telephone and address parsers follow the same fallback.
     */
    private void parseNameOfPerson(byte[] fieldValue) {
        try {
            this.nameOfPerson = (new String(fieldValue, "ISO-8859-6")).trim();
        } catch (UnsupportedEncodingException uee) {
            LOGGER.log(Level.WARNING, "Exception", uee);
            this.nameOfPerson = (new String(fieldValue)).trim();
        }
    }

    private void parseTelephone(byte[] fieldValue) {
        try {
            this.telephone = (new String(fieldValue, "ISO-8859-6")).trim();
        } catch (UnsupportedEncodingException uee) {
            LOGGER.log(Level.WARNING, "Exception", uee);
            this.telephone = (new String(fieldValue)).trim();
        }
    }

    private void parseAddress(byte[] fieldValue) {
        try
        {
            this.address = (new String(fieldValue, "ISO-8859-6")).trim();
        }
        catch ( UnsupportedEncodingException uee)
        {
            LOGGER.log(Level.WARNING, "Exception", uee);
            this.address = (new String(fieldValue)).trim();
        }
    }

    /**
     * Writes the contents of this file to an output stream.
     * This method is not implemented.
     *
     * @param out the output stream to write to
     *
     * @throws IOException if writing fails
     */
    @Override
    protected void writeContent(OutputStream out) throws IOException {
    }
}
