/*
 * Turns a UTF-8 byte block into a Vector of `StringPair` key/value entries. The text is first cut
 * into pieces at each "</br>" marker. Each piece containing a colon is split at its first colon
 * into a trimmed key and a trimmed value, then wrapped together with the `LoginManager` passed to
 * the constructor. Pieces without a colon are dropped.
 */
package unnamed;

import java.util.Vector;

final class PropertyParser
{
	private final LoginManager host;
	
	public PropertyParser( LoginManager lm) {
		host = lm;
	}
	
	public final Vector parse( byte[] bytes)
	{
		final Vector vect = new Vector();
		String[] lines = null;
		try
		{
			String string = new String( bytes, "UTF-8");
			lines = splitByBreak( string );
		}
		catch(Exception e)
		{
		}
		for(int i = 0; i < lines.length; i++)
		{
			if(lines[i].indexOf(':') != -1)
			{
				// Only the first colon splits the line: "name: Bob:x" gives key "name" and value
				// "Bob:x".
				String key = lines[i].substring(0, lines[i].indexOf(':')).trim();
				String value = lines[i].substring(lines[i].indexOf(':', 0) + 1).trim();
				vect.addElement(new StringPair(host, key, value));
			}
		}
		return vect;
	}
	
	// splits the text at each "</br>" tag
	private String[] splitByBreak( String string )
	{
		int length = string.length();
		int index = 0;
		String value = "";
		Vector lines = new Vector();
		int wildcard;
		// Scans one character at a time. At each position it checks for the whole five-character
		// marker before copying the character into the current piece.
		do
		{
			// wildcard becomes the index after "</br>" when it starts at index, else -1
			wildcard = -1;
			if ( (index < length) && ('<' == string.charAt(index)) )
				wildcard = index + 1;
			if ( (wildcard != -1)
					&& (wildcard < length) && ('/' == string.charAt(wildcard)) )
				wildcard++;
			else
				wildcard = -1;
			if ( (wildcard != -1)
					&& (wildcard < length) && ('b' == string.charAt(wildcard)) )
				wildcard++;
			else
				wildcard = -1;
			if ( (wildcard != -1)
					&& (wildcard < length) && ('r' == string.charAt(wildcard)) )
				wildcard++;
			else
				wildcard = -1;
			if ( (wildcard != -1)
					&& (wildcard < length) && ('>' == string.charAt(wildcard)) )
				wildcard++;
			else
				wildcard = -1;
			// On a marker, the piece built so far is closed, even if it is empty. So
			// "a</br></br>b" gives "a", "" and "b".
			if (wildcard != -1)
			{
				index = wildcard;
				lines.addElement(value);
				value = "";
				continue;
			}
			// The end-of-text test comes after the marker test, so a marker ending exactly at the
			// string's end is still recognised.
			if (index >= length)
				break;
			value = value + string.charAt(index);
			index++;
		} while (true);
		// The last piece is always added, so "a</br>" yields "a" and a trailing "".
		lines.addElement(value);
		String[] str = new String[lines.size()];
		for(int i = 0; i < str.length; i++)
		{
			str[i] = (String)lines.elementAt(i);
		}
		return str;
	}
}
