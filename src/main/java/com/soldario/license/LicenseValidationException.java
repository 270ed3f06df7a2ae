package com.soldario.license;

/**
 * Thrown when the license is not correct.
 */
public class LicenseValidationException extends RuntimeException {

    /** Unique identifier for serialization. */
    private static final long serialVersionUID = 1L;

    private final String m_message;

    /**
     * @param message The exception message.
     */
    public LicenseValidationException(final String message) {
        // The superclass gets no message; getMessage returns this field instead.
        m_message = message;
    }

    /** {@inheritDoc} */
    @Override
    public String getMessage() {
        return m_message;
    }
}
