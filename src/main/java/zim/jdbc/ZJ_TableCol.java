package zim.jdbc;

/**
 * This class contains information about the properties and datatypes of a table column
 * 
 */
final public class ZJ_TableCol
{
    // column name of table
    private String columnName;

    // ZIM datatype of the column
    private short dataType;

    // for Numeric datatypes,
    // it is the length in bytes as stored in native ZIM format
    // for Non Numeric datatypes such as String, Date or Time
    // it is the length of the string (without the NULL terminator)
    private int  length;
    /**
     * Meaningful only for numeric datatypes.
     */
    private short scale;

    // the table file num for this column.
    private short   ownerTableFileNum;

    // constructor
    protected ZJ_TableCol(String columnName,
                          short  dataType,
                          short  length,
                          short scale,
                          short ownerTableFileNum)
    {
        // length arrives as a short and is widened to int, so it can only hold values from -32768
        // to 32767.
        this.columnName = columnName;
        this.dataType = dataType;
        this.length = length;
        this.scale = scale;
        this.ownerTableFileNum = ownerTableFileNum;
    }

    // All the getter methods
    protected String zjGetColumnName()
    {
        return columnName;
    }

    // ZIM datatype: datatype of the column
    protected short zjGetDataType()
    {
        return dataType;
    }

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

    // the table file num of the column's owner table
    protected short zjGetOwnerTableFileNum()
    {
        // Taken as given in the constructor and never checked here.
        return ownerTableFileNum;
    }

    // the scale meaningful only for numeric datatypes
    protected short zjGetScale()
    {
        return scale;
    }
}
