/*
 * Handles the standard security handler of a PDF document. The reading constructor reads the
 * encryption dictionary, fixes the crypt methods and key length, then tries passwords until one
 * yields the document key. The writing constructor makes a key and fills a new encryption
 * dictionary instead. Either way the key ends in one field that objectKey and crypt use for every
 * string and stream. Revisions 5 and up use that 32-byte key directly with AES, while lower
 * revisions derive a per-object key with MD5. The owner flag set on authentication decides what
 * isPermitted and getPermissions grant.
 */
package com.solvalio.pdf.security;

import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PDFPermissions;
import com.solvalio.pdf.permissions.PasswordPermissions;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdf.objects.PdfBoolean;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The standard security handler: password checks and the RC4 (40 to 128 bit) and AES (128 and 256
 * bit) encryption of strings and streams, revisions 2 to 6.
 */
public class SecurityHandler {

	/**
	 * This is a fixed 32-byte padding. It fills passwords shorter than 32 bytes and is the data
	 * hashed or encrypted into U.
	 */
	private static final byte[] PAD = { (byte) 0x28, (byte) 0xBF, (byte) 0x4E, (byte) 0x5E, (byte) 0x4E, (byte) 0x75,
			(byte) 0x8A, (byte) 0x41, (byte) 0x64, (byte) 0x00, (byte) 0x4E, (byte) 0x56, (byte) 0xFF, (byte) 0xFA,
			(byte) 0x01, (byte) 0x08, (byte) 0x2E, (byte) 0x2E, (byte) 0x00, (byte) 0xB6, (byte) 0xD0, (byte) 0x68,
			(byte) 0x3E, (byte) 0x80, (byte) 0x2F, (byte) 0x0C, (byte) 0xA9, (byte) 0xFE, (byte) 0x64, (byte) 0x53,
			(byte) 0x69, (byte) 0x7A };

	/**
	 * These masks are tested against p in isPermitted; a set bit allows the operation.
	 */
	public static final int PERMIT_PRINT = 1 << 2;
	public static final int PERMIT_MODIFY = 1 << 3;
	public static final int PERMIT_COPY = 1 << 4;
	public static final int PERMIT_ANNOTATE = 1 << 5;
	public static final int PERMIT_FILL_FORMS = 1 << 8;
	public static final int PERMIT_ACCESSIBILITY = 1 << 9;
	public static final int PERMIT_ASSEMBLE = 1 << 10;
	public static final int PERMIT_PRINT_HIGH = 1 << 11;

	/**
	 * The first three are method names as they appear under CFM in a crypt filter. NONE is an
	 * internal marker, used for Identity, absent or unresolved filters, and makes crypt return
	 * data unchanged.
	 */
	private static final String RC4 = "V2";
	private static final String AES128 = "AESV2";
	private static final String AES256 = "AESV3";
	private static final String NONE = "None";

	private final PdfDictionary encDict;

	private final int revision;

	/**
	 * Key length in bytes: 5 to 16 for RC4 and AES-128, 32 for revisions 5 and up.
	 */
	private final int keyLength;

	/**
	 * These are the raw bytes of the O, U, OE and UE strings, empty when an entry is absent or not
	 * a string. From revision 5, O and U are 48 bytes: a 32-byte hash, an 8-byte validation salt
	 * and an 8-byte key salt.
	 */
	private final byte[] o, u, oe, ue;

	/**
	 * Permission flags as a signed int; -1 (every bit set) when /P is absent.
	 */
	private final int p;

	private final boolean encryptMetadata;

	private final byte[] fileId;

	/**
	 * The stream and string methods stay RC4 unless V is 4 or more.
	 */
	private String stmMethod = RC4;

	private String strMethod = RC4;

	/**
	 * This is the document key. It is set only by a successful authentication or by the writing
	 * constructor.
	 */
	private byte[] key;

	private boolean owner;

