/*
 * Runs a request loop over a TCP connection to a port on the local machine. Each packet is read
 * whole into one reusable buffer, its operation code is decoded, and the matching Cpi handler
 * runs; the handler's response buffer is written back. waitForPacket leaves the body length and
 * buffer contents in fields that process then reads, and callFunction carries the last operation
 * code into the loop test. Callers obtain the instance through createInstance, which connects,
 * then call process, which closes the connection when its loop ends.
 */
package com.quasalia.app;

import com.quasalia.api.CpiBeginSelect;
import com.quasalia.api.CpiBeginStatement;
import com.quasalia.api.CpiBeginTransaction;
import com.quasalia.api.CpiCancelTransaction;
import com.quasalia.api.CpiCompile;
import com.quasalia.api.CpiConnect;
import com.quasalia.api.CpiDisconnect;
import com.quasalia.api.CpiEndStmt;
import com.quasalia.api.CpiEndTransaction;
import com.quasalia.api.CpiExecStmt;
import com.quasalia.api.CpiExecute;
import com.quasalia.api.CpiFetchRow;
import com.quasalia.api.CpiGetParam;
import com.quasalia.api.CpiInterrupt;
import com.quasalia.api.CpiSelectOne;
import com.quasalia.util.ConnectionHolder;
import com.quasalia.util.Definition;
import com.quasalia.util.SamUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.Socket;
import java.sql.SQLException;

public class Processor {
	/**
	 * Holds one packet body at a time; a body longer than MAX_PACKET_SIZE makes waitForPacket
	 * return false, which ends the loop.
	 */
	private byte buffer[] = new byte[Definition.MAX_PACKET_SIZE];

	/**
	 * Last decoded operation code; the loop test reads it, so the loop stops after a disconnect
	 * packet has been handled.
	 */
	protected int callFunction = 0;

	private Socket socket = null;
	private FileInputStream is = null;
	private FileOutputStream os = null;
	private DataInputStream dataInputStream = null;
	private DataOutputStream dataOutputStream = null;

	private static int instanceCount = 0;

	private static Processor INSTANCE = null;

	/**
	 * Body length without the header, set by waitForPacket and used by process to bound the
	 * PacketHandler.
	 */
	private int packetSize = 0;

	private PacketHandler packetHandler = null;
	
	public boolean IsConnected = false;
	
	/**
	 * Creation time; trace stamps are milliseconds since then, e.g. 2,500,000,000 ns elapsed
	 * prints 2500.
	 */
	private long MyTimer = System.nanoTime(); 

	private int PACKET_HEADER_SIZE = Definition.HEADER_SIZE;
	
	public static boolean tracing = false;
	
	/**
	 * Names for trace output, looked up by operation code; blank entries are codes with no name.
	 */
	private static String DebugFunc[] = new String[] { "",""
		                                             , "CPI_END"
		                                             , "CPI_CONNECT"
													 , "CPI_DISCONNECT"
													 , "CPI_BEGIN_STMT"
													 , "CPI_BEGIN_SELECT"
													 , "CPI_FETCH_ROW"
													 , "CPI_END_SELECT"
													 , "CPI_END_STMT"
													 , "CPI_SELECT_ONE"
													 , "CPI_EXECUTE"
													 , "CPI_EXEC_STMT"
													 , "CPI_BEGIN_TRANS"
													 , "CPI_END_TRANS"
													 , "CPI_CANCEL_TRANS"
													 , "CPI_INTERRUPT"
													 , ""
													 , "CPI_COMPILE"
													 , "CPI_ACKNOWLEDGE"
													 , ""
													 , ""
													 , ""
													 , ""
													 , ""
													 , ""
													 , "CPI_GET_PARAMS"
													 , "CPI_JAVA_TRACE"};

