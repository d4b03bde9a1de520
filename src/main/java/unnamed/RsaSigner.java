package unnamed;

import java.io.ByteArrayInputStream;

import ru.cylavik.j2me.Application;

public final class RsaSigner
  implements Constants, Storage
{
  private BlockCipher cipher = null;
  private Md5Digest digest = null;
  private RsaKeyParams publicKey;
  private RsaPrivateKeyParams privateKey;
  public RsaSigner()
  {
    this.privateKey = null;
    this.publicKey = null; String str = "";
    try {
      str = "Decoding public key";

      byte[] data = Base64.decode(
        Application.getSettings().getValue("server_certificate", null).getBytes());

      ByteArrayInputStream bais = new ByteArrayInputStream(data);
      str = "Creating ASN1 input stream";
      Asn1InputStream ais = new Asn1InputStream(bais);

      str = "Creating ASN1 sequence";
      Asn1Object seq;
      try {
        seq = (Asn1Object)ais.readObject();
      } finally {
        ais.close();
      }
      str = "Creating certificate structure";
      Certificate cert = new Certificate(seq);

      str = "Creating public key subject info";
      SubjectPublicKeyInfo publicKeyInfo = cert.tbsCertificate.subjectPublicKeyInfo;

      str = "Creating public key structure";
      RsaPublicKeyStruct publicKeyStruct = new RsaPublicKeyStruct(
        (Asn1Object)new Asn1InputStream(publicKeyInfo.publicKey.getBytes()).readObject());

      str = "Getting public key modulus";
      BigNumber modulus = publicKeyStruct.modulus;

      str = "Getting public key exponent";
      BigNumber publicExponent = publicKeyStruct.publicExponent;

      str = "Creating public key parameters";
      this.publicKey = new RsaKeyParams(false, modulus, publicExponent);

      byte[] bytes = Base64.decode(Application.getSettings().getValue("private_key", null));

      str = "Reading ASN1 structure";
      Asn1InputStream ais1 = new Asn1InputStream(bytes);
      RsaPrivateKeyStruct signaturePrivate;
      try {
        Asn1Object seq1 = (Asn1Object)ais1.readObject();

        str = "Reading private key data from ASN1 sequence";
        signaturePrivate = new RsaPrivateKeyStruct(seq1);
      } finally {
        ais1.close();
      }

      str = "Constructing private key object";
      this.privateKey = new RsaPrivateKeyParams(
        signaturePrivate.modulus, signaturePrivate.publicExponent, 
        signaturePrivate.privateExponent, 
        signaturePrivate.prime1, signaturePrivate.prime2, 
        signaturePrivate.exponent1, signaturePrivate.exponent2);

      str = "Creating RSA engine";
      RsaEngine engine = new RsaEngine();
      str = "Creating MD5 digest";
      this.digest = new Md5Digest();
      str = "Creating chiper";
      this.cipher = new CipherEngine(engine);
    } catch (Exception e) {
      throw rethrow(new Exception(
        "Error creating key object (" + str + "):" + 
        '\n' + e.toString()));
    }
  }

  public final synchronized String sign(byte[] data) {
    try {
      this.digest.reset();
      this.cipher.init(true, this.privateKey);

      this.digest.update(data, 0, data.length);
      DigestInfoEncoder digestInfo = null;
      byte[] digestData = new byte[16];

      this.digest.doFinal(digestData);

      AlgorithmId algorithmId = new AlgorithmId(digestOid);

      digestInfo = new DigestInfoEncoder(algorithmId, digestData);

      byte[] destData = digestInfo.encode("DER");

      byte[] signedData = this.cipher.process(destData, 0, destData.length);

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
      this.cipher.init(false, this.publicKey);

      this.digest.update(data, 0, data.length);
      byte[] digestData = new byte[16];
      this.digest.doFinal(digestData);

      DigestInfoEncoder digestInfo = new DigestInfoEncoder(new AlgorithmId(digestOid), digestData);

      byte[] encodedSignatureData = digestInfo.encode("DER");

      byte[] doadedSignatureData = Base64.decode(sign);

      byte[] decryptedSignatureData = this.cipher.process(doadedSignatureData, 0, doadedSignatureData.length);

      if ((decryptedSignatureData == null) || (decryptedSignatureData.length < digestData.length)) {
        throw new Exception("Invalid signature (1)!");
      }
      if (!equalsFromEnd(digestData, decryptedSignatureData)) {
        throw new Exception("Invalid signature (2)!");
      }
    }
    catch (Exception e) {
      throw rethrow(new Exception(
        "Error checking signature:\n" + e.getMessage()));
    }
  }

  private static boolean equalsFromEnd(byte[] ar1, byte[] ar2) {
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
