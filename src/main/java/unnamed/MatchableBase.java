/*
 * Equality is structural: another object is equal if it is this same instance, or an ASN1Encodable
 * whose primitive form passes matches.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;

public abstract class MatchableBase extends Element
{

    public MatchableBase()
    {
    }

    public final boolean equals(Object o)
    {
        return this == o || (o instanceof ASN1Encodable) && matches(((ASN1Encodable)o).toASN1Primitive());
    }

    abstract boolean matches(ASN1Primitive element);
}