	/**
	 * Open the handler of an encrypted document. The empty password is tried first, then each
	 * password the callback gives.
	 * 
	 * @throws PDFPermissionException when no password opens the document
	 */
	public SecurityHandler(PdfDictionary encDict, IPassword password, byte[] fileId) throws PDFException {
		this.encDict = encDict;
		// A null file ID becomes empty, so the MD5 updates that hash it in still work.
		this.fileId = fileId == null ? new byte[0] : fileId;
		PdfObject filter = encDict.get("Filter");
		if (filter != null && !filter.isName("Standard"))
			throw new PDFException("Unsupported security handler: " + filter);
		int v = intOf(encDict.get("V"), 0);
		revision = intOf(encDict.get("R"), 2);
		int len = intOf(encDict.get("Length"), 40);
		o = bytesOf(encDict.get("O"));
		u = bytesOf(encDict.get("U"));
		oe = bytesOf(encDict.get("OE"));
		ue = bytesOf(encDict.get("UE"));
		p = intOf(encDict.get("P"), -1);
		PdfObject em = encDict.get("EncryptMetadata");
		// Metadata counts as encrypted unless EncryptMetadata is a boolean false.
		encryptMetadata = !(em instanceof PdfBoolean) || em.booleanValue();

		if (v >= 4) {
			stmMethod = cryptMethod(encDict.get("StmF"));
			strMethod = cryptMethod(encDict.get("StrF"));
		}
		// Length is read in bits. For example, revision 3 with Length 128 gives 16 bytes, and
		// Length 56 gives 7. The result is clamped to 5..16, and an AESV2 filter under V 4 forces
		// 16.
		if (revision >= 5)
			keyLength = 32;
		else if (revision == 2)
			keyLength = 5;
		else {
			int l = len;
			if (v >= 4 && (AES128.equals(stmMethod) || AES128.equals(strMethod)))
				l = 128;
			keyLength = Math.max(5, Math.min(16, l / 8));
		}

		// The empty password is tried first, so a document with only an owner password opens
		// without asking. After that the callback's passwords are tried in order.
		if (!authenticate(""))
			if (password == null || !tryAll(password.getPasswords()))
				throw new PDFPermissionException("Invalid password.");
	}

