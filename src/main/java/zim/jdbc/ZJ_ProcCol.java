package zim.jdbc;

/**
 * This class contains information about the properties and datatypes of a procedure column
 * 
 */
final public class ZJ_ProcCol
{
    // column name
    private String procName;

    // ZIM datatype of the column
    private short dataType;

    // length of the column
    private int length;

    // scale of the column
    private short scale;

    // store the sequence number
    private short columnSeqNo;


    // constructor
    protected ZJ_ProcCol(String procName,
                         String procDocName,
                         short arg1,
                         short dataType,
                         int length,
                         short scale,
                         short columnSeqNo)
    {
        // procDocName and arg1 are not kept. Only the name, type, length, scale and sequence
        // number are stored.
        this.procName = procName;
        this.dataType = dataType;
        this.length = length;
        this.scale = scale;
        this.columnSeqNo = columnSeqNo;
    }

    // All the getter methods

    // this length can mean different things
    // depending on the ZIM datatype
    // For Strings: 
    //   its value is the length of the string (without the NULL terminator)
    // For Numeric datatype
    //   it is the length in bytes as stored in native ZIM format
    // For Date Time datatypes:
    //   it is the length in bytes
    protected int zjGetLength()
    {
        // Returned as stored. The caller must know the column's ZIM datatype to read it.
        return length;
    }

    // the scale meaningful only for numeric datatypes
    protected short zjGetScale()
    {
        return scale;
    }

    // ZIM datatype: datatype of the column
    protected short zjGetZSVDataType()
    {
        return dataType;
    }


    //*****************************************************************
    // Now a methods to compare my column name with given name

    // find the column by matching its column name
    protected boolean zjLocateCol(String colName)

    {
        // colName must not be null. Only the argument is trimmed, so a stored name with blanks
        // around it never matches. The comparison ignores case.
        colName = colName.trim();
        if(   colName.equalsIgnoreCase(this.procName))
             return true;
        else
             return false;
    }

    // find the column by matching its column name 
    // and sequence number
    protected boolean zjLocateCol(String colName, int colSeqNo)
    {
        // Both the name (trimmed, case ignored) and the sequence number must match. A right name
        // with a different sequence number returns false.
        colName = colName.trim();
        if(   colName.equalsIgnoreCase(this.procName)
           && this.columnSeqNo == colSeqNo)
            return true;
        else
            return false;
    }

    //find the column by its column name but here
    // table identification is not needed
    protected boolean zjMatchName(String colName)
    {
        // This matches the same way as the one-argument zjLocateCol. colName must not be null.
        colName = colName.trim();

        if(   colName.equalsIgnoreCase(this.procName))
             return true;
        else
             return false;
    }
}
