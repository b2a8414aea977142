/*
 * Builds the reply to a select-one request for the statement id carried by the packet. It looks up
 * the output host-variable descriptor and the statement for that id, writes each stored result row
 * into a static 1 MiB buffer through BufferHandler, then goes back and fills in a 4-byte size and
 * a 2-byte message type at the front. If the statement is missing or an IOException is raised,
 * responseBuffer holds an error reply from SamUtils.createRespCode instead. Call execute before
 * getResponseBuffer.
 */
package com.quasalia.api;

import com.quasalia.app.BufferHandler;
import com.quasalia.app.PacketHandler;
import com.quasalia.structures.HostVariableHolder;
import com.quasalia.structures.OutputHv;
import com.quasalia.util.ConnectionHolder;
import com.quasalia.util.Definition;
import com.quasalia.util.Result;
import com.quasalia.util.SamUtils;

import java.io.IOException;
import java.sql.Date;

public class CpiSelectOne {
    /**
     * Source of the statement id, and the only state taken in at construction.
     */
    private PacketHandler packetHandler = null;
    /**
     * Set by every return path of execute; stays null until execute has run.
     */
    private byte[] responseBuffer = null;
    /**
     * Static, so every instance writes rows into the same array, and a later execute can overwrite
     * a reply that was handed out earlier. Nothing checks a write against its 1048576-byte length,
     * so running past the end raises ArrayIndexOutOfBoundsException, which the IOException catch
     * below does not handle.
     */
    private static byte[] buffer = new byte[1048576]; // a separate large buffer for query results
    
    public CpiSelectOne(PacketHandler packetHandler) {
        this.packetHandler = packetHandler;
    }
    
    /**
     * Returns true when the row reply was built and false when responseBuffer holds an error
     * reply.
     */
    public boolean execute() throws IOException {
        OutputHv outputHv = null;
        int statementIdentifier = this.packetHandler.getStatementIdentifier();
        
        try {
            outputHv = (OutputHv) HostVariableHolder.getInstance().getHostVariable(
                Definition.PACKET_OUT_HV,
                statementIdentifier);
            
            Object statement = ConnectionHolder.getInstance().getStatement(statementIdentifier);
            // The statement is only tested for existence; the row data comes from the stored
            // Result.
            if (statement == null) {
                this.responseBuffer = SamUtils.createRespCode(
                        Definition.JDBCSAM_ERROR, 0, 
                        "Statement does not exist", "");
                return false;
            }
            
            // A null result writes no rows, so the reply is just the 6-byte header carrying size
            // 6.
            Result result = ConnectionHolder.getInstance().getResult(statementIdentifier);
            
            int[] cpiDataTypes = outputHv.getCpiDataTypes();
            BufferHandler bufferHandler = new BufferHandler(buffer);
            bufferHandler.setBufferPos(6); // skip MessageSize(4) + MsgType(2), then start at the row data
            
            // write the rows the query found
            if (result != null) {
                for (int i = 0; i < result.size(); i++) {
                    writeRowDataForSelectOne(bufferHandler, result.getRow(i), cpiDataTypes);
                }
            }
            
            // write the message size and message type
            int size = bufferHandler.getBufferSize();
            // Size is the end position of the writes, so it counts the 6 header bytes too: one
            // empty-marker row gives 6 + 1 = 7.
            bufferHandler.setBufferPos(0);
            bufferHandler.putInt32(size);
            bufferHandler.putInt16((short) 0); // normal response
            
            // This is the whole shared array, not trimmed, so a reader must rely on the size at
            // the front to know how many bytes are valid.
            this.responseBuffer = bufferHandler.getBuffer();
            return true;
        } catch (IOException e) {
            this.responseBuffer = SamUtils.createRespCode(
                    Definition.JDBC_IO_ERROR, 0, e.getMessage(), "");
            return false;
        }
    }
    
    public byte[] getResponseBuffer() {
        return this.responseBuffer;
    }
    
