package pririVex;

import java.util.Enumeration;
import java.util.Hashtable;

  /////////////////////////////////////////////////////////////////////////////////////////
 ///========================================================================FISTsysUtils===
/////////////////////////////////////////////////////////////////////////////////////////

/** FIST utilities for the system package */
public class FISTsysUtils
{
 /** Check if two objects are equal (null and null are equal, but null and non-null aren't;
	 otherwise the equals method(s) used) */
  public static boolean equal(Object a,Object b)
	{
	 if(a==null) return(b==null);
	 if(b==null) return(false);
	 return(a.equals(b));
 	}

 /** Check if two arrays are equal (null and null are equal, but null and non-null aren't;
     arrays of different sizes are different; otherwise all elements must be equal) */
  public static boolean arraysEqual(byte[] a,byte[] b)
  {
   if(a==null) return(b==null);
   if(b==null) return(false);
   int len;
   // A length mismatch returns false before the loop, so indexing b by a's bound never overruns.
   if((len=a.length)!=b.length) return(false);
   for(int i=0;i<len;i++)
     if(a[i]!=b[i]) return(false);
   return(true);
 	}

 /** Check if two arrays are equal (null and null are equal, but null and non-null aren't;
     arrays of different sizes are different; otherwise all elements must be equal) */
  public static boolean arraysEqual(int[] a,int[] b)
  {
   if(a==null) return(b==null);
   if(b==null) return(false);
   int len;
   if((len=a.length)!=b.length) return(false);
   for(int i=0;i<len;i++)
     if(a[i]!=b[i]) return(false);
   return(true);
 	}

 /** Check if two arrays are equal (null and null are equal, but null and non-null aren't;
     arrays of different sizes are different; otherwise all elements must be equal) */
  public static boolean arraysEqual(double[] a,double[] b)
  {
   if(a==null) return(b==null);
   if(b==null) return(false);
   int len;
   if((len=a.length)!=b.length) return(false);
   for(int i=0;i<len;i++)
     if(a[i]!=b[i]) return(false);
   return(true);
 	}

 /** Check if two arrays are equal (null and null are equal, but null and non-null aren't;
     arrays of different sizes are different; otherwise all elements must be equal) */
  public static boolean arraysEqual(Object[] a,Object[] b)
  {
   if(a==null) return(b==null);
   if(b==null) return(false);
   int len;
   if((len=a.length)!=b.length) return(false);
   for(int i=0;i<len;i++) {
     // Null elements match only null; non-null elements use their own equals.
     if(a[i]==null) {
       if(b[i]!=null) return(false);
     }
     else
     if(!a[i].equals(b[i])) return(false);
   }
   return(true);
 	}

 /** Check if two hashtables are equal (null and null are equal, but null and non-null aren't;
     hashtables of different sizes are different; otherwise all elements must be equal) */
  public static boolean hashesEqual(Hashtable a,Hashtable b)
  {
   if(a==null) return(b==null);
   if(b==null) return(false);
   // Equal sizes plus every key of a matching in b makes the tables equal; a key absent from b
   // gives null from get and fails unless a's value is also null.
   if(a.size()!=b.size()) return(false);
   Enumeration e; Object key;
   for(e=a.keys();e.hasMoreElements();) {
     key=e.nextElement();
     if(!equal(a.get(key),b.get(key))) return(false);
   }
   return(true);
 	}

 /** Sort an int array into ascending order */
  public static void sort(int[] array)
  {
   if(array==null) return;
   // len is the last index, so arrays of 0 or 1 element are already sorted.
   int len=array.length-1;
   if(len<1) return;
   boolean swapped;
   int i,curVal,nextVal;
   do {
     // Bubble sort carrying the larger value forward in curVal; repeats until a full pass makes no
     // swap, so it is quadratic in the worst case.
     for(i=0,swapped=false,curVal=array[0];i<len;) {
       if(curVal>(nextVal=array[i+1])) {
         array[i]=nextVal; array[i+1]=curVal; swapped=true;
       }
       else curVal=nextVal;
       i++;
     }
   }
   while(swapped);
  }
}
