/*
 * Exchanges length-prefixed packets with a TCP server on the local host at the given port, and
 * keeps one shared instance for that connection. waitForPacket reads a four-byte header whole and
 * gets the full packet length from it. It checks that length, then reads the body into the
 * inherited buffer. writePacket sends as many bytes as the packet's own length field says. process
 * passes work to processCommon and reports any IOException as an error packet, which writeError
 * sends through the static INSTANCE's output stream.
 */
package com.quasalia.app;

import com.quasalia.util.SamUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.log4j.Logger;

public class SocketProcessor extends Processor{

	private Socket socket = null;
	private static int instanceCount = 0;
	private static SocketProcessor INSTANCE = null;	
	private DataInputStream dataInputStream = null;
	private DataOutputStream dataOutputStream = null;
	private int PACKET_HEADER_SIZE = 4;
	private PacketHandler packetHandler = null;
	private int packetSize = 0;
	
	private static final Logger LOGGER = Logger.getLogger(SocketProcessor.class);
	
	/**
	 * Only the first successful call connects; later calls return that same connection whatever
	 * port they pass.
	 */
	public static  SocketProcessor createInstance(String port) throws IOException{
	
		
		if(instanceCount == 0){			
		   INSTANCE = new SocketProcessor(port);			   
		   // Counted only once connected, so a call after a failed one tries again.
		   instanceCount++;
		}
		
		return INSTANCE;
	}
	
	private SocketProcessor(String port) throws IOException {
	
		InetAddress inetAddress = InetAddress.getByName("127.0.0.1");
		// If port is not a decimal integer, the Integer constructor throws NumberFormatException
		// before any connection is attempted.
		int serverPort = new Integer(port);
		socket = new Socket(inetAddress.getHostName(), serverPort);
		dataInputStream = new DataInputStream(socket.getInputStream());
		dataOutputStream = new DataOutputStream(socket.getOutputStream());	
		
		
	}

	@Override
	public void close() throws IOException {
		
		// Both streams are closed before the socket they were taken from.
		dataInputStream.close();
		dataOutputStream.close();
		socket.close();
		
	}
	

	@Override
	public boolean waitForPacket() throws IOException {
		
		LOGGER.info("Waiting for the packet");
		
	    buffer = new byte[PACKET_HEADER_SIZE];	
		
	    // The header is read whole, however the stream delivers it; at the end of the stream the
	    // peer has closed the connection.
	    try {
	        dataInputStream.readFully(buffer, 0, PACKET_HEADER_SIZE);
	    } catch (EOFException e) {
	        return false;
	    }
	
		packetHandler = new PacketHandler(buffer,PACKET_HEADER_SIZE);		

		// The length includes the header, so a value of exactly 4 gives an empty body and the
		// method returns true.
		packetSize = packetHandler.getBufferHandler().getInt32();
		
		// A length below 4 would make the body size negative, so it fails as an IOException
		// instead of being read as end of data.
		if (packetSize < PACKET_HEADER_SIZE) {
			throw new IOException("Invalid packet size: " + packetSize);
		}
		
		packetSize -= PACKET_HEADER_SIZE;
		
		buffer = readBody(packetSize);
		
		// A null body means the peer closed the connection partway through the packet.
		return buffer != null;
	}
	
	// Reads the body in chunks, so memory grows only with the bytes actually received.
	private byte[] readBody(int size) throws IOException {
		// A size of zero returns an empty array; partial reads are allowed, so remaining is
		// counted down until the whole body has arrived.
		ByteArrayOutputStream body = new ByteArrayOutputStream(Math.min(size, 8192));
		byte[] chunk = new byte[8192];
		int remaining = size;
		while (remaining > 0) {
			int read = dataInputStream.read(chunk, 0, Math.min(chunk.length, remaining));
			if (read == -1) {
				return null;
			}
			body.write(chunk, 0, read);
			remaining -= read;
		}
		return body.toByteArray();
	}
	
	 @Override
	 public void process(boolean hasConnection,int errorCode,String errorMessage){
	        try{
	    	processCommon(hasConnection,errorCode,errorMessage);
	        }catch(IOException e){
	        	// Passing 0 makes writeError put in the general code 3333.
	        	writeError((short)0, "ERROR");
	        }
	    }

	@Override
	public void writePacket(byte[] buffer) throws IOException {
		BufferHandler bufferHandler = new BufferHandler(buffer);
		// The packet's first four bytes set the byte count, so buffer must hold at least that many
		// bytes or the write throws IndexOutOfBoundsException.
		int packetSize = bufferHandler.getInt32();
		SamUtils.getInstance().logBuffer(buffer,packetSize);
		dataOutputStream.write(buffer, 0, packetSize);
		
	}
	
	public static void writeError(short sqlCode,String sqlMsg){
		   
	    byte responseBuffer[] = null;		
		// The length field takes four bytes, the three 16-bit fields take six, and the message
		// takes its length plus one; "ERROR" gives 16 bytes.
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
    		// Before any connection exists, the error packet is only logged.
    		if(INSTANCE !=null){
    		INSTANCE.dataOutputStream.write(responseBufferHandler.getBuffer());
    		}

            
        } 
        catch(IOException e)
        {
            // Failures are printed rather than thrown, so callers never learn whether the error
            // packet was sent.
            e.printStackTrace();
        }
	
		
	}

}
