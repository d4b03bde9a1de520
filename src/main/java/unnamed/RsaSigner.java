/*
 * Builds RSA keys from two base64 settings: the public key from an X.509 certificate and the
 * private key from a PKCS#1 RSAPrivateKey structure. sign hashes data with MD5, wraps the hash in
 * a DER DigestInfo, encrypts it under PKCS#1 v1.5 with the private key and returns base64. verify
 * rebuilds the same DigestInfo and compares it with the signature decrypted by the public key.
 * Both methods share one digest and one cipher, so they are synchronized and reset or
 * re-initialise these objects on each call.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.util.encoders.Base64;

import ru.cylavik.j2me.Application;

public final class RsaSigner
  implements Constants, Signer
{
  private AsymmetricBlockCipher cipher = null;
  private MD5Digest digest = null;
  private RSAKeyParameters publicKey;
  private RSAPrivateCrtKeyParameters privateKey;
  public RsaSigner()
  {
    this.privateKey = null;
    // step records the current stage so a constructor failure names where it happened.
    this.publicKey = null; String step = "";
    try {
      step = "Decoding public key";

      // A missing setting yields null and fails here. It is reported under "Decoding public key".
      byte[] data = Base64.decode(
        Application.getSettings().getValue("server_certificate", null).getBytes());

      ByteArrayInputStream bais = new ByteArrayInputStream(data);
      step = "Creating ASN1 input stream";
      ASN1InputStream ais = new ASN1InputStream(bais);

      step = "Creating ASN1 sequence";
      ASN1Sequence seq;
      try {
        // A top-level object that is not a sequence fails the cast. The finally block closes the
        // stream either way.
        seq = (ASN1Sequence)ais.readObject();
      } finally {
        ais.close();
      }
      step = "Creating certificate structure";
      Certificate cert = Certificate.getInstance(seq);

      step = "Creating public key subject info";
      SubjectPublicKeyInfo publicKeyInfo = cert.getSubjectPublicKeyInfo();

      step = "Creating public key structure";
      // The certificate's public key bits are themselves a DER RSAPublicKey holding the modulus
      // and exponent.
      RSAPublicKey publicKeyStruct = RSAPublicKey.getInstance(
        (ASN1Sequence)new ASN1InputStream(publicKeyInfo.getPublicKeyData().getBytes()).readObject());

      step = "Getting public key modulus";
      BigInteger modulus = publicKeyStruct.getModulus();

      step = "Getting public key exponent";
      BigInteger publicExponent = publicKeyStruct.getPublicExponent();

      step = "Creating public key parameters";
      this.publicKey = new RSAKeyParameters(false, modulus, publicExponent);

      // step is not changed before this decode, so failures here are reported as "Creating public
      // key parameters".
      byte[] bytes = Base64.decode(Application.getSettings().getValue("private_key", null));

      step = "Reading ASN1 structure";
      ASN1InputStream ais1 = new ASN1InputStream(bytes);
      RSAPrivateKey signaturePrivate;
      try {
        ASN1Sequence seq1 = (ASN1Sequence)ais1.readObject();

        step = "Reading private key data from ASN1 sequence";
        signaturePrivate = RSAPrivateKey.getInstance(seq1);
      } finally {
        ais1.close();
      }

      step = "Constructing private key object";
      // The CRT form takes all eight PKCS#1 fields, letting the engine use the prime factors.
      this.privateKey = new RSAPrivateCrtKeyParameters(
        signaturePrivate.getModulus(), signaturePrivate.getPublicExponent(), 
        signaturePrivate.getPrivateExponent(), 
        signaturePrivate.getPrime1(), signaturePrivate.getPrime2(), 
        signaturePrivate.getExponent1(), signaturePrivate.getExponent2(), signaturePrivate.getCoefficient());

      step = "Creating RSA engine";
      RSAEngine engine = new RSAEngine();
      step = "Creating MD5 digest";
      this.digest = new MD5Digest();
      step = "Creating chiper";
      // PKCS1Encoding adds v1.5 padding on the way in and checks and strips it on the way out.
      this.cipher = new PKCS1Encoding(engine);
    } catch (Exception e) {
      throw rethrow(new Exception(
        "Error creating key object (" + step + "):" + 
        '\n' + e.toString()));
    }
  }

  public final synchronized String sign(byte[] data) {
    try {
      // Reset because the digest is shared with verify.
      this.digest.reset();
      // Encrypting with a private key makes PKCS1Encoding apply signature padding.
      this.cipher.init(true, this.privateKey);

      this.digest.update(data, 0, data.length);
      DigestInfo digestInfo = null;
      // 16 bytes is MD5's output length.
      byte[] digestData = new byte[16];

      this.digest.doFinal(digestData, 0);

      // digestOid comes from Constants. The NULL parameters complete the AlgorithmIdentifier
      // inside DigestInfo.
      AlgorithmIdentifier algorithmId = new AlgorithmIdentifier(new ASN1ObjectIdentifier(digestOid), DERNull.INSTANCE);

      digestInfo = new DigestInfo(algorithmId, digestData);

      byte[] destData = digestInfo.getEncoded("DER");

      // The whole DER DigestInfo is signed as one block, not the bare hash.
      byte[] signedData = this.cipher.processBlock(destData, 0, destData.length);

      return new String(Base64.encode(signedData));
    } catch (Exception e) {
      throw rethrow(new Exception(
        "Ошибка создания подписи:" + 
        '\n' + e.getMessage()));
    }
  }

  public final synchronized void verify(byte[] data, byte[] sign) {
    try {
      this.digest.reset();
      // In decrypt mode with the public key, the cipher recovers and unpads the signed block.
      this.cipher.init(false, this.publicKey);

      this.digest.update(data, 0, data.length);
      byte[] digestData = new byte[16];
      this.digest.doFinal(digestData, 0);

      DigestInfo digestInfo = new DigestInfo(new AlgorithmIdentifier(new ASN1ObjectIdentifier(digestOid), DERNull.INSTANCE), digestData);

      byte[] encodedSignatureData = digestInfo.getEncoded("DER");

      // sign arrives as base64 text bytes.
      byte[] decodedSignatureData = Base64.decode(sign);

      byte[] decryptedSignatureData = this.cipher.processBlock(decodedSignatureData, 0, decodedSignatureData.length);

      // Lengths are compared first, so equalsFromEnd only ever receives equal-length arrays here
      // and checks every byte.
      if ((decryptedSignatureData == null) || (decryptedSignatureData.length != encodedSignatureData.length)) {
        throw new Exception("Invalid signature (1)!");
      }
      if (!equalsFromEnd(encodedSignatureData, decryptedSignatureData)) {
        throw new Exception("Invalid signature (2)!");
      }
    }
    catch (Exception e) {
      throw rethrow(new Exception(
        "Error checking signature:\n" + e.getMessage()));
    }
  }

  private static boolean equalsFromEnd(byte[] ar1, byte[] ar2) {
    // Compares backwards from the last byte until the shorter array runs out. For example, {1,2,3}
    // and {2,3} are equal. Two empty arrays are equal; one empty array is not.
    int pos1 = ar1.length;
    --pos1;
    int pos2 = ar2.length;
    --pos2;

    if (pos1 == -1)
      return pos2 == -1;
    if (pos2 == -1) {
      return pos1 == -1;
    }
    while ((pos1 != -1) && (pos2 != -1))
    {
      if (ar1[pos1--] != ar2[pos2--])
        return false;
    }
    return true;
  }

  // Throws a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
