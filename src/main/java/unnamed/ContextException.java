package unnamed;

/**
 * Exception that pairs a wrapped exception with extra detail text. Its message joins the two with
 * ", " and its string form joins them with a line break; both need a non-null cause.
 */
public final class ContextException extends Exception {
   private Exception cause = null;

   private String detail = null;


   public ContextException(final Exception e, final String s) {
      this.cause = e;
      this.detail = s;
   }


   public final String getMessage() {
      return (new StringBuffer()).append(this.cause.getMessage()).append(", ").
            append(this.detail).toString();
   }


   public final String toString() {
      return (new StringBuffer()).append(this.cause.toString()).append('\n').
            append(this.detail).toString();
   }
}
