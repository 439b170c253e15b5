/*
 * Wraps another FISTrasterLib and forwards each raster operation to it with the same arguments in
 * the same order, so it can stand in wherever that interface is expected. Each forwarding call
 * sits inside a try block. Any Exception thrown there goes to handleException, which prints it,
 * and the call then returns normally. Methods that return an int start from -1 and keep that value
 * when the delegate throws. The only state is the delegate set in the constructor, and no locking,
 * copying or buffering is added, so callers see the delegate's results and its writes into their
 * arrays directly.
 */
package pririVex.imaging;

/**
 * A decorator over FISTrasterLib that holds no pixel data of its own, only a reference to the
 * library that does the work. Because it implements the same interface, it can be layered around
 * any implementation, including another instance of itself, without callers changing.
 */
public class DebugFISTrasterLib implements FISTrasterLib 
{
	/**
	 * The delegate that receives every call; it is assigned once in the constructor and never
	 * reassigned here. If it is null, each forwarded call throws NullPointerException inside its
	 * try block. That exception is caught and printed like any other failure, so void methods
	 * simply return and int methods return -1.
	 */
	private FISTrasterLib itsLib;

	/**
	 * Stores the given library as is, with no null check and no copy. The wrapper and whoever
	 * built it share the same instance, so any state held inside the delegate is visible from both
	 * sides.
	 */
	public DebugFISTrasterLib(FISTrasterLib lib) 
	{
		itsLib = lib;
	}
	
	/**
	 * The single reporting point for every wrapper method below: it writes to standard output and
	 * returns, so execution continues in the caller. Because it is protected, a subclass can
	 * override it, for example to log elsewhere, to count failures or to rethrow as an unchecked
	 * exception, and that change applies to every forwarded operation at once.
	 */
	protected void handleException(Exception ex)
	{
		// The string concatenation calls ex.toString(), which gives the exception's class name and
		// message only. No stack trace is printed, so the position inside the delegate where the
		// failure arose does not appear in the output.
		System.out.println("EXCEPTION: " + ex);
	}
	
	/**
	 * The fill value is a boolean.
	 */
	public void bitFill(boolean fill, 
					  int  value,
					  int[] mem, int mstart, int mtop, int ms,
					  int mw, int mh, int[] mask, int mk, int mshift) 
	{
		// Only Exception and its subclasses are caught. That includes
		// ArrayIndexOutOfBoundsException and NullPointerException raised by bad offsets or arrays.
		// Errors such as OutOfMemoryError or StackOverflowError are not Exceptions, so they still
		// propagate to the caller from this and every other wrapper.
		try 
		{
			// The wrapper checks neither the mask array nor the offsets against the length of mem,
			// so every range rule is the delegate's alone. A mistake here surfaces only as a
			// printed exception, not as a failure the caller can see.
			itsLib.bitFill(fill, value, mem, mstart, mtop, ms, mw, mh, mask, mk, mshift);
		}
		catch(Exception ex)
		{
			handleException(ex);
		}
	}

	/**
	 * The byte, short and int fill variants share one shape: a fill value, a destination array and
	 * four ints. The element type of the fill value matches the destination array, so Java selects
	 * the method by the array type passed.
	 */
	public void byteFill(  byte fill, 
						 byte[] dest, int dstart, int ds, 
						 int dw, int dh) 
	{			
		try 
		{
			// If the delegate throws after writing part of dest, those writes stay in place. The
			// wrapper keeps no copy to roll back, so after a printed exception the caller may see
			// a partly filled area.
			itsLib.byteFill(fill, dest, dstart, ds, dw, dh);
		}
		catch(Exception ex)
		{
			handleException(ex);
		}
	}

	/**
	 * The short counterpart of byteFill, forwarded the same way. A short fill value is passed
	 * through unchanged, with no widening or masking in the wrapper.
	 */
	public void shortFill(  short fill, 
						  short[] dest, int dstart, int ds,
						  int dw, int dh) 
	{			
		try 
		{
			// The wrapper adds nothing between the call and the delegate, so any sign or range
			// handling of the short fill value belongs to the delegate.
			itsLib.shortFill(fill, dest, dstart, ds, dw, dh);
		}
		catch(Exception ex)
		{
			handleException(ex);
		}
	}

	/**
	 * The int variant; with byteFill and shortFill it completes the three array-typed fills, while
	 * bitFill takes a boolean fill and a mask instead.
	 */
	public void intFill(  int fill, 
						int[] dest, int dstart, int ds,
						int dw, int dh) 
	{			
		try 
		{
			// A failure here is reported the same way as in the other fills: one printed line,
			// after which the method returns with dest in whatever state the delegate left it.
			itsLib.intFill(fill, dest, dstart, ds, dw, dh);
		}
		catch(Exception ex)
		{
			handleException(ex);
		}
	}

	/**
	 * The first of two bitBlt overloads, chosen by its thirteen-parameter list ending in source2,
	 * s2x and logic. Each wrapper must call the delegate overload with the matching signature.
	 * Because many parameters are plain ints, swapping two of them still compiles, so argument
	 * order has to be checked by eye when this list is edited.
	 */
	public void bitBlt(int[] dest, int dbx, int lx, int ly, 
	                 int[] source1, int s1x, int s1y, int s1sx, int s1sy,
	                 int s1w, int[] source2, int s2x, int logic) 
	{			
		try 
		{
			// The two source arrays are forwarded as separate references. If the caller passes the
			// same array for source1 and dest, any overlap handling is up to the delegate.
			itsLib.bitBlt(dest, dbx, lx, ly, source1, s1x, s1y, s1sx, s1sy, s1w, source2, s2x, logic);
		}
		catch(Exception ex)
		{
			handleException(ex);
		}
	}

	/**
	 * The sixteen-parameter bitBlt overload. Unlike the other one, it takes a single source array
	 * s1 and an opcodes array, and it passes both s2x and s2y as plain ints.
	 */
	public void bitBlt(int[] dest, int dbx, int dy, int dw, int dh, int ds,
							   int[] s1, int s1x, int s1y, int s1s,
							   int s1w, int s1h, int s2x, int s2y,
							   int op, int[] opcodes) 
	{
			
		try 
		{
			// The argument list continues onto the next line in the same order as the declaration;
			// the line break has no effect on which overload is called.
			itsLib.bitBlt(dest, dbx, dy, dw, dh, ds, s1, s1x, s1y, s1s, s1w, s1h,
						  s2x, s2y, op, opcodes);
		}
		catch(Exception ex)
		{
			handleException(ex);
		}
	}

	
	/**
	 * byteBlt, shortBlt and intBlt share one parameter shape that differs only in the element type
	 * of dest and source, with op and opcodes forwarded last in each.
	 */
	public void byteBlt(byte[] dest, int dbx, int dy, int dw, int dh, 
						byte[] source, int sx, int sy, int ss, int sw, int sh, 
						int op, int[] opcodes) 
	{		
		try
		{
			// The opcodes array is passed by reference. Nothing here reads or validates it, so an
			// out-of-range op index shows up only as an exception caught below.
			itsLib.byteBlt(dest, dbx, dy, dw, dh, source, sx, sy, ss, sw, sh, op, opcodes);
		}
		catch(Exception ex)
		{
			handleException(ex);
		}
	}

	/**
	 * The short-typed blit; its parameters and order match byteBlt exactly, so a change to one
	 * signature usually has to be repeated across all three.
	 */
	public void shortBlt(short[] dest, int dbx, int dy, int dw, int dh, 
						 short[] source, int sx, int sy, int ss, int sw, int sh, 
						 int op, int[] opcodes) 
	{		
		try
		{
			itsLib.shortBlt(dest, dbx, dy, dw, dh, source, sx, sy, ss, sw, sh, op, opcodes);
		}
		catch(Exception ex)
		{
			handleException(ex);
		}
	}

	/**
	 * The int-typed blit, with the same thirteen parameters as byteBlt and shortBlt.
	 */
	public void intBlt(int[] dest, int dbx, int dy, int dw, int dh, 
					   int[] source, int sx, int sy, int ss, int sw, int sh, 
					   int op, int[] opcodes) 
	{		
		try
		{
			// Like the other blits, it has no return value to signal failure, so a caller cannot
			// detect from the return that the delegate threw.
			itsLib.intBlt(dest, dbx, dy, dw, dh, source, sx, sy, ss, sw, sh, op, opcodes);
		}
		catch(Exception ex)
		{
			handleException(ex);
		}
	}
	

	/**
	 * In this group, bg is declared before fg, and the wrapper keeps that order when forwarding.
	 * Some later methods, such as bitByteRotate and bitByteBltC, declare fg first, so the order
	 * should be checked per method rather than assumed.
	 */
	public void bitByteBlt(int[] dest, int dbx, int dy, int dw, int dh, int ds,
						  byte bg, byte fg, byte[] source, 
						  int sx, int sy, int ss, int sw, int sh, int op,
						  int[] opcodes) 
	{
		try 
		{
			// All sixteen arguments go straight through. The byte bg and fg values keep their byte
			// type, so the delegate's overload resolution does not change.
			itsLib.bitByteBlt(dest, dbx, dy, dw, dh, ds, bg, fg, source, sx, sy, ss, sw, sh, op, opcodes);
		}
		catch(Exception ex)
		{
			handleException(ex);
		}
	}

	
	/**
	 * The short counterpart of bitByteBlt, with bg again before fg and a short[] source.
	 */
	public void bitShortBlt(int[] dest, int dbx, int dy, int dw, int dh, int ds,
							   short bg, short fg, short[] source, 
							   int sx, int sy, int ss, int sw, int sh, int op,
							   int[] opcodes) 
        {
			try 
			{
				// Sixteen arguments are forwarded in declaration order. This body is indented
				// differently from its neighbours, but it behaves identically.
				itsLib.bitShortBlt(dest, dbx, dy, dw, dh, ds, bg, fg, source, sx, sy, ss, sw, sh, op, opcodes); 
			}
			catch(Exception ex)
			{
				handleException(ex);
			}
	        }
        
		/**
		 * The int counterpart, completing the bit-destination blit trio. Here bg and fg are ints,
		 * matching the int[] source.
		 */
		public void bitIntBlt(int[] dest, int dbx, int dy, int dw, int dh, int ds,
							  int bg, int fg, int[] source, 
							  int sx, int sy, int ss, int sw, int sh, int op,
							  int[] opcodes) 
    {
			try 
			{
				// It forwards the same argument list as bitByteBlt and bitShortBlt, differing only
				// in the types of bg, fg and source.
				itsLib.bitIntBlt(dest, dbx, dy, dw, dh, ds, bg, fg, source, sx, sy, ss, sw, sh, op, opcodes); 
			}
			catch(Exception ex)
			{
				handleException(ex);
			}        
    }
    
	/**
	 * A byte destination filled from a short source, with a short[] trans array declared before
	 * source. The wrapper forwards both arrays by reference without checking their lengths.
	 */
	public void byteShortBlt(byte[] dest, int dbx, int dy, int dw, int dh, 
							 short[] trans, short[] source, int sx, int sy, int ss, int sw, int sh,
							 int op, int[] opcodes)
	{
		try 
		{
			itsLib.byteShortBlt(dest, dbx, dy, dw, dh, trans, source, sx, sy, ss, sw, sh, op, opcodes);
		}
		catch(Exception ex)
		{
			handleException(ex);
		}			 	          
	}
	
	
	/**
	 * The int-source counterpart of byteShortBlt; here trans is an int[] and also precedes source.
	 */
	public void byteIntBlt(byte[] dest, int dbx, int dy, int dw, int dh, 
                           int[] trans, int[] source, int sx, int sy, int ss, int sw, int sh,
                           int op, int[] opcodes) 
    {
		try 
		{
			itsLib.byteIntBlt(dest, dbx, dy, dw, dh, trans, source, sx, sy, ss, sw, sh, op, opcodes);
		}
		catch(Exception ex)
		{
			handleException(ex); 
		}			 	          
		        
    } 
	
