/*
 * Describes one input field whose behaviour depends on its type and mask string. For type 1,
 * setMask compiles a placeholder pattern into a MaskInfo, and validate walks that same pattern
 * against a user value. For type 2, setMask splits "key=value|..." into KeyValue options that
 * formatValue uses to show display text. appendXml writes the field's settings back as an f
 * element. setMask branches on the current type, so setType must come first; the type defaults to
 * 1.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

import ru.cylavik.j2me.Application;

public final class MaskedField extends NamedElement
  implements ProviderField
{
  private String label = null;
  private MaskInfo maskInfo = null;
  private String hint = null;
  private boolean required = false;
  /**
   * 1 selects a pattern mask and 2 an option list; setMask parses nothing for any other value.
   */
  private int type = 1;
  private String mask = null;
  private Vector options = null;
  /**
   * Every placeholder becomes this character in the template, so "(000)" yields "(***)".
   */
  private static char maskChar = '*';
  public final int getMaxLength()
  {
    // The template holds one character per placeholder or kept literal, so its length is the input
    // limit. For example, "(000)000;1" gives "(***)***", which is 8. Without a template the limit
    // is 30.
    return (this.maskInfo != null) && (this.maskInfo.template != null) ? this.maskInfo.template.length() : 30;
  }

  public final void setLabel(String s) {
    this.label = s;
  }

  public final String getLabel() {
    return this.label;
  }

  public final void appendXml(StringBuffer sb) {
    sb.append("<f");
    if (this.mask != null)
      sb.append(" m=\"" + FormatUtils.escapeXml(this.mask) + "\"");
    if (this.hint != null)
      sb.append(" p=\"" + FormatUtils.escapeXml(this.hint) + "\"");
    if (this.label != null)
      sb.append(" c=\"" + FormatUtils.escapeXml(this.label) + "\"");
    if (getName() != null)
      sb.append(" n=\"" + FormatUtils.escapeXml(getName()) + "\"");
    // r and t are always written; the other attributes appear only when set.
    sb.append(" r=\"" + (this.required ? "1" : "0") + "\"");
    sb.append(" t=\"" + this.type + "\"");
    sb.append("/>");
  }

  public final void setMask(String maskStr)
  {
    // The raw string is kept for appendXml even if the parsing below fails.
    this.mask = maskStr;
    if (this.type == 1) {
      this.maskInfo = new MaskInfo();
      try {
        int pos1 = maskStr.indexOf(';');
        // Rejects a missing ';' and also an empty pattern before it.
        if (pos1 <= 0) {
          throw new Exception("';' not found in mask");
        }
        this.maskInfo.pattern = maskStr.substring(0, pos1);
        // The single character after ';' decides keepLiterals, with "1" meaning true. If this
        // throws, pattern stays set but template stays null, so getMaxLength falls back to 30.
        this.maskInfo.keepLiterals = (Integer.parseInt(maskStr.substring(pos1 + 1, pos1 + 2)) == 1);
        StringBuffer mask = new StringBuffer(this.maskInfo.pattern.length());
        boolean backslash = false;

        // Starts true. It is cleared by any kept non-digit literal and by any placeholder other
        // than 0 or 9.
        this.maskInfo.numeric = true;

        for (int i = 0; i < this.maskInfo.pattern.length(); i++) {
          char c = this.maskInfo.pattern.charAt(i);

          // This is a literal: either escaped by a preceding backslash or outside both character
          // sets. It enters the template only when literals are kept. Characters in ":/!><" match
          // no branch and are silently dropped.
          if ((backslash) || (("AaCcLl09#".indexOf(c) == -1) && (":/!><\\".indexOf(c) == -1)))
          {
            backslash = false;
            if (this.maskInfo.keepLiterals) {
              mask.append(c);
              if (!isDigit(c))
                this.maskInfo.numeric = false;
            }
          }
          else if (c == '\\')
          {
            // Makes the next character literal even if it is a placeholder.
            backslash = true;
          }
          else if ("AaCcLl09#".indexOf(c) >= 0) {
            mask.append(maskChar);
            if ((c != '0') && (c != '9')) {
              this.maskInfo.numeric = false;
            }
          }

        }

        this.maskInfo.template = mask.toString();
      }
      catch (Exception e)
      {
        Log.error("Can't parse mask " + maskStr + ": " + e.getMessage());
      }
    } else if (this.type == 2)
      try {
        InputStreamReader reader = new InputStreamReader(
          new ByteArrayInputStream(maskStr.getBytes(Application.encoding)), Application.encoding);

        StringBuffer keyBuf = new StringBuffer();
        StringBuffer valueBuf = null;
        // Each call replaces the whole option list.
        this.options = new Vector(10);

        // A '|' closes an entry, which is added only if an '=' was seen. Only the first '=' splits
        // key from value, so later ones stay in the value. For example, "1=Yes|2=No|x" yields
        // (1,Yes) and (2,No), and "x" is dropped.
        int c = -1; while ((c = reader.read()) >= 0) {
          char ch = (char)c;
          if (ch == '|') {
            if (valueBuf != null) {
              this.options.addElement(new KeyValue(
                keyBuf.toString(), valueBuf.toString()));
            }
            keyBuf.setLength(0);
            valueBuf = null;
          } else if ((ch == '=') && (valueBuf == null)) {
            valueBuf = new StringBuffer();
          } else if (valueBuf == null) {
            keyBuf.append(ch);
          } else {
            valueBuf.append(ch);
          }
        }

        // A trailing entry without a closing '|' needs a non-empty key, whereas entries closed by
        // '|' may have an empty key.
        if ((keyBuf.length() > 0) && (valueBuf != null))
          this.options.addElement(new KeyValue(
            keyBuf.toString(), valueBuf.toString()));
      }
      catch (Exception e)
      {
        Log.error("Can't parse mask " + maskStr + ": " + e.getMessage());
      }
  }

  public final boolean isNumericMask()
  {
    // False whenever no type-1 mask has been parsed.
    return (this.maskInfo != null) && (this.maskInfo.numeric);
  }

  public final void validate(String value)
  {
    // Only type-1 fields with a parsed pattern are checked. Any failure leaves the method as an
    // unchecked exception through rethrow.
    if ((this.type != 1) || (value == null) || (this.maskInfo == null) || (this.maskInfo.pattern == null))
    {
      return;
    }

    if (value.length() > getMaxLength()) {
      throw rethrow(new Exception(
        "Длина поля '" + this.label + 
        "' превышает максимальную длину " + getMaxLength()));
    }
    // index is the read position in value. It advances only when a kept literal is matched or a
    // placeholder consumes a character, so symbol-only pattern characters never use up input.
    int index = 0;
    boolean backslash = false;

    for (int i = 0; i < this.maskInfo.pattern.length(); i++) {
      char c = this.maskInfo.pattern.charAt(i);

      if ((backslash) || (("AaCcLl09#".indexOf(c) == -1) && (":/!><\\".indexOf(c) == -1)))
      {
        backslash = false;
        // Short-circuiting means index is incremented only when a character exists. A mismatch
        // therefore reports the position after the bad character, which is one-based.
        if ((this.maskInfo.keepLiterals) && 
          ((index >= value.length()) || (value.charAt(index++) != c)))
          throwBadSymbol(index);
      }
      else if (c == '\\')
      {
        backslash = true;
      } else {
        // Separator symbols are skipped without reading from value.
        if (":/!><\\".indexOf(c) >= 0)
          continue;

        // 0 stands for "value ran out". Required placeholders then throw throwIncomplete and
        // optional ones accept. An optional placeholder still consumes a character when one is
        // present. For example, with "(000)000;1" and value "(123)45", the third trailing '0' sees
        // 0 and reports incomplete input. Characters left over after the pattern ends are bounded
        // only by the length test above.
        char num = 0;

        if (index < value.length())
          num = value.charAt(index++);
        // Required placeholders: 0 is a digit, L a letter, A a letter or digit, and C any
        // character. Optional ones: 9 is a digit, l a letter, a a letter or digit, and # a digit
        // or sign. 'c' has no case, so it accepts anything.
        switch (c)
        {
        case '#':
          if ((num == 0) || (isDigit(num)) || (num == '+') || (num == '-'))
            continue;
          throwBadSymbol(index);
          break;
        case '0':
          if (num == 0) {
            throwIncomplete();
          }

          if (!isDigit(num))
            throwBadSymbol(index);
          break;
        case '9':
          if ((num != 0) && (!isDigit(num)))
            throwBadSymbol(index);
          break;
        case 'C':
          if (num == 0)
            throwIncomplete();
          break;
        case 'L':
          if (num == 0) {
            throwIncomplete();
          }

          if (!isLetter(num))
            throwBadSymbol(index);
          break;
        case 'l':
          if ((num != 0) && (!isLetter(num)))
            throwBadSymbol(index);
          break;
        case 'A':
          if (num == 0) {
            throwIncomplete();
          }

          if ((isDigit(num)) || (isLetter(num)))
            continue;
          throwBadSymbol(index);
          break;
        case 'a':
          if ((num == 0) || (isDigit(num)) || (isLetter(num)))
            continue;
          throwBadSymbol(index);
        }
      }
    }
  }

  private void throwIncomplete() {
    throw rethrow(new Exception(
      "Пропущены символы в поле '" + this.label + 
      "'. Длина поля " + getMaxLength() + 
      " символов, шаблон ввода: " + this.maskInfo.template));
  }

  private void throwBadSymbol(int index) {
    throw rethrow(new Exception(
      "Недопустимый символ в поле '" + this.label + 
      "' в позиции " + index + 
      ". Шаблон ввода: " + this.maskInfo.template));
  }

  private static boolean isLetter(char c) {
    // ASCII only, so Cyrillic letters fail the L, l, A and a placeholders.
    return ((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z'));
  }

  private static boolean isDigit(char num) {
    return (num >= '0') && (num <= '9');
  }

  public final void setHint(String s) {
    this.hint = s;
  }

  public final String formatValue(String value) { if (value == null) {
      return null;
    }
    // This test runs before the type test, so it applies to every type. label is dereferenced, so
    // it must be set before this call. For example, "0123456789" becomes "(012) 345-67-89".
    if ((this.label.indexOf("Номер телефона") >= 0) && (value.length() == 10))
    {
      return 
        "(" + value.substring(0, 3) + ") " + value
        .substring(3, 6) + "-" + 
        value.substring(6, 8) + "-" + 
        value.substring(8, 10);
    }

    if ((this.type != 2) || (this.options == null)) {
      return value;
    }
    // Linear search: the first option with a matching key wins, and an unmatched value is returned
    // unchanged.
    Enumeration e = this.options.elements();

    while (e.hasMoreElements()) {
      KeyValue kv = (KeyValue)e.nextElement();
      if (value.equals(kv.key)) {
        return kv.value;
      }
    }
    return value;
  }

  public final boolean isRequired() {
    return this.required;
  }

  public final void setRequired(boolean value) {
    this.required = value;
  }

  public final int getType() {
    return this.type;
  }

  public final void setType(int value) {
    this.type = value;
  }

  public final Vector getOptions()
  {
    // Returns the live list, which is null until a type-2 mask has been parsed.
    return this.options;
  }

  // Throws a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The declared return type lets callers write "throw rethrow(...)", so the compiler sees the
    // statement as ending the method.
    throw (T) thrown;
  }
}
