/*
 * Parses an eMRTD's DG12 the way DG11 is parsed and with DutieDG11File's helpers, so the tag list,
 * strict field order, charset and date rules are shared. Only the issuing authority and the date
 * of issue are kept; seven other known tags are read and dropped, and an unknown tag throws
 * IllegalArgumentException.
 */
package com.galridex.icao;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.sf.scuba.tlv.TLVInputStream;

import org.jmrtd.lds.DataGroup;

/**
 * DG12, additional document details: a tag list (0x5C), then the listed fields in that order.
 */
public class DutieDG12File extends DataGroup {

    private static final long serialVersionUID = -583717105472408524L;

    public static final int ISSUING_AUTHORITY_TAG = 0x5F19;
    public static final int DATE_OF_ISSUE_TAG = 0x5F26;
    /**
     * DG12's other-persons template uses the same value as DG11's other-names tag, but each class
     * checks only against its own list.
     */
    private static final int NAMES_OF_OTHER_PERSONS_TAG = 0xA0;
    private static final int ENDORSEMENTS_AND_OBSERVATIONS_TAG = 0x5F1B;
    private static final int TAX_OR_EXIT_REQUIREMENTS_TAG = 0x5F1C;
    private static final int IMAGE_OF_FRONT_TAG = 0x5F1D;
    private static final int IMAGE_OF_REAR_TAG = 0x5F1E;
    private static final int DATE_AND_TIME_OF_PERSONALIZATION_TAG = 0x5F55;
    private static final int PERSONALIZATION_SYSTEM_SERIAL_NUMBER_TAG = 0x5F56;

    /**
     * No initializers, since readContent runs inside the super constructor; fields the tag list
     * leaves out stay null.
     */
    private String issuingAuthority;

    private String dateOfIssue;

    /**
     * Constructs a new file.
     *
     * @param inputStream an input stream to read the contents from
     *
     * @throws IOException on error
     */
    public DutieDG12File(InputStream inputStream) throws IOException {
        // EF_DG12_TAG tells the superclass which outer tag the group carries before readContent
        // runs.
        super( EF_DG12_TAG, inputStream);
    }

    @Override
    protected void readContent(InputStream inputStream) throws IOException {
        // Reuses a TLVInputStream passed in, so reading continues where the superclass stopped.
        TLVInputStream tlvIn = inputStream instanceof TLVInputStream ? (TLVInputStream) inputStream : new TLVInputStream(inputStream);
        for (int tag : DutieDG11File.readTagList(tlvIn)) {
            // As in DG11, a field out of tag-list order throws here.
            byte[] value = DutieDG11File.readField(tag, tlvIn);
            switch (tag) {
                case ISSUING_AUTHORITY_TAG:
                    issuingAuthority = DutieDG11File.decode(value);
                    break;
                case DATE_OF_ISSUE_TAG:
                    // Eight text bytes stay as they are, four BCD bytes become their hex digits,
                    // and any other length throws.
                    dateOfIssue = DutieDG11File.parseDate(value);
                    break;
                case NAMES_OF_OTHER_PERSONS_TAG:
                case ENDORSEMENTS_AND_OBSERVATIONS_TAG:
                case TAX_OR_EXIT_REQUIREMENTS_TAG:
                case IMAGE_OF_FRONT_TAG:
                case IMAGE_OF_REAR_TAG:
                case DATE_AND_TIME_OF_PERSONALIZATION_TAG:
                case PERSONALIZATION_SYSTEM_SERIAL_NUMBER_TAG:
                    // The value is already read, so skipping leaves the stream on the next field.
                    break;
                default:
                    throw new IllegalArgumentException("Unknown field tag in DG12: " + Integer.toHexString(tag));
            }
        }
    }

    public String getIssuingAuthority() {
        return issuingAuthority;
    }

    public String getDateOfIssue() {
        return dateOfIssue;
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
