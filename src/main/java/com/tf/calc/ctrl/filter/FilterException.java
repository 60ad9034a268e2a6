/*
 * Carries an integer error code alongside the usual IOException message, and getErrorMessage turns
 * known codes into a titled message. Codes without a title, such as CANCELED or WRONG_PASSWORD,
 * fall back to the plain message.
 */
package com.tf.calc.ctrl.filter;

import java.io.IOException;

public class FilterException extends IOException
{
    private int errorCode = 0;


    public static final int NONE = 0;
    public static final int UNKNOWN = -1;
    public static final int CANCELED = 1;
    public static final int READ_ERROR = 2;
    public static final int WRITE_ERROR = 3;
    public static final int ENCRYPTED = 4;
    public static final int OUT_OF_MEMORY = 5;
    public static final int WRONG_PASSWORD = 6;
    public static final int FORMAT_ERROR = 7;
    public static final int CONVERSION_TIMEOUT = 10;
    public static final int SERVER_DIED = 11;
    public static final int ABORTED = 12;


    
    /**
     * The message stays null here, so getErrorMessage returns null for untitled codes and just the
     * title for titled ones.
     */
    public FilterException(int errCode)
    {
    	this.errorCode = errCode;
    }

    public FilterException(int errCode, String message)
    {
        super(message);
        this.errorCode = errCode;
    }

    public int getErrorCode()
    {
        return this.errorCode;
    }

    public String getErrorMessage()
    {
        switch (this.errorCode)
        {
           case UNKNOWN:
           case NONE:
                return getMessage();
            case READ_ERROR:
                return formatMessage("Read Error", getMessage());
            case WRITE_ERROR:
                return formatMessage("Write Error", getMessage());
            case ENCRYPTED:
                return formatMessage("Encrypted Document", getMessage());
            case CONVERSION_TIMEOUT:
                return formatMessage("Conversion TimeOut", getMessage());
            case SERVER_DIED:
                return formatMessage("Server process died unexpectedly", getMessage());
            case OUT_OF_MEMORY:
                return formatMessage("Out Of Memory", getMessage());
            default:
                return getMessage();
        }
    }
    
    /**
     * With detail "disk full" and title "Write Error" this gives "Write Error: disk full"; a null
     * detail gives the title alone.
     */
    private String formatMessage(String title, String detail)
    {
        return title  + ((detail != null) ? ": " + detail : "");
    }

}
