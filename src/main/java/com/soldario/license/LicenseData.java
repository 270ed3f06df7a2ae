package com.soldario.license;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.Date;

/**
 * The Class LicenseData. Incapsulates license data and resource readers.
 */
public final class LicenseData {
	/** the expiration time */
	private final long expirationTime;
	/** the creation time */
	private final long creationTime;
	/** the user name */
	private final String userName;
	/** the licence type */
	private final String licenceType;
	/** reserved field */
	private final String reserved;

	/**
	 * Instantiates a new license data.
	 */
	private LicenseData(final byte[] input) {
		// After the skipped byte come user name, creation time, expiration time, licence type and
		// reserved. Input shorter than that throws ArrayIndexOutOfBoundsException.
		final ByteReader reader = new ByteReader(input);

		reader.skip(1); // skip the leading byte
		userName = reader.readString();
		creationTime = reader.readLong();
		expirationTime = reader.readLong();
		licenceType = reader.readString();
		reserved = reader.readString();
	}

	/**
	 * Gets the reserved.
	 *
	 * @return the reserved
	 */
	public final String getReserved() {
		return reserved;
	}

	/**
	 * Checks if is valid.
	 *
	 * @return true, if is valid
	 */
	public final boolean isValid() {
		// The checks run in this order and the first failing one decides.
		if (this.creationTime > this.expirationTime) {
			return false;
		}

		if (isExpired()) {
			return false;
		}

		if (this.userName == null) {
			return false;
		}

		if (this.licenceType == null) {
			return false;
		}

		return true;
	}

	/**
	 * Checks if is expired.
	 *
	 * @return true, if is expired
	 */
	public final boolean isExpired() {
		final long now = System.currentTimeMillis();
		// Valid only while now lies within creation to expiration inclusive, both in milliseconds
		// since the epoch; a creation time in the future also counts as expired.
		return !(now <= this.expirationTime && now >= this.creationTime);
	}

	/**
	 * Checks if is empty.
	 *
	 * @return true, if is empty
	 */
	public final boolean isEmpty() {
		// A zero time counts as absent.
		return this.creationTime == 0 || this.expirationTime == 0 ||
				this.userName == null || this.licenceType == null;
	}

	/**
	 * Gets the user name.
	 *
	 * @return the userName
	 */
	public final String getUserName() {
		return this.userName;
	}

	/**
	 * Gets the expiration date.
	 *
	 * @return the expirationDate
	 */
	public final Date getExpirationDate() {
		return new Date(this.expirationTime);
	}

	/**
	 * Gets the creation date.
	 *
	 * @return the creation date
	 */
	public final Date getCreationDate() {
		return new Date(this.creationTime);
	}

	/**
	 * Gets the licence type.
	 *
	 * @return the licence type
	 */
	public final String getLicenceType() {
		return this.licenceType;
	}

	/**
	 * Creates the data from package resourcers. Performs decoding sequence for the specified sources.
	 *
	 * @param licenseBase64Resource    the name of the resource with the raw license bytes
	 * @param licenseDecimalResource   the license decimal resource name
	 * @param publicKeyDecimalExponent Public RSA key exponent as unsigned big-endian bytes
	 * @param publicKeyDecimalModulus  Public RSA key modulus as unsigned big-endian bytes
	 */
	public static LicenseData fromPackage(final Class<?> context, final String licenseBase64Resource,
										  final String licenseDecimalResource, final byte[] publicKeyDecimalExponent,
										  final byte[] publicKeyDecimalModulus) {
		byte[] data = LicenseData.readResourceBytes(context, licenseBase64Resource);

		// The decimal resource is read only when the byte resource does not exist.
		if (null == data) {
			data = LicenseData.readResourceDecimal(context, licenseDecimalResource);
		}

		if (null != data) {
			final BigInteger exp = new BigInteger(1, publicKeyDecimalExponent);
			final BigInteger mod = new BigInteger(1, publicKeyDecimalModulus);

			int index = 0;
			final ByteArrayOutputStream buffer = new ByteArrayOutputStream(data.length);
			// Block size is the modulus byte length rounded up, e.g. a 2048-bit modulus gives
			// 256-byte blocks; the last block may be shorter.
			final int maxBytesLength = (mod.bitLength() + 7) / 8;

			while (index < data.length) {
				final int length = Math.min(data.length - index, maxBytesLength);
				final byte[] tmp = new byte[length];

				System.arraycopy(data, index, tmp, 0, tmp.length);
				// Each block is read as an unsigned big-endian number and raised to exp modulo
				// mod.
				final BigInteger bi = new BigInteger(1, tmp);
				final BigInteger dc = bi.modPow(exp, mod);
				final byte[] bytes = dc.toByteArray();

				// toByteArray adds a zero sign byte when the top bit is set, and that byte is
				// dropped. Decoded blocks are appended with no padding, so a value with leading
				// zero bytes comes out shorter.
				if (bytes[0] == 0) {
					buffer.write(bytes, 1, bytes.length - 1);
				} else {
					buffer.write(bytes, 0, bytes.length);
				}

				index = index + maxBytesLength;
			}

			return new LicenseData(buffer.toByteArray());
		}

		// Returns null when neither resource exists or the decimal one is empty.
		return null;
	}

