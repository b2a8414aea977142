package zim.jdbc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.sql.SQLException;

/**
 * Socket connection to a ZIM Server. Builds request packets in a buffer,
 * sends them and parses the replies.
 */
public final class ZJ_Socket extends Socket
{
   // length of the packet header
   private int HEADERLENGTH=4;

   private DataInputStream sin;
   private DataOutputStream sout;

   // current position in buffer
   private int bpos;

   // total packet length
   private int packetLength;

   // identify if socket connected to ZIM Server
   private boolean connected;

   // return code from ZIM Server
   private int ZSVRC;

   // error level
   private int ZSVErrorLevel;

   // Tracing
   private boolean tracing;

   // buffer to store data
   private byte [] buffer;
   /**
    * Scratch space for the 4-byte length header that receive reads one byte at a time.
    */
   private byte [] b4 = new byte[4];


   //***************************************************************************
   // Input / Output Middle Ware Methods to Transmit ZIM Data Types of Data
   //
  /**
   * Resets buffer index to where data should start (after header).
   * Resets ZSVRC and ZSVErrorLevel.
   */
   protected void clear()
   {
      // Request data starts after the 4 header bytes, which send fills in with the packet length.
      bpos = HEADERLENGTH;
      ZSVRC = 0;
      ZSVErrorLevel = 1;
   }

   /**
    * Disconnects from ZIM Server.  Does nothing if not currently connected.
    */
   public void close() throws IOException
   {
      // Only a connected socket is closed, so a second close does nothing.
      if (connected)
      {
         clear();
         putZSVInt16(2);
         try
         {
            // Closing then waits up to 60 seconds for unsent data, so the last request can still
            // go out.
            setSoLinger(true, 60);
            send();
         } 
         catch (SQLException se)
         {
            // report and go on closing
            System.out.println("Disconnect to Zim Server failed.");
         }
         // A failed send is only printed. The streams and the socket are still closed after it.
         if (sin != null)
            sin.close();
         sin = null;
         if (sout != null)
            sout.close();
         sout = null;
         connected = false;
         super.close();
      }
   }

   /**
    * Returns the read buffer for a results packet only - otherwise returns null.
    *
    * @return the buffer pointing to place where data starts if it's a data packet
    */
   protected byte[] getReadBuffer() throws IOException
   {
      // The first 16-bit value of the reply is read before the payload. Any code other than 52
      // gives null.
      int rc = getZSVInt16();  // this will advance the pos to the right place
      if (rc != 52)
      {
         return null;
      }
      // The buffer holds the payload alone, packetLength less the header, from offset 0.
      byte[] b = getZSVBytes(packetLength - HEADERLENGTH - bpos);
      return b;
   }

   /**
    * Returns the return code.
    *
    * @return return code
    */
   protected int getReturnCode()
   {
      // Error level 1 means a warning. A nonzero return code that is still marked as a warning
      // becomes level 0 here, as a side effect of reading it.
      if (ZSVRC != 0 && ZSVErrorLevel == 1)
         ZSVErrorLevel = 0;
      return ZSVRC;
   }

   /**
    * Get a byte array of the given length from the reply buffer.
    * Calling this method sets the local parse index forward to reflect
    * that it is finished with that many bytes.
    *
    * @param len  the number of bytes to read
    * @return the bytes read from the reply buffer
    */
   protected byte[] getZSVBytes(int len)
   {
      // Copies exactly len bytes from bpos and does not stop at null bytes.
      byte[] b = new byte[len];
      int i = bpos;
      for (int j = 0; j < len; j++)
         b[j] = buffer[i++];
      bpos = i;
      return b;
   }

   /**
    * Gets one ZSV Double sent in and increments the local parse index by 8.
    *
    * @returns the double
    */
   protected double getZSVDouble() throws IOException
   {
      // Reads 8 big-endian bytes holding the IEEE 754 bit pattern of the double.
      return Double.longBitsToDouble(getZSVLong());
   }

