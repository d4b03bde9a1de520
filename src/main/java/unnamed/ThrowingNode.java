/*
 * Element whose write always fails with IOException. equals is identity and hashCode constant, so
 * equal objects always share a hash.
 */
package unnamed;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1OutputStream;

final class ThrowingNode extends Element
{
  final void write(ASN1OutputStream output)
    throws IOException
  {
    throw new IOException("Eeek!");
  }

  public final int hashCode() {
    return 0;
  }

  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    return false;
  }
}
