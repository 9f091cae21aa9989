/*
 * Parses an eMRTD's DG11 into strings: the jmrtd DataGroup constructor reads the outer tag and
 * length, then calls readContent, which reads the 0x5C tag list and, for each listed tag in that
 * order, the next field, which must carry that tag. Recognised fields are decoded as ISO-8859-6
 * text or as dates, other names collect into one list, and three known tags are read but dropped;
 * any other tag throws. readTagList, readField, decode and parseDate are package-level helpers
 * that DutieDG12File uses too, so changing them changes both groups.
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
import net.sf.scuba.util.Hex;

import org.jmrtd.lds.DataGroup;

/**
 * DG11, additional personal details: a tag list (0x5C), then the listed fields in that order.
 */
public class DutieDG11File extends DataGroup {

    private static final long serialVersionUID = -583717105472408523L;

    /**
     * Logs under the jmrtd logger name, so its warnings appear alongside the library's.
     */
    private static final Logger LOGGER = Logger.getLogger("org.jmrtd");

    /**
     * Package-private, like the helpers below, because DutieDG12File shares the tag list format.
     */
    static final int TAG_LIST_TAG = 0x5C;
    /**
     * These two tags occur only inside DG11's other-names template: the template itself and the
     * count that opens it.
     */
    private static final int OTHER_NAMES_TEMPLATE_TAG = 0xA0;
    private static final int COUNT_TAG = 0x02;
    public static final int NAME_OF_HOLDER_TAG = 0x5F0E;
    public static final int OTHER_NAME_TAG = 0x5F0F;
    public static final int PERSONAL_NUMBER_TAG = 0x5F10;
    public static final int FULL_DATE_OF_BIRTH_TAG = 0x5F2B;
    public static final int PLACE_OF_BIRTH_TAG = 0x5F11;
    public static final int PERMANENT_ADDRESS_TAG = 0x5F42;
    public static final int TELEPHONE_TAG = 0x5F12;
    public static final int PROFESSION_TAG = 0x5F13;
    public static final int TITLE_TAG = 0x5F14;
    public static final int PERSONAL_SUMMARY_TAG = 0x5F15;
    /**
     * These three tags are accepted in the tag list, but their values are read and discarded.
     */
    public static final int PROOF_OF_CITIZENSHIP_TAG = 0x5F16;
    public static final int OTHER_VALID_TD_NUMBERS_TAG = 0x5F17;
    public static final int CUSTODY_INFORMATION_TAG = 0x5F18;

    /**
     * No field has an initializer: readContent fills them while the super constructor runs, and an
     * initializer would run afterwards and wipe what was parsed. Fields whose tags the list leaves
     * out stay null.
     */
    private String nameOfHolder;

    private List<String> otherNames;

    private String personalNumber;

    private String fullDateOfBirth;

    private String placeOfBirth;

    private String permanentAddress;

    private String telephone;

    private String profession;

    private String title;

    private String personalSummary;

    /**
     * Constructs a new file.
     *
     * @param inputStream an input stream to read the contents from
     *
     * @throws IOException on error
     */
    public DutieDG11File(InputStream inputStream) throws IOException {
        // The superclass is given EF_DG11_TAG as the group's outer tag and reads that tag and its
        // length before calling readContent.
        super( EF_DG11_TAG, inputStream);
    }

    @Override
    protected void readContent(InputStream inputStream) throws IOException {
        // Reuses a TLVInputStream passed in rather than wrapping it again, so reading continues
        // from where the superclass stopped.
        TLVInputStream tlvIn = inputStream instanceof TLVInputStream ? (TLVInputStream) inputStream : new TLVInputStream(inputStream);
        // Fields are consumed strictly in tag-list order: readField throws when the next field's
        // tag is not the listed one, so a swapped pair fails. Fields after the last listed tag are
        // never read.
        for (int tag : readTagList(tlvIn)) {
            byte[] value = readField(tag, tlvIn);
            switch (tag) {
                case NAME_OF_HOLDER_TAG:
                    nameOfHolder = decode(value);
                    break;
                // Other names arrive either in an A0 template or as loose 5F0F fields; both paths
                // append to the same list in reading order, so a template holding A and B followed
                // by a loose C gives [A, B, C].
                case OTHER_NAMES_TEMPLATE_TAG:
                    readOtherNames(value);
                    break;
                case OTHER_NAME_TAG:
                    addOtherName(value);
                    break;
                case PERSONAL_NUMBER_TAG:
                    personalNumber = decode(value);
                    break;
                case FULL_DATE_OF_BIRTH_TAG:
                    fullDateOfBirth = parseDate(value);
                    break;
                case PLACE_OF_BIRTH_TAG:
                    placeOfBirth = decode(value);
                    break;
                case PERMANENT_ADDRESS_TAG:
                    permanentAddress = decode(value);
                    break;
                case TELEPHONE_TAG:
                    telephone = decode(value);
                    break;
                case PROFESSION_TAG:
                    profession = decode(value);
                    break;
                case TITLE_TAG:
                    title = decode(value);
                    break;
                case PERSONAL_SUMMARY_TAG:
                    personalSummary = decode(value);
                    break;
                // The value was already read above, so falling through to break keeps the stream
                // on the next field even though these values are dropped.
                case PROOF_OF_CITIZENSHIP_TAG:
                case OTHER_VALID_TD_NUMBERS_TAG:
                case CUSTODY_INFORMATION_TAG:
                    break;
                default:
                    // An unknown tag is reported as IllegalArgumentException, not IOException, so
                    // callers catching only IOException do not see it.
                    throw new IllegalArgumentException("Unknown field tag in DG11: " + Integer.toHexString(tag));
            }
        }
    }