   /**
    * Gets one error message string for the current return code, either
    * from a local table or from the ZIM Server.
    * Saves current ZSVRC and ZSVErrorLevel and re-assigns them
    * before leaving after a server request.
    *
    * @return the error message, or null if there is no error
    */
   protected String getZSVErrorMsg() throws IOException, SQLException
   {
      // These are saved first because asking the server for the text runs send and receive, which
      // overwrite both fields.
      int LocalRC = this.ZSVRC;
      int LocalErrorLevel = this.ZSVErrorLevel;

      this.ZSVRC = this.getReturnCode();  // this sets errorlevel=0 too, if ZSVRC != 0

      if (this.ZSVRC == 0)
      {
         return null;
      }
      // When the socket is not connected, a code outside the local range becomes 9260, so the
      // message is answered locally and no request is sent.
      if (!connected && (this.ZSVRC < 9255 || this.ZSVRC > 9276))
      {
         this.setReturnCode(9260);
         this.setErrorLevel(0);
      } // Connect to server failed

      // Codes 9255 through 9276 are answered from the table below and never go to the server.
      if (ZSVRC >= 9255 && ZSVRC <= 9276)
      {
         int MsgLen = 0;
         switch (this.ZSVRC)
         {
            case 9255:
               MsgLen = "Connection acknowledgement failed.".length();
               return "Connection acknowledgement failed.";
            case 9256:
               MsgLen = "Server internal error. No Opcode.".length();
               return "Server internal error. No Opcode.";
            case 9257:
               MsgLen = "Out of memory.".length();
               return "Out of memory.";
            case 9258:
               MsgLen = "Server internal error. Unequal host variable count.".length();
               return "Server internal error. Unequal host variable count.";
            case 9260:
               MsgLen = "Connect to server failed.".length();
               return "Connect to server failed.";
            case 9261:
               MsgLen = "Write to server failed.".length();
               return "Write to server failed.";
            case 9262:
               MsgLen = "Read from server failed.".length();
               return "Read from server failed.";
            case 9263:
               MsgLen = "Unknown logical database name in connect.".length();
               return "Unknown logical database name in connect.";
            case 9264:
               MsgLen = "Message creation failure. Probably out of memory.".length();
               return "Message creation failure. Probably out of memory.";
            case 9265:
               MsgLen = "Out of memory.".length();
               return "Out of memory.";
            case 9266:
               MsgLen = "API request outside transaction.".length();
               return "API request outside transaction.";
            case 9267:
               MsgLen = "Database path name not found.".length();
               return "Database path name not found.";
            case 9268:
               MsgLen = "The ZIM Engine has not initialized properly.".length();
               return "The ZIM Engine has not initialized properly.";
            case 9269:
               MsgLen = "The SYSTEM command is not supported by ZIM Server.".length();
               return "The SYSTEM command is not supported by ZIM Server.";
            case 9270:
               MsgLen = "The copy file not found.".length();
               return "The copy file not found.";
         }
         // A code inside the local range without its own case falls through to here.
         return new String("Error code " + this.ZSVRC + ": No message found.");
      }
      // Any other code asks the server for its text with request 15. The reply holds a 16-bit
      // length followed by the text.
      this.clear();
      this.putZSVInt16(15);
      send();
      receive();
      int MsgLen = this.getZSVInt16();
      // Restores the values saved on entry, including an error level that getReturnCode had
      // changed to 0.
      this.ZSVRC = LocalRC;
      this.ZSVErrorLevel = LocalErrorLevel;
      // At most 499 characters are read, whatever length the server reports.
      if (MsgLen > 499)
         MsgLen = 499;
      return new String(this.getZSVString(MsgLen)).trim();
   }

   // ***************************************************************************
   // Methods to provide middle ware connection to ZIM Server
   //

   /**
    * Gets one ZIM 16 bit integer sent from ZS.
    * Calling this method sets the local parse index forward to reflect
    * that it is finished with that many bytes
    */
   protected short getZSVInt16() throws IOException
   {
      // Big-endian. A value above 32767 comes back negative because the result is a short.
      short i = (short) ((buffer[bpos++] & 0xff) << 8);
      return i |= (buffer[bpos++] & 0xff);
   }