	/**
	 * One of the int-returning wrappers. Its result is whatever the delegate returns, or -1 when
	 * the delegate throws.
	 */
	public int bitRunBlt(int[] dest, int dbx, int dby, int dw, 
						 short[] source, int sx, int sy, int ss,
						 boolean clear) 
	{
		// -1 is the value the caller gets when the delegate throws. If the delegate can itself
		// return -1, the two cases look the same from outside, and telling them apart needs the
		// printed line or an overridden handleException.
		int result = -1;
		
		try
		{
			// The assignment happens only if the delegate returns normally. If it throws, control
			// jumps to the catch block and result keeps its initial -1.
			result = itsLib.bitRunBlt(dest, dbx, dby, dw, source, sx, sy, ss, clear);
		}
		catch(Exception ex)
		{
			handleException(ex);
		}
		
		// Reached on both paths, because the catch block does not return or rethrow.
		return result;
	}

	/**
	 * Another int-returning run blit, using the same -1 convention as bitRunBlt. Unlike bitRunBlt,
	 * it takes an int bg and no clear flag.
	 */
	public int intRunBlt(int[] dest, int dbx, int dy, int dw, int bg,
			             short[] source, int sx, int sy, int ss) 
	{
		int result = -1;
		
		try
		{
			// The delegate's return value is passed back unchanged, whatever sign or size it has.
			result = itsLib.intRunBlt(dest, dbx, dy, dw, bg, source, sx, sy, ss);
		}
		catch(Exception ex)
		{
			handleException(ex);
		}
		
		return result;
	}

	/**
	 * The first runBitBlt overload, which starts with an int x and a short[][] runArrays. The
	 * other overload begins with a byte[] destRunArray, so the first parameter's type alone tells
	 * the two apart.
	 */
	public void runBitBlt(int x, short[][] runArrays, int s1, int s2,
						  int width, int[] destRow, int bx, int by, int op, 
						  int s1x, int s1y, int[] srcRow, 
						  int sx, int sy)
	{
		try
		{
			itsLib.runBitBlt(x, runArrays, s1, s2, width, destRow, bx, by,
							 op, s1x, s1y, srcRow, sx, sy);
		}
		catch(Exception ex)
		{
			handleException(ex);
		}
	}

	/**
	 * The second runBitBlt overload, with eighteen parameters, ending in opcode, opx, opy, shift
	 * and opcodeRow.
	 */
	public void runBitBlt(byte[] destRunArray, int[] destRow, int dbx, 
						short[][] srcRun, int sx, int s1, int maxSrc, int srcWidth, 
						int[] srcRow1, int s1x, int s1y, 
						int s2x, int s2y, int opcode, int opx, int opy, int shift,
						int[] opcodeRow)
	{		
		try
		{
			// The arguments span three source lines. Their order must stay identical to the
			// delegate's signature, because many of them are adjacent ints of the same type.
			itsLib.runBitBlt(destRunArray, destRow, dbx, srcRun, sx, s1, maxSrc, 
							 srcWidth, srcRow1, s1x, s1y, s2x, s2y, 
							 opcode, opx, opy, shift, opcodeRow);
		}
		catch(Exception ex)
		{
			handleException(ex);
		}
	}

	
	/**
	 * The first of three runByteBlt overloads: byte fg and bg, a bandRow, a boolean clear and an
	 * optable array.
	 */
	public void runByteBlt(byte[] destRunArray, int[] destRow, int dbx, 
						   short[][] srcRun, int sx, int s1, int maxSrc, int srcLength,
						   byte fg, byte bg, byte[] bandRow, int bx, 
						   int by, int bs, int opcode, int opx, int opy,
						   boolean clear, int[] optable)
	{
		try
		{
			// Nineteen arguments are forwarded unchanged. The boolean clear sits between opy and
			// optable, and an accidental swap of the neighbouring ints would still compile.
			itsLib.runByteBlt(destRunArray, destRow, dbx, srcRun, sx, s1, maxSrc, 
							  srcLength, fg, bg, bandRow, bx, by, bs, opcode, 
							  opx, opy, clear, optable);
		}
		catch(Exception ex)
		{
			handleException(ex);
		}
	}

	/**
	 * The second runByteBlt overload, which takes a FISTpixelFunc object and passes fg and bg as
	 * ints rather than bytes. An Exception from func that propagates out of the delegate call is
	 * caught here like any other.
	 */
	public void runByteBlt(byte[] destRunArray, int[] destRow, int dbx, 
						   short[][] srcRun, int sx, int s1, int maxSrc, int srcLength,
						   FISTpixelFunc func, int fg, int bg, byte[] bandRow, int bx, 
						   int by, int bs, int opcode,
						   int opx, int opy)
	{	
		try
		{
			// The func reference is handed over as is; the wrapper neither wraps nor inspects it.
			itsLib.runByteBlt(destRunArray, destRow, dbx, srcRun, sx, s1, maxSrc, 
							  srcLength, func, fg, bg, bandRow, bx, by, bs, opcode, 
							  opx, opy);
		}
		catch(Exception ex)
		{
			handleException(ex);
		}
	}

	
	/**
	 * The third runByteBlt overload, which replaces colour values with a second row array, opRow,
	 * and a logic array. Each row comes with its own offsets, widths and lengths.
	 */
	public void runByteBlt(byte[] destRunArray, int[] destRow, int dbx, 
						   short[][] srcRun, int sx, int s1, int maxSrc, int srcLength,
						   byte[] bandRow, int bx, int by, int bs, int bw, int maxBand, int bandLength,
						   byte[] opRow, int rx, int ry, int rs, int rw, int maxOp, int opLength,
						   int[] logic) 
	{
							  		
		try
		{
			// Twenty-three arguments are forwarded. bandRow and opRow are both byte[], so swapping
			// them would compile without complaint.
			itsLib.runByteBlt(destRunArray, destRow, dbx, srcRun, sx, s1, maxSrc, srcLength,
							 	bandRow, bx, by, bs, bw, maxBand, bandLength, opRow, rx, ry, rs, rw,
							 	maxOp, opLength, logic);
		}
		catch(Exception ex)
		{
			handleException(ex);
		}

	                          
	} 
	

	 
	/**
	 * The short counterpart of the first runByteBlt overload, with short fg, bg and bandRow, a
	 * clear flag and an optable.
	 */
	public void runShortBlt(byte[] destRunArray, int[] destRow, int dbx, 
			short[][] srcRun, int sx, int s1, int maxSrc, int srcLength, 
			short fg, short bg, short[] bandRow, int bx, int by, int bs,
			int opcode, int opx, int opy, boolean clear, int[] optable)
	{
		try
		{
			// The argument order mirrors the declaration exactly, including clear before optable.
			itsLib.runShortBlt(destRunArray, destRow, dbx, srcRun, sx, s1, maxSrc, srcLength, 
							fg, bg, bandRow, bx, by, bs, opcode, opx, opy, clear, optable);
		}
		catch(Exception ex)
		{
			handleException(ex);
		}
	}
	
	/**
	 * The short counterpart of the row-and-logic runByteBlt overload, with short[] bandRow and
	 * opRow.
	 */
	public void runShortBlt(byte[] destRunArray, int[] destRow, int dbx, 
			short[][] srcRun, int sx, int s1, int maxSrc, int srcLength,
			short[] bandRow, int bx, int by, int bs, int bw, int maxBand, int bandLength, 
			short[] opRow, int rx, int ry, int rs, int rw, int maxOp, int opLength, 
			int[] logic)
	{
		
		try
		{
			// Both short row arrays and the logic array are forwarded by reference; nothing is
			// copied.
			itsLib.runShortBlt(destRunArray, destRow, dbx, srcRun, sx, s1, maxSrc, srcLength, 
							bandRow, bx, by, bs, bw, maxBand, bandLength, opRow, rx, ry, rs, rw,
							maxOp, opLength, logic);
		}
		catch(Exception ex)
		{
			handleException(ex);
		}
	}
	
	/**
	 * The first runIntBlt overload. It adds maxBandWidth, maxBandHeight and bandRowLength, which
	 * the byte and short versions with the same shape do not have.
	 */
	public void runIntBlt(byte[] destRunArray, int[] destRow, int dbx, 
			short[][] srcRun, int sx, int s1, int maxSrc, int srcLength,
			int fg, int bg, int[] bandRow, int bx, int by, int bs,
			int maxBandWidth, int maxBandHeight, int bandRowLength, boolean clear, int[] opcodes)
	{
		try
		{
			// The three extra band limits are forwarded as plain ints between bs and clear.
			itsLib.runIntBlt(destRunArray, destRow, dbx, srcRun, sx, s1, maxSrc, srcLength, 
							 		fg, bg, bandRow, bx, by, bs, maxBandWidth, maxBandHeight, bandRowLength, clear, opcodes);
		}
		catch(Exception ex)
		{
			handleException(ex);
		}
	}
	
	/**
	 * The runIntBlt overload with an int[] bandRow and opRow and a logic array, parallel to the
	 * byte and short versions.
	 */
	public void runIntBlt(byte[] destRunArray, int[] destRow, int dbx, 
			short[][] srcRun, int sx, int s1, int maxSrc, int srcLength,
			int[] bandRow, int bx, int by, int bs, int bw, int maxBand, int bandLength, 
			int[] opRow, int rx, int ry, int rs, int rw, int maxOp, int opLength,
			int[] logic)
	{
		try
		{
			// Twenty-three arguments are forwarded unchanged, in the same order as in the byte and
			// short row-and-logic overloads.
			itsLib.runIntBlt(destRunArray, destRow, dbx, srcRun, sx, s1, maxSrc, srcLength, 
							bandRow, bx, by, bs, bw, maxBand, bandLength, opRow, rx, ry, rs, rw,
							maxOp, opLength, logic);
		}
		catch(Exception ex)
		{
			handleException(ex);
		}
	}
	
	/**
	 * The FISTpixelFunc overload for ints. Unlike the func overload of runByteBlt, it declares bg
	 * before fg, and the wrapper keeps that order.
	 */
	public void runIntBlt(byte[] destRunArray, int[] destRow, int dbx, 
			short[][] srcRun, int sx, int s1, int maxSrc, int srcLength,
			FISTpixelFunc func, int bg, int fg, int[] bandRow, int bx, int by,
			int rx, int ry, int maxOp, int opLength)
	{
		try
		{
			// The call passes bg and then fg, matching this method's own declaration rather than
			// the byte version.
			itsLib.runIntBlt(destRunArray, destRow, dbx, srcRun, sx, s1, maxSrc, srcLength, 
							func, bg, fg, bandRow, bx, by, rx, ry, maxOp, opLength);
		}
		catch(Exception ex)
		{
			handleException(ex);
		}
	}
	
	      
	/**
	 * Forwards a short[] source and an int[] destRow together with shift and normalize values. The
	 * wrapper does no arithmetic on any of them.
	 */
	public void channelIntBlt(short[] source, int shift, 
				int normalize, int sx, int sy, int sw, int sh, 
				int[] destRow, int db, 
				int dleft, int dstart, int dwidth, int dheight, int dy)
	{		
		try
		{
			// Fourteen arguments are forwarded. The failure behaviour is the same as for the other
			// void wrappers: print and return.
			itsLib.channelIntBlt(source, shift, normalize, sx, sy, sw, sh, 
							 destRow, db, dleft, dstart, dwidth, dheight, dy);
		}
		catch(Exception ex)
		{
			handleException(ex);
		}
	}
	
		
	/**
	 * An int-returning method over two short run arrays, using the -1 default on failure.
	 */
	public int runRunBlt(short[] dest, int op, int db, boolean clear,
						short[] source, int sb)
	{				
		// If the delegate throws, this -1 reaches the caller.
		int result = -1;
		
		try
		{
			// Only a normal return overwrites the default.
			result = itsLib.runRunBlt(dest, op, db, clear, source, sb);
		}
		catch(Exception ex)
		{
			handleException(ex);
		}
		
		return result;
	}
	
