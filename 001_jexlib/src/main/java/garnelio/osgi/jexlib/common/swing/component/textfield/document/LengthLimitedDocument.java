/*
 * Caps a plain text document's length by checking each insertion against the current length;
 * removals pass through unchanged.
 */
package garnelio.osgi.jexlib.common.swing.component.textfield.document;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Refuses any insertion that would make the content longer than the given maximum.
 */
public class LengthLimitedDocument extends PlainDocument
{
  private final int maxLength;

  public LengthLimitedDocument(int maxLength)
  {
    super();
    this.maxLength = maxLength;
  }

  @Override
  public void insertString(int offs, String str, AttributeSet attributes)
    throws BadLocationException
  {
    // With a maximum of 5, adding "de" to "abc" gives 5 and is kept, but "def" would give 6, so
    // the whole string is dropped rather than cut to fit; null text is ignored.
    if (str != null && getLength() + str.length() <= maxLength)
    {
      super.insertString(offs, str, attributes);
    }
  }
}