   /**
    * Gets one ZIM 32 bit integer sent from ZS.
    * Calling this method sets the local parse index forward to reflect
    * that it is finished with that many bytes
    */
   protected int getZSVInt32() throws IOException
   {
      // Big-endian: the first byte read is the most significant.
      int i = (buffer[bpos++] & 0xff) << 24;
      i |= (buffer[bpos++] & 0xff) << 16;
      i |= (buffer[bpos++] & 0xff) << 8;
      return i |= (buffer[bpos++] & 0xff);
   }

   /**
    * Get a length - prefixed string from the reply buffer.
    * Reading stops early at a null byte.
    * Calling this method sets the local parse index forward to reflect
    * that it is finished with that many bytes
    */
   protected String getZSVLenString() throws IOException
   {
      // If a null byte comes before len characters, reading stops there and bpos stays on the null
      // byte. The rest of the declared length is not consumed.
      int len = getZSVInt16();
      if (len == 0)
         return new String("");
      StringBuffer b = new StringBuffer(len);
      for (int i = 0; i < len && buffer[bpos] != 0; i++)
         b.append((char) buffer[bpos++]);
      return b.toString();
   }

   /**
    * Gets one ZIM 64 bit integer sent from ZS.
    * Calling this method sets the local parse index forward to reflect
    * that it is finished with that many bytes
    */
   protected long getZSVLong() throws IOException
   {
      // Each byte is masked before shifting, so sign extension cannot set the upper bits.
      long i = ((long) 0xff & buffer[bpos++]) << 56;
      i |= ((long) 0xff & buffer[bpos++]) << 48;
      i |= ((long) 0xff & buffer[bpos++]) << 40;
      i |= ((long) 0xff & buffer[bpos++]) << 32;
      i |= ((long) 0xff & buffer[bpos++]) << 24;
      i |= ((long) 0xff & buffer[bpos++]) << 16;
      i |= ((long) 0xff & buffer[bpos++]) << 8;
      return i |= ((long) 0xff & buffer[bpos++]);
   }

   /**
    * Get a string of specified length from the reply buffer.
    * Calling this method sets the local parse index forward to reflect
    * that it is finished with that many bytes.
    */
   protected String getZSVString(int len)
   {
      // Unlike getZSVLenString, this always consumes len bytes, null bytes included.
      StringBuffer b = new StringBuffer();
      int i = bpos;
      for (int j = 0; j < len; j++)
         b.append((char) buffer[i++]);
      bpos = i;
      return b.toString();
   }

   /**
    * Put Double Precision Data. This writes to the request buffer.
    * Calling this method sets the local mark forward to reflect
    * that it is finished with  8 bytes.
    */
   protected void putZSVDouble(double d) throws IOException
   {
      putZSVLong(Double.doubleToLongBits(d));
   }

   /**
    * Put Single Precision Data. This writes to the request buffer.
    * Calling this method sets the local mark forward to reflect
    * that it is finished with  4 bytes.
    */
   protected void putZSVFloat(float f) throws IOException
   {
      putZSVInt32(Float.floatToIntBits(f));
   }

   /**
    * Put a 16 bit integer. This writes to the request buffer.
    * Calling this method sets the local mark forward to reflect
    * that it is finished with  2 bytes.
    */
   protected void putZSVInt16(int i) throws IOException
   {
      // The high byte comes first, matching getZSVInt16. Only the low 16 bits of i are sent.
      buffer[bpos++] = (byte) ((i >> 8) & 0xff);
      buffer[bpos++] = (byte) (i & 0xff);
   }

   /**
    * Put a 32 bit integer.  This writes to the request buffer.
    * Calling this method sets the local mark forward to reflect
    * that it is finished with 4 bytes.
    */
   protected void putZSVInt32(int i) throws IOException
   {
      buffer[bpos++] = (byte) ((i >> 24) & 0xff);
      buffer[bpos++] = (byte) ((i >> 16) & 0xff);
      buffer[bpos++] = (byte) ((i >> 8) & 0xff);
      buffer[bpos++] = (byte) (i & 0xff);
   }


