package com.quasalia.main;

import com.quasalia.app.Processor;
import com.quasalia.util.Definition;
import com.quasalia.util.SamUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import sun.misc.Signal;
import sun.misc.SignalHandler;

public class JdbcSAM 
{

	/**
	 * args[0] is passed to Processor.createInstance. Running with no argument throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void main(String[] args) throws InterruptedException, SQLException, InvocationTargetException  
	{
		Processor proc = null;

		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable(){

			@Override
			public void run() {
			}

		}));
		try
		{
		// An empty INT handler keeps Ctrl-C from stopping the process. Where that signal is
		// unsupported the exception is ignored.
		Signal.handle(new Signal("INT"), new SignalHandler()
		{		
			@Override
			public void handle(Signal sig) 
			{	
			}			
		});
		}
		catch (Exception exp) {	}
		try {		
			proc = Processor.createInstance(args[0]);
		
        	// A code-0 response is sent only once connected, before processing starts.
        	if (proc.IsConnected) {
                proc.writePacket(SamUtils.createRespCode(Definition.RC_OK, 0, "", ""));
                proc.process();
            } else {
                // The processor has printed why it could not connect; the exit status tells it too.
                System.exit(1);
            }
        }catch(FileNotFoundException e){
        	// A start or a session that fails this way prints its error and exits with status 1.
        	e.printStackTrace();
        	System.exit(1);
        } catch (IOException e) {
        	e.printStackTrace();
        	System.exit(1);
        }
		
	}
	
}