	/**
	 * Another int-returning wrapper; it takes one two-dimensional and two one-dimensional short
	 * arrays.
	 */
	public int mergeRuns(int x1, short[][] src1, int ds1, int s1,
			short[] src2, int w2, int ds2, short[] dest, int d, int db)
	{
		// -1 on failure, as in the other int-returning wrappers.
		int result = -1;
		
		try
		{
			// src1 is passed as the whole short[][] reference, not as a single row.
			result = itsLib.mergeRuns(x1, src1, ds1, s1, src2, w2, ds2, dest, d, db);
		}
		catch(Exception ex)
		{
			handleException(ex);
		}
		
		return result;
	}
	
	/**
	 * The first of the flip wrappers. It takes two booleans, invertLeft and invertRight, that the
	 * typed flips below do not have.
	 */
	public void bitFlip(int[] dest, int dx, int dstride, int dleft, 
						int dwidth, int dheight, int[] source, int sx, 
						int sstride, int sleft, int swidth, int sheight, 
						int tb, int shift, boolean invertLeft, 
						boolean invertRight) 	
	{
		try
		{
			// Sixteen arguments are forwarded, with the two boolean flags last.
			itsLib.bitFlip(dest, dx, dstride, dleft, dwidth, dheight, source,
						sx, sstride, sleft, swidth, sheight, tb, shift, 
						invertLeft, invertRight);
		}
		catch(Exception ex)
		{
			handleException(ex);			
		}
	}
	
	/**
	 * byteFlip, shortFlip and intFlip share one parameter list ending in vFlip and then hFlip,
	 * which differs only in the array element type.
	 */
	public void byteFlip(byte[] dest, int dx, int dstride, 
			 			int dwidth, int dheight, byte[] source, 
			 			int sx, int sy, int sstride, int sleft, int swidth, 
			 			int sheight, boolean vFlip, boolean hFlip) 
	{
		try 
		{
			// The two flags reach the delegate in declaration order, vFlip first.
			itsLib.byteFlip(dest, dx, dstride, dwidth, dheight, source, 
							sx, sy, sstride, sleft, swidth, sheight, vFlip, hFlip);
		}
		catch(Exception ex)
		{
			handleException(ex);
		}
	}
	
	/**
	 * The short variant of the typed flip, with the same fourteen parameters.
	 */
	public void shortFlip(short[] dest, int dx, int dstride, 
			 			int dwidth, int dheight, short[] source, 
			 			int sx, int sy, int sstride, int sleft, int swidth, 
			 			int sheight, boolean vFlip, boolean hFlip) 
	{
		try 
		{
			// Forwards the same fourteen arguments as byteFlip.
			itsLib.shortFlip(dest, dx, dstride, dwidth, dheight, source,
							sx, sy, sstride, sleft, swidth, sheight, vFlip, hFlip);
		}
		catch(Exception ex)
		{
			handleException(ex);
		}
	}
	
	/**
	 * The int variant, completing the typed flip trio.
	 */
	public void intFlip(int[] dest, int dx, int dstride, 
			 			int dwidth, int dheight, int[] source, 
			 			int sx, int sy, int sstride, int sleft, int swidth,
			 			int sheight, boolean vFlip, boolean hFlip) 
	{
		try 
		{
			// As with the other flips, an exception midway can leave dest partly written.
			itsLib.intFlip(dest, dx, dstride, dwidth, dheight, source, sx, sy,
							sstride, sleft, swidth, sheight, vFlip, hFlip);
		}
		catch(Exception ex)
		{
			handleException(ex);
		}
	}	
	
	
	/**
	 * A bit destination flipped from a byte source; like bitByteBlt, it declares bg before fg.
	 */
	public void bitByteFlip(int[] dest, int dx, int dstride, 
						  int dleft, int dwidth, int dheight, byte bg, byte fg, 
						  byte[] source, int sx, int sy, int sstride, int sleft, 
						  int swidth, int sheight, boolean vFlip, 
						  boolean hFlip)
	{
		
		try 
		{
			// Seventeen arguments are forwarded, and both booleans stay at the end in the order
			// vFlip, hFlip.
			itsLib.bitByteFlip(dest, dx, dstride, dleft, dwidth, dheight, bg, fg, 
							source, sx, sy, sstride, sleft, swidth, sheight, vFlip, 
							hFlip);
		}
		catch(Exception ex)
		{
			handleException(ex);
		}
	}
	
	/**
	 * The short-source counterpart, again with bg before fg.
	 */
	public void bitShortFlip(int[] dest, int dx, int dstride, 
			  int dleft, int dwidth, int dheight, short bg, short fg,
			  short[] source, int sx, int sy, int sstride, int sleft, int swidth,
			  int sheight, boolean vFlip, boolean hFlip)
	{

		try 
		{
			// Forwards the same argument list as bitByteFlip, with short types.
			itsLib.bitShortFlip(dest, dx, dstride, dleft, dwidth, dheight, bg, fg,
							source, sx, sy, sstride, sleft, swidth, sheight, vFlip,
							hFlip);
		}
		catch(Exception ex)
		{
			handleException(ex);
		}
	}
	
	
	/**
	 * The int-source counterpart, with int bg and fg.
	 */
	public void bitIntFlip(int[] dest, int dx, int dstride, 
						  int dleft, int dwidth, int dheight, int bg, int fg,
						  int[] source, int sx, int sy, int sstride, int sleft, 
						  int swidth, int sheight, boolean vFlip, boolean hFlip)
	{

		try
		{
			// Seventeen arguments are forwarded unchanged.
			itsLib.bitIntFlip(dest, dx, dstride, dleft, dwidth, dheight, bg, fg, source, sx,
						  	sy, sstride, sleft, swidth, sheight, vFlip, hFlip);
		}
		catch(Exception ex)
		{
			handleException(ex);
		}
	}

		
	/**
	 * A byte destination from an int source through an int[] trans table, declared before source
	 * as in byteIntBlt.
	 */
	public void byteIntFlip(byte[] dest, int dx, int dstride, 
			 				int dwidth, int dheight, int[] trans, 
			 				int[] source,int sx, int sy, int sstride, int sleft, 
			 				int swidth, int sheight, boolean vFlip,
			 				boolean hFlip) 	         
	{
		try
		{
			// Both int[] arrays, trans and source, are forwarded by reference.
			itsLib.byteIntFlip(dest, dx, dstride, dwidth, dheight, trans, source,
						sx, sy, sstride, sleft, swidth, sheight, vFlip, hFlip);
		}
		catch(Exception ex)
		{
			handleException(ex);
		}
	}
	                

	/**
	 * A run-array flip into a bit row. It ends with top and an alignmentData array and takes vFlip
	 * but no hFlip.
	 */
	public void runBitFlip(byte[] destRunArray, int[] destRow, int dx, 
			 				short[][] srcRun, int sx, int sstride, 
			 				int sleft, int swidth, 
			 				int[] srcRow, int ssx, int ssy, int maxXts, 
			 				int maxYts, int maxXte, int maxYte, int shift,  
			 				boolean vFlip, boolean inverted, 
			 				int top, int[] alignmentData)
	{
		try
		{
			// Twenty arguments are forwarded. The four max values are adjacent ints, so their
			// order has to be kept by hand.
			itsLib.runBitFlip(destRunArray, destRow, dx, srcRun, sx, sstride, 
						  	sleft, swidth, srcRow, ssx, ssy, maxXts,
						  	maxYts, maxXte, maxYte, shift, vFlip, inverted, top, 
						  	alignmentData);
		}
		catch(Exception ex)
		{
			handleException(ex);
		}
	}
	