   /**
    * Put a length - prefixed string which may have nulls in it.
    * This writes to the request buffer. Calling this method
    * sets the local mark forward to reflect that it has finished
    * with that many bytes
    *
    * @param s the string
    */
   protected void putZSVLenStringNoNull(String s) throws IOException
   {
      // Each char keeps only its low 8 bits. The length must fit in 16 bits and the whole request
      // must fit in the 65536-byte buffer.
      int l = s.length();
      putZSVInt16(l);
      for (int i = 0; i < l; i++)
         buffer[bpos++] = (byte) s.charAt(i);
   }

   /**
    * Put a 64 bit integer.  This writes to the request buffer.
    * Calling this method sets the local mark forward to reflect
    * that it is finished with 8 bytes.
    */
   protected void putZSVLong(long i) throws IOException
   {
      buffer[bpos++] = (byte) ((i >> 56) & 0xff);
      buffer[bpos++] = (byte) ((i >> 48) & 0xff);
      buffer[bpos++] = (byte) ((i >> 40) & 0xff);
      buffer[bpos++] = (byte) ((i >> 32) & 0xff);
      buffer[bpos++] = (byte) ((i >> 24) & 0xff);
      buffer[bpos++] = (byte) ((i >> 16) & 0xff);
      buffer[bpos++] = (byte) ((i >> 8) & 0xff);
      buffer[bpos++] = (byte) (i & 0xff);
   }

   /**
    * Put a null terminated string to the request buffer.
    * Calling this method sets the local mark forward to reflect
    * the byte count that it is finished with
    *
    * @param s the string
    */
   protected void putZSVString(String s) throws IOException
   {
      // Each char keeps only its low 8 bits. This writes s.length() + 1 bytes, counting the
      // terminating 0.
      int l = s.length();
      for (int i = 0; i < l; i++)
         buffer[bpos++] = (byte) s.charAt(i);
      buffer[bpos++] = 0;
   }

   /**
    * Put as string which may have nulls in it.  This has no length field.
    * This writes to the request buffer. Calling this method
    * sets the local mark forward to reflect that it has finished
    * with that many bytes
    *
    * @param s the string
    */
   protected void putZSVStringNoNull(String s) throws IOException
   {
      // Nothing marks where the string ends, so the receiver must know its end from the
      // surrounding request text.
      int l = s.length();
      for (int i = 0; i < l; i++)
         buffer[bpos++] = (byte) s.charAt(i);
   }

   // Socket Receive method
   // Reads 4 bytes to determine the length of the packet.
   // then reads in the rest of the packet and resets bpos
   // also gets the ZSVRC and the ZSVErrorLevel
   private synchronized void receive() throws IOException, SQLException
   {
      // These defaults stand until the reply's own values are parsed below.
      ZSVRC = 0;  // assume success
      ZSVErrorLevel = 1;  // assume warning
      try
      {
         int i = 0;
         while (i < 4)        // wait until we get whole packet length bytes
         {
            b4[i] = sin.readByte();
            i++;
         }
         // The length is big-endian and includes these 4 header bytes.
         packetLength = ((b4[0] & 0xff) << 24);
         packetLength |= ((b4[1] & 0xff) << 16);
         packetLength |= ((b4[2] & 0xff) << 8);
         packetLength |= (b4[3] & 0xff);
         // The payload must fit in the buffer with one byte to spare for the terminator written
         // below.
         if (packetLength < 4 || packetLength - 4 >= buffer.length)
         {
            ZSVRC = 9262;
            ZSVErrorLevel = 0;
            throw new IOException("Invalid packet length received from server: " + packetLength);
         }
         // The buffer holds only the payload, so buffer[0] is the byte that follows the header.
         sin.readFully(buffer, 0, packetLength - 4);
         buffer[packetLength - 4] = 0;   // make sure packet is null terminated
         // The payload starts with the 16-bit return code, followed by the 16-bit error level.
         bpos = 0;  // reset buffer index

         if (tracing)
         {
            System.out.print("<---- ");
            for (i = 0; i < packetLength - 4; i++)
            {
               // Bytes above 30 are printed as characters. Others, including bytes of 0x80 and
               // above (which are negative), are printed as numbers in angle brackets.
               if (buffer[i] > 30)
                  System.out.print((char) buffer[i]);
               else
                  System.out.print("<" + buffer[i] + ">");
            }
            System.out.println();
         }
         // assign return code
         ZSVRC = getZSVInt16();
         ZSVErrorLevel = getZSVInt16();
         if (tracing) System.out.println("RC=" + ZSVRC + " Error=" + ZSVErrorLevel);
      } catch (InterruptedIOException ioe)
      {
         ZSVRC = 9264;
         ZSVErrorLevel = 0;
         clear();
         throw new SQLException("Failed to receive reply. Possible loss of connection: " + ioe.getMessage(), "S1000", 9264);
      }
   }