	/**
	 * Returns the single instance, creating it on the first call.
	 * @param Channel connection port (jdbc inspector)
	 * @throws IOException 
	 * @throws InvocationTargetException 
	 */
	public static Processor createInstance(String Channel) throws IOException, InvocationTargetException
	{
		if ( instanceCount == 0 )
		{
			INSTANCE =  new Processor(Channel);
			// Counted only once created, so a call after a failed one tries again.
			instanceCount++;
		}
		return INSTANCE;
	}
	             
	
	/**
	 * Private constructor
	 * @param Channel connection port (jdbc inspector)
	 * @throws IOException 
	 * @throws InvocationTargetException 
	 */
	private Processor(String Channel) throws IOException, InvocationTargetException {

		// A negative channel is negated before use, so "-5000" and "5000" both reach port 5000.
		int iChannel =  Integer.parseInt(Channel);
		if ( iChannel > 0 )
		{
			// A failure here is printed and swallowed, leaving IsConnected false, while the
			// instance is still stored and counted by createInstance.
			try 
			{
				InetAddress ipAddress = InetAddress.getByName("127.0.0.1");
				socket = new Socket(ipAddress.getHostName(), iChannel);

				dataInputStream = new DataInputStream(socket.getInputStream());
				dataOutputStream = new DataOutputStream(socket.getOutputStream());
				
				IsConnected = true;
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				return;
			}
		}else
		{
			// Only IllegalArgumentException is caught in this branch, so an IOException leaves the
			// constructor and createInstance keeps the count at 0.
			try 
			{
				InetAddress ipAddress = InetAddress.getByName("127.0.0.1");
				socket = new Socket(ipAddress.getHostName(), -iChannel);

				dataInputStream = new DataInputStream(socket.getInputStream());
				dataOutputStream = new DataOutputStream(socket.getOutputStream());

				IsConnected = true;
			} 
			catch (IllegalArgumentException e) {
				e.printStackTrace();
				return;
			}
		}
	}


