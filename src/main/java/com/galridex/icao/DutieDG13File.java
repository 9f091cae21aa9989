package com.galridex.icao;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jmrtd.lds.DataGroup;

/**
 * DG13 ohne Inhalt
 */
public class DutieDG13File extends DataGroup {

    private static final long serialVersionUID = -583717105472408521L;

    /**
     * Constructs a new file.
     *
     * @param inputStream an input stream to read the contents from
     *
     * @throws IOException on error
     */
    public DutieDG13File(InputStream inputStream) throws IOException {
        // The content reader below consumes nothing and writeContent writes nothing, so an
        // instance holds no DG13 field data; only the EF_DG13_TAG passed here identifies it.
        super( EF_DG13_TAG, inputStream);
    }

    /**
     * Ignores the contents of this file.
     *
     * @param inputStream the input stream to read from
     *
     * @throws IOException if reading fails
     */
    @Override
    protected void readContent(InputStream inputStream) throws IOException {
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
