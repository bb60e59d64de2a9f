package ams.cleaning.oxford.genresponses;

/**
 * Each code is stored as its ordinal byte, so reordering or inserting constants changes the
 * meaning of bytes already written.
 */
public enum ResponseCode 
{
    OK,
    NOT_FOUND,
    PRECONDITION_FAILED,
    RESOURCE_CONFLICT,
    DUPLICATE_KEY,
    SECURITY_ERROR,
    NOT_CHANGED,
    FAILED;


    public byte toByte() {
        return (byte)ordinal();
    }
    
    /**
     * Returns the enum type for the supplied byte
     * 
     * @param value the ordinal of the code
     * @return the ResponseCode at that ordinal
     */
    public static ResponseCode convert(byte value) {
        // A byte outside 0 to 7 throws. For example, convert((byte)1) returns NOT_FOUND.
        return  ResponseCode.values()[value];
    } // end <public> Method convert
}
