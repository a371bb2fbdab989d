package com.peltadex.studio.common;

/**
 * A CharSequence over a char array that is rewritten in place, so that numbers shown in a view
 * that repaints often do not create a String on every change.
 */
public class CharSeq implements CharSequence
{
 // ============================================================================================== //

   /** The number of chars that any long value needs ("-9223372036854775808"). */
   public static final int MIN_LONG_LEN = 20;

 // ============================================================================================== //

   /** The chars. */
   private final char[] buf;

   /** The index of the first char. */
   private int offset;

   /** The number of chars. */
   private int length;

   /** Where the digits are built, from the end. */
   private final char[] work = new char[MIN_LONG_LEN];

 // ============================================================================================== //

   public CharSeq(char[] buf, int offset, int length)
   {
     this.buf = buf;
     this.offset = offset;
     this.length = length;
   }

 // ============================================================================================== //

   public int length()
   {
     return length;
   }

   public char charAt(int index)
   {
     if (index < 0 || index >= length)
       throw new IndexOutOfBoundsException(Integer.toString(index));
     return buf[offset + index];
   }

   public CharSequence subSequence(int start, int end)
   {
     if (start < 0 || end > length || start > end)
       throw new IndexOutOfBoundsException(start + ", " + end);
     return new CharSeq(buf, offset + start, end - start);
   }

   public String toString()
   {
     return new String(buf, offset, length);
   }

 // ============================================================================================== //

   /**
    * Sets the chars to the decimal form of the value.
    * @param value		the value
    */
   public void setLong(long value)
   {
     final char[] tmp = work;
     int p = tmp.length;
     // Digits are taken from the negative value, so Long.MIN_VALUE needs no special case.
     long v = value > 0 ? -value : value;
     do
     {
       tmp[--p] = (char)('0' - (v % 10));
       v /= 10;
     }
     while (v != 0);
     if (value < 0)
       tmp[--p] = '-';
     set(tmp, p);
   }

   /**
    * Sets the chars to a time "m:ss.SSS" (minutes, seconds, milliseconds); negative values get a
    * leading '-'.
    * @param millis		the time in milliseconds
    */
   public void setMillis(long millis)
   {
     final char[] tmp = work;
     int p = tmp.length;
     long v = millis > 0 ? -millis : millis;
     for (int i = 0; i < 3; i++)
     {
       tmp[--p] = (char)('0' - (v % 10));
       v /= 10;
     }
     tmp[--p] = '.';
     long secs = v % 60;
     v /= 60;
     tmp[--p] = (char)('0' - (secs % 10));
     tmp[--p] = (char)('0' - (secs / 10));
     tmp[--p] = ':';
     do
     {
       tmp[--p] = (char)('0' - (v % 10));
       v /= 10;
     }
     while (v != 0);
     if (millis < 0)
       tmp[--p] = '-';
     set(tmp, p);
   }

   /**
    * Copies tmp from index p on into the buffer, which holds MIN_LONG_LEN chars from offset.
    */
   private void set(char[] tmp, int p)
   {
     final int n = tmp.length - p;
     System.arraycopy(tmp, p, buf, offset, n);
     length = n;
   }

 // ============================================================================================== //

}