	/**
	 * Set up a new handler to encrypt a document.
	 * 
	 * @param revision 2 (RC4 40), 3 (RC4 128), 4 (AES 128) or 6 (AES 256)
	 */
	public SecurityHandler(String userPassword, String ownerPassword, int permissions, byte[] fileId, int revision)
			throws PDFException {
		this.revision = revision;
		this.fileId = fileId == null ? new byte[0] : fileId;
		// Bits 6, 7 and 12 to 31 are always set. For example, PERMIT_PRINT | PERMIT_COPY (0x14)
		// gives 0xFFFFF0D4.
		this.p = permissions | 0xFFFFF0C0;
		this.encryptMetadata = true;
		if (userPassword == null)
			userPassword = "";
		if (ownerPassword == null || ownerPassword.length() == 0)
			ownerPassword = userPassword;
		encDict = new PdfDictionary();
		// This clears the flag that decryptObject checks before descending into a dictionary.
		encDict.setEncrypted(false);
		encDict.put("Filter", new PdfName("Standard"));
		encDict.put("R", new PdfInteger(revision));
		encDict.put("P", new PdfInteger(p));
		try {
			// Revision 5 and up: U is the user-password hash with the validation salt, followed by
			// both salts (48 bytes). UE is the random key encrypted under the hash with the key
			// salt. The owner hashes take all of U, so O and OE must be computed after U.
			if (revision >= 5) {
				keyLength = 32;
				stmMethod = strMethod = AES256;
				key = random(32);
				byte[] uv = random(8), uk = random(8), ov = random(8), ok = random(8);
				byte[] up = pwBytes(userPassword), op = pwBytes(ownerPassword);
				u = concat(hash(up, uv, new byte[0]), uv, uk);
				ue = aesNoIv(hash(up, uk, new byte[0]), key, true);
				o = concat(hash(op, ov, u), ov, ok);
				oe = aesNoIv(hash(op, ok, u), key, true);
				encDict.put("V", new PdfInteger(5));
				encDict.put("Length", new PdfInteger(256));
				encDict.put("OE", new PdfEncoding(oe, PdfEncoding.HEX));
				encDict.put("UE", new PdfEncoding(ue, PdfEncoding.HEX));
				// The Perms block holds p in little-endian order in bytes 0 to 3, 0xFF in bytes 4
				// to 7, fixed bytes in 8 to 11 and random bytes in 12 to 15. It is encrypted as
				// one AES-ECB block under the file key.
				byte[] perms = new byte[16];
				for (int i = 0; i < 4; i++)
					perms[i] = (byte) (p >> (8 * i));
				Arrays.fill(perms, 4, 8, (byte) 0xFF);
				perms[8] = 'T';
				perms[9] = 'a';
				perms[10] = 'd';
				perms[11] = 'b';
				System.arraycopy(random(4), 0, perms, 12, 4);
				Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
				c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
				encDict.put("Perms", new PdfEncoding(c.doFinal(perms), PdfEncoding.HEX));
			} else {
				keyLength = revision == 2 ? 5 : 16;
				oe = ue = new byte[0];
				if (revision >= 4)
					stmMethod = strMethod = AES128;
				// O must come first, because computeKey hashes O into the key, and U is then
				// derived from that key.
				o = computeO(ownerPassword, userPassword);
				key = computeKey(pad(pwBytes(userPassword)));
				u = computeU(key);
				// V is 1 for revision 2, 2 for revision 3 and 4 for revision 4.
				encDict.put("V", new PdfInteger(revision == 2 ? 1 : revision == 3 ? 2 : 4));
				encDict.put("Length", new PdfInteger(keyLength * 8));
			}
			// One crypt filter, StdCF, serves both streams and strings. Its Length is written in
			// bytes, while the top-level Length is in bits.
			if (revision >= 4) {
				PdfDictionary std = new PdfDictionary();
				std.put("CFM", new PdfName(stmMethod));
				std.put("AuthEvent", new PdfName("DocOpen"));
				std.put("Length", new PdfInteger(keyLength));
				PdfDictionary cf = new PdfDictionary();
				cf.put("StdCF", std);
				encDict.put("CF", cf);
				encDict.put("StmF", new PdfName("StdCF"));
				encDict.put("StrF", new PdfName("StdCF"));
			}
			encDict.put("O", new PdfEncoding(o, PdfEncoding.HEX));
			encDict.put("U", new PdfEncoding(u, PdfEncoding.HEX));
			// The creator of an encrypted document holds every right.
			owner = true;
		} catch (GeneralSecurityException e) {
			throw new PDFException(e.getMessage(), e);
		}
	}

	/**
	 * Null entries are skipped, and the first password that authenticates stops the search.
	 */
	private boolean tryAll(String[] passwords) throws PDFException {
		if (passwords == null)
			return false;
		for (int i = 0; i < passwords.length; i++)
			if (passwords[i] != null && authenticate(passwords[i]))
				return true;
		return false;
	}

	/**
	 * The filter name is looked up in CF. For example, StmF /StdCF with CF << /StdCF << /CFM
	 * /AESV2 >> >> gives AESV2; anything unresolved gives NONE.
	 */
	private String cryptMethod(PdfObject name) throws PDFException {
		if (name == null || name.isName("Identity"))
			return NONE;
		PdfObject cf = encDict.get("CF");
		if (cf instanceof PdfDictionary) {
			PdfObject f = ((PdfDictionary) cf).get(((PdfName) name).getName());
			if (f instanceof PdfDictionary) {
				PdfObject cfm = ((PdfDictionary) f).get("CFM");
				if (cfm instanceof PdfName)
					return ((PdfName) cfm).getName();
			}
		}
		return NONE;
	}

	/**
	 * The default is used only when the entry is absent.
	 */
	private static int intOf(PdfObject o, int def) {
		return o == null ? def : o.intValue();
	}

	private static byte[] bytesOf(PdfObject o) {
		return o instanceof PdfEncoding ? ((PdfEncoding) o).getBytes() : new byte[0];
	}

