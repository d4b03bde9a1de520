/*
 * Fixed-point money value kept as a signed whole-unit part and a hundredths part. Values come from
 * text, from two parts, or from a stream. Text is first shape-checked by isWellFormed and then
 * read by parseAmount. The two-part constructor folds both parts into one count of hundredths and
 * splits it again, so arithmetic results come back with both parts sharing one sign. times and
 * dividedBy work on those hundredth counts and round halves away from zero. Comparisons check
 * units first and then cents.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Amount {
   /**
    * Shared by every instance and read only by toStringWithUnit, so changing it changes the suffix
    * of all later calls.
    */
   public static String currencyUnit = "руб.";

   private long units = 0L;

   /**
    * After the two-part constructor this lies in -99..99 and has the same sign as units, or is
    * zero.
    */
   private long cents = 0L;


   public Amount(final String value) {
      try {
         // The shape check runs before parseAmount writes any field, so null or malformed text
         // reaches the throw below.
         if (value != null && isWellFormed(value) && this.parseAmount(value)) {
            return;
         }
         throw new Exception(new StringBuffer().append("Wrong amount value: ").append(value).toString());
      } catch (final Throwable e) {
         // The checked Exception escapes although the constructor declares none; callers such as
         // ThresholdEditForm catch it as a plain Exception.
         throw sneakyThrow(e);
      }
   }


   public Amount(final long units, final long cents) {
      // Java division truncates toward zero and the remainder keeps the dividend's sign: (1, 150)
      // gives 250, so 2.50; (0, -5) gives units 0 and cents -5.
      long temp = units * 100L + cents;
      this.units = temp / 100L;
      this.cents = temp % 100L;
   }


   public Amount(final long units) {
      this(units, 0L);
   }


   public final long getUnits() {
      return this.units;
   }


   public final long getCents() {
      // Returns the magnitude so a caller printing it after the units gets no second minus; for
      // -1.05 this is 5.
      return (this.cents > 0L) ? this.cents : -this.cents;
   }


   public final String toString() {
      // The negative branch is taken when either part is below zero, so (0, -5) prints "-0.05"; in
      // both branches cents below 10 get a leading zero.
      return (this.units >= 0L && this.cents >= 0L) ?
            (new StringBuffer()).append(this.units).append('.').
            append((this.cents < 10L) ?
               (new StringBuffer()).append('0').append(this.cents).toString() :
               (new StringBuffer()).append("").append(this.cents).
            toString()).toString() :
            (new StringBuffer()).append('-').append( -this.units).append('.').
            append((-this.cents < 10L) ?
            (new StringBuffer()).append('0').append( -this.cents).
            toString() :
            (new StringBuffer()).append("").append( -this.cents).
            toString()).toString();
   }


   public final String toStringWithUnit() {
      return (new StringBuffer()).append(this.toString()).append(' ').
            append(Amount.currencyUnit).toString();
   }


   public final synchronized boolean isGreaterThan(final Amount a) {
      // Units decide unless they are equal, and then cents decide; this is sound because both
      // parts share one sign.
      return this.units > a.units ||
              (this.units == a.units && this.cents > a.cents);
   }


   public final synchronized boolean isLessThan(final Amount a) {
      return this.units < a.units ||
              (this.units == a.units && this.cents < a.cents);
   }


   public final synchronized boolean isGreaterOrEqual(final Amount a) {
      return this.units > a.units ||
              (this.units == a.units && this.cents >= a.cents);
   }


   public final synchronized boolean isLessOrEqual(final Amount a) {
      return this.units < a.units ||
              (this.units == a.units && this.cents <= a.cents);
   }


   public final synchronized Amount plus(final Amount a) {
      // Carries come from the constructor: 1.75 plus 0.50 is Amount(1, 125), which becomes 2.25.
      return new Amount(this.units + a.units, this.cents + a.cents);
   }


   public final synchronized Amount minus(final Amount a) {
      return new Amount(this.units - a.units, this.cents - a.cents);
   }


   public final synchronized Amount times(final Amount a) {
      // Multiplying two hundredth counts gives ten-thousandths: 1.50 times 2.25 is 150 × 225 =
      // 33750.
      long temp = (this.units * 100L + this.cents) *
                  (a.units * 100L + a.cents);
      int sign = 1;
      if (temp < 0L) {
         temp = -temp;
         sign = -1;
      }

      // Rounds the magnitude half up and then restores the sign. 33750 becomes 338, which is 3.38;
      // -33750 becomes -3.38.
      temp = (temp % 100L >= 50L) ? temp / 100L + 1L : temp / 100L;
      temp *= sign;
      return new Amount(temp / 100L, temp % 100L);
   }


   public final synchronized Amount dividedBy(final Amount a) {
      try {
         if (a.units == 0L && a.cents == 0L) {
            // Leaves through the catch below as an undeclared checked exception.
            throw new Exception("Нельзя делить на 0!");
         }

         // Both operands are in hundredths, so the integer quotient is already in whole units.
         long dividend = this.units * 100L + this.cents;
         long divisor = a.units * 100L + a.cents;
         short sign = 1;
         if (dividend < 0L) {
            dividend = -dividend;
            sign = -1;
         }

         if (divisor < 0L) {
            divisor = -divisor;
            // The result is negative only when exactly one operand is negative.
            sign = (short)-sign;
         }

         long quotient = dividend / divisor;
         // remainder scaled to ten-thousandths, rounded to hundredths below
         long fraction = dividend % divisor * 10000L / divisor;
         // For 10.00 / 3.00: quotient 3, remainder 100, fraction 3333, hundredths 33. The rest,
         // 33, is below 50, so the result is 3.33.
         long hundredths = fraction / 100L;
         if (fraction % 100L >= 50L) {
            // Rounding 99 hundredths up carries into the whole-unit quotient.
            if (hundredths == 99L) {
               quotient += 1L;
               hundredths = 0L;
            } else {
               hundredths += 1L;
            }
         }

         // The sign is applied to both parts so they stay same-signed.
         return new Amount(quotient * sign, hundredths * sign);
      } catch (final Throwable e) {
         throw sneakyThrow(e);
      }
   }


   private boolean parseAmount(final String value) {
      // Scans right to left, so cent digits are met before the point, and unit digits gain a
      // growing power of ten. For "12.5": '5' sets cents, '.' sets hasPoint, then 2 and 10 are
      // added to units.
      byte[] chars = value.getBytes();
      boolean hasPoint = false;
      int digits = 0;
      long power = 1L;
      // With no point, every digit counts toward units.
      boolean noPoint = (value.indexOf('.') == -1);

      for (int i = chars.length - 1; i >= 0; --i) {
         byte digit = (byte)(chars[i] - '0');
         switch (chars[i]) {
         case '-':
            if (i > 0) {
               return false;
            }

            // A minus sign is allowed only at index 0, which this loop reaches last, so both parts
            // are already complete when they are negated.
            this.units = -this.units;
            this.cents = -this.cents;
            break;
         case '.':
            if (hasPoint) {
               return false;
            }

            hasPoint = true;
            break;
         case '0':
         case '1':
         case '2':
         case '3':
         case '4':
         case '5':
         case '6':
         case '7':
         case '8':
         case '9':
            if (hasPoint || noPoint) {
               this.units += power * digit;
               power *= 10L;
            } else {
               if (digits >= 2) {
                  return false;
               }

               if (++digits == 1) {
                  this.cents = digit;
               } else {
                  this.cents += digit * 10;
               }
            }
            break;
         default:
            return false;
         }
      }

      // A lone fractional digit means tenths, so "12.5" gives 50 cents, not 5.
      if (digits == 1) {
         this.cents *= 10L;
      }

      return true;
   }


   /**
    * Left-to-right check that allows a minus only at index 0, a single point, and at most two
    * digits after the point.
    */
   private static boolean isWellFormed(final String value) {
      byte[] chars = value.getBytes();
      boolean hasPoint = false;
      int digits = 0;

      for (int i = 0; i < chars.length; ++i) {
         switch (chars[i]) {
         case '-':
            if (i > 0) {
               return false;
            }
            break;
         case '.':
            if (hasPoint) {
               return false;
            }

            hasPoint = true;
            break;
         case '0':
         case '1':
         case '2':
         case '3':
         case '4':
         case '5':
         case '6':
         case '7':
         case '8':
         case '9':
            if (hasPoint) {
               if (digits >= 2) {
                  return false;
               }

               ++digits;
            }
            break;
         default:
            return false;
         }
      }

      return true;
   }


   /**
    * Same rules as isWellFormed, except that any minus sign is rejected.
    */
   public static boolean isNumeric(final String value) {
      byte[] chars = value.getBytes();
      boolean hasPoint = false;
      int digits = 0;

      for (int i = 0; i < chars.length; ++i) {
         switch (chars[i]) {
         case '.':
            if (hasPoint) {
               return false;
            }

            hasPoint = true;
            break;
         case '0':
         case '1':
         case '2':
         case '3':
         case '4':
         case '5':
         case '6':
         case '7':
         case '8':
         case '9':
            if (hasPoint) {
               if (digits >= 2) {
                  return false;
               }

               ++digits;
            }
            break;
         default:
            return false;
         }
      }

      return true;
   }


   public final boolean isZero() {
      return this.units == 0L && this.cents == 0L;
   }


   public final Amount copy() {
      return new Amount(this.units, this.cents);
   }


   public final void readFrom(final DataInputStream stream) throws IOException {
      // Reads units then cents, the order writeTo uses, and applies no normalization.
      this.units = stream.readLong();
      this.cents = stream.readLong();
   }


   public final void writeTo(final DataOutputStream stream) throws IOException {
      stream.writeLong(this.units);
      stream.writeLong(this.cents);
   }


   // Rethrows a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
      // The cast to T is unchecked and erased, so any Throwable passes out. The return type lets
      // callers write "throw sneakyThrow(e)".
      throw (T)thrown;
   }
}
