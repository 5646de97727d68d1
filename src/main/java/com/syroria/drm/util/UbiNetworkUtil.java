/*
 * Reverses the byte order of primitive values under the single name htonl. The int and long
 * versions swap the bytes in each half with the next smaller overload and then exchange the
 * halves; float and double reuse them on their raw bit patterns. GetBytes lays an int out least
 * significant byte first.
 */
package com.syroria.drm.util;

public class UbiNetworkUtil {
	// short
    public static short htonl(short value){
    	short temp1, temp2;

    	// Example: 0x1234 gives temp1 0x0012 and temp2 0x3400, so the result is 0x3412; the 0xff
    	// mask drops the sign bits that the right shift copies in.
    	temp1 = (short)(value >> 8 & 0xff);
    	temp2 = (short)(value << 8);
    	return (short)(temp1 | temp2);
    }

    // char
    public static char htonl(char value){
    	short temp1, temp2;

    	temp1 = (short)(value >> 8 & 0xff);
    	temp2 = (short)(value << 8);
    	return (char)(temp1 | temp2);
    }

    // int
    public static int htonl(int value){
    	int temp1, temp2;

    	temp1 = htonl((short)(value)) << 16;
    	temp2 = htonl((short)(value >> 16)) & 0xffff;
    	return temp1 | temp2;
    }

    // long
    public static long htonl(long value){
    	long temp1, temp2;

    	temp1 = (long)htonl((int)(value)) << 32;
    	temp2 = htonl((int)(value >> 32)) & 0xffffffffL;
    	return temp1 | temp2;
    }

    // float
    public static float htonl(float value){
    	int temp;
    	temp = htonl(Float.floatToRawIntBits(value));
    	return Float.intBitsToFloat(temp);
    }

    // double
    public static double htonl(double value){
    	long temp;
    	temp = htonl(Double.doubleToRawLongBits(value));
    	return Double.longBitsToDouble(temp);
    }

    public static byte [] GetBytes(int n){
	   byte [] bytes = new byte[4];
	   // Example: 0x12345678 gives temp 0x5678 and temp1 0x1234, so the bytes are 0x78, 0x56,
	   // 0x34, 0x12.
	   int temp = n & 0x0000ffff;      
	   int temp1 = ((n & 0xffff0000)>>16);       
	   bytes[0] = (byte)(temp & 0x000000ff);      
	   bytes[1] = (byte)((temp &   0x0000ff00)>>8);      
	   bytes[2] = (byte)(temp1 &0x000000ff);      
	   bytes[3] = (byte)((temp1 & 0x0000ff00)>>8);      
	   return bytes;      
   }

}