	/**
	 * wait for a packet.
	 * @param buffer buffer receiving the packet
	 * @return false if the packet could not be read
	 */
	public boolean waitForPacket(byte[] buffer) throws IOException, IndexOutOfBoundsException
	{
		try 
		{
			// The header holds the total packet length including itself. The body is then read
			// over the same buffer from offset 0, replacing the header. Both are read whole, however
			// the stream delivers them.
			dataInputStream.readFully(buffer, 0, PACKET_HEADER_SIZE);
			
			// The header's Int32 is the total packet length including the header, so the body
			// length is that total minus HEADER_SIZE.
			packetHandler = new PacketHandler(buffer, PACKET_HEADER_SIZE, PACKET_HEADER_SIZE);
			packetSize = packetHandler.getBufferHandler().getInt32();
			packetSize -= PACKET_HEADER_SIZE;
			
			// A negative or oversize length throws IndexOutOfBoundsException and end of stream
			// throws an IOException; either returns false.
			dataInputStream.readFully(buffer, 0, packetSize);
		}catch (IOException e) 
		{
			return false;
		} 
		catch (IndexOutOfBoundsException e) 
		{
			return false;
		}
		
		// Rebuilt over the body so that callers see the packet without its header.
		packetHandler = new PacketHandler(buffer, packetSize, PACKET_HEADER_SIZE);
		
		if ( tracing )
		{
			SamUtils.getInstance().logBuffer((System.nanoTime() - MyTimer)/1000000, buffer, packetSize, "Read");
		}

		return true;
	}

	
	/**
	 * main message's processor.
	 */
	public void process() throws IOException, SQLException
	{

		// Clears any held parameters before the loop, which runs until the connection is lost, a
		// disconnect is handled or a read fails.
		ConnectionHolder.getInstance().setParam(null);

		// call the function nOps while still connected (4 = disconnect).
		while (IsConnected && callFunction != Definition.CPI_DISCONNECT && waitForPacket(this.buffer)) 
		{
			// Replaces the handler from waitForPacket with one over the same body, using 0 as its
			// third argument.
			packetHandler = new PacketHandler(this.buffer, this.packetSize, 0);
			callFunction = packetHandler.readPacket();
				
			// received a server answer (end statement, etc).
			if (callFunction == -1) {
				// A code of -1 means a server answer; the handler's prepared response is sent back
				// without dispatching.
				writePacket(packetHandler.getResponseBuffer());
			}else
			{
				if ( tracing )
				{
					System.out.println( ((System.nanoTime()-MyTimer)/1000000) + "-" + DebugFunc[callFunction]);
				}
				
				// according to the function specified, we start the desired logic.
				switch (callFunction) {

				// Connect RPC Handling.
				case Definition.CPI_CONNECT: 
					{
						CpiConnect cpiConnect = new CpiConnect(packetHandler);
	
						// A failed connect sets IsConnected false, so after the pause below the
						// loop exits and the connection closes.
						IsConnected  = cpiConnect.execute();
	
						writePacket(cpiConnect.getResponseBuffer());

						if ( !IsConnected )
						{
							try 
							{
								// Waits 10 seconds; an interrupt only ends the wait early.
								Thread.sleep(10000);
							} catch (InterruptedException e) {}
						}
					}					
					
					break;
					
	
				// Disconnect RPC Handling.
				case Definition.CPI_DISCONNECT:
					{
						CpiDisconnect cpiDisconnect = new CpiDisconnect();
	
						// A response is written only when execute returns false; the
						// end-statement, transaction and interrupt cases follow the same rule.
						if ( !cpiDisconnect.execute() )
							writePacket(cpiDisconnect.getResponseBuffer());
					}
					
					break;
	
				// Begin statement Handling.
				case Definition.CPI_BEGIN_STMT: 
					{
						CpiBeginStatement beginStatement = new CpiBeginStatement(packetHandler);
	
						beginStatement.execute();
	
						writePacket(beginStatement.getResponseBuffer());
					}
					break;
	
				// Begin select Handling
				case Definition.CPI_BEGIN_SELECT: 
					{
						CpiBeginSelect beginSelect = new CpiBeginSelect(packetHandler);
	
						beginSelect.execute();
	
						writePacket(beginSelect.getResponseBuffer());
					}
					break;
	
				// Fetch row Handling.
				case Definition.CPI_FETCH_ROW:
					{
						CpiFetchRow cpiFetchRow = new CpiFetchRow(packetHandler);
	
						cpiFetchRow.execute();
	
						writePacket(cpiFetchRow.getResponseBuffer());
					}
					break;
	
				// End statement Handling.
				case Definition.CPI_END_STMT: 
					{
						CpiEndStmt cpiEndStmt = new CpiEndStmt(packetHandler);
	
						if ( !cpiEndStmt.execute() )
							writePacket(cpiEndStmt.getResponseBuffer());
					}
					break;
	
				// Select one Handling
				case Definition.CPI_SELECT_ONE: 
					{
						CpiSelectOne cpiSelectOne = new CpiSelectOne(packetHandler);
	
						cpiSelectOne.execute();
	
						writePacket(cpiSelectOne.getResponseBuffer());
					}
					break;
	
				// Execute Handling.
				case Definition.CPI_EXECUTE:
					{
						CpiExecute cpiExecute = new CpiExecute(packetHandler);
	
						cpiExecute.execute();
	
						writePacket(cpiExecute.getResponseBuffer());
					}
					break;
	
				// Execute statement Handling.
				case Definition.CPI_EXEC_STMT:
					{
						// With no parameters held, they are first read from this same packet; that
						// step writes no response of its own.
						if ( ConnectionHolder.getInstance().getParam() == null )
						{
							CpiGetParam cpiGetParams = new CpiGetParam(packetHandler);
		
							cpiGetParams.execute(true);
						}

						CpiExecStmt cpiExecStmt = new CpiExecStmt(packetHandler);
		
						cpiExecStmt.execute();
		
						// Cleared after each execution so the next statement cannot reuse these
						// parameters.
						ConnectionHolder.getInstance().setParam(null);
						
						writePacket(cpiExecStmt.getResponseBuffer());
						
					}
					break;
	
				// Begin transaction Handling.
				case Definition.CPI_BEGIN_TRANS: 
				{
					CpiBeginTransaction cpiBeginTrans = new CpiBeginTransaction();

					if ( !cpiBeginTrans.execute() )
						writePacket(cpiBeginTrans.getResponseBuffer());
				}
				break;

				// End transaction Handling.
				case Definition.CPI_END_TRANS: 
				{
					CpiEndTransaction cpiEndTrans = new CpiEndTransaction();

					if ( !cpiEndTrans.execute() )
						writePacket(cpiEndTrans.getResponseBuffer());
				}
				break;

				// Cancel transaction Handling.
				case Definition.CPI_CANCEL_TRANS: 
				{
					CpiCancelTransaction cpiCancelTrans = new CpiCancelTransaction();

					if ( !cpiCancelTrans.execute() )
						writePacket(cpiCancelTrans.getResponseBuffer());
				}
				break;
	
				// Interrupt Handling.
				case Definition.CPI_INTERRUPT:
					{
						CpiInterrupt cpiInt = new CpiInterrupt(packetHandler);

						if ( !cpiInt.execute() )
							writePacket(cpiInt.getResponseBuffer());

					}
					break;
	
				// Compile Handling.
				case Definition.CPI_COMPILE:
					{
						CpiCompile cpipacket = new CpiCompile(packetHandler);

						cpipacket.execute();

						writePacket(cpipacket.getResponseBuffer());
					}
					break;
	
				// Get parameters Handling.
				case Definition.CPI_GET_PARAMS:
					{
						CpiGetParam cpiGetParams = new CpiGetParam(packetHandler);
	
						// Unlike the call inside the execute-statement case, this passes false and
						// its response is sent.
						cpiGetParams.execute(false);
	
						writePacket(cpiGetParams.getResponseBuffer());
					}
					break;
	
				// Java trace switch.
				case Definition.CPI_SET_TRACE:
					{
						CpiGetParam cpiSetTrace = new CpiGetParam(packetHandler);
	
						// The flag is static, so it switches trace output for every later read and
						// write; no response is sent.
						tracing  = cpiSetTrace.getTrace();
					} 
					break;
					
				// Acknowledge.
				case Definition.CPI_ACKNOWLEDGE:
						// We don't perform any action when the client received this request.
					break;
					
					
					// Invalid operation code.
				default:
					// An unknown code gets an error response and the loop keeps reading.
					writePacket(SamUtils.createRespCode(Definition.JDBCSAM_ERROR, 0, "Invalid operation code.", ""));
					break;
				}
				
				if ( tracing )
				{
					System.out.println( ((System.nanoTime()-MyTimer)/1000000) + "-" + "The message was processed.");
				}
			}
		}
		// Reached only when the loop ends; an exception thrown inside the loop leaves this method
		// without closing.
		close();
	}


