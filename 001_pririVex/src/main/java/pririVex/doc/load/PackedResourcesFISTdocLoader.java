package pririVex.doc.load;

import pririVex.FISTpropsObj;
import pririVex.IntFISTvector;

import java.util.Vector;

public class PackedResourcesFISTdocLoader extends BaseFISTdocLoader
{
	//################################
	// Buf compatible method implement
	//################################

	protected boolean bufIsCompatible(byte[] buf, int offs, int len)
	{
		// Byte-by-byte match against the ASCII format identifier at offs; len is reused as the
		// index after the length check.
		String id = "NetBrandPackedResources1.0";
		int i = id.length();
		if (len >= i)
		{
			for (len = 0; len < i; len++)
			{
				if (buf[offs + len] != (byte) id.charAt(len))
				{
					return false;
				}
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	//##########################
	// Main loader abstract impl   
	//##########################

	protected void mainDocLoad(FISTpropsObj target)
	{
		/*******************************************************************/
		/*arrangement of buffer being read:                                */
		/*                                                                 */
		/*ID line (newline-terminated): "NetBrandPackedResources1.0..."    */
		/*Resources Directory: (each entry in list as follows)             */
		/*   Type (4 bytes)                                                */
		/*          (last type entry is four nulls)                        */
		/*   Name (null-terminated-string                                  */
		/*   offset from beginning of entire buffer being parsed(4-bytes)  */
		/*   size (4-bytes)                                                */
		/*******************************************************************/
		int i, t, size, offs;
		IntFISTvector type_list;
		String name;
		Vector name_list;
		IntFISTvector size_list;
		IntFISTvector offs_list;
		PackedFISTfontResource resource;
		byte[] buf;
		boolean all_ok;
		// All directory dwords are big-endian.
		setBigEndian(true);

		//validate buffer
		String file_format = "NetBrandPackedResources1.0";
		for (i = 0; i < file_format.length(); i++)
		{
			if (readC() != file_format.charAt(i))
			{
				//invalid header format
				return;
			}
		}
		//read remainder of first line (doesn't matter what's on it)
		for (;;)
		{
			// End of data before the newline means a truncated header; no property is added.
			int c = readC();
			if (c < 0)
			{
				return;
			}
			else if (c == '\n')
			{
				break;
			}
		}
		//add property
		target.addStringProp("File Format", "NetBrand Packed Resources");
		//read all resource type and name entries in header
		all_ok = true;
		type_list = new IntFISTvector();
		name_list = new Vector();
		size_list = new IntFISTvector();
		offs_list = new IntFISTvector();
		// The directory is read in full before any position() jump, since seeking would lose the
		// read position within it.
		for (;;)
		{
			t = readDWord();
			if (t == 0)
			{
				break;
			}
			name = readStringUntil(0);
			offs = readDWord();
			size = readDWord();
			type_list.addElement(t);
			name_list.addElement(name);
			offs_list.addElement(offs);
			size_list.addElement(size);
		}
		//read and create all resources from buffer
		for (i = 0; i < type_list.size(); i++)
		{
			t = type_list.elementAt(i);
			name = (String) name_list.elementAt(i);
			offs = offs_list.elementAt(i);
			size = size_list.elementAt(i);
			if (position(offs))
			{
				resource = null;
				// Entries of other types are skipped without clearing all_ok.
				if (t == 0x666F6E74) //"font"
				{
					resource = new PackedFISTfontResource();
				}
				if (resource != null)
				{
					buf = resource.makeBuf(size);
					// A null buffer (size of zero or less) skips the entry silently.
					if (buf != null)
					{
						//read data into buffer
						if (readBytes(buf, 0, size) == size)
						{
							//set resource valid
							resource.setBufValid(true);
							//add resource
							addResource(name, resource);
						}
						else
						{
							all_ok = false;
						}
					}
				}
			}
			else
			{
				all_ok = false;
			}
		}
		//clean up memory used
		type_list.destroy();
		name_list.removeAllElements();
		offs_list.destroy();
		size_list.destroy();
		// validate() runs only if every directory offset was reachable and every resource read in
		// full.
		if (all_ok)
		{
			validate();
		}
	}

	//#################
	// End Of Class
	//#################
}