	/**
	 * Check a password against the user and the owner password; on success the document key is
	 * set.
	 */
	private boolean authenticate(String password) throws PDFException {
		try {
			byte[] pw = pwBytes(password);
			// Owner first: the password is hashed with O's validation salt and the 48-byte U, then
			// compared with O's first 32 bytes. On a match, OE is decrypted with the key-salt
			// hash. Failing that, the user test runs the same steps without U.
			if (revision >= 5) {
				if (o.length < 48 || u.length < 48)
					throw new PDFException("Invalid encryption dictionary.");
				byte[] u48 = Arrays.copyOf(u, 48);
				if (Arrays.equals(hash(pw, Arrays.copyOfRange(o, 32, 40), u48), Arrays.copyOf(o, 32))) {
					key = aesNoIv(hash(pw, Arrays.copyOfRange(o, 40, 48), u48), oe, false);
					owner = true;
					return true;
				}
				if (Arrays.equals(hash(pw, Arrays.copyOfRange(u, 32, 40), new byte[0]), Arrays.copyOf(u, 32))) {
					key = aesNoIv(hash(pw, Arrays.copyOfRange(u, 40, 48), new byte[0]), ue, false);
					return true;
				}
				return false;
			}
			// A password that passes as the user password returns here, before the owner test.
			if (checkUser(pad(pw)))
				return true;
			// as owner password: recover the user password from O
			byte[] ok = ownerKey(password);
			byte[] user = o.clone();
			if (revision == 2)
				user = rc4(ok, user);
			else
				for (int i = 19; i >= 0; i--)
					user = rc4(xor(ok, i), user);
			if (checkUser(user)) {
				owner = true;
				return true;
			}
			return false;
		} catch (GeneralSecurityException e) {
			throw new PDFException(e.getMessage(), e);
		}
	}

	private boolean checkUser(byte[] padded) throws GeneralSecurityException {
		byte[] k = computeKey(padded);
		byte[] cu = computeU(k);
		// Revision 3 and up compare only the first 16 bytes, the only ones computeU derives; its
		// copyOf fills the rest with zeros.
		int n = revision == 2 ? 32 : 16;
		if (u.length >= n && Arrays.equals(Arrays.copyOf(cu, n), Arrays.copyOf(u, n))) {
			// The key is stored only on a match, so a failed check leaves the previous key.
			key = k;
			return true;
		}
		return false;
	}

	private byte[] computeKey(byte[] padded) throws GeneralSecurityException {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(padded);
		md5.update(o);
		// p is hashed as four little-endian bytes; for example, -4 gives FC FF FF FF.
		md5.update(new byte[] { (byte) p, (byte) (p >> 8), (byte) (p >> 16), (byte) (p >> 24) });
		md5.update(fileId);
		// Four 0xFF bytes are hashed in only when metadata stays unencrypted from revision 4 on.
		if (revision >= 4 && !encryptMetadata)
			md5.update(new byte[] { -1, -1, -1, -1 });
		byte[] h = md5.digest();
		// Each of the 50 rounds rehashes only the first keyLength bytes. With a 5-byte key, every
		// round digests 5 bytes.
		if (revision >= 3)
			for (int i = 0; i < 50; i++)
				h = MessageDigest.getInstance("MD5").digest(Arrays.copyOf(h, keyLength));
		return Arrays.copyOf(h, keyLength);
	}

	/**
	 * Revision 2 is RC4 of PAD. Later revisions take MD5 of PAD and the file ID, encrypt it with
	 * RC4, then run 19 more passes with the key XORed by 1 to 19.
	 */
	private byte[] computeU(byte[] k) throws GeneralSecurityException {
		if (revision == 2)
			return rc4(k, PAD);
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(PAD);
		md5.update(fileId);
		byte[] h = rc4(k, md5.digest());
		for (int i = 1; i <= 19; i++)
			h = rc4(xor(k, i), h);
		return Arrays.copyOf(h, 32);
	}