	/**
	 * A generic test to determine if a string contains only numbers 
	 * @return true if the string starts with '-' or all characters belong to class number
	 */
	public static boolean containsOnlyNumbers(final String str)
	{
		// Null or empty gives false; "123" gives true and "12a" false.
		if (str == null || str.length() == 0) return false;

		// A leading '-' returns true without checking the rest, so "-ab" gives true.
		if (str.charAt(0) == '-') return true;

		for (int i = 0; i < str.length(); i++) {

			if (!Character.isDigit(str.charAt(i))) 
			{
				return false;
			}

		}

		return true;
	}



	/**
	 * Closes each stream that is set, then the socket; fields never opened are skipped.
	 */
	public void close() throws IOException
	{
		if (is != null)
			is.close();

		if (os != null)
			os.close();

		if (dataInputStream != null)
			dataInputStream.close();
		if (dataOutputStream != null)
			dataOutputStream.close();
		
		if ( socket != null )
		{
			socket.close();
		}

	}
	

	public void writePacket(byte[] buffer) throws IOException
	{
		BufferHandler bufferHandler = new BufferHandler(buffer);
		// The buffer's leading Int32 is the total length, so a value of 40 sends bytes 0 to 39 and
		// ignores any bytes after them.
		int packetSize = bufferHandler.getInt32();
		
		if ( tracing )
		{
			SamUtils.getInstance().logBuffer((System.nanoTime() - MyTimer)/1000000, buffer, packetSize, "Write");
		}
    	
    	dataOutputStream.write(buffer, 0, packetSize); 
	}
}