   // Socket Send Method
   // The first four bytes of the packet are set to the length of the packet,
   // except for a CONNECT request, which is sent without this header.
   protected synchronized void send() throws IOException, SQLException
   {
      boolean IsConnect = false;
      // A bpos of 0 means nothing has been written, not even the header.
      if (bpos == 0)
         return;   // nothing to see here!
      // A CONNECT request is built from offset 0, so its first bytes are request text and must not
      // be overwritten with a length.
      if (buffer[0] == 'C' && buffer[1] == 'O' && buffer[2] == 'N')  // is CONNECT
         IsConnect = true;
      try
      {
         if (!IsConnect)
         {
            // bpos counts the header too. For example, a request holding one 16-bit value has bpos
            // 6, and 6 is sent as the length.
            buffer[0] = (byte) ((bpos >> 24) & 0xff);
            buffer[1] = (byte) ((bpos >> 16) & 0xff);
            buffer[2] = (byte) ((bpos >> 8) & 0xff);
            buffer[3] = (byte) (bpos & 0xff);
         }

         if (tracing)
         {
            System.out.print("----> ");
            for (int i = 0; i < bpos; i++)
            {
               if (buffer[i] > 30)
                  System.out.print((char) buffer[i]);
               else
                  System.out.print("<" + buffer[i] + ">");
            }
            System.out.println();
         }
         sout.write(buffer, 0, bpos);
         sout.flush();
         // The next request can be written at once, after the header.
         bpos = HEADERLENGTH;
      } catch (InterruptedIOException ioe)
      {
         clear();
         throw new SQLException(ioe.getMessage()
                                + "\nFailed when sending data. Socket still valid but suggest you quit Connection",
                 "S1000", 0);
      }
   }

   // ***************************************************************************
   // Mutators
   //
   protected void setErrorLevel(int err)
   {
      ZSVErrorLevel = err;
   }

   protected void setReturnCode(int ret)
   {
      ZSVRC = ret;
   }

   protected void setTracingOff()
   {
      tracing = false;
   }

   protected void setTracingOn()
   {
      tracing = true;
   }

   
   /**
    * Given the current data in the buffer, send it and get a reply.
    * Every SQL error is passed on: code 1000, 9264, or 0 from a send that failed.
    *
    * @throws java.io.IOException if any I/O errors occur
    * @throws java.sql.SQLException if the reply could not be received
    */
   protected void socketSendReceive() throws IOException, SQLException
   {
      try {
         send();
         receive();
      } catch (SQLException se) {
    	  // A failed send is rethrown too, as its reply was never received and the buffer still
    	  // holds the previous one.
    	  if (se.getErrorCode() == 1000) {
    		System.out.println("Disconnected and Socket Closed because of " + se);
            throw se;
         }
         if (se.getErrorCode() == 9264 || se.getErrorCode() == 0)
            throw se;   // lost connection, or a failed send
      }

   }

