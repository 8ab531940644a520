/*
 * Accepts an insertion into this length-limited document only when the first character of the
 * inserted string is in the supplied collection; any other insertion is dropped without an error.
 */
package garnelio.osgi.jexlib.common.swing.component.textfield.document;

import java.util.Collection;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public class RestrictedCharacterDocument extends LengthLimitedDocument
{
  private final Collection<Character> allowedCharacterCollection;

  public RestrictedCharacterDocument(Collection<Character> allowedCharacterCollection)
  {
    super(1);
    this.allowedCharacterCollection = allowedCharacterCollection;
  }

  @Override
  public void insertString(int offs, String str, AttributeSet attributes)
    throws BadLocationException
  {
    // Null text is ignored and never reaches the parent.
    if (str != null && allowedCharacterCollection.contains(str.charAt(0)))
    {
      super.insertString(offs, str, attributes);
    }
  }
}
