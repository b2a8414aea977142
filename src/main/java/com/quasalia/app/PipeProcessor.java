/*
 * Exchanges length-prefixed packets over a named pipe or file opened for read and write, and keeps
 * one shared instance for that channel. waitForPacket reads a four-byte header and gets the whole
 * packet length from it. It then reads the remaining bytes into the inherited buffer. writePacket
 * sends as many bytes as the packet's own length field says. process hands work to processCommon
 * and turns any IOException into an error packet, which writeError builds and writes through the
 * static INSTANCE, so that packet reaches the pipe only after createInstance has succeeded.
 */
package com.quasalia.app;

import com.quasalia.util.SamUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.log4j.Logger;

public class PipeProcessor extends Processor{

	private RandomAccessFile randomAccessFile= null;
	
	private static int instanceCount = 0;
	private static PipeProcessor INSTANCE = null;
	private int PACKET_HEADER_SIZE = 4;
	
	private int packetSize = 0;
	
	private static final Logger LOGGER = Logger.getLogger(PipeProcessor.class);
	
	/**
	 * After the first success, every call returns the same instance and ignores the pipeName it is
	 * given.
	 */
	public static PipeProcessor createInstance(String pipeName) throws FileNotFoundException{
			
		if(instanceCount == 0){
			
			INSTANCE = new PipeProcessor(pipeName);
			// Counted only once opened, so a call after a failed one tries again.
			instanceCount++;
		
		}
		
		return INSTANCE;

	}
	

	
	private PipeProcessor(String pipeName) throws FileNotFoundException {
		
        randomAccessFile = new RandomAccessFile(pipeName,"rw");
	
	}
    
    @Override
    public void process(boolean hasConnection,int errorCode,String errorMessage){
        try{
    	processCommon(hasConnection,errorCode,errorMessage);
        }catch(IOException e){
        	// 3333 is also the general code that writeError puts in place of a zero code.
        	writeError((short)3333, "ERROR");
        }
    }

	
	@Override
	public void close() throws IOException {
		
		LOGGER.debug("close the random access file handle");
		
		if(randomAccessFile != null)
			randomAccessFile.close();
		
	}
	
	@Override
	public boolean waitForPacket() throws IOException{
	   
		LOGGER.info("Waiting for the packet");
		
	    // The inherited buffer is replaced on each call, first with the header and then with the
	    // body.
	    buffer = new byte[PACKET_HEADER_SIZE];
		
		int readSize = -1;

		readSize = randomAccessFile.read(buffer, 0, PACKET_HEADER_SIZE);
		
	    if(readSize == PACKET_HEADER_SIZE) {
			
			// The length counts the header as well, so a 20-byte packet leaves 16 bytes of body.
			packetSize = ((new BufferHandler(buffer)).getInt32());

			/**
			 * A size of 4 or less means there is no body to read
			 */
			if(packetSize > 4 ){						
               //reading the body now
	           packetSize -= PACKET_HEADER_SIZE;
               // If the stream ends before the body is complete, readBody returns null and the
               // method falls through to return false.
               buffer = readBody(packetSize);
               
               if(buffer != null)
               {
            	   return true;
               }
               
                
				
		    }  
	    
	    }
	    
	    // This is reached on a short header, on a length of 4 or less, or on a body cut short.
	    return false;
	    
	}
	
	// Reads the body in chunks, so memory grows only with the bytes actually received.
	private byte[] readBody(int size) throws IOException {
		// A size of zero skips the loop and returns an empty array; each read may deliver fewer
		// bytes than asked, so remaining is counted down until it reaches zero.
		ByteArrayOutputStream body = new ByteArrayOutputStream(Math.min(size, 8192));
		byte[] chunk = new byte[8192];
		int remaining = size;
		while (remaining > 0) {
			int read = randomAccessFile.read(chunk, 0, Math.min(chunk.length, remaining));
			if (read == -1) {
				return null;
			}
			body.write(chunk, 0, read);
			remaining -= read;
		}
		return body.toByteArray();
	}
	
	@Override
	public void writePacket(byte[] buffer) throws IOException{
		
		  BufferHandler bufferHandler = new BufferHandler(buffer);
			// The first four bytes give the count to send, so buffer must be at least that long or
			// the write throws IndexOutOfBoundsException.
			int packetSize = bufferHandler.getInt32();
			SamUtils.getInstance().logBuffer(buffer,packetSize);
		  randomAccessFile.write(buffer, 0, packetSize);
		  
	}
	
	public static void writeError(short sqlCode,String sqlMsg){
		   
	    byte responseBuffer[] = null;		
		// The length field takes four bytes, the three 16-bit fields take six, and the message
		// takes its length plus one: for "ERROR" that is 10 + 5 + 1 = 16.
		int responsePacketSize  = 10+ sqlMsg.length()+1;
		
        if(sqlCode == 0){  //fall back to the general error code
        	 sqlCode = 3333;
       	  }
                
        try
        {
            responseBuffer = new byte[responsePacketSize];
            BufferHandler responseBufferHandler = new BufferHandler(responseBuffer);
            responseBufferHandler.putInt32(responsePacketSize);       
            responseBufferHandler.putInt16(sqlCode);
            responseBufferHandler.putInt16((short)1);
            responseBufferHandler.putInt16((short)(sqlMsg.length()+1));
            responseBufferHandler.putString(sqlMsg);
            
    		SamUtils.getInstance().logBuffer(responseBufferHandler.getBuffer(),responsePacketSize);
    		// With no instance yet, the packet is logged but never sent.
    		if(INSTANCE !=null){
    		INSTANCE.randomAccessFile.write(responseBufferHandler.getBuffer());
    		}

            
        } 
        catch(IOException e)
        {
            // Write failures are printed rather than thrown, so process cannot tell whether its
            // error packet went out.
            e.printStackTrace();
        }
	
		
	}

}