   // ***************************************************************************
   // constructor - opens the socket and connects to the server
   //
   protected ZJ_Socket(String host, int port, String database, String user, String password) throws IOException, SQLException
   {
      // The TCP connection is opened here, so the CONNECT request below goes out on a socket that
      // is already open.
      super(host, port);
      connect(host, port, database, user, password);
   }

   // ***************************************************************************
   // connect - establishes a connection to the server
   //
   private void connect(String host, int port, String database, String user, String password) throws IOException, SQLException
   {
      sin = new DataInputStream(getInputStream());
      sout = new DataOutputStream(getOutputStream());
      packetLength = 0;
      // This single buffer holds both requests and replies, so replies are limited to 65535 bytes
      // of payload.
      buffer = new byte[65536];
      tracing = false;
      bpos = 0;
      // build the CONNECT request; it has no length header
      putZSVStringNoNull("CONNECT ");
      // The database, host, user and password are copied in unchanged. The CONNECT request is
      // plain text with no length header.
      putZSVStringNoNull(database);
      putZSVStringNoNull(",zimcpi.c/8.00,");
      putZSVStringNoNull(host);
      putZSVStringNoNull(",3,8000,");
      putZSVStringNoNull(user);
      putZSVStringNoNull(",");
      putZSVStringNoNull(password);
      putZSVStringNoNull("\n\r");
      // now socket send directly
      try {
         if (tracing) {
            System.out.print("----> ");
            for (int i = 0; i < bpos; i++) {
               if (buffer[i] > 30) {
                  System.out.print((char) buffer[i]);
               } else {
                  System.out.print("<" + buffer[i] + ">");
               }
            }
            System.out.println();
         }
         sout.write(buffer, 0, bpos);
         sout.flush();
      } catch (InterruptedIOException ioe) {
         clear();
         throw new SQLException(ioe.getMessage() + "\nFailed when sending data. Socket still valid but suggest you quit Connection", "S1000", 0);
      }
      if (tracing) System.out.print("<---- ");
      byte buf;

      // bpos is 0 until the first byte with value 8 is seen. After that it holds the offset of the
      // byte that follows it.
      bpos = 0;   // reset bpos here because we want to come back to start
      // read the reply byte by byte; after the first byte with value 8
      // four more bytes follow, holding the return code and error level
      int i = 0;
      // At most 1000 bytes are read while no byte of value 8 has appeared.
      int MaxBytes = 1000;
      while (i < MaxBytes)
      {
         try
         {
            buf = sin.readByte();
            if (tracing)
            {
               if (buf > 30)
                  System.out.print((char) buf);
               else
                  System.out.print("<" + buf + ">");
            }
            buffer[i] = buf;
            // Checking bpos == 0 keeps only the first byte with value 8. bpos is always at least 1
            // once it has been set.
            if (buf == 8 && bpos == 0)
            {
               // For example, a byte of value 8 at index 10 gives MaxBytes 15, so indices 11 to 14
               // hold the return code and error level.
               MaxBytes = i + 5;
               bpos = i + 1;
            }
         } catch (InterruptedIOException ioe)
         {
            ZSVRC = 9264;
            ZSVErrorLevel = 0;
            clear();
            throw new SQLException("Failed to receive reply. Possible loss of connection: " + ioe.getMessage(), "S1000", 9264);
         }
         i++;
      }

      if (tracing) System.out.println();

      // assign return code
      ZSVRC = getZSVInt16();
      // If no byte with value 8 arrived, bpos is still 0 and both values come from the first 4
      // bytes read.
      ZSVErrorLevel = getZSVInt16();
      if (tracing) System.out.print("RC=" + ZSVRC + " Error=" + ZSVErrorLevel);
      // The error level becomes 0 here for any nonzero code. connected stays false on failure, so
      // getZSVErrorMsg answers with a local message.
      int rc = getReturnCode();
      if (rc != 0)
         throw new SQLException("Connect to Zim Server failed: " + getZSVErrorMsg(), "S1000", rc);

      connected = true;
   }

}
