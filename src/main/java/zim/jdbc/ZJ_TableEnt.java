package zim.jdbc;

/**
 * Holds the name, directory and file number of a table.
 */
public final class ZJ_TableEnt {
    // table name
    private String entName;
    private short entFileNum;
    private String entDir;

    // constructor for table info.
    protected ZJ_TableEnt(String entName,
            String entDir,
            short entFileNum) {
        this.entName = entName;
        // entName must not be null.
        this.entName = this.entName.trim();
        this.entDir = entDir;
        // A null or empty directory becomes "ZIM". A directory of only blanks is trimmed to "" and
        // is not replaced.
        if (entDir == null) {
            this.entDir = new String("ZIM");
        } else if (entDir.length() == 0) {
            this.entDir = new String("ZIM");
        } else {
            this.entDir = this.entDir.trim();
        }
        this.entFileNum = entFileNum;
    }

    /**
     * Method to match given table name with this table's name
     */
    protected boolean zjEqualName(String nameToMatch) {
        // nameToMatch must not be null. Case is ignored, and both "Parts" and "ZIM.Parts" match a
        // table Parts whose directory is ZIM.
        nameToMatch = nameToMatch.trim();
        // check to match if asks match directly with the name
        // as it is
        if (nameToMatch.equalsIgnoreCase(entName)) {
            return true;
        }
        // lets try to match by attaching the schema name
        if (nameToMatch.equalsIgnoreCase(this.entDir + "." + this.entName)) {
            return true;
        }

        return false;
    }

    // Get the table dir - same as schema name
    protected String zjGetEntDir() {
        // This is never null, because the constructor replaces a null or empty directory with
        // "ZIM".
        return this.entDir;
    }

    // Get the table file number
    protected short zjGetEntFileNum() {
        return this.entFileNum;
    }

    // Get the table name
    protected String zjGetEntName() {
        return this.entName;
    }
}