    /** The template holds the count (tag 0x02), then that many other names. */
    private void readOtherNames(byte[] template) throws IOException {
        // The template is parsed from its own bytes, so reading it cannot move the main stream
        // past the next field.
        TLVInputStream in = new TLVInputStream(new ByteArrayInputStream(template));
        // The count is one unsigned byte, 0 to 255; a value of 2 means two 5F0F fields follow.
        // Bytes after the last counted name are ignored.
        int count = readField(COUNT_TAG, in)[0] & 0xFF;
        for (int i = 0; i < count; i++) {
            addOtherName(readField(OTHER_NAME_TAG, in));
        }
    }

    /**
     * The list is made on the first name, so getOtherNames returns null rather than an empty list
     * when DG11 has no other names; a template with count 0 also leaves it null.
     */
    private void addOtherName(byte[] value) {
        if (otherNames == null) {
            otherNames = new ArrayList<>();
        }
        otherNames.add(decode(value));
    }

    /** Reads the tag list that opens DG11 and DG12 and returns the tags it names, in order. */
    static List<Integer> readTagList(TLVInputStream tlvIn) throws IOException {
        // The tag list must come first; any other opening tag is IllegalArgumentException.
        if (tlvIn.readTag() != TAG_LIST_TAG) {
            throw new IllegalArgumentException("Expected tag list");
        }
        // readLength has to be called before readValue; its result is not needed because readValue
        // returns exactly that many bytes.
        tlvIn.readLength();
        ByteArrayInputStream tagList = new ByteArrayInputStream(tlvIn.readValue());
        List<Integer> tags = new ArrayList<>();
        // Each pass reads one BER tag of one or two bytes: 5F 0E A0 5F 0F gives [0x5F0E, 0xA0,
        // 0x5F0F]. Repeated tags are kept, and the main loop then expects that field twice.
        while (tagList.available() > 0) {
            tags.add(new TLVInputStream(tagList).readTag());
        }
        return tags;
    }

    /** Reads the next field, which must carry the expected tag, and returns its value. */
    static byte[] readField(int expectedTag, TLVInputStream tlvIn) throws IOException {
        // A mismatch names both tags in lowercase hex, for example "Expected 5f0e, but found
        // 5f10".
        int actualTag = tlvIn.readTag();
        if (actualTag != expectedTag) {
            throw new IllegalArgumentException("Expected " + Integer.toHexString(expectedTag) + ", but found " + Integer.toHexString(actualTag));
        }
        tlvIn.readLength();
        return tlvIn.readValue();
    }

    static String decode(byte[] fieldValue) {
        try {
            // ISO-8859-6 covers ASCII plus Arabic, so both decode; surrounding spaces are trimmed.
            // The platform default charset is used only when this charset is unavailable.
            return (new String(fieldValue, "ISO-8859-6")).trim();
        } catch (UnsupportedEncodingException uee) {
            LOGGER.log(Level.WARNING, "Exception", uee);
            return (new String(fieldValue)).trim();
        }
    }

    /** A date is eight bytes of ccyymmdd text or four bytes of BCD. */
    static String parseDate(byte[] fieldValue) {
        // Eight bytes are already digit text: 20210104 stays 20210104.
        if (fieldValue.length == 8) {
            return decode(fieldValue);
        }
        if (fieldValue.length == 4) {
            // Four BCD bytes print as their hex digits: 19 90 02 15 becomes 19900215, the same
            // form as the text case. Any other length, five for example, throws.
            return Hex.bytesToHexString(fieldValue);
        }
        throw new IllegalArgumentException("Wrong date format");
    }

    public String getNameOfHolder() {
        return nameOfHolder;
    }

    /**
     * Null when DG11 has no other names.
     */
    public List<String> getOtherNames() {
        return otherNames;
    }

    public String getPersonalNumber() {
        return personalNumber;
    }

    public String getFullDateOfBirth() {
        return fullDateOfBirth;
    }

    public String getPlaceOfBirth() {
        return placeOfBirth;
    }

    public String getPermanentAddress() {
        return permanentAddress;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getProfession() {
        return profession;
    }

    public String getTitle() {
        return title;
    }

    public String getPersonalSummary() {
        return personalSummary;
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
