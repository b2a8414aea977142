/*
 * Reads and writes big-endian numbers and one-byte-per-character strings at a single cursor,
 * bufPos, which moves forward over a caller-supplied or copied byte array. Every get reads at the
 * cursor and every put writes there, and both advance it, so reads and writes share one position.
 * The array never grows and no access is bounds-checked, so running past its end raises
 * ArrayIndexOutOfBoundsException. setBufferPos allows going back to fill in a header once its
 * content is known, as putSizeMsg does.
 */
package com.quasalia.app;

import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class BufferHandler {
    private byte[] buffer;
    /**
     * Serves both as the read cursor and as the written length reported by getBufferSize.
     */
    private int bufPos;
    
    public BufferHandler(byte[] buffer) {
        // The array is held by reference, so writes land in the caller's array.
        this.buffer = buffer;
        this.bufPos = 0;
    }
    /**
     * Copies the list into a new array of exactly its size; a null element would throw
     * NullPointerException on unboxing.
     */
    public BufferHandler(ArrayList<Byte> data) {
        this.buffer = new byte[data.size()];
        for (int index = 0; index < data.size(); index++)
        	this.buffer[index] = data.get(index);
        this.bufPos = 0;
    }
    /**
     * Reports the cursor, which equals the bytes written only after writing forward from 0; after
     * setBufferPos moves back, it drops.
     */
    public int getBufferSize() {
        return this.bufPos;
    }
    
    /**
     * Resets the cursor to 0 without touching the array.
     */
    public void setBufferSize() {
        this.bufPos = 0;
    }
    
    public byte[] getBuffer() {
        return this.buffer;
    }
    
    /**
     * Leaves bufPos unchanged, so the caller must reset it for the new array.
     */
    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }
    
    public byte getByte() {
        return this.buffer[this.bufPos++];
    }
    
    /**
     * Copies the next bufferLength bytes and moves past them.
     */
    public byte[] getByteArray(int bufferLength) {
        byte[] tempBuffer = new byte[bufferLength];
        
        for (int index = 0; index < bufferLength; index++)
        	tempBuffer[index] = this.buffer[this.bufPos++];
        
        return tempBuffer;
    }
    
    public short getInt16() throws IOException {
        // Java evaluates left to right, so the first byte becomes the high half: 12 34 gives
        // 0x1234. The short cast drops the sign bits that the unmasked high byte shifts in.
        return (short)(buffer[bufPos++] << 8 | buffer[bufPos++] & 0xFF);
    }
    
    public int getInt32() throws IOException {
        int nData32;
        
        // Each byte is masked to 0-255 before shifting so its sign does not spread; FF FF FF FE
        // gives -2.
        nData32 = (buffer[bufPos++] & 0xFF) << 24;
        nData32 |= (buffer[bufPos++] & 0xFF) << 16;
        nData32 |= (buffer[bufPos++] & 0xFF) << 8;
        nData32 |= (buffer[bufPos++] & 0xFF);
        
        return nData32;
    }
    
    public long getInt64() throws IOException {
        long nData64;
        
        // The long mask keeps the shift in 64 bits; an int shifted by 56 would use only 56 mod 32
        // = 24.
        nData64 = (buffer[bufPos++] & 0xFFl) << 56;
        nData64 |= (buffer[bufPos++] & 0xFFl) << 48;
        nData64 |= (buffer[bufPos++] & 0xFFl) << 40;
        nData64 |= (buffer[bufPos++] & 0xFFl) << 32;
        nData64 |= (buffer[bufPos++] & 0xFFl) << 24;
        nData64 |= (buffer[bufPos++] & 0xFFl) << 16;
        nData64 |= (buffer[bufPos++] & 0xFFl) << 8;
        nData64 |= (buffer[bufPos++] & 0xFFl);
        
        return nData64;
    }
    
	public float getFloat() throws IOException {
		// Reads the 4 bytes as the raw bit pattern of the float.
		return Float.intBitsToFloat(getInt32());
	}
	
	
	public double getDouble() throws IOException {
		return Double.longBitsToDouble(getInt64());
	}
    
    /**
     * Reads exactly nStrLen bytes and maps each to a character 0-255, so byte -23 becomes
     * character 233.
     */
    public String getString(int nStrLen) {
        StringBuffer strBuffer = new StringBuffer();
        int nTemp = bufPos;
        
        for (int nIndex = 0; nIndex < nStrLen; nIndex++) {
            short shortBuffer = buffer[nTemp++];
            
            if (shortBuffer < 0)
                shortBuffer += 256;
            strBuffer.append((char) shortBuffer);
        }
        
        bufPos = nTemp;
        return strBuffer.toString();
    }
    
    public String getString() {
        StringBuffer strBuffer = new StringBuffer();
        
        short shortBuffer;
        
        // Stops at a 0 byte, which is consumed but not added to the string; with no 0 byte the
        // loop runs off the array.
        while ((shortBuffer = buffer[bufPos++]) != 0) {
            if (shortBuffer < 0)
                shortBuffer += 256;
            
            strBuffer.append((char) shortBuffer);
        }
        
        return strBuffer.toString();
    }
    
    public void putInt16(short nData16) throws IOException {
        buffer[bufPos++] = (byte) ((nData16 >> 8) & 0xFF);
        buffer[bufPos++] = (byte) (nData16 & 0xFF);
    }
    
    public void putDate(Date date) throws IOException {
        // Uses the JVM default time zone and writes 10 bytes, with no terminator or length.
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
        String strJDBCData = formatter.format(date).substring(0, 10);
        
        int nStrLen = strJDBCData.length();
        
        for (int nIndex = 0; nIndex < nStrLen; nIndex++) {
            buffer[bufPos++] = (byte) strJDBCData.charAt(nIndex);
        }
    }
    
    public void putByte(byte nData) {
        buffer[bufPos++] = nData;
    }
    
    public void putInt32(int nData32) throws IOException {
        // Highest byte first, the order getInt32 reads back.
        buffer[bufPos++] = (byte) ((nData32 >> 24) & 0xFF);
        buffer[bufPos++] = (byte) ((nData32 >> 16) & 0xFF);
        buffer[bufPos++] = (byte) ((nData32 >> 8) & 0xFF);
        buffer[bufPos++] = (byte) (nData32 & 0xFF);
    }

    public void putInt64(long nData64) throws IOException {
        buffer[bufPos++] = (byte) ((nData64 >> 56) & 0xFF);
        buffer[bufPos++] = (byte) ((nData64 >> 48) & 0xFF);
        buffer[bufPos++] = (byte) ((nData64 >> 40) & 0xFF);
        buffer[bufPos++] = (byte) ((nData64 >> 32) & 0xFF);
        buffer[bufPos++] = (byte) ((nData64 >> 24) & 0xFF);
        buffer[bufPos++] = (byte) ((nData64 >> 16) & 0xFF);
        buffer[bufPos++] = (byte) ((nData64 >> 8) & 0xFF);
        buffer[bufPos++] = (byte) (nData64 & 0xFF);
    }
    
    public void putFloat(float data) throws IOException {
        // Float.floatToIntBits turns every NaN into one canonical pattern.
        putInt32(Float.floatToIntBits(data));
    }
    
    public void putDouble(double data) throws IOException {
        putInt64(Double.doubleToLongBits(data));
    }
    
    /**
     * Writes one byte per character, keeping only its low 8 bits, then a 0 terminator for
     * getString().
     */
    public void putString(String strJDBCData) {
        int nStrLen = strJDBCData.length();
        
        for (int nIndex = 0; nIndex < nStrLen; nIndex++) {
            buffer[bufPos++] = (byte) strJDBCData.charAt(nIndex);
        }
        
        buffer[bufPos++] = 0;
    }
    
    public void putStringNoNull(String strJDBCData) throws IOException {
        int nStrLen = strJDBCData.length();
        
        // The 2-byte length prefix takes the place of a terminator; lengths above 32767 store as
        // negative, 40000 becoming -25536.
        putInt16((short) nStrLen);
        for (int nIndex = 0; nIndex < nStrLen; nIndex++) {
            buffer[bufPos++] = (byte) strJDBCData.charAt(nIndex);
        }
    }
    
    public void putByteArray(byte[] byteArray) throws IOException {
    	int nStrLen = byteArray.length;
    	// Writes a 4-byte length prefix ahead of the raw bytes.
    	putInt32(nStrLen);
    	
        for (int nIndex = 0; nIndex < nStrLen; nIndex++) {
            buffer[bufPos++] = byteArray[nIndex];
        }
    }
    
    public void setBufferPos(int bufPos) {
    	this.bufPos = bufPos;
    }
    
    // Writes the current message size at the start of the buffer, then restores the write position
    public void putSizeMsg() throws IOException {
    	// The size includes any header bytes already written, and the cursor returns to it so
    	// writing can continue after the header is filled in.
    	int size = this.getBufferSize();	
    	    	
		setBufferPos(0);
		putInt32(size);
			
		setBufferPos(size);
    }
    
}