	/**
	 * Reads a decimal number from the resource and returns its bytes.
	 *
	 * @param context  the caller context
	 * @param resource the resource name
	 * @return the read bytes
	 */
	private static byte[] readResourceDecimal(final Class<?> context, final String resource) {
		InputStream stream = null;
		String content = null;

		try {
			stream = context.getResourceAsStream(resource);

			if (stream != null) {
				final byte[] buffer = new byte[512];
				int count = 0;
				final ByteArrayOutputStream bOut = new ByteArrayOutputStream();
				while ((count = stream.read(buffer)) > 0) {
					bOut.write(buffer, 0, count);
				}

				if (bOut.size() > 0) {
					content = bOut.toString("US-ASCII");
				}

				stream.close();
			}

		} catch (final IOException e) {
			e.printStackTrace();
		}

		if (!TextUtils.isEmpty(content)) {
			// Only ASCII digits parse; whitespace such as a trailing newline makes BigInteger
			// throw NumberFormatException. toByteArray is two's complement, so the result may
			// begin with a zero sign byte.
			final BigInteger bi = new BigInteger(content, 10);
			return bi.toByteArray();
		}

		return null;
	}

	/**
	 * Read resource stream into byte array.
	 *
	 * @param context  the caller Context
	 * @param resource the resource name
	 * @return the read byte content
	 */
	private static byte[] readResourceBytes(final Class<?> context, final String resource) {
		InputStream stream;
		byte[] content = null;

		try {
			stream = context.getResourceAsStream(resource);

			if (stream != null) {
				int count = 0;
				final ByteArrayOutputStream bOut = new ByteArrayOutputStream(128);
				final byte[] buffer = new byte[128];

				while ((count = stream.read(buffer)) > 0) {
					bOut.write(buffer, 0, count);
				}

				// An existing but empty resource yields an empty array, not null.
				content = bOut.toByteArray();
				stream.close();
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}

		return content;
	}

	@Override
	public final String toString() {
		// Null fields appear as "null".
		return this.licenceType + "; " + this.userName + "; " + this.reserved;
	}

	/**
	 * The Class ByteReader.
	 */
	static final class ByteReader {
		/** The data. */
		private final byte[] data;

		/** The position. */
		private int position;

		/**
		 * Instantiates a new byte reader.
		 *
		 * @param input the input
		 */
		public ByteReader(final byte[] input) {
			this.data = input;
		}

		/**
		 * Reads next string value from the input data.
		 *
		 * @return decoded string.
		 */
		public final String readString() {
			String value = null;

			int length = 0;
			// The length is a 4-byte big-endian prefix, e.g. 00 00 00 05 reads 5 ASCII bytes.
			length |= (this.data[this.position++] & 0xFF) << 24;
			length |= (this.data[this.position++] & 0xFF) << 16;
			length |= (this.data[this.position++] & 0xFF) << 8;
			length |= (this.data[this.position++] & 0xFF);
			try {
				value = new String(this.data, this.position, length, "US-ASCII");
				// position moves past the string only when decoding succeeds.
				this.position = this.position + length;
			} catch (final UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			return value;
		}

		/**
		 * Reads next long number.
		 *
		 * @return decoded long value.
		 */
		public final long readLong() {
			long value = 0L;

			// & 0xFFL stops sign extension of each byte; the 8 bytes are big-endian.
			value |= (this.data[this.position++] & 0xFFL) << 56;
			value |= (this.data[this.position++] & 0xFFL) << 48;
			value |= (this.data[this.position++] & 0xFFL) << 40;
			value |= (this.data[this.position++] & 0xFFL) << 32;
			value |= (this.data[this.position++] & 0xFFL) << 24;
			value |= (this.data[this.position++] & 0xFFL) << 16;
			value |= (this.data[this.position++] & 0xFFL) << 8;
			value |= this.data[this.position++] & 0xFFL;

			return value;
		}

		/**
		 * Skips next byte.
		 *
		 * @param count ignored, exactly one byte is skipped
		 */
		public final void skip(final int count) {
			this.position++;
		}
	}
}
