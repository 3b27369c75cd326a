package com.solvalio.pdf.io;

/**
 * Password encryption to apply when a document is saved.
 */
public class EncryptionSettings {

	/** RC4 with a 40-bit key */
	public static final int RC4_40 = 2;

	/** RC4 with a 128-bit key */
	public static final int RC4_128 = 3;

	/** AES with a 128-bit key */
	public static final int AES_128 = 4;

	/** AES with a 256-bit key */
	public static final int AES_256 = 6;

	private final String userPassword;

	private final String ownerPassword;

	private final int permissions;

	private final int revision;

	/**
	 * @param permissions the /P flags the user password grants
	 * @param revision RC4_40, RC4_128, AES_128 or AES_256
	 */
	public EncryptionSettings(String userPassword, String ownerPassword, int permissions, int revision) {
		this.userPassword = userPassword;
		this.ownerPassword = ownerPassword;
		this.permissions = permissions;
		this.revision = revision;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public String getOwnerPassword() {
		return ownerPassword;
	}

	public int getPermissions() {
		return permissions;
	}

	public int getRevision() {
		return revision;
	}
}