    /**
     * Each row starts with a presence byte. When columns follow, column i is taken from rowData[i
     * + 1], so rowData[0] is a leading element that is never written as a column.
     */
    private void writeRowDataForSelectOne(BufferHandler bufferHandler, Object[] rowData, int[] cpiDataTypes) throws IOException {
        int columnCount = cpiDataTypes.length;
        
        // check for the empty-result marker
        if (rowData.length == 1 && ((Integer) rowData[0]).intValue() == 0) {
            // A one-element row whose only element is the Integer 0 becomes a single 0 byte with
            // no columns; any other non-Integer single element would throw ClassCastException
            // here.
            bufferHandler.putByte((byte) 0);
            return;
        }
        
        // A leading 1 tells the reader that one entry per column follows.
        bufferHandler.putByte((byte) 1);
        
        // each column first gets a flag byte: 0 means data, 1 means null
        for (int i = 0; i < columnCount; i++) {
            // A type missing from these cases hits default and writes nothing, not even the flag
            // byte, so the reader has to skip the same types to stay in step.
            switch (cpiDataTypes[i]) {
                case Definition.CPI_CHAR_BP_NT:
                case Definition.CPI_CHAR_BP_NT_NULLS:
                case Definition.CPI_CHAR_NT:
                case Definition.CPI_CHAR_NT_NULLS:
                case Definition.CPI_VARCHAR:
                case Definition.CPI_VARCHAR_NULLS:
                case Definition.CPI_LONG_VARCHAR:
                case Definition.CPI_LONG_VARCHAR_NULLS:
                case Definition.CPI_ALPHA_BP_NT:
                case Definition.CPI_ALPHA_BP_NT_NULLS:
                case Definition.CPI_ALPHA_NT:
                case Definition.CPI_ALPHA_NT_NULLS:
                case Definition.CPI_VARALPHA:
                case Definition.CPI_VARALPHA_NULLS:
                    // Strings go out as flag 0, a 2-byte length, then one byte per character, so
                    // "AB" becomes 00 00 02 41 42.
                    if (rowData[i + 1] != null) {
                        bufferHandler.putByte((byte) 0);
                        bufferHandler.putStringNoNull((String) rowData[i + 1]);
                    } else {
                        bufferHandler.putByte((byte) 1);
                    }
                    break;
                    
                case Definition.CPI_SHORT:
                case Definition.CPI_SHORT_NULLS:
                case Definition.CPI_INT:
                case Definition.CPI_INT_NULLS:
                    if (rowData[i + 1] != null) {
                        bufferHandler.putByte((byte) 0);
                        // CPI_INT is written in 2 bytes like CPI_SHORT, and the value must be a
                        // Short object, or the cast throws ClassCastException.
                        bufferHandler.putInt16((Short) rowData[i + 1]);
                    } else {
                        bufferHandler.putByte((byte) 1);
                    }
                    break;
                    
                case Definition.CPI_LONG:
                case Definition.CPI_LONG_NULLS:
                    if (rowData[i + 1] != null) {
                        bufferHandler.putByte((byte) 0);
                        // CPI_LONG takes 4 bytes from an Integer value.
                        bufferHandler.putInt32((Integer) rowData[i + 1]);
                    } else {
                        bufferHandler.putByte((byte) 1);
                    }
                    break;
                    
                case Definition.CPI_FLOAT:
                case Definition.CPI_FLOAT_NULLS:
                    if (rowData[i + 1] != null) {
                        bufferHandler.putByte((byte) 0);
                        // Writes 4 bytes of IEEE bits.
                        bufferHandler.putFloat((Float) rowData[i + 1]);
                    } else {
                        bufferHandler.putByte((byte) 1);
                    }
                    break;
                    
                case Definition.CPI_DOUBLE:
                case Definition.CPI_DOUBLE_NULLS:
                    if (rowData[i + 1] != null) {
                        bufferHandler.putByte((byte) 0);
                        // Writes 8 bytes of IEEE bits.
                        bufferHandler.putDouble((Double) rowData[i + 1]);
                    } else {
                        bufferHandler.putByte((byte) 1);
                    }
                    break;
                    
                case Definition.CPI_ISO_DATE:
                case Definition.CPI_ISO_DATE_NULLS:
                case Definition.CPI_USA_DATE:
                case Definition.CPI_USA_DATE_NULLS:
                case Definition.CPI_EUR_DATE:
                case Definition.CPI_EUR_DATE_NULLS:
                case Definition.CPI_DATE:
                case Definition.CPI_DATE_NULLS:
                    if (rowData[i + 1] != null) {
                        bufferHandler.putByte((byte) 0);
                        // Dates take a fixed 10 characters in yyyy-MM-dd form, with no length
                        // prefix.
                        bufferHandler.putDate((Date) rowData[i + 1]);
                    } else {
                        bufferHandler.putByte((byte) 1);
                    }
                    break;
                    
                case Definition.CPI_BLOB:
                case Definition.CPI_BLOB_NULLS:
                    if (rowData[i + 1] != null) {
                        bufferHandler.putByte((byte) 0);
                        // Blobs take a 4-byte length followed by the raw bytes.
                        bufferHandler.putByteArray((byte[]) rowData[i + 1]);
                    } else {
                        bufferHandler.putByte((byte) 1);
                    }
                    break;
                    
                case Definition.CPI_VASTINT:
                case Definition.CPI_VASTINT_NULLS:
                    if (rowData[i + 1] != null) {
                        bufferHandler.putByte((byte) 0);
                        // Takes 8 bytes from a Long value.
                        bufferHandler.putInt64((Long) rowData[i + 1]);
                    } else {
                        bufferHandler.putByte((byte) 1);
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
