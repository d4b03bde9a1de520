package unnamed;

import java.io.IOException;

final class ThrowingNode extends Element
{
  final void write(Output output)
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
