package zim.jdbc;

/**
 * Holds a procedure name and the ZIM document it belongs to.
 */
final public class ZJ_Procedure
{
    // procedure name
    private String name;
    private String zimDocName;
    private String zimDocDir;

    
    // Parametrized Constructor
    protected ZJ_Procedure(String procName,
                           short  arg1,
	                   short  arg2,
                           short isTable,
                           short isProcedure,
	                   String zimDocName,
	                   String zimDocDir)
    {
        // All three strings are trimmed here, so none of them may be null.
        this.name = procName;
        this.name=this.name.trim();
        this.zimDocName = zimDocName;
        this.zimDocName=this.zimDocName.trim();
        this.zimDocDir  = zimDocDir;
        this.zimDocDir=this.zimDocDir.trim();
    }

    //***********************************************************************
    // methods to get attributes

    // Get Doc name and Doc Dir as ZIMdocDir.ZIMdocName
    protected String zjGetProcDocFullName()
        {   String semiQName;
            // The directory comes first. For example, dir "ZIM" and doc "X" give "ZIM.X".
            semiQName =zimDocDir+"."+zimDocName;
            return semiQName;
        }

    // Get the procedure name
    protected String zjGetProcName()
    {
        return this.name;
    }



}