	/**
	 * The byte run flip, whose booleans run vFlip, hFlip, inverted. runShortFlip orders them
	 * vFlip, inverted, hFlip, and the wrapper preserves each method's own order.
	 */
	public void runByteFlip(byte[] destRunArray, int[] destRow, int dx, 
										short[][] srcRun, int sx, int sstride, 
										int sleft, int swidth, byte fg, byte bg,
										byte[] srcRow, int ssx, int ssy, int maxXts, 
										int maxYts, int maxXte, int maxYte,  
										boolean vFlip, boolean hFlip, boolean inverted, int[] opcodes)
	{
		try
		{
			// fg precedes bg in this call, the reverse of bitByteFlip, which follows its own
			// declaration.
			itsLib.runByteFlip(destRunArray, destRow, dx, srcRun, sx, sstride, 
							sleft, swidth, fg, bg, srcRow, ssx, ssy, maxXts,
							maxYts, maxXte, maxYte, vFlip, hFlip, inverted, opcodes);
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * The short run flip, whose boolean order is vFlip, inverted, hFlip. It is forwarded exactly
	 * so, and differs from the byte and int run flips.
	 */
	public void runShortFlip(byte[] destRunArray, int[] destRow, int dx, 
										short[][] srcRun, int sx, int sstride, 
										int sleft, int swidth, 
										short fg, short bg,
										short[] srcRow, int ssx, int ssy, int maxXts, 
										int maxYts, int maxXte, int maxYte,  
										boolean vFlip, boolean inverted, boolean hFlip, 
										int[] opcodes)
	{
		try
		{
			// The call keeps inverted before hFlip, matching this method's declaration.
			itsLib.runShortFlip(destRunArray, destRow, dx, srcRun, sx, sstride, 
							sleft, swidth, fg, bg, srcRow, ssx, ssy, maxXts,
							maxYts, maxXte, maxYte, vFlip, inverted, hFlip, opcodes);
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
						
	}
	
	/**
	 * The int run flip, which returns to the vFlip, hFlip, inverted order used by runByteFlip.
	 */
	public void runIntFlip(byte[] destRunArray, int[] destRow, int dx, 
								short[][] srcRun, int sx, int sstride, 
								int sleft, int swidth, 
								int fg, int bg,
								int[] srcRow, int ssx, int ssy, int maxXts, 
								int maxYts, int maxXte, int maxYte,  
								boolean vFlip, boolean hFlip, boolean inverted,
								int[] opcodes)
	{
		try
		{
			// Twenty-one arguments are forwarded, with opcodes last.
			itsLib.runIntFlip(destRunArray, destRow, dx, srcRun, sx, sstride, 
					sleft, swidth, fg, bg, srcRow, ssx, ssy, maxXts,
					maxYts, maxXte, maxYte, vFlip, hFlip, inverted, opcodes);
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
		
	}


	/**
	 * The first rotate wrapper. It carries a stride and an sstart offset that the typed rotates
	 * below do not have.
	 */
	public void bitRotate(int[] destRow, int db, int dx, 
			int dw, int dh, int stride,
			int[] src,  int sstart, int sx, 
			int sy, int sw, int sh, 
			int stx, int sty, int shift)
	{
		try
		{
			// Fifteen arguments are forwarded; stx, sty and shift come last, as in every rotate
			// here.
			itsLib.bitRotate(destRow, db, dx, dw, dh, stride, src, sstart,
							 sx, sy, sw, sh, stx, sty, shift);
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}		
	}
	
	/**
	 * byteRotate, shortRotate, intRotate and floatRotate share a thirteen-parameter list that
	 * differs only in array type.
	 */
	public void byteRotate(byte[] destRow, int db, int dx, int dw, int dh, 
			 byte[] src, int sx, int sy, int sw, int sh, 
			 int stx, int sty, int shift) 
	{
		try
		{
			// The arguments pass straight through; no rotation parameter is computed or clamped
			// here.
			itsLib.byteRotate(destRow, db, dx, dw, dh, src, sx, sy, sw, 
						  sh, stx, sty, shift);
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}		
	}
	
	/**
	 * The short rotate, with the same parameter order as byteRotate.
	 */
	public void shortRotate(short[] destRow, int db, int dx, int dw, int dh, 
			 short[] src, int sx, int sy, int sw,
			 int sh,  int stx, int sty, int shift)  
	{
		try
		{
			// Forwards the same thirteen arguments as byteRotate.
			itsLib.shortRotate(destRow, db, dx, dw, dh, src, sx, sy, 
					 sw, sh, stx, sty, shift); 
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}		
	}
	
	/**
	 * The int rotate, the third of the four typed rotates.
	 */
	public void intRotate(int[] destRow, int db, int dx, int dw, int dh,
			int[] src, int sx, int sy, int sw, int sh, 
			int stx, int sty, int shift)
	{
		try
		{
			// Failure handling is the same as for every void wrapper.
			itsLib.intRotate(destRow, db, dx, dw, dh, src, sx, sy, sw, 
					  sh, stx, sty, shift);
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}		
	}
	
	/**
	 * The only float-typed wrapper in this class; the other float parameters appear only in the
	 * DWT methods.
	 */
	public void floatRotate(float[] destRow, int db, int dx, int dw, int dh, 
			  float[] src, int sx, int sy, int sw,
			  int sh, int stx, int sty, int shift) 	   
	{
		try
		{
			// The float arrays are forwarded by reference, and destRow is written by the delegate.
			itsLib.floatRotate(destRow, db, dx, dw, dh, src, sx, sy, sw, 
						   sh, stx, sty, shift);
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}		
	}
	
	
	/**
	 * The bit-destination rotate from a byte source. It declares fg before bg, unlike bitByteBlt
	 * and bitByteFlip.
	 */
	public void bitByteRotate(int[] destRow, int db, int dx, int dw, int dh, 	
						  int stride, byte fg, byte bg, byte[] src, 
						  int sx, int sy, int sw, int sh, int stx, int sty,
						  int shift)
	{
		try
		{
			// fg is passed before bg, following this method's own declaration.
			itsLib.bitByteRotate(destRow, db, dx, dw, dh, stride, fg, bg, src, sx, 
							 sy, sw, sh, stx, sty, shift);
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}		
	}
	
	/**
	 * The short-source version, also with fg before bg.
	 */
	public void bitShortRotate(int[] destRow, int db, int dx, int dw, int dh, 
			   			   int stride, short fg, short bg, short[] src,
			   			   int sx, int sy, int sw, int sh, int stx, int sty,
			   			   int shift)
	{
		try
		{
			// Sixteen arguments are forwarded in declaration order.
			itsLib.bitShortRotate(destRow, db, dx, dw, dh, stride, fg, bg, src,
								sx, sy, sw, sh, stx, sty, shift);
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}		
	}
	
	/**
	 * The int-source version, with int fg and bg in the fg-first order.
	 */
	public void bitIntRotate(int[] destRow, int db, int dx, int dw, int dh, 
						   int stride, int fg, int bg, int[] src, 
						   int sx, int sy, int sw, int sh, int stx, int sty,
						   int shift)
	{
		try
		{
			// Forwards the same sixteen arguments as bitByteRotate.
			itsLib.bitIntRotate(destRow, db, dx, dw, dh, stride, fg, bg, src, 
							sx, sy, sw, sh, stx, sty, shift);
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}		
	}
	
	
	/**
	 * A byte destination from an int source. Here src comes before table, the reverse of
	 * byteIntBlt and byteIntFlip, where trans precedes source.
	 */
	public void byteIntRotate(byte[] destRow, int db, int dx, int dw, int dh, 
			int[] src, int[] table, int sx, 
			int sy, int sw, int sh, int stx, int sty, int shift) 	    
	{
		try
		{
			// The call passes src and then table, matching this declaration.
			itsLib.byteIntRotate(destRow, db, dx, dw, dh, src, table,
						sx, sy, sw, sh, stx, sty, shift);
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}		
	}
	

	
	/**
	 * A run-array rotate into a bit row, ending with top, opstride and opcodes.
	 */
	public void runBitRotate(byte[] destRunArray, int[] destRow, int dx, 
									 short[][] srcRun, int sx, int sstride, 
									 int maxDst, int maxXst, 
									 int[] srcRow, int ssx, int ssy, 
									 int maxXt, int maxYt, int maxXet,
									 int maxYet, int shift, boolean inverted, int top, 
									 int opstride, int[] opcodes)
	{
		try
		{
			// Twenty arguments are forwarded. shift, inverted and top sit between the max values
			// and opstride.
			itsLib.runBitRotate(destRunArray, destRow, dx, srcRun, sx, sstride, 
							maxDst, maxXst, srcRow, ssx, ssy, maxXt, 
							maxYt, maxXet, maxYet, shift, inverted, top, opstride, opcodes);
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}		
	}
	
	/**
	 * The byte run rotate, whose trailing flags run vFlip, top, inverted before opcodes.
	 */
	public void runByteRotate(byte[] destRunArray, int[] destRow, int dx, 
										short[][] srcRun, int sx, int sstride, 
										int maxDst, int maxXst, 
										byte fg, byte bg, byte[] srcRow, 
										int ssx, int ssy, int maxXt, int maxYt, 
										int maxXet, int maxYet, boolean vFlip, 
										int top, boolean inverted, int[] opcodes)
	{
		try
		{
			// fg precedes bg, as declared.
			itsLib.runByteRotate(destRunArray, destRow, dx, srcRun, sx, sstride, 
							maxDst, maxXst, fg, bg, srcRow, ssx, ssy, 
							maxXt, maxYt, maxXet, maxYet, vFlip, top, inverted, 
							opcodes);
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}		
	}
	
	 
	/**
	 * The short run rotate, with the same parameter order as runByteRotate.
	 */
	public void runShortRotate(byte[] destRunArray, int[] destRow, int dx, 
										short[][] srcRun, int sx, int sstride, 
										int maxDst, int maxXst, 
										short fg, short bg, short[] srcRow,
										int ssx, int ssy, int maxXt, int maxYt, 
										int maxXet, int maxYet, boolean vFlip, 
										int top, boolean inverted, 
										int[] opcodes)
	{
		try
		{
			// Twenty-one arguments are forwarded unchanged.
			itsLib.runShortRotate(destRunArray, destRow, dx, srcRun, sx, sstride, 
					maxDst, maxXst, fg, bg, srcRow, ssx, ssy, maxXt, maxYt, 
					maxXet, maxYet, vFlip, top, inverted, opcodes);
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}		
	}
	
	/**
	 * The int run rotate, completing the trio.
	 */
	public void runIntRotate(byte[] destRunArray, int[] destRow, int dx, 
								short[][] srcRun, int sx, int sstride, 
								int maxDst, int maxXst, 
								int fg, int bg, int[] srcRow, int ssx, 
	                            int ssy, int maxXt, int maxYt, 
	                            int maxXet, int maxYet, boolean vFlip,
	                            int top, boolean inverted, 
	                            int[] opcodes)
	{
		try
		{
			// The call matches the declaration order exactly, including vFlip, top, inverted.
			itsLib.runIntRotate(destRunArray, destRow, dx, srcRun, sx, sstride, maxDst, maxXst,
							fg, bg, srcRow, ssx, ssy, maxXt, maxYt, maxXet, 
							maxYet, vFlip, top, inverted, opcodes);
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}		
	}

	/**
	 * A horizontal shear over byte arrays. It forwards top before left, and the bg byte lies
	 * between the source and destination groups.
	 */
	public void byteShearH(byte[] s, int sb, int tb,
	int sw, int sh, byte bg,
	byte[] d, int db, int top, int left,
	int h, int k, int start, int end) 
	{
		try
		{
			// Fourteen arguments are forwarded; start and end close the list.
			itsLib.byteShearH(s, sb, tb, sw, sh, bg, d, db, top, left, h, k, start, end);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * The vertical byte shear, parallel to byteShearH but named topPad and leftPad, with v in
	 * place of h.
	 */
	public void byteShearV(byte[] s, int sb, int tb,
	int sw, int sh, byte bg,
	byte[] d, int db, int topPad, int leftPad,
	int v, int k, int start, int end) 
	{
		try
		{
			// The argument order matches the declaration, topPad before leftPad.
			itsLib.byteShearV(s, sb, tb, sw, sh, bg, d, db, topPad, leftPad, 
					         v, k, start, end);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * The short shear adds optable and transTable arrays ahead of bg.
	 */
	public void shortShearH(short[] s, int sb, int tb,
	int sw, int sh, int[] optable, int[] transTable, short bg,
	short[] d, int db, int top, int left,
	int h, int k, int start, int end)
	{
		try
		{
			// Sixteen arguments are forwarded, and both int[] tables are passed by reference.
			itsLib.shortShearH(s, sb, tb, sw, sh, optable, transTable, bg, d, db, top, left, 
				  				h, k, start, end);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * The vertical short shear, which takes top and w where shortShearH takes top and left.
	 */
	public void shortShearV(short[] s, int sb, int tb,
	int sw, int sh, int[] optable, int[] transTable, short bg,
	short[] d, int db, int top, int w,
	int v, int k, int start, int end) 
	{
		try
		{
			// Forwards sixteen arguments in declared order.
			itsLib.shortShearV(s, sb, tb, sw, sh, optable, transTable, bg, d, db, top, w, 
							v, k, start, end);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * The int shear, with an op and a trailing fg. It places leftPad before topPad, the reverse of
	 * byteShearV.
	 */
	public void intShearH(int[] s, int sb, int tb,
	int sw, int sh,
	int[] opcodes, int[] transTable, int op, int[] d, int db,
	int leftPad, int topPad, int h, int start, int end, int fg) 
	{
		try
		{
			// leftPad is passed before topPad, as declared here.
			itsLib.intShearH(s, sb, tb, sw, sh, opcodes, transTable, op, d, db, 
							leftPad, topPad, h, start, end, fg);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * The vertical int shear, with the same leftPad-then-topPad order as intShearH.
	 */
	public void intShearV(int[] s, int sb, int tb,
	int sw, int sh,
	int[] opcodes, int[] transTable, int op, int[] d, int db, int leftPad,
	int topPad, int v, int start, int end, int fg) 
	{
		try
		{
			// Sixteen arguments are forwarded, with fg last.
			itsLib.intShearV(s, sb, tb, sw, sh, opcodes, transTable, op, d, db, leftPad, topPad,
							v, start, end, fg);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}

	/**
	 * The byte reduce, the simplest of the reduce wrappers, with no tables. dividend, pad and op
	 * come last in every reduce.
	 */
	public void byteReduce(byte[] src, int sb, int tb, int width, int heightSkip,
						   byte[] dest, int db, int dx, int dy, int dw,
						   int dividend, int pad, int op) 
	{
		try
		{
			// All thirteen arguments go through on one line.
			itsLib.byteReduce(src, sb, tb, width, heightSkip, dest, db, dx, dy, dw, dividend, pad, op);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * The short reduce adds optable and transTable after heightSkip.
	 */
	public void shortReduce(short[] src, int sb, int tb, int width, int heightSkip,
	int[] optable, int[] transTable, short[] dest, int db,
	int dx, int dy, int dw, int dividend, int pad, int op) 
	{
		try
		{
			// Fifteen arguments are forwarded unchanged.
			itsLib.shortReduce(src, sb, tb, width, heightSkip, optable, transTable, 
					  			dest, db, dx, dy, dw, dividend, pad, op);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * The int reduce, with the same shape as shortReduce.
	 */
	public void intReduce(int[] src, int sb, int tb, int width, int heightSkip,
	int[] optable, int[] transTable, int[] dest, int db,
	int dx, int dy, int dw, int dividend, int pad, int op) 
	{
		try
		{
			// Forwards in the same order as shortReduce.
			itsLib.intReduce(src, sb, tb, width, heightSkip, optable, transTable,
							dest, db, dx, dy, dw, dividend, pad, op);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * A bit-source reduce into a byte destination; fg precedes bg, and ss follows heightSkip.
	 */
	public void bitByteReduce(int[] src, int sb, int tb, int width, int heightSkip,
	int ss, byte fg, byte bg, byte[] dest, int db,
	int dx, int dy, int dw, int dividend, int pad, int op) 
	{
		try
		{
			// Sixteen arguments are forwarded in declared order.
			itsLib.bitByteReduce(src, sb, tb, width, heightSkip, ss, fg, bg, 
								 dest, db, dx, dy, dw, dividend, pad, op);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * The short-destination bit reduce. It adds optable and transTable before fg and bg.
	 */
	public void bitShortReduce(int[] src, int sb, int tb, int width, int heightSkip,
	int ss, int[] optable, int[] transTable, short fg, short bg, short[] dest, 
	int db, int dx, int dy, int dw, int dividend, int pad, int op) 
	{
		try
		{
			// Eighteen arguments are forwarded unchanged.
			itsLib.bitShortReduce(src, sb, tb, width, heightSkip, ss, optable, 
							  		transTable, fg, bg, dest, db, dx, dy, dw, dividend, pad, op);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * The int-destination bit reduce, parallel to bitShortReduce.
	 */
	public void bitIntReduce(int[] src, int sb, int tb, int width, int heightSkip,
	int ss, int[] optable, int[] transTable, int fg, int bg, int[] dest, 
	int db, int dx, int dy, int dw, int dividend, int pad, int op) 
	{
		try
		{
			// Forwards the same eighteen-argument shape with int fg, bg and dest.
			itsLib.bitIntReduce(src, sb, tb, width, heightSkip, ss, optable,
								transTable, fg, bg, dest, db, dx, dy, dw, dividend, pad, op);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * Takes two int[] outputs, destRow and dest, and forwards both by reference.
	 */
	public void byteIntReduce(byte[] src, int sb, int tb, int width, int heightSkip,
				int[] optable, int[] transTable, int[] destRow, 
				int[] dest, int db,
				int dx, int dy, int dw, int dividend, int pad, int op) 
	{
		try
		{
			// The two int[] arrays sit next to each other, so their order is kept exactly as
			// declared.
			itsLib.byteIntReduce(src, sb, tb, width, heightSkip, optable, transTable, 
							destRow, dest, db, dx, dy, dw, dividend, pad, op);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * The byte run reduce, ending in a single op int rather than an opcodes array.
	 */
	public void runByteReduce(byte[] destRunArray, int[] destRow, int dx, 
									short[][] srcRun, int sx, int sstride, 
									int maxDst, int maxXst, 
									byte fg, byte bg, byte[] srcRow, 
									int ssx, int ssy, int maxXt,  int maxYt, 
									int maxXet, int maxYet, int op)
	{
		try
		{
			// Eighteen arguments are forwarded.
			itsLib.runByteReduce(destRunArray, destRow, dx, srcRun, sx, sstride, 
							maxDst, maxXst, fg, bg, srcRow, ssx, 
							ssy, maxXt, maxYt, maxXet, maxYet, op);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * The short run reduce adds optable and transTable before fg and bg.
	 */
	public void runShortReduce(byte[] destRunArray, int[] destRow, int dx, 
									short[][] srcRun, int sx, int sstride, 
									int maxDst, int maxXst, 
									int[] optable, int[] transTable, short fg, short bg,
									short[] srcRow, int ssx, int ssy, 
									int maxXt, int maxYt, int maxXet, 
									int maxYet, int op)
	{
		try
		{
			// Twenty arguments are forwarded unchanged.
			itsLib.runShortReduce(destRunArray, destRow, dx, srcRun, sx, sstride, 
							maxDst, maxXst, optable, transTable, fg, bg, srcRow, ssx, ssy, 
							maxXt, maxYt, maxXet, maxYet, op);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * The int run reduce, with the same order as runShortReduce.
	 */
	public void runIntReduce(byte[] destRunArray, int[] destRow, int dx, 
								short[][] srcRun, int sx, int sstride, 
								int maxDst, int maxXst, 
								int[] optable, int[] transTable, int fg, int bg,
								int[] srcRow, int ssx, int ssy, 
								int maxXt, int maxYt, int maxXet, int maxYet,
								int op) 
	{
		try
		{
			// Twenty arguments are forwarded unchanged.
			itsLib.runIntReduce(destRunArray, destRow, dx, srcRun, sx, sstride, 
					maxDst, maxXst, optable, transTable, fg, bg, srcRow, ssx, ssy, 
					maxXt, maxYt, maxXet, maxYet, op);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * The first of six conversion wrappers. Each takes normalize first and shift last, with source
	 * and dest blocks between them.
	 */
	public void shortConvert(int normalize, short[] source, int sx, int sy, int sw,
			  				int sh, int s, short[] dest, int dx, int dy, int dw, 
			  				int dh, int d,int shift)
	{
		try
		{
			// Fourteen arguments are forwarded; no normalization is applied in the wrapper.
			itsLib.shortConvert(normalize, source, sx, sy, sw, sh, s, dest, 
								dx, dy, dw, dh, d, shift);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * short to byte conversion, with the same argument shape.
	 */
	public void shortByteConvert(int normalize, short[] source, int sx, int sy, 
			  				   int sw, int sh, int s, byte[] dest, int dx, 
			  				   int dy, int dw, int dh, int d, int shift)
	{  
		try
		{
			// Forwarded unchanged.
			itsLib.shortByteConvert(normalize, source, sx, sy, sw, sh, s, dest, dx, dy,
							   dw, dh, d, shift);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * short to int conversion.
	 */
	public void shortIntConvert(int normalize, short[] source, int sx, int sy, 
							int sw, int sh, int s, int[] dest, int dx, 
							int dy, int dw, int dh, int d, int shift)
	{  
		try
		{
			// Forwarded unchanged.
			itsLib.shortIntConvert(normalize, source, sx, sy, sw, sh, s, dest, 
							  		dx, dy, dw, dh, d, shift);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * int to int conversion.
	 */
	public void intConvert(int normalize, int[] source, int sx, int sy, int sw,
						   int sh, int s, int[] dest, int dx, int dy, int dw, 
						   int dh, int d, int shift)
	{  
		try
		{
			// Forwarded unchanged.
			itsLib.intConvert(normalize, source, sx, sy, sw, sh, s, dest, dx, 
					  		  dy, dw, dh, d, shift);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * int to byte conversion.
	 */
	public void intByteConvert(int normalize, int[] source, int sx, int sy,
							   int sw, int sh,int s, byte[] dest, int dx, 
				   			   int dy, int dw, int dh, int d, int shift)
	{  
		try
		{
			// Fourteen arguments are forwarded on one line.
			itsLib.intByteConvert(normalize, source, sx, sy, sw, sh, s, dest, dx, dy, dw, dh, d, shift);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * int to short conversion, the last of the six.
	 */
	public void intShortConvert(int normalize, int[] source, int sx, int sy,
								int sw, int sh, int s, short[] dest, int dx,
								int dy, int dw, int dh, int d, int shift)
	{  
		try
		{
			// Forwarded unchanged.
			itsLib.intShortConvert(normalize, source, sx, sy, sw, sh, s, dest,
							  		dx, dy, dw, dh, d, shift);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * The map wrappers declare sh before sw, and the wrapper forwards them in that order. Each
	 * takes a short[] colorTable whatever its source type.
	 */
	public void byteMap(int normalize, byte[] src, int sx, int sy, 
			 			  int sh, int sw, short[] colorTable, 
			 			  byte[] dest, int dx, int dy, int dw, int dh, int d, int shift)
	{
		try
		{
			// colorTable is passed by reference and not read here.
			itsLib.byteMap(normalize, src, sx, sy, sh, sw, colorTable, dest, 
						dx, dy, dw, dh, d, shift);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * The short map, with the same sh-then-sw order.
	 */
	public void shortMap(int normalize, short[] src, int sx, int sy,
						 int sh, int sw, short[] colorTable, 
						 short[] dest, int dx, int dy, int dw, int dh, int d, int shift)
	{
		try
		{
			// Forwarded unchanged.
			itsLib.shortMap(normalize, src, sx, sy, sh, sw, colorTable, dest, dx, dy,
						 	dw, dh, d, shift);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * The int map, which still takes a short[] colorTable.
	 */
	public void intMap(int normalize, int[] src, int sx, int sy,
						  int sh, int sw, short[] colorTable, 
						  int[] dest, int dx, int dy, int dw, int dh, int d, int shift)
	{
		try
		{
			// Forwarded unchanged.
			itsLib.intMap(normalize, src, sx, sy, sh, sw, colorTable, dest, dx, dy, 
						  dw, dh, d, shift);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * An int-returning wrapper that fills a short[] destRun from an int rowBuffer and returns -1
	 * on failure.
	 */
	public int bitRunW(int[] rowBuffer, int normalize, int maxX, int maxY,
			  		   int top, int bottom, short[] destRun, int db, int widthDe,
			  		   int heightDe, int thresh, int ux, int uy)
	{
		// This -1 stays if the delegate throws.
		int result = -1;
		
		try
		{
			// Thirteen arguments are forwarded, and the delegate's return replaces the default.
			result = itsLib.bitRunW(rowBuffer, normalize, maxX, maxY, top, bottom, 
									destRun, db, widthDe, heightDe, thresh, 
									ux, uy);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
		
		// Returns the delegate's value or -1.
		return result;
	}
	
	/**
	 * A byte nearest-neighbour zoom taking both a destBand and a destRunArray, each forwarded by
	 * reference.
	 */
	public void byteZoomNN(int normalize, int xin, byte[] bandBuffer, int bb, 
			 int maxInHeight, int maxInWidth, int inHeightDz,  int ux,  int uy,  int ty, int mag,
			 int[] destRow, int db, int topPad, byte[] destBand,
			 int maxOutWidth,  int maxOutHeight, int outWidthDz,  int outHeightDz,
			 byte[] destRunArray)
 {
		try
		{
			// Twenty arguments are forwarded; outWidthDz and outHeightDz come just before
			// destRunArray.
			itsLib.byteZoomNN(normalize, xin, bandBuffer, bb, maxInHeight, maxInWidth,
							  inHeightDz,  ux,  uy,  ty, mag, destRow, db, topPad, 
							  destBand, maxOutWidth,  maxOutHeight, outWidthDz,  
							  outHeightDz, destRunArray);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
 }
	
	/**
	 * A byte zoom that takes a FISTinterpKernel and an hTable, plus hRun and hRow arrays at the
	 * end.
	 */
	public void byteZoom(int normalize, int xin, byte[] bandBuffer, int bb, 
						 int maxInHeight, int maxInWidth, int inHeightDz, int ux, int uy, int ty, 
						 int mag,int[] destRow, int db, int topPad, byte[] destBand,
						 int maxOutWidth,  int maxOutHeight, 
						 FISTinterpKernel kern, int[] hTable, int PH, int PV, byte[] destRunArray, int d, 
						 int destRunCount, int minInWidth, int minInHeight, byte[] hRun, int[] hRow)
	{
		try
		{
			// Twenty-eight arguments are forwarded. PH and PV follow hTable in the order declared.
			itsLib.byteZoom(normalize, xin, bandBuffer, bb, maxInHeight, maxInWidth,
						    inHeightDz, ux, uy, ty, mag, destRow, db, topPad, destBand, 
						    maxOutWidth, maxOutHeight, kern, 
						    hTable, PH, PV, destRunArray, d, destRunCount, minInWidth, 
						    minInHeight, hRun, hRow);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * A short nearest-neighbour zoom, with no run array, unlike byteZoomNN.
	 */
	public void shortZoomNN(int normalize, int xin, short[] bandBuffer, int bb, 
		    int maxInHeight, int maxInWidth,  int inHeightDz,  int ux,  int uy,  
		    int ty,  int mag,  int[] destRow, int db, int topPad, short[] destBand, 
		    int maxOutWidth, int maxOutHeight, int outWidthDz, int outHeightDz)
	{
		try
		{
			// Nineteen arguments are forwarded unchanged.
			itsLib.shortZoomNN(normalize, xin, bandBuffer, bb, maxInHeight, maxInWidth,
					   inHeightDz,  ux,  uy,  ty,  mag,  destRow, db,
					   topPad, destBand, maxOutWidth, maxOutHeight, 
					   outWidthDz, outHeightDz);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * The short zoom, which adds xTable, yTable and a translucent flag before kern.
	 */
	public void shortZoom(int normalize, int xin, short[] bandBuffer, int bb, 
						  int maxInWidth,  int[] xTable, int[] yTable, 
						  int maxInHeight, int inHeightDz,
						  int ux, int uy,  int ty, int mag, int[] destRow, int db, 
						  int topPad, short[] destBand, int maxOutWidth, int maxOutHeight,
						  boolean translucent, FISTinterpKernel kern, int[] hTable, int PH, int PV,
						  short[] hRun, int d, int runCount, int minInWidth, int minInHeight, 
						  int outWidthDz,  int[] hRow)
	{
		try
		{
			// translucent is passed between maxOutHeight and kern, as declared.
			itsLib.shortZoom(normalize, xin, bandBuffer, bb, maxInWidth,
							 xTable, yTable, maxInHeight, 
							 inHeightDz, ux, uy, ty, mag, destRow, db, topPad, 
							 destBand, maxOutWidth, maxOutHeight,
							 translucent, kern, hTable, PH, PV, hRun, d, runCount,
							 minInWidth, minInHeight, outWidthDz, hRow);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * An int nearest-neighbour zoom, with the same parameters as shortZoomNN.
	 */
	public void intZoomNN(int normalize, int xin, int[] bandBuffer, int bb, 
			   			  int maxInHeight, int maxInWidth,  int inHeightDz,  int ux,  int uy,  
			   			  int ty,  int mag,  int[] destRow, int db, int topPad, int[] destBand, 
			   			  int maxOutWidth, int maxOutHeight, int outWidthDz, int outHeightDz)
	{
		try
		{
			// Forwarded unchanged.
			itsLib.intZoomNN(normalize, xin, bandBuffer, bb, maxInHeight, maxInWidth,
					   inHeightDz,  ux,  uy,  ty,  mag,  destRow, db,
					   topPad, destBand, maxOutWidth, maxOutHeight, 
					   outWidthDz, outHeightDz);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * The int zoom, parallel to shortZoom, including the translucent flag.
	 */
	public void intZoom(int normalize, int xin, int[] bandBuffer, int bb, 
						int maxInWidth,  int[] xTable, int[] yTable, 
						int maxInHeight, int inHeightDz, int ux, 
						int uy, int ty, int mag, int[] destRow, int db, int topPad, 
						int[] destBand, int maxOutWidth, int maxOutHeight, boolean translucent, 
						FISTinterpKernel kern, int[] hTable, int PH, int PV, int[] hRun, int d, 
						int runCount, int minInWidth, int minInHeight, int outWidthDz, int[] hRow)
	{
		try
		{
			// Thirty-one arguments are forwarded in declared order.
			itsLib.intZoom(normalize, xin, bandBuffer, bb, maxInWidth,
						   xTable, yTable, maxInHeight, 
						   inHeightDz, ux, uy, ty, mag, destRow, db, topPad, 
						   destBand, maxOutWidth, maxOutHeight,
						   translucent, kern, hTable, PH, PV, hRun, d, runCount, 
						   minInWidth, minInHeight, outWidthDz, hRow);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * A byte-source nearest-neighbour zoom into a short destBand, with a short[] destRunArray.
	 */
	public void byteShortZoomNN(int normalize, int xin, byte[] bandBuffer, int bb, 
								int maxInHeight, int maxInWidth,  int inHeightDz,  int ux,  int uy,  
								int ty,  int mag,  int[] destRow, int db, int topPad, short[] destBand, 
								int maxOutWidth, int maxOutHeight, int outWidthDz, int outHeightDz,
								short[] destRunArray)
	{
		try
		{
			// Forwarded unchanged.
			itsLib.byteShortZoomNN(normalize, xin, bandBuffer, bb, maxInHeight,
					   maxInWidth, inHeightDz,  ux,  uy,  ty,  mag,  destRow,
					   db, topPad, destBand, maxOutWidth, maxOutHeight, 
					   outWidthDz, outHeightDz, destRunArray);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * A byte-source interpolating zoom into a short destination, using a byte[] destRunArray and a
	 * short[] hRun.
	 */
	public void byteShortZoom(int normalize, int xin, byte[] bandBuffer, int bb, 
							  int maxInHeight, int maxInWidth,  int inHeightDz, int ux, int uy, 
							  int ty, int mag, int[] destRow, int db, int topPad, short[] destBand, 
							  int maxOutWidth, int maxOutHeight, 
							  FISTinterpKernel kern, int[] hTable, int PH, int PV, byte[] destRunArray, int d, int destRunCount, 
							  int minInWidth, int minInHeight, short[] hRun, int[] hRow)
	{
		try
		{
			// Forwarded unchanged.
			itsLib.byteShortZoom(normalize, xin, bandBuffer, bb, maxInHeight, maxInWidth,
						    inHeightDz, ux, uy, ty, mag, destRow, db, topPad, destBand, 
						    maxOutWidth, maxOutHeight, kern, 
						    hTable, PH, PV, destRunArray, d, destRunCount, minInWidth, 
						    minInHeight, hRun, hRow);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * A byte-source nearest-neighbour zoom into an int destBand.
	 */
	public void byteIntZoomNN(int normalize, int xin, byte[] bandBuffer, 
							  int bb, int maxInHeight, int maxInWidth, int inHeightDz,  
							  int ux,  int uy,  int ty, int mag,  int[] destRow, int db, 
							  int topPad, int[] destBand, int maxOutWidth, 
							  int maxOutHeight, int outWidthDz, int outHeightDz,
							  int[] destRunArray)
	{
		try
		{
			// Forwarded unchanged.
			itsLib.byteIntZoomNN(normalize, xin, bandBuffer, bb, maxInHeight, 
							 maxInWidth, inHeightDz,  ux,  uy,  ty,  mag,  destRow, 
							 db, topPad, destBand, maxOutWidth,  maxOutHeight, 
							 outWidthDz,  outHeightDz, destRunArray);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * A byte-source interpolating zoom into int, with an int[] hRun.
	 */
	public void byteIntZoom(int normalize, int xin, byte[] bandBuffer, int bb, 
							int maxInHeight, int maxInWidth,  int inHeightDz,  int ux,  int uy, 
							int ty,  int mag,  int[] destRow, int db, int topPad, int[] destBand, 
							int maxOutWidth, int maxOutHeight, 
							FISTinterpKernel kern, int[] hTable, int PH, int PV, byte[] destRunArray, 
							int d, int destRunCount, int minInWidth, int minInHeight,
							int[] hRun, int[] hRow)
	{
		try
		{
			// Forwarded unchanged.
			itsLib.byteIntZoom(normalize, xin, bandBuffer, bb, maxInHeight, maxInWidth, 
							   inHeightDz, ux, uy, ty, mag, destRow, db, topPad, 
							 	destBand, maxOutWidth, maxOutHeight, 
							 	kern, hTable, PH, PV, destRunArray, d, 
							 	destRunCount, minInWidth, minInHeight, hRun, hRow);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * A short-source zoom into a byte destBand. Its destRunArray here is short[] and its hRun is
	 * byte[].
	 */
	public void shortByteZoom(int normalize, int xin, short[] bandBuffer, int bb, 
							  int maxInWidth,  int[] xTable, int[] yTable, 
							  int maxInHeight, int inHeightDz,
							  int ux, int uy,  int ty, int mag, int[] destRow, int db, 
							  int topPad, byte[] destBand, int maxOutWidth, int maxOutHeight,
							  FISTinterpKernel kern, int[] hTable, int PH, int PV, 
							  short[] destRunArray, int d, int runCount, int minInWidth, int minInHeight, 
							  byte[] hRun,  int[] hRow)
	{
		try
		{
			// Forwarded unchanged.
			itsLib.shortByteZoom(normalize, xin, bandBuffer, bb, maxInWidth,
					 xTable, yTable, maxInHeight, inHeightDz, ux, uy, ty, 
					 mag, destRow, db, topPad, destBand, maxOutWidth, maxOutHeight,
					 kern, hTable, PH, PV, destRunArray, d, runCount, 
					 minInWidth, minInHeight, hRun, hRow);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * A short-source zoom into int, adding alphaTable and colorTable before kern.
	 */
	public void shortIntZoom(int normalize, int xin, short[] bandBuffer, int bb, 
							 int maxInWidth,  int[] xTable, int[] yTable, int maxInHeight,
							 int inHeightDz, int ux, int uy,  int ty, int mag, int[] destRow, int db, 
							 int topPad, int[] destBand, int maxOutWidth, int maxOutHeight,
							 int[] alphaTable, int[] colorTable, FISTinterpKernel kern, int[] hTable, int PH, int PV,
							 short[] destRunArray, int d, int runCount, int minInWidth, 
							 int minInHeight, int[] hRun, int[] hRow)
	{
		try
		{
			// Thirty-two arguments are forwarded; the two extra tables keep their position.
			itsLib.shortIntZoom(normalize, xin, bandBuffer, bb, maxInWidth, 
							  xTable, yTable, maxInHeight, inHeightDz, ux, uy, ty, mag, 
							  destRow, db, topPad, destBand, maxOutWidth, maxOutHeight, 
							  alphaTable, colorTable, kern, hTable, PH, PV, destRunArray, d, 
							  runCount, minInWidth, minInHeight, hRun, hRow);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * The byte BltC wrapper, forwarding an opcodes array and a final op.
	 */
	public void byteBltC(byte[] inArray, int e, int endPad, int count, int srcEnd, 
						 byte[] destBand, int bd, int bandEnd, int d, int endBandPad, 
						 int fromDz, int s, int[] opcodes, int fromEndPad, int op)
	{
		try
		{
			// Fifteen arguments are forwarded.
			itsLib.byteBltC(inArray, e, endPad, count, srcEnd, destBand, bd, 
							bandEnd, d, endBandPad, fromDz, s, opcodes, fromEndPad, op);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}

	/**
	 * The short BltC adds optable and transTable after srcEnd.
	 */
	public void shortBltC(short[] inArray, int e, int endPad, int count, int srcEnd, 
	int[] optable, int[] transTable, short[] destBand, int bd, int bandEnd, int d, int endBandPad, 
	int fromDz, int s, int[] opcodes, int fromEndPad, int op)
	{
		try
		{
			// Forwarded unchanged.
			itsLib.shortBltC(inArray, e, endPad, count, srcEnd, optable, transTable, destBand, bd,
							 bandEnd, d, endBandPad, fromDz, s, opcodes, 
							 fromEndPad, op);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}		
	}

	/**
	 * The int BltC, with the same shape as shortBltC.
	 */
	public void intBltC(int[] inArray, int e, int endPad, int count, int srcEnd, 
	int[] optable, int[] transTable, int[] destBand, int bd, int bandEnd, int d, int endBandPad, 
	int fromDz, int s, int[] opcodes, int fromEndPad, int op) 
	{
		try
		{
			// Forwarded unchanged.
			itsLib.intBltC(inArray, e, endPad, count, srcEnd, optable, transTable, destBand, bd,
						  bandEnd, d, endBandPad, fromDz, s, opcodes, fromEndPad, op);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}		
	}

	/**
	 * A bit-band BltC from a byte source, with fg before bg.
	 */
	public void bitByteBltC(int[] destBand, int run, int start, int width, int fromDz,
	int stride, byte fg, byte bg, byte[] s, int startxx, int bitEnd, 
	int bc, int ds, int opcond, int op, int[] opcodes, int dend, 
	  int dest) 
	{
		try
		{
			// Eighteen arguments are forwarded.
			itsLib.bitByteBltC(destBand, run, start, width, fromDz, stride, fg, bg, s, startxx, 
							   bitEnd, bc, ds, opcond, op, opcodes, dend, dest);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}		
	}

	/**
	 * The short-source version declares bg before fg, the reverse of bitByteBltC, and adds optable
	 * and transTable.
	 */
	public void bitShortBltC(int[] destBand, int run, int start, int width, int fromDz,
			int stride, short bg, short fg, int[] optable, int[] transTable, short[] s,
			int startxx, int bitEnd, int bc, int ds, int opcond, int op,
			int[] opcodes, int dend, int dest) 
	{
		try
		{
			// bg is passed first, matching this declaration.
			itsLib.bitShortBltC(destBand, run, start, width, fromDz, stride, bg, fg, optable, 
								transTable, s, startxx, bitEnd, bc, ds, opcond, op, opcodes, dend, dest);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}

	/**
	 * The int-source version, also with bg before fg.
	 */
	public void bitIntBltC(int[] destBand, int run, int start, int width, int fromDz,
			int stride, int bg, int fg, int[] optable, int[] transTable, int[] s, 
			int startxx, int bitEnd, int bc, int ds, int opcond, int op, 
			int[] opcodes, int dend, int dest) 
	{
		try
		{
			// Forwarded unchanged.
			itsLib.bitIntBltC(destBand, run, start, width, fromDz, stride, bg, fg, optable, 
					  transTable, s, startxx, bitEnd, bc, ds, opcond, op, opcodes, dend, dest);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}


	/**
	 * A byte run blit ending with cx and cy after optable. The method body here is indented at the
	 * class level, which does not affect behaviour.
	 */
	public void runByteBltC(byte[] destRunArray, int[] destRow, int dbx, 
			short[][] srcRun, int sx, int s1, int maxSrc, int srcLength,
			byte fg, byte bg, byte[] bandRow, int bx, int by, int bs,
			int opcode, int opx, int opy, boolean clear, int[] optable, 
			int cx, int cy)
{
	try
	{
		// Twenty-one arguments are forwarded.
		itsLib.runByteBltC(destRunArray, destRow, dbx, srcRun, sx, s1, maxSrc, srcLength,
				  		fg, bg, bandRow, bx, by, bs, opcode, opx, opy, clear, optable, 
				  		cx, cy);		
	}
	catch(Exception ex)	
	{
		handleException(ex);
	}
	
}

	/**
	 * A byte run rotate with cx and cy appended after opcodes.
	 */
	public void runByteRotateC(byte[] destRunArray, int[] destRow, int dx, 
			short[][] srcRun, int sx, int sstride, int maxDst, int maxXst,
			byte fg, byte bg, byte[] srcRow, int ssx, int ssy, int maxXt, int maxYt,
			int maxXet, int maxYet, boolean vFlip, int top, 
			boolean inverted, int[] opcodes, int cx, int cy) {
		try
		{
			// Forwarded unchanged.
			itsLib.runByteRotateC(destRunArray, destRow, dx, srcRun, sx, sstride, maxDst, maxXst, 
							fg, bg, srcRow, ssx, ssy, maxXt, maxYt, maxXet, maxYet, vFlip, top, 
							inverted, opcodes, cx, cy);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}		
	}

	/**
	 * The short run BltC, with optable and transTable before bandRow.
	 */
	public void runShortBltC(byte[] destRunArray, int[] destRow, int dbx, 
			short[][] srcRun, int sx, int s1, int maxSrc, int srcLength,
			short fg, short bg, int[] optable, int[] transTable, short[] bandRow, 
			int bx, int by, int bs, int opcode, int opx, int opy, boolean clear, 
			int[] opcodes, int cx, int cy) 
	{
		try
		{
			// Forwarded unchanged.
			itsLib.runShortBltC(destRunArray, destRow, dbx, srcRun, sx, s1, maxSrc, srcLength, 
							 fg, bg, optable, transTable, bandRow, bx, by, bs, opcode, 
							 opx, opy, clear, opcodes, cx, cy);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}

	/**
	 * The short run rotate with cx and cy.
	 */
	public void runShortRotateC(byte[] destRunArray, int[] destRow, int dx, 
			short[][] srcRun, int sx, int sstride, int maxDst, int maxXst,
			short fg, short bg, int[] optable, int[] transTable, short[] srcRow, 
			int ssx, int ssy, int maxXt, int maxYt, int maxXet, int maxYet, 
			boolean vFlip, int top, boolean inverted, int[] opcodes, int cx, int cy) 
	{
		try
		{
			// Forwarded unchanged.
			itsLib.runShortRotateC(destRunArray, destRow, dx, srcRun, sx, sstride, maxDst, maxXst, 
							 		fg, bg, optable, transTable, srcRow, ssx, ssy, maxXt, maxYt, 
							 		maxXet, maxYet, vFlip, top, inverted, opcodes, cx, cy);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
		
	}

	/**
	 * The int run BltC, parallel to runShortBltC.
	 */
	public void runIntBltC(byte[] destRunArray, int[] destRow, int dbx, 
			short[][] srcRun, int sx, int s1, int maxSrc, int srcLength,
			int fg, int bg, int[] optable, int[] transTable, int[] bandRow, 
			int bx, int by, int bs, int opcode, int opx, int opy, boolean clear, 
			int[] opcodes, int cx, int cy) 
	{
		try
		{
			// Forwarded unchanged.
			itsLib.runIntBltC(destRunArray, destRow, dbx, srcRun, sx, s1, maxSrc, srcLength, 
					fg, bg, optable, transTable, bandRow, bx, by, bs, opcode, opx, opy, 
					clear, opcodes, cx, cy);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}

	/**
	 * The int run rotate with cx and cy.
	 */
	public void runIntRotateC(byte[] destRunArray, int[] destRow, int dx, 
			short[][] srcRun, int sx, int sstride, int maxDst, int maxXst,
			int fg, int bg, int[] optable, int[] transTable, int[] srcRow, 
			int ssx, int ssy, int maxXt, int maxYt, int maxXet, int maxYet, 
			boolean vFlip, int top, boolean inverted, int[] opcodes, int cx, int cy) 
	{
		try
		{
		    // Twenty-five arguments are forwarded.
		    itsLib.runIntRotateC(destRunArray, destRow, dx, srcRun, sx, sstride, maxDst, maxXst, 
		    				 fg, bg, optable, transTable, srcRow, ssx, ssy, maxXt, maxYt,
		    				 maxXet, maxYet, vFlip, top, inverted, opcodes, cx, cy);
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}

	/**
	 * A byte BltA whose input is a short[] and whose destination is a byte[]. It ends in bpp.
	 */
	public void byteBltA(short[] inArray, int e, int endPad, int count, int srcEnd, 
						 byte[] destBand, int bd, int fromDz, int s, int bDestEnd, int ds,
						 int bpp) 
	{
		try
		{
			// Forwarded unchanged.
			itsLib.byteBltA(inArray, e, endPad, count, srcEnd, destBand, bd, fromDz, s, 
					  bDestEnd, ds, bpp);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * A short BltA that takes an int[] input and ends in opcond.
	 */
	public void shortBltA(int[] inArray, int e, int endPad, int count, int srcEnd, 
						  short[] destBand, int bd, int fromDz, int s, int ds, int ds1,
						  int opcond) 
	{
		try
		{
			// Forwarded unchanged.
			itsLib.shortBltA(inArray, e, endPad, count, srcEnd, destBand, bd,
							 fromDz, s, ds, ds1, opcond);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * The int BltA, ending in alpha.
	 */
	public void intBltA(int[] inArray, int e, int endPad, int count, int srcEnd, 
	int[] destBand, int bd, int fromDz, int s, int ds, int ds1,
	int alpha) 
    {
		try
		{
			// Forwarded unchanged.
			itsLib.intBltA(inArray, e, endPad, count, srcEnd, destBand, bd, fromDz,
						   s, ds, ds1, alpha);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
    }

	/**
	 * A run-based bit Y wrapper with a positive flag, a singleBand flag and a band index, writing
	 * into outRow.
	 */
	public void runBitY(byte[] destRunArray, int[] destRow, int dbx, 
			short[][] srcRun, int sx, int s1, int maxSrc, int srcLength,
			boolean positive, int fg, int bg, int[] bandRow,
			int bx, int by, int bs, int bw, int bh,
			int[] opcodes, int ox, int oy, int ow, int oh, 
			boolean singleBand, int band, int[] outRow, int ux) {
		try
		{
			// Twenty-six arguments are forwarded.
			itsLib.runBitY(destRunArray, destRow, dbx, srcRun, sx, s1, maxSrc, srcLength, 
					 positive, fg, bg, bandRow, bx, by, bs, bw, bh, opcodes, ox, oy, 
					 ow, oh, singleBand, band, outRow, ux);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * The first runByteY overload, using a byte fg and a rangeLow/rangeHigh pair.
	 */
	public void runByteY(byte[] destRunArray, int[] destRow, int dbx, 
			short[][] srcRun, int sx, int s1, int maxSrc, int srcLength,
			byte fg, int rangeLow, int rangeHigh, byte[] bandRow, 
			int bx, int by, int bw, int bh, int[] opcodes, int ox, 
			int oy, int ow, int oh, boolean singleBand, 
			int band, int[] outRow, int ux, int uy)
	{
		try
		{
			// Forwarded unchanged.
			itsLib.runByteY(destRunArray, destRow, dbx, srcRun, sx, s1, maxSrc, srcLength,
							fg, rangeLow, rangeHigh, bandRow, bx, by, bw, bh, opcodes, 
							ox, oy, ow, oh, singleBand, band, outRow, ux, uy);	
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}

	/**
	 * The second runByteY overload, which takes a srcRow block in place of fg and the range pair.
	 */
	public void runByteY(byte[] destRunArray, int[] destRow, int dbx, 
			short[][] srcRun, int sx, int s1, int maxSrc, int srcLength,
			byte[] srcRow, int rx, int ry, int rs, int rw, int rh, int rl,
			byte[] bandRow, int bx, int by, int bw, int bh, 
			int[] opcodes, int ox, int oy, int ow, int oh, boolean singleBand, 
			  int band, int[] outRow, int ux, int uy) 
	{
		try
		{
			// Forwarded unchanged.
			itsLib.runByteY(destRunArray, destRow, dbx, srcRun, sx, s1, maxSrc, srcLength,
						srcRow, rx, ry, rs, rw, rh, rl, bandRow, bx, by, bw, bh, 
						opcodes, ox, oy, ow, oh, singleBand, band, outRow, ux, uy);	
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}

	/**
	 * The short Y wrapper, adding optable and transTable before the range pair.
	 */
	public void runShortY(byte[] destRunArray, int[] destRow, int dbx, 
						  short[][] srcRun, int sx, int s1, int maxSrc, int srcLength,
						  short fg, int[] optable, int[] transTable, int rangeLow, 
						  int rangeHigh, short[] bandRow, int bx, int by, int bw, int bh, 
						  int[] opcodes, int ox, int oy, int ow, int oh, boolean singleBand, 
						  int band, int[] outRow, int ux, int uy) 
	{
		try
		{
			// Forwarded unchanged.
			itsLib.runShortY(destRunArray, destRow, dbx, srcRun, sx, s1, maxSrc, srcLength,
						 fg, optable, transTable, rangeLow, rangeHigh, bandRow, 
						 bx, by, bw, bh, opcodes, ox, oy, ow, oh, singleBand, 
						 band, outRow, ux, uy);	
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}

	/**
	 * The first runIntY overload, parallel to runShortY.
	 */
	public void runIntY(byte[] destRunArray, int[] destRow, int dbx, 
			short[][] srcRun, int sx, int s1, int maxSrc, int srcLength,
			int fg, int[] optable, int[] transTable, int rangeLow, 
			int rangeHigh, int[] bandRow, int bx, int by, int bw, int bh, 
			int[] opcodes, int ox, int oy, int ow, int oh, boolean singleBand, 
			int band, int[] outRow, int ux, int uy) 
	{
		try
		{
			// Forwarded unchanged.
			itsLib.runIntY(destRunArray, destRow, dbx, srcRun, sx, s1, maxSrc, srcLength,
					  fg, optable, transTable, rangeLow, rangeHigh, bandRow, 
					  bx, by, bw, bh, opcodes, ox, oy, ow, oh, singleBand, 
					  band, outRow, ux, uy);	
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * The second runIntY overload, which adds a srcRow block ahead of the tables.
	 */
	public void runIntY(byte[] destRunArray, int[] destRow, int dbx, 
			short[][] srcRun, int sx, int s1, int maxSrc, int srcLength,
			int[] srcRow, int rx, int ry, int rw, int rh, 
			int[] optable, int[] transTable, int rangeLow, int rangeHigh, 
			int[] bandRow, int bx, int by, int bw, int bh, 
			int[] opcodes, int ox, int oy, int ow, int oh, boolean singleBand, 
			int band, int[] outRow, int ux, int uy) 	
	{
		try
		{
			// Thirty-two arguments are forwarded.
			itsLib.runIntY(destRunArray, destRow, dbx, srcRun, sx, s1, maxSrc, srcLength,
						 srcRow, rx, ry, rw, rh, optable, transTable, rangeLow, 
						 rangeHigh, bandRow, bx, by, bw, bh, opcodes, ox, oy, ow, oh, 
						 singleBand, band, outRow, ux, uy);	
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}

	/**
	 * The bit FillY wrapper, which takes both positive and fill booleans before fg and bg.
	 */
	public void runBitFillY(byte[] destRunArray, int[] destRow, int dbx, 
			short[][] srcRun, int sx, int s1, int maxSrc, int srcLength,
			boolean positive, boolean fill, int fg, int bg, int[] bandRow,
			int bx, int by, int bs, int bw, int bh, 
			int[] opcodes, int ox, int oy, int ow, int oh, 
			boolean singleBand, int band, int[] outRow, int ux) {
		try
		{
			// Forwarded unchanged.
			itsLib.runBitFillY(destRunArray, destRow, dbx, srcRun, sx, s1, maxSrc, srcLength,
						   positive, fill, fg, bg, bandRow, bx, by, bs, bw, bh, 
						   opcodes, ox, oy, ow, oh, singleBand, band, 
						   outRow, ux);	
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * The byte FillY wrapper, with fg, bg and the range pair.
	 */
	public void runByteFillY(byte[] destRunArray, int[] destRow, int dbx, 
			short[][] srcRun, int sx, int s1, int maxSrc, int srcLength,
			byte fg, byte bg, int rangeLow, int rangeHigh, byte[] bandRow,
			int bx, int by, int bw, int bh, int[] opcodes, 
			int ox, int oy, int ow, int oh, 
			boolean singleBand, int band, int[] outRow, int ux, int uy) 
	{
		try
		{
			// Forwarded unchanged.
			itsLib.runByteFillY(destRunArray, destRow, dbx, srcRun, sx, s1, maxSrc, srcLength,
					    fg, bg, rangeLow, rangeHigh, bandRow, bx, by, bw, bh, opcodes, 
					    ox, oy, ow, oh, singleBand, band, outRow, ux, uy);	
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}

	/**
	 * The short FillY wrapper, adding optable and transTable.
	 */
	public void runShortFillY(byte[] destRunArray, int[] destRow, int dbx, 
			 short[][] srcRun, int sx, int s1, int maxSrc, int srcLength,
			 short fg, short bg, int[] optable, int[] transTable, 
			 int rangeLow, int rangeHigh, short[] bandRow, int bx, int by, int bw, int bh, 
			 int[] opcodes, int ox, int oy, int ow, int oh, boolean singleBand, 
			 int band, int[] outRow, int ux, int uy) 
	{
		try
		{
			// Forwarded unchanged.
			itsLib.runShortFillY(destRunArray, destRow, dbx, srcRun, sx, s1, maxSrc, srcLength,
							 fg, bg, optable, transTable, rangeLow, rangeHigh, bandRow,	
							 bx, by, bw, bh, opcodes, ox, oy, ow, oh, singleBand, band, 
							 outRow, ux, uy);	
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}

	/**
	 * The int FillY wrapper, parallel to runShortFillY.
	 */
	public void runIntFillY(byte[] destRunArray, int[] destRow, int dbx, 
			short[][] srcRun, int sx, int s1, int maxSrc, int srcLength,
			int fg, int bg, int[] optable, int[] transTable, 
			int rangeLow, int rangeHigh, int[] bandRow, int bx, int by, int bw, int bh, 
			 int[] opcodes, int ox, int oy, int ow, int oh, boolean singleBand, 
			 int band, int[] outRow, int ux, int uy) 
	{
		try
		{
			// Forwarded unchanged.
			itsLib.runIntFillY(destRunArray, destRow, dbx, srcRun, sx, s1, maxSrc, srcLength,
						 fg, bg, optable, transTable, rangeLow, rangeHigh, bandRow, 
						 bx, by, bw, bh, opcodes, ox, oy, ow, oh, singleBand, band, 
						 outRow, ux, uy);	
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}

	/**
	 * An int-returning wrapper over a short[] and an int[]; it returns -1 if the delegate throws.
	 */
	public int compressDCT(short[] inArray, int count, int[] inArray1) 
	{
		// This default is kept on failure.
		int result = -1;
		
		try
		{
			// Only three arguments are passed, and the result replaces the default.
			result = itsLib.compressDCT(inArray, count, inArray1);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
		
		return result;
	}

	/**
	 * A void wrapper with thirteen arguments, including the extraSpace flag and an output int.
	 */
	public void channelIntIDCT(short[] inArray, int count, int e, int count1, int[] inArray1, 
			int[] ext, boolean extraSpace, int output,
			 int[] inArray2, int clsLen, int s, int rightPad, 
			 int leftPad) 
	{
		try
		{
			// Forwarded unchanged.
			itsLib.channelIntIDCT(inArray, count, e, count1, inArray1, ext, extraSpace, output, 
							  inArray2, clsLen, s, rightPad, leftPad);	
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}
	
	/**
	 * Similar in shape to channelIntIDCT but with four arrays of mixed types; inArray2 is short[],
	 * the rest are int[].
	 */
	public void cChannelIntIDCT(int[] inArray, int endPad, int count, int e, 
			int[] inArray1, short[] inArray2, int[] inArray3, 
			boolean extraSpace, int output, int[] inArray4, int clsLen, 
			int rightPad, int s, int leftPad) 
	{
		try
		{
			// Forwarded unchanged.
			itsLib.cChannelIntIDCT(inArray, endPad, count, e, inArray1, inArray2, inArray3, 
							   extraSpace, output, inArray4, clsLen, rightPad, s, leftPad);	
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}

	/**
	 * The first compressDWT overload, over a short[] input; it returns -1 on failure.
	 */
	public int compressDWT(short[] inArray, int[] inArray1) 
	{
		// Kept if the delegate throws.
		int result = -1;
		
		try
		{
			// Forwards both arrays by reference.
			result = itsLib.compressDWT(inArray, inArray1);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
		
		return result;
	}

	/**
	 * The second compressDWT overload, over an int[] with a predictor int.
	 */
	public int compressDWT(int[] inArray, int predictor, int[] inArray1) 
	{
		// Kept if the delegate throws.
		int result = -1;
		
		try
		{
			// Overload resolution picks the delegate's int[] version from the argument types.
			result = itsLib.compressDWT(inArray, predictor, inArray1);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
		
		return result;
	}

	/**
	 * A void wrapper that passes float min, max and divisor values between the int[] arrays.
	 */
	public void combineDWT(int predictor, int e, int clsLen, int leftPad, float[] inBlock,
			int blockNum, int[] inArray1, float min, int[] inArray2, float max, 
			int[] inArray3, float divisor, int leftPad1, float[] inBlock1, int cap) 
	{
		try
		{
			// Fifteen arguments are forwarded in declared order.
			itsLib.combineDWT(predictor, e, clsLen, leftPad, inBlock, blockNum, inArray1, min, 
						  inArray2, max, inArray3, divisor, leftPad1, inBlock1, cap);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}

	/**
	 * The first bltDWT overload, with a byte[] blkByte output.
	 */
	public void bltDWT(float[] inBlock, int blockNum, int endPad, int et, int leftPad, 
			int clsLen, int cls, int maxSliceHeight, int k, 
			int unset, byte[] blkByte, int blockNum1, int blockNum2, 
			int leftPad1,int block) 
	{
		try
		{
			// Forwarded unchanged.
			itsLib.bltDWT(inBlock, blockNum, endPad, et, leftPad, clsLen, cls, maxSliceHeight, k, 
				  unset, blkByte, blockNum1, blockNum2, leftPad1, block);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}

	/**
	 * The second bltDWT overload, which adds numSlicesToProcess and takes an int[] blkInt instead
	 * of a byte array.
	 */
	public void bltDWT(float[] inBlock, int blockNum, int endPad, int et, int leftPad, 
			int clsLen, int cls, int maxSliceHeight, int k, 
			int unset, int numSlicesToProcess, int[] blkInt, int blockNum1, int blockNum2, 
			int leftPad1, int block) 
	{
		try
		{
			// Sixteen arguments are forwarded; this is the last wrapper, and it follows the same
			// print-and-return failure path as all the others.
			itsLib.bltDWT(inBlock, blockNum, endPad, et, leftPad, clsLen, cls, maxSliceHeight, k, 
							unset, numSlicesToProcess, blkInt, blockNum1, blockNum2, leftPad1, block);		
		}
		catch(Exception ex)	
		{
			handleException(ex);
		}
	}

	
	 
}