	private byte[] ownerKey(String ownerPassword) throws GeneralSecurityException {
		byte[] h = MessageDigest.getInstance("MD5").digest(pad(pwBytes(ownerPassword)));
		// Unlike computeKey, the 50 extra rounds here rehash the full 16-byte digest; truncation
		// happens only at the end.
		if (revision >= 3)
			for (int i = 0; i < 50; i++)
				h = MessageDigest.getInstance("MD5").digest(h);
		return Arrays.copyOf(h, keyLength);
	}

	private byte[] computeO(String ownerPassword, String userPassword) throws GeneralSecurityException {
		byte[] ok = ownerKey(ownerPassword);
		// The padded user password is encrypted under the owner key, plus 19 passes from revision
		// 3. authenticate reverses this to recover the user password.
		byte[] r = rc4(ok, pad(pwBytes(userPassword)));
		if (revision >= 3)
			for (int i = 1; i <= 19; i++)
				r = rc4(xor(ok, i), r);
		return r;
	}

	/* hash of revision 5 (SHA-256) and revision 6 (algorithm 2.B) */
	private byte[] hash(byte[] pw, byte[] salt, byte[] udata) throws GeneralSecurityException {
		// Revision 5 stops after one SHA-256. Revision 6 continues with rounds that feed each
		// digest back in as k.
		byte[] k = MessageDigest.getInstance("SHA-256").digest(concat(pw, salt, udata));
		if (revision == 5)
			return k;
		int i = 0;
		while (true) {
			// Each round's AES input is 64 copies of password, k and udata. Its length is a
			// multiple of 64, so CBC without padding always accepts it.
			byte[] seq = concat(pw, k, udata);
			byte[] k1 = new byte[seq.length * 64];
			for (int j = 0; j < 64; j++)
				System.arraycopy(seq, 0, k1, j * seq.length, seq.length);
			Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(k, 16), "AES"),
					new IvParameterSpec(Arrays.copyOfRange(k, 16, 32)));
			byte[] e = c.doFinal(k1);
			int sum = 0;
			for (int j = 0; j < 16; j++)
				sum += e[j] & 0xFF;
			// The sum of the first 16 encrypted bytes modulo 3 picks the next digest. The first 16
			// bytes of that digest become the next AES key and the following 16 the IV.
			String alg = sum % 3 == 0 ? "SHA-256" : sum % 3 == 1 ? "SHA-384" : "SHA-512";
			k = MessageDigest.getInstance(alg).digest(e);
			i++;
			// Rounds stop after at least 64, once the last encrypted byte is no more than the
			// round count minus 32. For example, at round 64 a last byte of 20 stops the loop.
			if (i >= 64 && (e[e.length - 1] & 0xFF) <= i - 32)
				break;
		}
		// SHA-384 and SHA-512 give 48 or 64 bytes, so the result is cut to 32.
		return Arrays.copyOf(k, 32);
	}

	private static byte[] aesNoIv(byte[] k, byte[] data, boolean encrypt) throws GeneralSecurityException {
		Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
		c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(new byte[16]));
		// With a zero IV and no padding, input is trimmed to whole blocks; 35 bytes use only the
		// first 32.
		return c.doFinal(data, 0, data.length - data.length % 16);
	}

	private static byte[] pwBytes(String pw) {
		byte[] b = pw.getBytes(StandardCharsets.UTF_8);
		// UTF-8 bytes are cut to at most 127.
		return b.length > 127 ? Arrays.copyOf(b, 127) : b;
	}

	private static byte[] pad(byte[] pw) {
		byte[] r = new byte[32];
		int n = Math.min(32, pw.length);
		System.arraycopy(pw, 0, r, 0, n);
		// A 5-byte password keeps its 5 bytes and is followed by the first 27 bytes of PAD.
		System.arraycopy(PAD, 0, r, n, 32 - n);
		return r;
	}

	private static byte[] xor(byte[] k, int v) {
		byte[] r = new byte[k.length];
		for (int i = 0; i < k.length; i++)
			r[i] = (byte) (k[i] ^ v);
		return r;
	}

	private static byte[] concat(byte[]... parts) {
		int n = 0;
		for (byte[] b : parts)
			n += b.length;
		byte[] r = new byte[n];
		int pos = 0;
		for (byte[] b : parts) {
			System.arraycopy(b, 0, r, pos, b.length);
			pos += b.length;
		}
		return r;
	}

	private static byte[] random(int n) {
		byte[] b = new byte[n];
		new SecureRandom().nextBytes(b);
		return b;
	}

	private static byte[] rc4(byte[] k, byte[] data) throws GeneralSecurityException {
		Cipher c = Cipher.getInstance("ARCFOUR");
		// RC4 is symmetric, so decrypt mode also serves for encryption.
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "ARCFOUR"));
		return c.doFinal(data);
	}

	private byte[] objectKey(int num, int gen, String method) throws GeneralSecurityException {
		// From revision 5, every object uses the file key itself.
		if (revision >= 5)
			return key;
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(key);
		// The low three bytes of the object number and the low two of the generation are hashed,
		// least significant first. AES-128 adds a fixed four-byte suffix.
		md5.update(new byte[] { (byte) num, (byte) (num >> 8), (byte) (num >> 16), (byte) gen, (byte) (gen >> 8) });
		if (AES128.equals(method))
			md5.update(new byte[] { 's', 'A', 'l', 'T' });
		// The key is the file key length plus 5, capped at 16. For example, a 5-byte key gives 10
		// bytes and a 16-byte key gives 16.
		return Arrays.copyOf(md5.digest(), Math.min(key.length + 5, 16));
	}

	private byte[] crypt(byte[] data, int num, int gen, String method, boolean encrypt) throws PDFException {
		// Unencrypted methods, null and empty data are returned as they are.
		if (NONE.equals(method) || data == null || data.length == 0)
			return data;
		try {
			byte[] k = objectKey(num, gen, method);
			if (RC4.equals(method))
				return rc4(k, data);
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			if (encrypt) {
				// A fresh random IV goes in front of the ciphertext, where decryption expects it.
				byte[] iv = random(16);
				c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
				return concat(iv, c.doFinal(data));
			}
			// Data shorter than an IV plus one block, or not made of whole blocks, cannot be
			// decrypted. Data of 16 bytes or less comes back empty; longer data comes back
			// unchanged.
			if (data.length < 32 || data.length % 16 != 0)
				return data.length <= 16 ? new byte[0] : data;
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(data, 0, 16));
			try {
				return c.doFinal(data, 16, data.length - 16);
			} catch (javax.crypto.BadPaddingException e) {
				Cipher n = Cipher.getInstance("AES/CBC/NoPadding");
				n.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(data, 0, 16));
				return n.doFinal(data, 16, data.length - 16);
			}
		} catch (GeneralSecurityException e) {
			throw new PDFException(e.getMessage(), e);
		}
	}

	public byte[] decryptString(byte[] data, int num, int gen) throws PDFException {
		return crypt(data, num, gen, strMethod, false);
	}

	public byte[] decryptStream(byte[] data, int num, int gen) throws PDFException {
		return crypt(data, num, gen, stmMethod, false);
	}

	public byte[] encryptString(byte[] data, int num, int gen) throws PDFException {
		return crypt(data, num, gen, strMethod, true);
	}

	public byte[] encryptStream(byte[] data, int num, int gen) throws PDFException {
		return crypt(data, num, gen, stmMethod, true);
	}

	/**
	 * Decrypt the strings and stream data of an object read from the file, in place.
	 */
	public void decryptObject(PdfObject obj, int num, int gen) throws PDFException {
		// Strings are replaced in place by their decrypted bytes.
		if (obj instanceof PdfEncoding) {
			PdfEncoding s = (PdfEncoding) obj;
			s.setBytes(decryptString(s.getBytes(), num, gen));
		} else if (obj instanceof PdfDictionary) {
			PdfDictionary d = (PdfDictionary) obj;
			// Dictionaries not flagged as encrypted, and the encryption dictionary itself, are
			// left alone along with everything inside them.
			if (!d.isEncrypted() || d == encDict)
				return;
			PdfObject type = d.getRaw("Type");
			// Cross-reference streams are skipped whole.
			if (type != null && type.isName("XRef"))
				return;
			if (obj instanceof PdfStreamObject) {
				PdfStreamObject s = (PdfStreamObject) obj;
				// Metadata streams stay plain when EncryptMetadata is false. Streams whose first
				// filter is Crypt are also not decrypted here.
				boolean skip = !encryptMetadata && type != null && type.isName("Metadata");
				PdfObject f = d.getRaw("Filter");
				if (f != null && (f.isName("Crypt") || (f instanceof PdfArray && ((PdfArray) f).size() > 0
						&& ((PdfArray) f).getRaw(0).isName("Crypt"))))
					skip = true;
				if (!skip)
					s.setRawData(decryptStream(s.getRawData(), num, gen));
			}
			// Every entry is visited recursively, except the Contents of a signature dictionary.
			for (String k : d.keySet())
				if (!(k.equals("Contents") && d.isSignature()))
					decryptObject(d.getRaw(k), num, gen);
		} else if (obj instanceof PdfArray) {
			PdfArray a = (PdfArray) obj;
			for (int i = 0; i < a.size(); i++)
				decryptObject(a.getRaw(i), num, gen);
		}
	}

	/**
	 * @throws PDFPermissionException when the password is neither the user nor the owner password
	 */
	public void checkPassword(String password) throws PDFException {
		// The key and owner flag are saved so that a failed check leaves the handler as it was.
		byte[] k = key;
		boolean wasOwner = owner;
		if (!authenticate(password == null ? "" : password)) {
			key = k;
			owner = wasOwner;
			throw new PDFPermissionException("Invalid password.");
		}
	}

	/**
	 * @return true when the document was opened with its owner password
	 */
	public boolean isOwner() {
		return owner;
	}

	/**
	 * @return the /P flags of the document
	 */
	public int getPermissionFlags() {
		return p;
	}

	/**
	 * @param operation print, modify, copy (or extract), annotate, fill, accessibility, assemble,
	 *            printHighQuality
	 * @return true when the owner password was given or the /P flags allow the operation
	 */
	public boolean isPermitted(String operation) throws PDFException {
		// The owner password grants every operation without looking at p.
		if (owner)
			return true;
		int bit;
		// Operation names are matched case-insensitively, with aliases such as edit, extract and
		// comment. An unknown name throws.
		switch (operation == null ? "" : operation.toLowerCase()) {
		case "print":
			bit = PERMIT_PRINT;
			break;
		case "modify":
		case "edit":
			bit = PERMIT_MODIFY;
			break;
		case "copy":
		case "extract":
			bit = PERMIT_COPY;
			break;
		case "annotate":
		case "annotations":
		case "comment":
			bit = PERMIT_ANNOTATE;
			break;
		case "fill":
		case "fillforms":
			bit = PERMIT_FILL_FORMS;
			break;
		case "accessibility":
			bit = PERMIT_ACCESSIBILITY;
			break;
		case "assemble":
			bit = PERMIT_ASSEMBLE;
			break;
		case "printhighquality":
			bit = PERMIT_PRINT_HIGH;
			break;
		default:
			throw new PDFException("Unknown operation: " + operation);
		}
		// For example, p = 0xFFFFF0C4 permits print (0x4) but not copy (0x10). With /P absent, p
		// is -1 and everything is permitted.
		return (p & bit) != 0;
	}

	/**
	 * @return what the password grants: everything with the owner password, else the /P flags
	 */
	public PDFPermissions getPermissions() throws PDFException {
		return getPasswordPermissions();
	}

	public PasswordPermissions getPasswordPermissions() throws PDFException {
		// The owner gets the no-argument permissions; any other password gets permissions built
		// from the /P flags.
		return owner ? new PasswordPermissions() : new PasswordPermissions(p);
	}

	public int getRevision() {
		return revision;
	}

	/**
	 * @return the encryption dictionary (/Encrypt)
	 */
	public PdfDictionary getEncryptionDictionary() {
		return encDict;
	}
}
